/*
 * Writes a value to a browser cookie as JSON, optionally Base64-encoded or RSA/AES-encrypted
 * through EncryptionUtils, and reads it back by reversing the same steps. Each operation exists
 * twice: a static form that takes the request or response, the name and an Encryption explicitly,
 * and an instance form that passes in the fields set by the public constructor. Reading always
 * goes through getStringByName, which finds the cookie and undoes the encoding. The object readers
 * then parse that JSON with fastjson or, for generic types, Gson. A value reads back correctly
 * only with the same Encryption method and key that setCookie used.
 */
package org.zenvarel.boot.infra.util;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Optional;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Builder;

import org.hzero.core.util.EncryptionUtils;

/**
 * 设置浏览器的 Cookie
 */
public class CookieUtil {

    /**
     * The instance readers use this request and the instance setCookie uses the response below;
     * both are set only by the public constructor.
     */
    HttpServletRequest request;

    HttpServletResponse response;

    String cookieName;

    /**
     * Lifetime in seconds passed to Cookie.setMaxAge; per the servlet API, a negative value makes
     * a session cookie and zero deletes the cookie.
     */
    int maxAge;

    String path;

    /**
     * Must be non-null before any read or write, since both paths switch on encryption.method, and
     * a switch on a null String throws NullPointerException.
     */
    Encryption encryption;

    private CookieUtil() {
    }


    public CookieUtil(HttpServletRequest request, HttpServletResponse response, String cookieName,
                      int maxAge, String path, Encryption encryption) {
        this.request = request;
        this.response = response;
        this.cookieName = cookieName;
        this.maxAge = maxAge;
        this.path = path;
        this.encryption = encryption;
    }

    /**
     * 由cookie：name获取cookie
     *
     * @param request 请求
     * @param name    cookie名称
     * @return cookie
     */
    public static Optional<Cookie> getCookieByName(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        // getCookies returns null when the request carries no cookies, hence the check; if several
        // cookies share the name, the first exact match wins.
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return Optional.of(cookie);
                }
            }
        }
        return Optional.empty();
    }

    public Optional<Cookie> getCookieByName() {
        return getCookieByName(request, cookieName);
    }


    /**
     * 由 cookie name 获取 cookie 的值, 一般需要配套使用 本包中 setCookie
     *
     * @param request    请求
     * @param name       cookie 名称
     * @param encryption 加密对象
     * @return String 对象
     */
    public static String getStringByName(HttpServletRequest request, String name, Encryption encryption) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    String jsonString;
                    // Method strings are compared case-sensitively with the EncryptionMethod
                    // constants; any other value returns the raw cookie text undecoded.
                    switch (encryption.method) {
                        case EncryptionMethod.BASE64:
                            // Uses the platform default charset, as setCookie does when encoding,
                            // so the bytes round-trip only when writer and reader share that
                            // charset.
                            jsonString = new String(Base64.getDecoder().decode(cookie.getValue()),
                                    Charset.defaultCharset());
                            break;
                        case EncryptionMethod.RSA:
                            jsonString = EncryptionUtils.RSA.decrypt(cookie.getValue(), encryption.key);
                            break;
                        case EncryptionMethod.AES:
                            jsonString = EncryptionUtils.AES.decrypt(cookie.getValue(), encryption.key);
                            break;
                        default:
                            jsonString = cookie.getValue();
                    }
                    return jsonString;
                }
            }
        }
        // Null means no cookie of that name was sent; the object readers turn this into an empty
        // Optional.
        return null;
    }

    public String getStringByName() {
        return getStringByName(request, cookieName, encryption);
    }

    /**
     * 由 cookie name 获取 cookie 的值, 一般需要配套使用 本包中 setCookie
     *
     * @param request    请求
     * @param name       cookie 名称
     * @param tClass     类型
     * @param encryption 加密对象
     * @return object
     */
    public static <T> Optional<T> getObjectByName(HttpServletRequest request, String name, Class<T> tClass,
                                                  Encryption encryption) {
        String jsonString = getStringByName(request, name, encryption);
        if (jsonString == null) {
            return Optional.empty();
        }
        // fastjson binds the decoded JSON to tClass; use getObjectByNameBindType when the target
        // is generic, such as a List of some element type.
        return Optional.of(JSON.parseObject(jsonString, tClass));
    }

    public <T> Optional<T> getObjectByName(Class<T> tClass) {
        return getObjectByName(request, cookieName, tClass, encryption);
    }

    /**
     * 由 cookie name 获取 cookie 的值
     *
     * @param request    请求
     * @param name       cookie 名称
     * @param encryption 加密对象
     * @param typeToken  反序列化类型
     * @return object
     */
    public static <T> Optional<T> getObjectByNameBindType(HttpServletRequest request, String name,
                                                          Encryption encryption, TypeToken<T> typeToken) {
        String jsonString = getStringByName(request, name, encryption);
        if (jsonString == null) {
            return Optional.empty();
        }
        // Gson with a TypeToken keeps generic type arguments, e.g. new TypeToken<List<Foo>>(){}
        // yields a List of Foo rather than a list of maps.
        Gson gson = new Gson();
        return Optional.of(gson.fromJson(jsonString, typeToken.getType()));
    }

    public <T> Optional<T> getObjectByNameBindType(TypeToken<T> typeToken) {
        return getObjectByNameBindType(request, cookieName, encryption, typeToken);
    }

    /**
     * 设置 Cookie
     *
     * @param httpResponse HttpServletResponse
     * @param cookieName   cookie 键
     * @param cookieValue  cookie 值
     * @param maxAge       过期时间 s
     * @param path         相对路径
     */
    public static <T> void setCookie(HttpServletResponse httpResponse, String cookieName, T cookieValue, int maxAge,
                                     String path, Encryption encryption) {
        // The value is always serialized to JSON first, so a String value is stored in quotes, and
        // getStringByName returns it still quoted.
        String jsonString = JSON.toJSONString(cookieValue);
        String value = "";
        switch (encryption.method) {
            case EncryptionMethod.BASE64:
                value = Base64.getEncoder().encodeToString(jsonString.getBytes(Charset.defaultCharset()));
                break;
            case EncryptionMethod.RSA:
                value = EncryptionUtils.RSA.encrypt(jsonString, encryption.key);
                break;
            case EncryptionMethod.AES:
                value = EncryptionUtils.AES.encrypt(jsonString, encryption.key);
                break;
            default:
                value = jsonString;
        }
        Cookie cookie = new Cookie(cookieName, value);
        // HttpOnly hides the cookie from page scripts; the browser still sends it with requests
        // under path.
        cookie.setHttpOnly(true);
        cookie.setMaxAge(maxAge);
        cookie.setPath(path);
        httpResponse.addCookie(cookie);
    }

    public <T> void setCookie(T cookieValue) {
        setCookie(response, cookieName, cookieValue, maxAge, path, encryption);
    }


    /**
     * Pairs an EncryptionMethod constant with a key; the key is read only in the RSA and AES
     * branches, so Base64 needs none.
     */
    @Builder
    public static class Encryption {

        String method;

        String key;

        Encryption(final String method, final String key) {
            this.method = method;
            this.key = key;
        }

    }

    public static class EncryptionMethod {

        /**
         * These values are matched against Encryption.method in the switches of setCookie and
         * getStringByName.
         */
        public static final String BASE64 = "BASE64";

        public static final String RSA = "RSA";

        public static final String AES = "AES";

        private EncryptionMethod() {

        }

    }
}
