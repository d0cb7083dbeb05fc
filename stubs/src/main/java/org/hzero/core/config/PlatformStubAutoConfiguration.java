/*
 * Stand-in for the platform starters' auto-configuration: registers the RedisHelper and
 * InterfaceInvokeSdk stand-ins as beans.
 */
package org.hzero.core.config;

import org.hzero.boot.interfaces.sdk.invoke.InterfaceInvokeSdk;
import org.hzero.core.redis.RedisHelper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;

@Configuration
public class PlatformStubAutoConfiguration {

    @Bean
    public RedisHelper redisHelper(StringRedisTemplate stringRedisTemplate) {
        return new RedisHelper(stringRedisTemplate);
    }

    @Bean
    public InterfaceInvokeSdk interfaceInvokeSdk(@Value("${hzero.gateway.url:http://localhost:8080}") String gatewayUrl) {
        return new InterfaceInvokeSdk(gatewayUrl);
    }
}
