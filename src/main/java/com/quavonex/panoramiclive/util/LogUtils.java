/*
 * Wraps android.util.Log so that every level-specific method funnels into one private log method,
 * which writes nothing while the static isDebug flag is off. Without a throwable, the content
 * objects are joined into a single message; with one, the message becomes the throwable's message
 * followed by its stack trace. The flag starts as true and is changed only through setDebug.
 */
package com.quavonex.panoramiclive.util;

import android.util.Log;

public class LogUtils {
    private static boolean isDebug = true;
    private static final String LOG_FORMAT = "%1$s\n%2$s";

    public static void d(String tag, Object... contents) {
        log(Log.DEBUG, null, tag, contents);
    }

    public static void i(String tag, Object... contents) {
        log(Log.INFO, null, tag, contents);
    }

    public static void w(String tag, Object... contents) {
        log(Log.WARN, null, tag, contents);
    }

    public static void e(Throwable ex) {
        log(Log.ERROR, ex, null);
    }

    public static void e(String tag, Object... contents) {
        log(Log.ERROR, null, tag, contents);
    }

    public static void e(Throwable ex, String tag, Object... contents) {
        log(Log.ERROR, ex, tag, contents);
    }

    private static void log(int log_level, Throwable ex, String tag,
                            Object... contents) {
        if (!isDebug) {
            return;
        }

        // Each object is appended by string concatenation, so null elements print as "null", e.g.
        // d("T", "a", 1, null) logs "a1null".
        String content = "";
        if (ex == null) {
            if (contents != null && contents.length > 0) {
                for (Object object : contents) {
                    content += object;
                }
            }
        } else {
            // When a throwable is given, any content objects are ignored; LOG_FORMAT puts the
            // message on the first line and the stack trace below it.
            content = String.format(LOG_FORMAT, ex.getMessage(),
                    Log.getStackTraceString(ex));
        }

        Log.println(log_level, tag, content);
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isDebug) {
        LogUtils.isDebug = isDebug;
    }
}
