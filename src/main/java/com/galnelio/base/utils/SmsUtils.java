/*
 * Holds the SMS verification timing constants and a generator for six-digit codes.
 */
package com.galnelio.base.utils;

import java.security.SecureRandom;

public class SmsUtils {
    /**
     * 验证码有效期（分钟）
     */
    public static final int VERIFY_EXPIRE_TIME = 5;
    /**
     * 同一号码重复发送的间隔（分钟）
     */
    public static final int LIMIT_REPEATS_TIME = 1;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 6 位数字验证码
     */
    public static String genNumCode() {
        // nextInt(1000000) gives 0 to 999999, and %06d pads it with leading zeros, so 42 becomes
        // 000042.
        return String.format("%06d", RANDOM.nextInt(1000000));
    }
}
