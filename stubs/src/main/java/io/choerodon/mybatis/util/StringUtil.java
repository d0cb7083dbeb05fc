/*
 * Stand-in for the platform library's StringUtil: only the emptiness check its callers use.
 */
package io.choerodon.mybatis.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
