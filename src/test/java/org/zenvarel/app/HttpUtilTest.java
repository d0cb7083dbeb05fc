/*
 * HttpUtil called directly by an application that loads the starter.
 */
package org.zenvarel.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.zenvarel.boot.domain.TestDTO;
import org.zenvarel.boot.infra.util.HttpUtil;

class HttpUtilTest extends StarterTestSupport {

    /**
     * Covers the three result forms: raw String, a Class mapped from JSON, and a generic Type.
     */
    @Test
    void buildsAndInvokesRequests() throws Exception {
        reply("pong");
        // The space in the query value is sent as %20, not as a plus sign.
        String text = HttpUtil.invoke(HttpUtil.getBuild(URL + "/ping", Collections.singletonMap("k", "v w"),
                Collections.singletonMap("X-Trace", "7")), String.class);
        RecordedRequest request = take();
        assertEquals("pong", text);
        assertEquals("GET /ping?k=v%20w", request.getMethod() + " " + request.getPath());
        assertEquals("7", request.getHeader("X-Trace"));

        reply("{\"openId\":3}");
        // Only nickname is set, and only nickname appears in the sent body, so null fields are
        // left out of the JSON.
        TestDTO dto = HttpUtil.invoke(HttpUtil.postBuild(URL + "/users", "application/json",
                TestDTO.builder().nickname("neo").build(), null, null, null), TestDTO.class);
        request = take();
        assertEquals(3L, dto.getOpenId());
        assertEquals("POST {\"nickname\":\"neo\"}", request.getMethod() + " " + request.getBody().readUtf8());

        reply("[{\"openId\":1},{\"openId\":2}]");
        // A TypeToken carries the List<TestDTO> element type that a plain Class cannot express.
        List<TestDTO> users = HttpUtil.invoke(HttpUtil.getBuild(URL + "/users", null, null),
                new TypeToken<List<TestDTO>>() { }.getType());
        // Consumes the request so it is not left on the server's queue.
        take();
        assertEquals(2L, users.get(1).getOpenId());
    }

    @Test
    void escapesAndEncodesAsDocumented() {
        Map<String, String> params = new LinkedHashMap<>();
        // A LinkedHashMap keeps insertion order, so the expected string is fixed: the existing x=1
        // stays, then "a b", then n.
        params.put("a b", "100% \"#&()+,/:;<=>?@\\|");
        params.put("n", "1");
        // Escapes come out as lowercase hex, and every reserved character in the value is escaped,
        // including the ones that are legal in a query.
        assertEquals("http://h/p?x=1&a%20b=100%25%20%22%23%26%28%29%2b%2c%2f%3a%3b%3c%3d%3e%3f%40%5c%7c&n=1",
                HttpUtil.uriAppendParameter("http://h/p?x=1", params));
        // A null map leaves the URL unchanged; in the next assertion a URL with no query gains a
        // "?" before the first pair.
        assertEquals("http://h/p", HttpUtil.uriAppendParameter("http://h/p", null));
        assertEquals("http://h/p?n=1", HttpUtil.uriAppendParameter("http://h/p", Collections.singletonMap("n", "1")));

        // Only the non-ASCII characters are percent-encoded as UTF-8; the ASCII separators / ? =
        // stay as they are.
        assertEquals("http://h/%E4%B8%AD%E6%96%87?q=%E4%BD%A0%E5%A5%BD%EF%BC%81",
                HttpUtil.urlEncodeChinese("http://h/中文?q=你好！"));
        // Passing null as the header map still yields a map with the Authorization entry.
        assertEquals("Bearer t", HttpUtil.addAuthBearerHeader(null, "t").get("Authorization"));
        // The test expects the bare suffix ".png" to give application/octet-stream.
        assertEquals("application/octet-stream", HttpUtil.getContentTypeBySuffix(".png"));
    }
}
