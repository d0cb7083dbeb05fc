package org.zenvarel.boot.infra.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.zenvarel.boot.infra.constant.InvokeType;

/**
 * @描述 接口唯一标识注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ImCode {

    /**
     * 租户名，默认为HZERO
     */
    String namespace() default "HZERO";

    /**
     * 服务标识
     */
    String serverCode();

    /**
     * 接口标识
     */
    String interfaceCode();

    /**
     * 调用接口类型 sdk|ok_http3
     */
    InvokeType invokeType() default InvokeType.SDK;

}
