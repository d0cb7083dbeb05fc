/*
 * Spring configuration that scans the config and infra packages, binds HttpProperty, enables
 * caching, registers the mapper interfaces and registers the two post-processors. One registers
 * fallback bean definitions for @ImFeign-typed injection points; the other wraps beans
 * implementing @ImFeign interfaces in HTTP-forwarding proxies.
 */
package org.zenvarel.boot.config;

import org.zenvarel.boot.config.property.HttpProperty;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.cache.CacheAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import tk.mybatis.spring.annotation.MapperScan;

/**
 * 配置
 */
@ComponentScan({"org.zenvarel.boot.config", "org.zenvarel.boot.infra"})
@EnableConfigurationProperties({HttpProperty.class})
@Configuration
@EnableCaching
@AutoConfigureBefore(CacheAutoConfiguration.class)
@MapperScan("org.zenvarel.boot.infra.mapper")
public class InterfaceAutoConfiguration implements WebMvcConfigurer {

    /**
     * 注册后处理bean,处理类型带@ImFeign 的字段
     *
     * @param autowireBeanFactory autowireBeanFactory
     * @param applicationContext  applicationContext
     * @return ImAutowiredProcessor
     */
    @Bean
    public ImAutowiredProcessor imAutowiredProcessor(AutowireCapableBeanFactory autowireBeanFactory,
                                                     ApplicationContext applicationContext) {
        // The processor needs the context's bean factory to be a DefaultListableBeanFactory, since
        // it casts to it when registering fallback definitions.
        return new ImAutowiredProcessor(autowireBeanFactory, applicationContext);
    }

    /**
     * im proxy
     *
     * @param applicationContext applicationContext
     * @return ImProxyProcessor
     */
    @Bean
    public ImProxyProcessor imProxyProcessor(ApplicationContext applicationContext) {
        // The processor's repository, SDK and environment fields are filled by field injection
        // after this constructor returns.
        return new ImProxyProcessor(applicationContext);
    }

}
