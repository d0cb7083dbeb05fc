/*
 * A public @ImFeign client sends its calls through HttpUtil, takes its base URL from the settings
 * or from hsmgt_api_system, and lands on its fallback when sending fails.
 */
package org.zenvarel.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.zenvarel.boot.domain.TestDTO;
import org.zenvarel.boot.infra.annotation.ImCode;
import org.zenvarel.boot.infra.annotation.ImFeign;
import org.zenvarel.boot.infra.annotation.ImParam;

class PublicClientTest extends StarterTestSupport {

    /**
     * remote.url is the mock server's address, set in StarterTestSupport, so every path of this
     * client starts with /api.
     */
    @ImFeign(baseUrl = "${remote.url}/api", isPublic = true, fallback = RemoteClientFallback.class)
    public interface RemoteClient {

        @GetMapping(value = "/users/{id}", headers = "Accept=application/json")
        TestDTO getUser(@PathVariable("id") Long id, @ImParam("q") String query);

        @GetMapping("/users")
        List<TestDTO> listUsers();

        @GetMapping("/text")
        String text();

        @PostMapping("/users")
        TestDTO create(@RequestBody TestDTO user, @ImParam("mode") String mode);

        @PutMapping(value = "/users/{id}", headers = "Content-Type=application/x-www-form-urlencoded")
        String update(@PathVariable("id") Long id, @RequestParam String nickname, @ImParam("img") String img);

        @DeleteMapping("/users/{id}")
        String delete(@PathVariable("id") Long id);

        /**
         * The part's Content-Type comes from the file name, because the test's MockMultipartFile
         * gives none.
         */
        @PostMapping(value = "/files", headers = "Content-Type=multipart/form-data")
        String upload(@RequestBody MultipartFile file);

        @ImCode(serverCode = "SRV", interfaceCode = "IF")
        @PostMapping("/ignored")
        String invoke(@RequestBody TestDTO user);
    }

    /**
     * Every method returns a fixed marker value, so a test can see that a call landed here and did
     * not come from the server.
     */
    public static class RemoteClientFallback implements RemoteClient {

        private static final TestDTO FALLBACK = TestDTO.builder().nickname("fallback").build();

        public TestDTO getUser(Long id, String query) {
            return FALLBACK;
        }

        public List<TestDTO> listUsers() {
            return Collections.emptyList();
        }

        public String text() {
            return "fallback";
        }

        public TestDTO create(TestDTO user, String mode) {
            return FALLBACK;
        }

        public String update(Long id, String nickname, String img) {
            return "fallback";
        }

        public String delete(Long id) {
            return "fallback";
        }

        public String upload(MultipartFile file) {
            return "fallback";
        }

        public String invoke(TestDTO user) {
            return "fallback";
        }
    }

    @Autowired
    private RemoteClient remoteClient;

    /**
     * The same REMOTE client as in AuthTest, used here to check that the base URL comes from the
     * table.
     */
    @Autowired
    private AuthTest.SystemClient systemClient;

    @Test
    void getFillsPathQueryAndHeadersAndMapsTheAnswer() throws Exception {
        reply("{\"openId\":5,\"nickname\":\"neo\"}");
        // Both the space and the ampersand in the @ImParam value are percent-encoded, so "&c"
        // cannot split off into its own parameter.
        TestDTO user = remoteClient.getUser(5L, "a b&c");
        RecordedRequest request = take();
        assertEquals("GET", request.getMethod());
        assertEquals("/api/users/5?q=a%20b%26c", request.getPath());
        assertEquals("application/json", request.getHeader("Accept"));
        assertEquals(5L, user.getOpenId());
        assertEquals("neo", user.getNickname());

        reply("[{\"nickname\":\"a\"},{\"nickname\":\"b\"}]");
        List<TestDTO> users = remoteClient.listUsers();
        assertEquals("/api/users", take().getPath());
        assertEquals("b", users.get(1).getNickname());

        // A body that is not JSON comes back as-is when the return type is String; take() then
        // drains the request.
        reply("plain text");
        assertEquals("plain text", remoteClient.text());
        take();
    }

    @Test
    void postPutAndDeleteSendTheirBodies() throws Exception {
        reply("{\"openId\":9}");
        assertEquals(9L, remoteClient.create(TestDTO.builder().nickname("neo").build(), "fast").getOpenId());
        RecordedRequest request = take();
        assertEquals("POST /api/users?mode=fast", request.getMethod() + " " + request.getPath());
        // startsWith allows a charset suffix after the media type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("{\"nickname\":\"neo\"}", request.getBody().readUtf8());

        reply("updated");
        assertEquals("updated", remoteClient.update(3L, "neo", "x"));
        request = take();
        assertEquals("PUT /api/users/3", request.getMethod() + " " + request.getPath());
        assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
        String form = request.getBody().readUtf8();
        // contains is used because the order of the form fields is not fixed.
        assertTrue(form.contains("nickname=neo") && form.contains("img=x"), form);

        reply("deleted");
        assertEquals("deleted", remoteClient.delete(4L));
        // The request line ends in the protocol, which is cut off so that only the method and the
        // path are compared.
        assertEquals("DELETE /api/users/4", take().getRequestLine().replace(" HTTP/1.1", ""));

        reply("stored");
        assertEquals("stored", remoteClient.upload(new MockMultipartFile("file", "a.txt", null, "hello".getBytes())));
        request = take();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        String part = request.getBody().readUtf8();
        assertTrue(part.contains("name=\"file\"; filename=\"a.txt\"") && part.contains("Content-Type: text/plain")
                && part.contains("hello"), part);
    }

    @Test
    void imCodeOnAPublicClientTargetsTheInvokeUrl() throws Exception {
        reply("done");
        assertEquals("done", remoteClient.invoke(TestDTO.builder().openId(1L).build()));
        RecordedRequest request = take();
        // The invoke URL is built on the client's /api base, with the namespace and both codes
        // from @ImCode.
        assertEquals("/api/hitf/v1/rest/invoke?namespace=HZERO&serverCode=SRV&interfaceCode=IF", request.getPath());
        assertEquals("{\"openId\":1}", request.getBody().readUtf8());
    }

    /**
     * The system row gives REMOTE the base URL URL + "/sys".
     */
    @Test
    void systemCodeTakesTheBaseUrlFromTheTable() throws Exception {
        insertRemoteSystem();
        reply("secret");
        assertEquals("secret", systemClient.secure("tok"));
        assertEquals("/sys/secure", take().getPath());

        // Once the row is gone no base URL can be found, so the call lands on the fallback and
        // never reaches the server, as the unchanged count shows.
        jdbcTemplate.update("DELETE FROM hsmgt_api_system");
        int before = SERVER.getRequestCount();
        assertEquals("fallback", systemClient.secure("tok"));
        assertEquals(before, SERVER.getRequestCount());
    }

    @Test
    void failuresLandOnTheFallback() throws Exception {
        int before = SERVER.getRequestCount();
        assertEquals("fallback", remoteClient.getUser(null, "x").getNickname());
        assertEquals("fallback", remoteClient.getUser(1L, null).getNickname());
        assertEquals(before, SERVER.getRequestCount());

        // The server takes the request but never answers; the call fails on its read timeout and
        // lands on the fallback, and take() drains the request it received.
        SERVER.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        assertEquals("fallback", remoteClient.delete(1L));
        take();
    }
}
