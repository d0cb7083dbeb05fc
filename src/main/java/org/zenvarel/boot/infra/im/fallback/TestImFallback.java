/*
 * Fallback for TestIm that always fails by throwing a CommonException instead of returning a
 * result.
 */
package org.zenvarel.boot.infra.im.fallback;

import io.choerodon.core.exception.CommonException;

import org.zenvarel.boot.domain.TestDTO;
import org.zenvarel.boot.infra.im.TestIm;

public class TestImFallback implements TestIm {

    @Override
    public TestDTO testIm(String accessToken) {
        throw new CommonException("发生了异常");
    }
}
