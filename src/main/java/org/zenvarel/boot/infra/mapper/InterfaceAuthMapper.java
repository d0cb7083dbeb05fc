/*
 * MyBatis mapper for InterfaceAuth, with only the inherited generic operations.
 */
package org.zenvarel.boot.infra.mapper;

import io.choerodon.mybatis.common.BaseMapper;

import org.zenvarel.boot.domain.entity.InterfaceAuth;

public interface InterfaceAuthMapper extends BaseMapper<InterfaceAuth> {

}
