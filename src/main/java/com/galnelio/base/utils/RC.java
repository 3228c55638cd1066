/*
 * Integer status codes stored on records: the validity of a record and the outcome of an SMS send.
 * code() returns the stored value.
 */
package com.galnelio.base.utils;

/**
 * 状态码
 */
public enum RC {
    B_NORMAL(1),//正常
    B_INVALID(0),//失效
    SMS_YES(1),//短信发送成功
    SMS_FAIL(0);//短信发送失败

    private final Integer code;

    RC(Integer code) {
        this.code = code;
    }

    public Integer code() {
        return code;
    }
}
