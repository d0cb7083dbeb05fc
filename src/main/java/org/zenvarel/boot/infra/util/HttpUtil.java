/*
 * Builds OkHttp requests wrapped in RequestVO and executes them, mapping JSON responses to Java
 * objects with fastjson. getBuild and postBuild append query parameters through
 * uriAppendParameter, which escapes keys and values with paramTransfer. They then pass the whole
 * URL through urlTransfer, add headers and choose the body form. invoke sends the request via
 * invokeRes, which reads timeouts from HttpProperty and, for a request carrying a system code,
 * retries once with a fresh bearer token after a 401 or 403. The static methods reach the injected
 * beans through the static self set in init, so the Spring bean must be constructed first.
 */
package org.zenvarel.boot.infra.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.choerodon.core.exception.CommonException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.zenvarel.boot.config.property.HttpProperty;
import org.zenvarel.boot.domain.repository.InterfaceAuthRepository;
import org.zenvarel.boot.domain.vo.RequestVO;
import org.zenvarel.boot.infra.constant.ContentTypeConstant;
import org.zenvarel.boot.infra.constant.HttpConstant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * desc: http 相关工具类 e.g.
 */
@Component
public class HttpUtil implements HttpConstant {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * The pieces are concatenated, so each backslash split from its uXXXX at a line end rejoins
     * it, and the regex sees one escape per character or range.
     */
    private static final String REGX = "[\\u3002\\uff1f\\uff01\\uff0c\\u3001\\uff1b\\uff1a\\u201c\\u201d\\u2018\\"
            + "u2019\\uff08\\uff09\\u300a\\u300b\\u3008\\u3009\\u3010\\u3011\\u300e\\u300f\\u300c\\u300d\\"
            + "ufe43\\ufe44\\u3014\\u3015\\u2026\\u2014\\uff5e\\ufe4f\\uffe5\\u3007\\u4e00-\\u9fa5\\u9fa6-\\"
            + "u9fef\\u3400-\\u4db5\\u2f00-\\u2fd5\\ue815-\\ue86f\\ue400-\\ue5e8\\ue600-\\ue6cf\\u31c0-\\u31e3\\"
            + "u2ff0-\\u2ffb\\u3105-\\u312f\\u31a0-\\u31ba]";

    /**
     * Compiled once; urlEncodeChinese, which urlTransfer ends with, percent-encodes each character it
     * matches.
     */
    private static final Pattern CHINESE_PATTERN = Pattern.compile(REGX);

    /**
     * Looked up by exact key, so ".*" is a literal entry and not a wildcard; any suffix not put
     * here falls back to application/octet-stream.
     */
    public static final Map<String, String> CONTENT_TYPE_MAP = new HashMap<>();

    static {
        CONTENT_TYPE_MAP.put(".*", "application/octet-stream");
    }

    @PostConstruct
    public void init() {
        // Publishes the Spring-managed instance to the static self, which invokeRes uses for
        // httpProperty and interfaceAuthRepository; calls made before this runs hit a null self.
        setSelf(this);
    }

    private static void setSelf(HttpUtil util) {
        self = util;
    }

    public static String getContentTypeBySuffix(String fileSuffix) {
        return CONTENT_TYPE_MAP.getOrDefault(fileSuffix, "application/octet-stream");
    }

    @Autowired
    private HttpProperty httpProperty;

    @Autowired
    private InterfaceAuthRepository interfaceAuthRepository;

    private static HttpUtil self;

    /**
     * GET 构建
     *
     * @param url    路径
     * @param header 头部
     * @param params 参数
     * @return RequestVO
     */
    public static RequestVO getBuild(final String url, final Map<String, String> params,
                                     final Map<String, String> header) {
        String finalUrl = url;
        if (Objects.nonNull(params)) {
            finalUrl = uriAppendParameter(url, params);
        }
        finalUrl = urlTransfer(finalUrl);
        Request.Builder builder = new Request.Builder().url(finalUrl);
        addHeader(header, builder);
        // bodyStr holds the url as passed in, before parameters and encoding are applied.
        return RequestVO.builder().request(builder.build()).bodyStr(url).build();
    }


