/*
 * Formats timestamps held as strings into China-locale date patterns. The second-based entry
 * scales its input up by 1000 first and then shares the millisecond path.
 */
package com.quavonex.panoramiclive.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化（timeStamp2Date 的参数为秒时间戳，其余为毫秒时间戳）
 */
public class DateUtil {
    private static String millis2Date(String millis, String format) {
        // Empty input or the literal text null gives an empty string. Other non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        if (TextUtils.isEmpty(millis) || millis.equals("null")) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }

    /** 秒时间戳 → 日期（个人中心传入 毫秒/1000） */
    public static String timeStamp2Date(String seconds, String format) {
        if (TextUtils.isEmpty(seconds) || seconds.equals("null")) {
            return "";
        }
        // Example: 90 seconds becomes 90000 milliseconds before formatting.
        return millis2Date(String.valueOf(Long.parseLong(seconds) * 1000), format);
    }

    /** 年-月-日 */
    public static String formatDate3(String millis) {
        return millis2Date(millis, "yyyy-MM-dd");
    }

    /** 年-月-日 时:分 */
    public static String formatDate4(long millis) {
        // Takes a primitive long, so it has no empty-input check.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** 月-日 */
    public static String formatDateToMOU_DAY(String millis) {
        return millis2Date(millis, "MM-dd");
    }
}
