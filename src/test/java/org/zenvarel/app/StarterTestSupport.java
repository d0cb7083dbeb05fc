/*
 * Starts TestApplication with H2 holding the shipped schema, and one MockWebServer that stands for
 * the platform, the remote services and the token endpoint (remote.url and hzero.gateway.url).
 */
package org.zenvarel.app;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(classes = TestApplication.class)
public abstract class StarterTestSupport {

    protected static final MockWebServer SERVER = new MockWebServer();

    protected static final String URL;

    static {
        try {
            SERVER.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        URL = "http://" + SERVER.getHostName() + ":" + SERVER.getPort();
    }

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @DynamicPropertySource
    static void serverUrl(DynamicPropertyRegistry registry) {
        registry.add("remote.url", () -> URL);
        registry.add("hzero.gateway.url", () -> URL);
    }

    /**
     * Each test starts with an empty queue on the server and empty tables, whatever ran before it.
     */
    @BeforeEach
    void resetServerAndTables() throws InterruptedException {
        SERVER.setDispatcher(new QueueDispatcher());
        while (SERVER.takeRequest(1, TimeUnit.MILLISECONDS) != null) {
            // drops what an earlier test left unread
        }
        jdbcTemplate.update("DELETE FROM hsmgt_api_system");
        jdbcTemplate.update("DELETE FROM hsmgt_api_system_auth");
    }

    protected static void reply(int code, String body) {
        SERVER.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    protected static void reply(String body) {
        reply(200, body);
    }

    /**
     * Points system code REMOTE at the server's /sys path in hsmgt_api_system.
     */
    protected void insertRemoteSystem() {
        jdbcTemplate.update("INSERT INTO hsmgt_api_system (id, sys_code, base_url) VALUES (?, ?, ?)",
                "1", "REMOTE", URL + "/sys");
    }

    protected static RecordedRequest take() throws InterruptedException {
        return SERVER.takeRequest(5, TimeUnit.SECONDS);
    }
}
