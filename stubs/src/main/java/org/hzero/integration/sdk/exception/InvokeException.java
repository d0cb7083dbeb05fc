/*
 * Stand-in for the platform library's InvokeException, raised when an interface call cannot be
 * made.
 */
package org.hzero.integration.sdk.exception;

public class InvokeException extends RuntimeException {

    public InvokeException(String message) {
        super(message);
    }
}
