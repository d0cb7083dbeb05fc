/*
 * Adds to the generic base repository a single lookup that returns a system's base URL from its
 * system code.
 */
package org.zenvarel.boot.domain.repository;

import org.zenvarel.boot.domain.entity.ApiSystem;
import org.hzero.mybatis.base.BaseRepository;

public interface ApiSystemRepository extends BaseRepository<ApiSystem> {

    /**
     * 根据系统编码，查找其BASE_URL
     * @param sysCode
     * @return baseUrl
     */
    String getBaseUrl(String sysCode);
}
