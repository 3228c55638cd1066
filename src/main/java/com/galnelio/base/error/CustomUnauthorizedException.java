/*
 * Unchecked exception with an optional message; as a distinct type, it can be caught apart from
 * CustomException.
 */
package com.galnelio.base.error;

/**
 * @Description: 自定义未授权异常（认证不通过）
 */
public class CustomUnauthorizedException extends RuntimeException {

    public CustomUnauthorizedException(String msg) {
        super(msg);
    }

    public CustomUnauthorizedException() {
        super();
    }
}
