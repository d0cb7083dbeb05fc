/*
 * A value set as a cookie reads back with the same method and key, in the static and the instance
 * forms; a missing cookie reads as empty.
 */
package org.zenvarel.boot.infra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.reflect.TypeToken;

import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.zenvarel.boot.domain.TestDTO;
import org.zenvarel.boot.infra.util.CookieUtil.Encryption;
import org.zenvarel.boot.infra.util.CookieUtil.EncryptionMethod;

/**
 * Runs without a Spring context: the cookies are carried between mock responses and requests by
 * hand.
 */
class CookieUtilTest {

    private static final TestDTO USER = TestDTO.builder().openId(1L).nickname("neo").build();

    /**
     * This is the JSON expected back from USER, with nickname before openId and the null fields
     * left out.
     */
    private static final String JSON = "{\"nickname\":\"neo\",\"openId\":1}";

    /**
     * Holds the generic List<TestDTO> type, used by the BindType readers.
     */
    private static final TypeToken<List<TestDTO>> USER_LIST = new TypeToken<List<TestDTO>>() {
    };

    /**
     * Sets the value through the instance form and hands back a request carrying the cookie.
     */
    private static MockHttpServletRequest setAndSend(Encryption encryption, Object value) {
        // The request is null because this CookieUtil only writes; the checks cover the HttpOnly
        // flag, max age, path and that the stored value is not the bare JSON.
        MockHttpServletResponse response = new MockHttpServletResponse();
        new CookieUtil(null, response, "user", 60, "/app", encryption).setCookie(value);
        Cookie cookie = response.getCookie("user");
        assertTrue(cookie.isHttpOnly());
        assertEquals(60, cookie.getMaxAge());
        assertEquals("/app", cookie.getPath());
        assertNotEquals(JSON, cookie.getValue());
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(cookie);
        return request;
    }

    @Test
    void base64ReadsBackAsStringClassAndGenericType() {
        // BASE64 needs no key.
        Encryption base64 = Encryption.builder().method(EncryptionMethod.BASE64).build();
        MockHttpServletRequest request = setAndSend(base64, USER);
        assertEquals(JSON, CookieUtil.getStringByName(request, "user", base64));
        // The object reader returns an Optional, which is present here because the cookie exists.
        assertEquals("neo", CookieUtil.getObjectByName(request, "user", TestDTO.class, base64).get().getNickname());

        request = setAndSend(base64, Collections.singletonList(USER));
        List<TestDTO> users = CookieUtil.getObjectByNameBindType(request, "user", base64, USER_LIST).get();
        assertEquals(1L, users.get(0).getOpenId());
    }

    @Test
    void aesReadsBackWithTheSameKey() {
        // A random 16-byte AES key, Base64-encoded; the same Encryption object is used for both
        // writing and reading.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        Encryption aes = Encryption.builder().method(EncryptionMethod.AES).key(Base64.getEncoder().encodeToString(key)).build();
        // Reads through the instance form, with the response null because only the request is
        // needed.
        CookieUtil reader = new CookieUtil(setAndSend(aes, USER), null, "user", 60, "/app", aes);
        assertEquals(JSON, reader.getStringByName());
        assertEquals(1L, reader.getObjectByName(TestDTO.class).get().getOpenId());
    }

    @Test
    void rsaReadsBackWithTheSameKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Only the private key, PKCS#8-encoded then Base64-encoded, goes into the Encryption, and
        // that one object both writes and reads the list.
        String key = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        Encryption rsa = Encryption.builder().method(EncryptionMethod.RSA).key(key).build();
        CookieUtil reader = new CookieUtil(setAndSend(rsa, Collections.singletonList(USER)), null, "user", 60, "/", rsa);
        assertEquals("neo", reader.getObjectByNameBindType(USER_LIST).get().get(0).getNickname());
    }

    @Test
    void otherMethodStoresTheJsonAsIs() {
        // "PLAIN" is not one of the EncryptionMethod values, and setAndSend is not used because it
        // asserts that the stored value differs from the JSON.
        Encryption plain = Encryption.builder().method("PLAIN").build();
        MockHttpServletResponse response = new MockHttpServletResponse();
        CookieUtil.setCookie(response, "user", USER, 60, "/", plain);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(response.getCookie("user"));
        assertEquals(JSON, CookieUtil.getStringByName(request, "user", plain));
    }

    @Test
    void missingCookieReadsAsEmpty() {
        Encryption base64 = Encryption.builder().method(EncryptionMethod.BASE64).build();
        CookieUtil reader = new CookieUtil(new MockHttpServletRequest(), null, "user", 60, "/", base64);
        assertNull(reader.getStringByName());
        assertFalse(reader.getCookieByName().isPresent());
        assertFalse(reader.getObjectByName(TestDTO.class).isPresent());
        assertFalse(reader.getObjectByNameBindType(USER_LIST).isPresent());
    }
}
