/*
 * Turns a past timestamp into relative social-feed text, with the wording chosen from the whole
 * minutes elapsed until now.
 */
package com.galnelio.base.utils;

import java.time.Duration;
import java.time.LocalDateTime;

public class DateTimeUtils {
	public static String getSocialDateDisplay(LocalDateTime createAt) {
        LocalDateTime currTime = LocalDateTime.now();
        Duration duration = Duration.between(createAt, currTime);
        // A timestamp in the future gives a negative duration and is shown as month and day.
        if (duration.toMinutes() < 0) {
            return createAt.getMonthValue() + "月" + createAt.getDayOfMonth() + "日";
        } else if (duration.toMinutes() < 30) {
            return "刚刚";
        } else if (duration.toMinutes() < 60) {
            return duration.toMinutes() + "分钟前";
        } else if (duration.toMinutes() < 24 * 60) {
            // Integer division, so 150 minutes shows as 2小时前.
            return duration.toMinutes() / 60 + "小时前";
        } else if (duration.toMinutes() > 24 * 60 && duration.toMinutes() < 24 * 60 * 2) {
            return "昨天";
        } else if (duration.toMinutes() > 24 * 60 * 2 && duration.toMinutes() < 24 * 60 * 365) {
            return createAt.getMonthValue() + "月" + createAt.getDayOfMonth() + "日";
        } else if (duration.toMinutes() > 24 * 60 * 365 && duration.toMinutes() < 24 * 60 * 365 * 2) {
            return "去年";
        } else if (duration.toMinutes() > 24 * 60 * 365 * 2) {
            // Years are counted as 365-day blocks, so 1,200,000 minutes gives 2年前.
            return duration.toMinutes() / (24 * 60 * 365) + "年前";
        } else {
            return createAt.getMonthValue() + "月" + createAt.getDayOfMonth() + "日";
        }
    }
}
