package org.zenvarel.boot.infra.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

/**
 * @描述 标识接口为远程调用接口
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ImFeign {

    /**
     * 服务标识
     */
    @AliasFor("systemCode")
    String value() default "";

    /**
     * 服务标识
     */
    @AliasFor("value")
    String systemCode() default "";

    /**
     * 目标URL
     */
    String baseUrl() default "";

    /**
     * 是否为公开接口
     */
    boolean isPublic();

    /**
     * 兜底类类型
     */
    Class<?> fallback() default void.class;
}
