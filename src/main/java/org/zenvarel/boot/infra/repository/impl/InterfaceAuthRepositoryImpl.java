/*
 * Supplies a bearer token for a system. A non-blank token passed in is used as is. Otherwise the
 * token is read from Redis, and when it is missing or a refresh is forced, a form POST is sent
 * with the grant type, client id and secret from the first InterfaceAuth row for that system. The
 * access_token in the response is then cached for 24 hours. HttpUtil builds and sends the request,
 * and AssertUtil rejects a blank system code.
 */
package org.zenvarel.boot.infra.repository.impl;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.zenvarel.boot.domain.entity.InterfaceAuth;
import org.zenvarel.boot.domain.repository.InterfaceAuthRepository;
import org.zenvarel.boot.domain.vo.RequestVO;
import org.zenvarel.boot.infra.constant.ErrorCode;
import org.zenvarel.boot.infra.constant.HttpConstant;
import org.zenvarel.boot.infra.util.AssertUtil;
import org.zenvarel.boot.infra.util.HttpUtil;
import org.hzero.core.redis.RedisHelper;
import org.hzero.mybatis.base.impl.BaseRepositoryImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class InterfaceAuthRepositoryImpl extends BaseRepositoryImpl<InterfaceAuth> implements InterfaceAuthRepository {

    /**
     * One Redis key per system; for example, system code ABC gives hsop:auth:token:ABC.
     */
    private static final String CACHE_KEY = "hsop:auth:token:%s";
    /**
     * Cache lifetime in hours, applied on every store.
     */
    private static final int EFFECT_TIME = 24;

    @Autowired private RedisHelper redisHelper;


    @Override
    public String buildSimpleBearerToken(Object token, String systemCode, boolean refreshFlag) throws IOException {

        // 不为空则直接使用
        if (Objects.nonNull(token) && StringUtils.isNotBlank(token.toString())){
            // A caller's non-blank token skips the system code check and the cache entirely.
            return token.toString();
        }

        // 判断系统编码
        AssertUtil.isTrue(StringUtils.isNotBlank(systemCode), ErrorCode.HSOP_INTERFACE_SYSTEM_CODE_NOT_NULL);
        String key = String.format(CACHE_KEY, systemCode);

        // 获取token,首先走缓存
        String accessToken = redisHelper.strGet(key);

        // 判断是否需要刷新
        if (refreshFlag || StringUtils.isBlank(accessToken)){
            // 从配置表获取配置
            List<InterfaceAuth> authList = select("sysCode", systemCode);
            // With no configuration row an empty string is returned and nothing is cached.
            if (CollectionUtils.isEmpty(authList)){
                return "";
            }

            // 获取信息
            InterfaceAuth interfaceAuth = authList.get(0);

            // 封装表单参数
            Map<String, String> formData = new HashMap<>(16);

            formData.put("grant_type", interfaceAuth.getGrantType());
            formData.put("client_id", interfaceAuth.getClientId());
            formData.put("client_secret", interfaceAuth.getClientSecret());

            RequestVO requestVO = HttpUtil.postBuild(interfaceAuth.getAccessTokenUrl(), HttpConstant.APPLICATION_FORM_URLENCODED_VALUE, null, formData, null, null);

            // 发送请求
            JSONObject res = HttpUtil.invoke(requestVO, JSONObject.class);

            // 获取token
            Object acToken = res.get("access_token");

            // If the response has no access_token the cache is left as it was, so a forced refresh
            // returns the old cached token, or null when there was none.
            if (Objects.nonNull(acToken)){
                accessToken = acToken.toString();
                redisHelper.strSet(key, accessToken, EFFECT_TIME, TimeUnit.HOURS);
            }
        }

        return accessToken;
    }
}
