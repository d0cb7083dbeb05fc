/*
 * Registers fallback beans for @ImFeign client types while other beans have their properties
 * populated. Spring calls postProcessPropertyValues for every bean. registerImFallBack then walks
 * that bean's class and each of its superclasses, looking for @Autowired fields whose declared
 * type carries @ImFeign. For each one it makes sure a bean definition for the annotation's
 * fallback class exists under the field type's fully qualified name. The context passed in must be
 * a ConfigurableApplicationContext backed by a DefaultListableBeanFactory, because the
 * registration casts to both.
 */
package org.zenvarel.boot.config;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.Objects;

import org.zenvarel.boot.infra.annotation.ImFeign;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessor;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 解析ImFeign,
 * 注册fallback对象
 */
public class ImAutowiredProcessor implements InstantiationAwareBeanPostProcessor {

    /**
     * Used only to run dependency injection on a freshly instantiated fallback object;
     * registration itself goes through the context's bean factory.
     */
    private final AutowireCapableBeanFactory autowireBeanFactory;
    private final ApplicationContext applicationContext;

    public ImAutowiredProcessor(AutowireCapableBeanFactory autowireBeanFactory, ApplicationContext applicationContext) {
        this.autowireBeanFactory = autowireBeanFactory;
        this.applicationContext = applicationContext;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) {
        return bean;
    }

    @Override
    public PropertyValues postProcessPropertyValues(PropertyValues pvs, PropertyDescriptor[] pds, Object bean,
                                                    String beanName) {
        // Runs once per bean during property population and returns the property values unchanged;
        // only the bean's runtime class is inspected.
        this.registerImFallBack(bean.getClass());
        return pvs;
    }


    private void registerImFallBack(Class<?> clazz) {
        // Ends the superclass recursion: getSuperclass returns null for interfaces and primitives,
        // and Object is not scanned.
        if (Objects.isNull(clazz) || Object.class.equals(clazz)) {
            return;
        }
        for (Field declaredField : clazz.getDeclaredFields()) {
            Autowired autowired = declaredField.getAnnotation(Autowired.class);
            if (Objects.isNull(autowired)) {
                continue;
            }
            ImFeign imFeign = declaredField.getType().getAnnotation(ImFeign.class);
            if (Objects.nonNull(imFeign)) {
                BeanDefinitionBuilder beanDefinitionBuilder =
                        BeanDefinitionBuilder.genericBeanDefinition(imFeign.fallback());
                AbstractBeanDefinition beanDefinition = beanDefinitionBuilder.getBeanDefinition();
                ConfigurableApplicationContext configurableContext = (ConfigurableApplicationContext) applicationContext;
                DefaultListableBeanFactory beanFactory =
                        (DefaultListableBeanFactory) configurableContext.getBeanFactory();
                try {
                    // getBean serves as an existence probe keyed by the interface's class name,
                    // such as com.x.UserClient. If a bean of that name exists, it is fetched or
                    // created and no definition is added.
                    beanFactory.getBean(declaredField.getType().getName());
                } catch (NoSuchBeanDefinitionException e) {
                    // Reached only when no definition has that name, so the first field of a given
                    // client type registers the fallback and later fields of the same type skip
                    // registration.
                    beanFactory.registerBeanDefinition(declaredField.getType().getName(), beanDefinition);
                }
                // 自动注入
                autowireBeanFactory.autowireBean(BeanUtils.instantiateClass(imFeign.fallback()));
            }
        }
        // Repeats the scan for inherited fields, because getDeclaredFields covers only the class
        // itself.
        this.registerImFallBack(clazz.getSuperclass());
    }
}
