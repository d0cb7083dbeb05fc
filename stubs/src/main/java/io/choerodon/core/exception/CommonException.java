/*
 * Stand-in for the platform library's CommonException: a RuntimeException whose message is the
 * error code.
 */
package io.choerodon.core.exception;

public class CommonException extends RuntimeException {

    public CommonException(String code, Object... parameters) {
        super(code);
    }
}
