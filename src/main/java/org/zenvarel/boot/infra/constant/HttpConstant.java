/*
 * Shared HTTP constants: the Authorization header and its scheme prefixes, query-string pieces,
 * content types, client-IP header names, numeric method codes, and the platform's interface-invoke
 * URL pattern and token endpoints.
 */
package org.zenvarel.boot.infra.constant;

/**
 * @描述 Http相关常量
 */
public interface HttpConstant {

    /**
     * 鉴权相关
     */
    String HEADER_AUTHORIZATION = "Authorization";
    /**
     * The trailing space lets a token be appended straight after the scheme; AuthBasic and
     * AuthBearer take these as their default prefixes.
     */
    String HEADER_BASIC = "Basic ";
    String HEADER_BEARER = "Bearer ";

    /**
     * 链接相关
     */
    String URL_EQ = "=";
    String URL_AND = "&";
    String URL_FIRST = "?";
    String EMPTY = "";
    String EMPTY_JSON = "{}";

    /**
     * 常规
     */
    String REPO = "repo";
    String SERVICE = "service";
    String CONTROLLER = "controller";
    String COMPONENT = "component";
    String REQUEST = "request";
    String RESPONSE = "response";
    String EXCEPTION = "exception";
    /**
     * Numeric codes for the four HTTP methods, counted from 0.
     */
    int GET = 0;
    int POST = 1;
    int PUT = 2;
    int DEL = 3;
    String LOG_ERROR_TRUE = "1";
    String LOG_ERROR_FALSE = "0";

    /**
     * ip相关
     */
    String METHOD_GET = "GET";
    String UN_KNOW = "unknown";
    String X_FORWARDED_FOR = "x-forwarded-for";
    String PROXY_CLIENT_IP = "Proxy-Client-IP";
    String WL_PROXY_CLIENT_IP = "WL-Proxy-Client-IP";
    String HTTP_CLIENT_IP = "HTTP_CLIENT_IP";
    String HTTP_X_FORWARDED_FOR = "HTTP_X_FORWARDED_FOR";
    String X_REAL_IP = "X-Real-IP";

    /**
     * HTTP内容类型定义
     */
    String APPLICATION_JSON_UTF8_VALUE = "application/json;charset=UTF-8";
    String APPLICATION_FORM_URLENCODED_VALUE = "application/x-www-form-urlencoded";
    String MULTIPART_FORM_DATA_VALUE = "multipart/form-data";
    String CONTENT_TYPE = "Content-Type";

    /**
     * hzero平台IM接口URL
     */
    public static final String INTERFACE_URL_PATTERN = "/hitf/v1/rest/invoke?namespace={0}&serverCode={1}&interfaceCode={2}";
    public static final String TOKEN_URL = "http://dev.example:8080/oauth/oauth/token";
    public static final String DEFAULT_TOKEN_URL = "http://dev.example:8080/oauth/oauth/token?client_id=client&client_secret=<CLIENT_SECRET>&grant_type=password&username=admin&password=<PASSWORD>";
}
