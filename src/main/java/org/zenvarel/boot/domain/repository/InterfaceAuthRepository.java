/*
 * Adds one token-building operation to the base repository, taking a token given by the caller, a
 * system code and a flag that forces a fresh token, and it may throw IOException.
 */
package org.zenvarel.boot.domain.repository;

import java.io.IOException;

import org.zenvarel.boot.domain.entity.InterfaceAuth;
import org.hzero.mybatis.base.BaseRepository;

public interface InterfaceAuthRepository extends BaseRepository<InterfaceAuth> {
    String buildSimpleBearerToken(Object token, String systemCode, boolean refreshFlag) throws IOException;
}
