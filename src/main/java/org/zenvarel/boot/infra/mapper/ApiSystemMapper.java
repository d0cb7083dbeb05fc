/*
 * MyBatis mapper for ApiSystem, adding one base-URL lookup by system code.
 */
package org.zenvarel.boot.infra.mapper;

import io.choerodon.mybatis.common.BaseMapper;

import org.zenvarel.boot.domain.entity.ApiSystem;

public interface ApiSystemMapper extends BaseMapper<ApiSystem> {
    String selectBaseUrlBySysCode(String serverCode);
}
