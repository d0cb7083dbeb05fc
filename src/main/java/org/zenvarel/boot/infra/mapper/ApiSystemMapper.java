/*
 * MyBatis mapper for ApiSystem, adding one base-URL lookup by system code.
 */
package org.zenvarel.boot.infra.mapper;

import io.choerodon.mybatis.common.BaseMapper;

import org.apache.ibatis.annotations.Select;
import org.zenvarel.boot.domain.entity.ApiSystem;

public interface ApiSystemMapper extends BaseMapper<ApiSystem> {
    @Select("SELECT base_url FROM hsmgt_api_system WHERE sys_code = #{sysCode}")
    String selectBaseUrlBySysCode(String sysCode);
}
