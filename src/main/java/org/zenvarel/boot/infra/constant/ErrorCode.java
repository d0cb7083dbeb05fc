package org.zenvarel.boot.infra.constant;

/**
 * @描述 错误编码
 */
public interface ErrorCode {

    /**
     * 接口接入错误
     */
    String HSOP_INTERFACE_ERROR = "error.hsop-boot.interface.error";

    /**
     * 接口接入错误: 系统标识不能为空
     */
    String HSOP_INTERFACE_SYSTEM_CODE_NOT_NULL = "error.hsop-boot.interface.system_code_not_null";

}
