/*
 * The starter loads, TestIm's fallback is registered and proxied, a call goes through the platform
 * SDK, and a failed call lands on TestImFallback.
 */
package org.zenvarel.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.choerodon.core.exception.CommonException;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.zenvarel.boot.config.property.HttpProperty;
import org.zenvarel.boot.domain.TestDTO;
import org.zenvarel.boot.infra.im.TestIm;
import org.zenvarel.boot.infra.im.fallback.TestImFallback;
import org.zenvarel.boot.infra.mapper.ApiSystemMapper;

/**
 * These tests call the TestIm bean that the starter registers, against the mock server standing in
 * for the platform gateway.
 */
class TestImTest extends StarterTestSupport {

    @Autowired
    private TestIm testIm;

    @Autowired
    private HttpProperty httpProperty;

    @Autowired
    private ApiSystemMapper apiSystemMapper;

    @Test
    void starterLoadsAndProxiesTheFallback() {
        // The value 1 differs from the field's default of 30, so it comes from the test settings;
        // the connect timeout keeps its default of 10.
        assertEquals(1, httpProperty.getReadTimeout());
        assertEquals(10, httpProperty.getConnectTimeout());
        // Counting an empty table shows that the mapper is registered and that its generated SQL
        // runs against the H2 schema.
        assertEquals(0, apiSystemMapper.selectCount(null));
        // The bean injected as TestIm is a CGLIB subclass of the fallback class, not an interface
        // proxy.
        assertTrue(testIm instanceof TestImFallback);
        assertTrue(AopUtils.isCglibProxy(testIm));
    }

    @Test
    void callGoesThroughThePlatform() throws Exception {
        reply("{\"openId\":7,\"nickname\":\"neo\",\"headimgurl\":\"http://img/7\"}");

        TestDTO dto = testIm.testIm("abc");

        RecordedRequest request = take();
        // The server and interface codes go into the invoke query, and the token argument is sent
        // as access_token.
        assertEquals("/hitf/v1/rest/invoke?namespace=HZERO&serverCode=HIPPIUS_API&interfaceCode=QRCODE"
                + "&access_token=abc", request.getPath());
        assertEquals("{}", request.getBody().readUtf8());
        assertEquals(7L, dto.getOpenId());
        assertEquals("neo", dto.getNickname());
        assertEquals("http://img/7", dto.getHeadimgurl());
    }

    @Test
    void payloadThatIsNoJsonObjectLandsOnTheFallback() throws Exception {
        // Text that is not JSON and a JSON array both fail the mapping; each gives the same
        // CommonException message, and take() consumes each request in turn.
        for (String body : new String[]{"not json", "[1,2]"}) {
            reply(body);
            CommonException e = assertThrows(CommonException.class, () -> testIm.testIm("abc"));
            assertEquals("发生了异常", e.getMessage());
            take();
        }
    }
}
