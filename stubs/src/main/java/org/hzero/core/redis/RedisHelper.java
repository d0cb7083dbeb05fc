/*
 * Stand-in for the platform library's RedisHelper: string values kept in Redis through Spring's
 * StringRedisTemplate.
 */
package org.hzero.core.redis;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;

public class RedisHelper {

    private final StringRedisTemplate redisTemplate;

    public RedisHelper(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public String strGet(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public void strSet(String key, String value, long time, TimeUnit unit) {
        redisTemplate.opsForValue().set(key, value, time, unit);
    }
}
