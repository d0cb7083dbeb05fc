/*
 * Stand-in for the platform library's CommonException: a RuntimeException whose message is the
 * error code, keeping the parameters that came with it.
 */
package io.choerodon.core.exception;

public class CommonException extends RuntimeException {

    private final transient Object[] parameters;

    public CommonException(String code, Object... parameters) {
        super(code);
        this.parameters = parameters;
    }

    public Object[] getParameters() {
        return parameters;
    }
}