    /**
     * POST 构建
     *
     * @param url       路径
     * @param mediaType mediaType
     * @param body      body
     * @param formData  表单数据
     * @param fileMap   文件数据
     * @param header    头部
     * @return RequestVO
     */
    public static RequestVO postBuild(final String url, final String mediaType,
                                      final Object body, final Map<String, String> formData,
                                      Map<String, MultipartFile> fileMap,
                                      final Map<String, String> header)
            throws IOException {
        return postBuild(POST, url, mediaType, body, formData, fileMap, header);
    }

    /**
     * POST, PUT 或 DELETE 构建
     *
     * @param requestType 请求类型: 1 post, 2 put, 3 delete
     * @param url         路径
     * @param mediaType   mediaType
     * @param body        body
     * @param formData    表单数据
     * @param fileMap     文件数据
     * @param header      头部
     * @return RequestVO
     */
    public static RequestVO postBuild(final int requestType, final String url, final String mediaType,
                                      final Object body, final Map<String, String> formData,
                                      Map<String, MultipartFile> fileMap,
                                      final Map<String, String> header)
            throws IOException {
        String method = requestType == PUT ? "PUT" : requestType == DEL ? "DELETE" : "POST";
        String bodyStr;
        // String bodies are sent unchanged, null and a file (sent from fileMap) become empty and
        // anything else is serialized with fastjson; bodyStr is also returned in RequestVO.
        if (body instanceof String) {
            bodyStr = body.toString();
        } else if (Objects.isNull(body) || body instanceof MultipartFile) {
            bodyStr = StringUtils.EMPTY;
        } else {
            bodyStr = JSON.toJSONString(body);
        }
        String finalUrl = url;
        // mediaType must be non-null because equals is called on it; for url-encoded forms,
        // formData goes in the body instead of the query string.
        if (MapUtils.isNotEmpty(formData) && !mediaType.equals(
                "application/x-www-form-urlencoded")) {
            finalUrl = uriAppendParameter(url, formData);
        }
        finalUrl = urlTransfer(finalUrl);
        Request.Builder builder = new Request.Builder().url(finalUrl);
        if (mediaType.equals("application/x-www-form-urlencoded")) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            // formData must be non-null here; FormBody encodes the pairs itself, so paramTransfer
            // is not applied.
            formData.forEach(formBodyBuilder::add);
            builder.method(method, formBodyBuilder.build());
        } else if (mediaType.equals("multipart/form-data")) {
            // fileMap must be non-null; each entry becomes one part named by its map key.
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MediaType.parse(mediaType));
            fileMap.forEach((key, multipartFile) -> {

                String originalFilename = multipartFile.getOriginalFilename();
                // Falls back to the form field name when the upload has no original filename,
                // because ContentTypeConstant picks the part's type from that name.
                if (StringUtils.isBlank(originalFilename)) {
                    originalFilename = multipartFile.getName();
                }
                MediaType type = MediaType.parse(ContentTypeConstant.getByFileName(originalFilename));
                try {
                    multipartBodyBuilder.addFormDataPart(key, originalFilename,
                            RequestBody.create(type, multipartFile.getBytes()));
                } catch (IOException e) {
                    // The lambda cannot throw the checked IOException from getBytes, so it is
                    // rethrown as CommonException, which ends the build.
                    throw new CommonException(e.getMessage());
                }
            });
            builder.method(method, multipartBodyBuilder.build());
        } else {
            // Any other media type sends bodyStr as-is under that type, e.g. application/json with
            // the fastjson text.
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse(mediaType), bodyStr);
            builder.method(method, requestBody);
        }
        addHeader(header, builder);
        return RequestVO.builder()
                .request(builder.build()).bodyStr(bodyStr).build();
    }

    /**
     * 添加 授权头
     *
     * @param header 头
     * @param token  令牌
     * @param type   令牌类型
     * @return header
     */
    public static Map<String, String> addAuthBasicHeader(Map<String, String> header, Object token,
                                                         String type) {
        // A null map is replaced by a new one; otherwise the caller's map is changed in place and
        // returned.
        if (Objects.isNull(header)) {
            header = new HashMap<>(16);
        }
        // type is prefixed with no separator, so it must carry its own space: type "Basic " with
        // token abc gives "Basic abc". token must be non-null.
        header.put("Authorization", type + token.toString());
        return header;
    }

    /**
     * 添加 Bearer 授权头
     *
     * @param header 头
     * @param token  令牌
     * @return header
     */
    public static Map<String, String> addAuthBearerHeader(Map<String, String> header,
                                                          Object token) {
        if (Objects.isNull(header)) {
            header = new HashMap<>(2);
        }
        // Works like addAuthBasicHeader with the prefix fixed to "Bearer ".
        header.put("Authorization", "Bearer " + token.toString());
        return header;
    }


    /**
     * header 头部参数解析器
     *
     * @param header  头部参数
     * @param builder 声明者
     */
    private static void addHeader(Map<String, String> header, Request.Builder builder) {
        if (Objects.isNull(header)) {
            return;
        }
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // Request.Builder.addHeader appends rather than replacing an existing value of the
            // same name.
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 为 uri 追加参数
     *
     * @param url    路径
     * @param params 参数
     * @return 附加参数后的 uri
     */
    public static String uriAppendParameter(String url, Map<String, String> params) {
        // Null or empty params return url unchanged.
        if (params != null && params.size() > 0) {
            StringBuilder urlSb = new StringBuilder(url);
            Set<String> keySet = params.keySet();
            int i = 0;
            for (String key : keySet) {
                if (i == 0 && !urlSb.toString().contains("?")) {
                    urlSb.append("?");
                } else {
                    urlSb.append("&");
                }
                // Values must be non-null, since paramTransfer calls replaceAll on them; order
                // follows the map's key iteration.
                urlSb.append(paramTransfer(key)).append("=")
                        .append(paramTransfer(params.get(key)));
                i++;
            }
            return urlSb.toString();
        }
        return url;
    }

    /**
     * 执行请求
     *
     * @param request 请求实例
     * @param <T>     类型
     * @param tClass  返回类型class
     * @return 返回类型类型
     */
    @SuppressWarnings("all")
    public static <T> T invoke(RequestVO request, Class<T> tClass)
            throws IOException {
        // try-with-resources closes the response and its body after reading, on both the return
        // and the exception paths.
        try (Response res = invokeRes(request)) {
            // Checked only when assertions are enabled with -ea.
            assert res.body() != null;
            // String targets get the raw body text with no JSON parsing.
            if (tClass.equals(String.class)) {
                return HttpUtil.toStringClass(res.body().string());
            }
            JSONObject jsonObject = JSON.parseObject(res.body().string());
            // Returns null when the body parses to no JSON object; otherwise fastjson maps the
            // object onto tClass, so the body must be a JSON object, not an array.
            if (Objects.isNull(jsonObject)) {
                return null;
            }
            return jsonObject.toJavaObject(tClass);
        }
    }


    /**
     * 执行数组请求
     *
     * @param genericReturnType 返回类型
     * @param <T>               类型
     * @param request           请求实例
     * @return 返回集合
     */
    @SuppressWarnings("all")
    public static <T> List<T> invoke(RequestVO request, Type genericReturnType)
            throws IOException {
        try (Response res = invokeRes(request)) {
            assert res.body() != null;
            JSONArray jsonArray = JSON.parseArray(res.body().string());
            // genericReturnType must be parameterized with a plain class as its first argument,
            // such as List<Foo>; anything else fails these casts with ClassCastException.
            Type actualTypeArgument =
                    ((ParameterizedType) genericReturnType).getActualTypeArguments()[0];
            Class<T> tClass = (Class<T>) actualTypeArgument;

            // The parsed array is serialized again and parsed straight into a list of tClass.
            return JSONObject.parseArray(jsonArray.toJSONString(), tClass);
        }
    }

    /**
     * 执行请求
     *
     * @param request 请求实例
     * @return 返回类型类型
     */
    private static Response invokeRes(RequestVO request) throws IOException {
        // 自定义超时时间
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(self.httpProperty.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(self.httpProperty.getReadTimeout(), TimeUnit.SECONDS)
                .writeTimeout(self.httpProperty.getWriteTimeout(), TimeUnit.SECONDS)
                .build();
        // A new client is built per call with timeouts in seconds from httpProperty; execute
        // blocks until the response arrives or throws IOException on failure or timeout.
        Response response = client.newCall(request.getRequest()).execute();
        // Only requests with a non-blank system code are retried, and only once; the retry's
        // response is returned whatever its status.
        if (StringUtils.isNotBlank(request.getSystemCode()) &&
                (HttpStatus.UNAUTHORIZED.value() == response.code() || HttpStatus.FORBIDDEN.value() == response.code())) {
            // 未授权时重新获取令牌后重试
            response.close();
            // The first response is closed before the retry so its connection is released; the new
            // token is fetched for the request's system code.
            String token = self.interfaceAuthRepository.buildSimpleBearerToken(null, request.getSystemCode(), true);
            request.getRequest().headers().newBuilder().removeAll("Authorization");
            // header replaces any Authorization value on the copied request, so the retry carries
            // only the new bearer token.
            Request re = request.getRequest().newBuilder().header("Authorization", "Bearer " + token).build();
            return client.newCall(re).execute();
        }
        return response;
    }


    /**
     * 字符串转换成字符串，简单的序列化
     *
     * @param str 值
     * @param <T> 类型
     * @return 返回类型
     */
    @SuppressWarnings("all")
    private static <T> T toStringClass(String str) {
        // Unchecked cast; invoke calls this only when T is String, so the cast matches.
        return (T) str;
    }


    /**
     * 参数转义器
     * 部分特殊字符需要做替换，规则如下（RFC3986）
     * <dl>
     *     <dt>空格</dt><dd> %20</dd>
     *     <dt>&quot;</dt><dd> %22</dd>
     *     <dt>#</dt><dd> %23</dd>
     *     <dt>%</dt><dd> %25</dd>
     *     <dt>&amp;</dt><dd> %26</dd>
     *     <dt>(</dt><dd> %28</dd>
     *     <dt>)</dt><dd> %29</dd>
     *     <dt>+</dt><dd> %2b</dd>
     *     <dt>,</dt><dd> %2c</dd>
     *     <dt>/</dt><dd> %2f</dd>
     *     <dt>:</dt><dd> %3a</dd>
     *     <dt>;</dt><dd> %3b</dd>
     *     <dt>&lt;</dt><dd> %3c</dd>
     *     <dt>=</dt><dd> %3d</dd>
     *     <dt>&gt;</dt><dd> %3e</dd>
     *     <dt>?</dt><dd> %3f</dd>
     *     <dt>@</dt><dd> %40</dd>
     *     <dt>\</dt><dd> %5c</dd>
     *     <dt>|</dt><dd> %7c</dd>
     * </dl>
     */
    private static String paramTransfer(String param) {
        // % 需最先替换，避免再次转义已生成的转义序列
        param = param.replaceAll("%", "%25");
        // replaceAll takes a regex, hence the escaped (, ), +, ?, backslash and |. Each step sees
        // the previous output, e.g. "a+b c" becomes a+b%20c, then a%2bb%20c.
        param = param.replaceAll(" ", "%20");
        param = param.replaceAll("\"", "%22");
        param = param.replaceAll("#", "%23");
        param = param.replaceAll("&", "%26");
        param = param.replaceAll("\\(", "%28");
        param = param.replaceAll("\\)", "%29");
        param = param.replaceAll("\\+", "%2b");
        param = param.replaceAll(",", "%2c");
        param = param.replaceAll("/", "%2f");
        param = param.replaceAll(":", "%3a");
        param = param.replaceAll(";", "%3b");
        param = param.replaceAll("<", "%3c");
        param = param.replaceAll("=", "%3d");
        param = param.replaceAll(">", "%3e");
        param = param.replaceAll("\\?", "%3f");
        param = param.replaceAll("@", "%40");
        // The regex literal "\\\\" matches one backslash.
        param = param.replaceAll("\\\\", "%5c");
        param = param.replaceAll("\\|", "%7c");
        return param;
    }

    public static String urlEncodeChinese(String url) {
        try {
            // Each match is replaced everywhere in url with its UTF-8 percent-encoding. The
            // matcher keeps scanning the original string, so a repeated character is encoded on
            // its first find and later finds change nothing.
            Matcher matcher = CHINESE_PATTERN.matcher(url);
            String tmp = "";
            while (matcher.find()) {
                tmp = matcher.group();
                url = url.replaceAll(tmp, URLEncoder.encode(tmp, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported by every JVM, so this is only logged, and url is returned with
            // whatever was encoded so far.
            LOGGER.error(e.getMessage());
        }

        return url;
    }


    private static String urlTransfer(String url) {
        // Runs on the whole URL after uriAppendParameter, so it also covers braces that
        // paramTransfer leaves in values, e.g. {id} becomes %7bid%7d.
        url = url.replaceAll("\\{", "%7b");
        url = url.replaceAll("}", "%7d");
        url = url.replaceAll("\"", "%22");
        return urlEncodeChinese(url);
    }


}
