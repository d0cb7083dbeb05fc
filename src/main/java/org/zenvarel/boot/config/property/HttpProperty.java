/*
 * Settings under hsop.http, bound by InterfaceAutoConfiguration. HttpUtil.invokeRes reads the three
 * timeouts, in seconds, when it builds the client for each call.
 */
package org.zenvarel.boot.config.property;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * http 配置
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "hsop.http")
public class HttpProperty {

    /**
     * 连接超时(秒)
     */
    private long connectTimeout = 10;

    /**
     * 读超时(秒)
     */
    private long readTimeout = 30;

    /**
     * 写超时(秒)
     */
    private long writeTimeout = 30;
}
