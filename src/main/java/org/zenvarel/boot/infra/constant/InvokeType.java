package org.zenvarel.boot.infra.constant;

/**
 * @描述 调用IM类型枚举
 */
public enum InvokeType {

    /**
     * 使用hzero sdk
     */
    SDK,

    /**
     * ok-http3
     */
    OK_HTTP3
}
