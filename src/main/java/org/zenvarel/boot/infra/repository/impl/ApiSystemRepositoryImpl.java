/*
 * Repository for ApiSystem records that resolves a system's base URL by handing the system code
 * straight to the mapper's lookup.
 */
package org.zenvarel.boot.infra.repository.impl;

import org.zenvarel.boot.domain.entity.ApiSystem;
import org.zenvarel.boot.domain.repository.ApiSystemRepository;
import org.zenvarel.boot.infra.mapper.ApiSystemMapper;
import org.hzero.mybatis.base.impl.BaseRepositoryImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ApiSystemRepositoryImpl extends BaseRepositoryImpl<ApiSystem> implements ApiSystemRepository {

    @Autowired private ApiSystemMapper apiSystemMapper;


    /**
     * No check is made on the code or on the result, so whatever the mapper returns, null
     * included, reaches the caller.
     */
    @Override
    public String getBaseUrl(String sysCode) {
        return apiSystemMapper.selectBaseUrlBySysCode(sysCode);
    }
}
