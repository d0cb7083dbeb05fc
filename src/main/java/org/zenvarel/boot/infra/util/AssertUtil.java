/*
 * Checks that throw CommonException with the given error code when they fail.
 */
package org.zenvarel.boot.infra.util;

import io.choerodon.core.exception.CommonException;

/**
 * desc: 断言工具
 */
public final class AssertUtil {

    private AssertUtil() {
    }

    /**
     * 条件不成立时抛出异常
     *
     * @param expression 条件
     * @param code       错误编码
     */
    public static void isTrue(boolean expression, String code) {
        if (!expression) {
            throw new CommonException(code);
        }
    }
}
