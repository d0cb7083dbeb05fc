/*
 * Declares a remote interface for the HIPPIUS_API system, with its base URL and TestImFallback as
 * the fallback class; its one method maps to interface code QRCODE.
 */
package org.zenvarel.boot.infra.im;

import org.zenvarel.boot.domain.TestDTO;
import org.zenvarel.boot.infra.annotation.ImCode;
import org.zenvarel.boot.infra.annotation.ImFeign;
import org.zenvarel.boot.infra.annotation.ImParam;
import org.zenvarel.boot.infra.im.fallback.TestImFallback;
import org.springframework.web.bind.annotation.GetMapping;

@ImFeign(value = "HIPPIUS_API", baseUrl = "https://gateway.example", isPublic = false, fallback = TestImFallback.class)
public interface TestIm {

    /**
     * The single argument is sent under the name access_token, as set by ImParam.
     */
    @ImCode(namespace = "HZERO", serverCode = "HIPPIUS_API", interfaceCode = "QRCODE")
    @GetMapping("/oauth/token/qrconnect?response_type=code&scope=hips_userinfo&client_id=<CLIENT_ID>&redirect_uri=&state=STATE")
    TestDTO testIm(@ImParam("access_token") String accessToken);

}
