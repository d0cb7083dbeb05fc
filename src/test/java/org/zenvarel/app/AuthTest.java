/*
 * @AuthBasic and @AuthBearer headers, bearer tokens from the Redis cache or the token endpoint of
 * hsmgt_api_system_auth, and the retry after a 401 or 403.
 */
package org.zenvarel.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.zenvarel.boot.infra.annotation.AuthBasic;
import org.zenvarel.boot.infra.annotation.AuthBearer;
import org.zenvarel.boot.infra.annotation.ImFeign;

/**
 * Every test here shares system code REMOTE, whose base URL points at the mock server's /sys path
 * and whose bearer token is cached under KEY.
 */
class AuthTest extends StarterTestSupport {

    /**
     * The value REMOTE is the system code that picks the base URL from hsmgt_api_system, so a call
     * has no target until insertRemoteSystem has run.
     */
    @ImFeign(value = "REMOTE", isPublic = true, fallback = SystemClientFallback.class)
    public interface SystemClient {

        @GetMapping("/secure")
        String secure(@AuthBearer String token);

        @GetMapping("/basic")
        String basic(@AuthBasic String credentials);
    }

    /**
     * Both methods return a fixed "fallback", so a test can tell a landing here apart from any
     * body the mock server sends.
     */
    public static class SystemClientFallback implements SystemClient {

        public String secure(String token) {
            return "fallback";
        }

        public String basic(String credentials) {
            return "fallback";
        }
    }

    /**
     * Redis key of REMOTE's cached token, written after a token fetch and read before a call;
     * cleared before each test so no token carries over.
     */
    private static final String KEY = "hsop:auth:token:REMOTE";

    @Autowired
    private SystemClient systemClient;

    @Autowired
    private StringRedisTemplate redis;

    @BeforeEach
    void systemRow() {
        insertRemoteSystem();
        redis.delete(KEY);
    }

    /**
     * Only tests that need a token fetch add this row: client_credentials grant, token URL on the
     * mock server, client cid with secret sec.
     */
    private void authRow() {
        jdbcTemplate.update("INSERT INTO hsmgt_api_system_auth (sys_code, grant_type, access_token_url, client_id,"
                + " client_secret) VALUES (?, ?, ?, ?, ?)", "REMOTE", "client_credentials", URL + "/oauth/token", "cid", "sec");
    }

    /**
     * Consumes the next recorded request and checks it is the form POST to /oauth/token with the
     * three credentials from authRow.
     */
    private static void assertTokenRequest() throws InterruptedException {
        RecordedRequest request = take();
        assertEquals("POST /oauth/token", request.getMethod() + " " + request.getPath());
        String form = request.getBody().readUtf8();
        assertTrue(form.contains("grant_type=client_credentials") && form.contains("client_id=cid")
                && form.contains("client_secret=sec"), form);
    }

    /**
     * The argument goes out after "Basic " as it stands, with nothing encoded or changed.
     */
    @Test
    void basicSendsItsPrefixAndTheArgument() throws Exception {
        reply(200, "ok");
        assertEquals("ok", systemClient.basic("dXNlcjpwdw=="));
        assertEquals("Basic dXNlcjpwdw==", take().getHeader("Authorization"));
    }

    /**
     * An explicit token wins; a blank one, here a single space, counts as absent, so the cached
     * token is sent instead.
     */
    @Test
    void bearerUsesTheGivenTokenElseTheCachedOne() throws Exception {
        reply(200, "given");
        assertEquals("given", systemClient.secure("tok"));
        assertEquals("Bearer tok", take().getHeader("Authorization"));

        redis.opsForValue().set(KEY, "cached");
        reply(200, "cached");
        assertEquals("cached", systemClient.secure(" "));
        assertEquals("Bearer cached", take().getHeader("Authorization"));
    }

    /**
     * Replies are served in queue order: token answer, then "one", then "two". No second token
     * reply is queued, so a second fetch would eat "two" and fail the test.
     */
    @Test
    void bearerIsFetchedCachedForADayAndReused() throws Exception {
        authRow();
        reply(200, "{\"access_token\":\"fresh\"}");
        reply(200, "one");
        reply(200, "two");

        assertEquals("one", systemClient.secure(null));
        assertTokenRequest();
        assertEquals("Bearer fresh", take().getHeader("Authorization"));
        assertEquals("fresh", redis.opsForValue().get(KEY));
        // The lower bound of 23 hours leaves slack for the time the test itself takes, and the
        // upper bound holds the TTL to one day.
        long ttl = redis.getExpire(KEY, TimeUnit.SECONDS);
        assertTrue(ttl > TimeUnit.HOURS.toSeconds(23) && ttl <= TimeUnit.HOURS.toSeconds(24), "ttl " + ttl);

        // The second call reuses the cached token, so its request reaches /sys/secure directly
        // with no token request before it.
        assertEquals("two", systemClient.secure(null));
        RecordedRequest request = take();
        assertEquals("/sys/secure", request.getPath());
        assertEquals("Bearer fresh", request.getHeader("Authorization"));
    }

    /**
     * With a REMOTE system row but no auth row, the call goes out without any token fetch, and
     * nothing is written to the cache.
     */
    @Test
    void noAuthRowFetchesNoToken() throws Exception {
        reply(200, "open");
        assertEquals("open", systemClient.secure(null));
        assertEquals("/sys/secure", take().getPath());
        assertNull(redis.opsForValue().get(KEY));
    }

    /**
     * The stale token draws a 401, a fresh token is fetched and the call is sent once more; the
     * 403 on that retry comes back as the body "denied", not as a further retry or the fallback.
     */
    @Test
    void unauthorizedIsRetriedOnceWithAFreshToken() throws Exception {
        authRow();
        redis.opsForValue().set(KEY, "stale");
        reply(401, "expired");
        reply(200, "{\"access_token\":\"fresh\"}");
        reply(403, "denied");

        assertEquals("denied", systemClient.secure(null));
        assertEquals("Bearer stale", take().getHeader("Authorization"));
        assertTokenRequest();
        assertEquals("Bearer fresh", take().getHeader("Authorization"));
        // The fresh token has replaced the stale one in the cache.
        assertEquals("fresh", redis.opsForValue().get(KEY));
    }
}
