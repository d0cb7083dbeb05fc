/*
 * Maps one row of hsmgt_api_system_auth, holding the authentication settings for the system named
 * by sysCode. Lombok supplies accessors and a builder, AuditDomain supplies the audit properties,
 * and Jackson omits null fields.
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
import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
@VersionAudit
@ModifyAudit
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Table(name = "hsmgt_api_system_auth")
public class InterfaceAuth extends AuditDomain {

    /**
     * 字段名称的常量
     */
    public static final String FIELD_ID = "id";
    /**
     * Like FIELD_ID, each value is the camel-case Java property name, not the underscored column
     * name.
     */
    public static final String FIELD_SYS_CODE = "sysCode";
    public static final String FIELD_AUTH_TYPE = "authType";
    public static final String FIELD_GRANT_TYPE = "grantType";
    public static final String FIELD_ACCESS_TOKEN_URL = "accessTokenUrl";
    public static final String FIELD_CLIENT_ID = "clientId";
    public static final String FIELD_CLIENT_SECRET = "clientSecret";
    public static final String FIELD_AUTH_USERNAME = "authUsername";
    public static final String FIELD_AUTH_PASSWORD = "authPassword";
    /**
     * No field in this class has these four names; they refer to audit properties inherited from
     * AuditDomain.
     */
    public static final String FIELD_CREATED_BY = "createdBy";
    public static final String FIELD_CREATION_DATE = "creationDate";
    public static final String FIELD_LAST_UPDATED_BY = "lastUpdatedBy";
    public static final String FIELD_LAST_UPDATE_DATE = "lastUpdateDate";

    /**
     * Unlike the FIELD_ constants, these are snake_case OAuth 2.0 form parameter names rather than
     * property names, so they are not interchangeable with FIELD_GRANT_TYPE or FIELD_CLIENT_ID.
     */
    public static final String GRANT_TYPE = "grant_type";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";


    // 表字段:hsmgt_api_system_auth
    @ApiModelProperty(value = "")
    @Id
    @GeneratedValue
    private Long id;
    @ApiModelProperty(value = "系统编码", required = true)
    @NotBlank
    private String sysCode;
    /**
     * These are free strings with no allowed values checked in this class.
     */
    @ApiModelProperty(value = "认证模式")
    private String authType;

    @ApiModelProperty(value = "授权模式")
    private String grantType;

    @ApiModelProperty(value = "接口host")
    private String accessTokenUrl;

    /**
     * Both credential pairs below are optional at this level, so either or both may be null.
     */
    @ApiModelProperty(value = "客户端ID")
    private String clientId;

    @ApiModelProperty(value = "客户端密钥")
    private String clientSecret;

    @ApiModelProperty(value = "认证用户名")
    private String authUsername;

    @ApiModelProperty(value = "认证密码")
    private String authPassword;



}
