/*
 * Stand-in for the platform starters' default settings: makes PlatformEntityResolve the generic
 * mapper's entity resolution unless the application sets mapper.resolve-class itself.
 */
package org.hzero.core.config;

import io.choerodon.mybatis.helper.PlatformEntityResolve;

import java.util.Collections;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

public class PlatformStubEnvironmentPostProcessor implements EnvironmentPostProcessor {

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        environment.getPropertySources().addLast(new MapPropertySource("platformStubDefaults",
                Collections.singletonMap("mapper.resolve-class", PlatformEntityResolve.class.getName())));
    }
}
