/*
 * Maps one row of hsmgt_api_system, pairing a system code with its name and base URL. It inherits
 * audit columns from AuditDomain, and Jackson omits null fields when it is serialized.
 */
package org.zenvarel.boot.domain.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.choerodon.mybatis.annotation.ModifyAudit;
import io.choerodon.mybatis.annotation.VersionAudit;
import io.choerodon.mybatis.domain.AuditDomain;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@VersionAudit
@ModifyAudit
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Table(name = "hsmgt_api_system")
public class ApiSystem extends AuditDomain {


    /**
     * 字段名称的常量
     */
    public static final String FIELD_ID = "id";
    /**
     * Each value equals the Java property name below, not the table column, so renaming a field
     * means renaming its constant too.
     */
    public static final String FIELD_SYS_CODE = "sysCode";
    public static final String FIELD_SYS_NAME = "sysName";
    public static final String FIELD_BASE_URL = "baseUrl";

    // 表字段:hsmgt_api_system
    @Id
    @GeneratedValue
    @ApiModelProperty(value = "id")
    private String id;
    /**
     * ApiSystemRepository.getBaseUrl looks up by this value, and InterfaceAuth carries the same
     * property, so the two tables line up on it.
     */
    @ApiModelProperty(value = "系统编码")
    private String sysCode;
    @ApiModelProperty(value = "系统名称")
    private String sysName;
    /**
     * This is the value getBaseUrl returns for a given sysCode.
     */
    @ApiModelProperty(value = "接口host")
    private String baseUrl;

}
