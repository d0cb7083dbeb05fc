/*
 * Fills {name} placeholders in a URL template from a map, and fails when a placeholder has no
 * value.
 */
package org.zenvarel.boot.infra.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hzero.integration.sdk.exception.InvokeException;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * desc:   Url 常用工具
 */
public class UrlUtil {

    /**
     * [A-z] spans ASCII from A to z, so it matches letters and the few symbols between Z and a,
     * such as _; with 0-9, placeholders with digits, like {id1}, match too.
     */
    private static final Pattern PATTERN = Pattern.compile("\\{[A-z0-9]*}");


    /**
     * 构建最终的请求路径，这主要用于从模板中解析出最终请求路径
     * @param url 地址后置
     * @param pathVariableMap 参数
     * @return 最终路径
     *
     * @apiNote
     * <code>
     * <pre>
     *    // simple
     *     Map<String, String> map = new HashMap<>();
     *     map.put("name", "jack");
     *     map.put("hello", "hi");
     *     System.out.println(buildUrl("https://www.baidu.com/{name}/{hello}", map));
     *
     *     // no key
     *     System.out.println(buildUrl("https://www.baidu.com/{name}/{hello}", null));
     *
     *     // error
     *     System.out.println(buildUrl(null, null));
     * </pre>
     * </code>
     */
    public static final String buildUrl(String url, Map<String, String> pathVariableMap) {
        // Assert.isTrue throws IllegalArgumentException for a null or empty url.
        Assert.isTrue(!StringUtils.isEmpty(url));

        Matcher matcher = PATTERN.matcher(url);

        while (matcher.find()) {
            String apiPathVariableMatch = matcher.group(); // 匹配路径占位符
            // E.g. {name} becomes name.
            String pathVariableName = apiPathVariableMatch.substring(1, apiPathVariableMatch.length() - 1); // 获取路径参数变量名称

            String pathVariableValue = null;
            if (!CollectionUtils.isEmpty(pathVariableMap)) {
                pathVariableValue = pathVariableMap.get(pathVariableName);
            }
            // A missing map, a missing key or an empty value all raise InvokeException naming the
            // placeholder.
            if (StringUtils.isEmpty(pathVariableValue)) {
                throw new InvokeException("hitf.error.api_path_variable_invalid:" + pathVariableName);
            }

            url = url.replace(apiPathVariableMatch, pathVariableValue);
        }
        return url;
    }


}
