package org.zenvarel.boot.infra.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.zenvarel.boot.infra.constant.HttpConstant;

/**
 * @描述 Basic鉴权注解
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AuthBasic {

    /**
     * 前缀类型描述
     */
    String type() default HttpConstant.HEADER_BASIC;

}
