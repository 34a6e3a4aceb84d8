package com.quavonex.panoramiclive.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化（参数为毫秒时间戳）
 */
public class DateUtil {
    public static String timeStamp2Date(String millis, String format) {
        if (TextUtils.isEmpty(millis) || millis.equals("null")) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }

    /** 年-月-日 */
    public static String formatDate3(String millis) {
        return timeStamp2Date(millis, "yyyy-MM-dd");
    }

    /** 年-月-日 时:分 */
    public static String formatDate4(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** 月-日 */
    public static String formatDateToMOU_DAY(String millis) {
        return timeStamp2Date(millis, "MM-dd");
    }
}
