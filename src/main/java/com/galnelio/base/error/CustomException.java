/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.galnelio.base.error;

/**
 * @Description: 自定义异常
 */
public class CustomException extends RuntimeException {

    public CustomException(String msg) {
        super(msg);
    }

    public CustomException() {
        super();
    }
}
