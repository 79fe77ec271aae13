package com.lc.ibps.base.core.exception;

/**
 * The platform's unchecked exception.
 */
public class BaseException extends RuntimeException {

    /**
     * @param message what went wrong
     */
    public BaseException(String message) {
        super(message);
    }

    /**
     * @param cause the exception that is passed on
     */
    public BaseException(Throwable cause) {
        super(cause);
    }
}
