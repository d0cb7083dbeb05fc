/*
 * Adds one token-building operation to the base repository, taking an untyped request, a URL and a
 * logout flag, and it may throw IOException.
 */
package org.zenvarel.boot.domain.repository;

import java.io.IOException;

import org.zenvarel.boot.domain.entity.InterfaceAuth;
import org.hzero.mybatis.base.BaseRepository;

public interface InterfaceAuthRepository extends BaseRepository<InterfaceAuth> {
    String buildSimpleBearerToken(Object request, String url, boolean doLogout) throws IOException;
}
