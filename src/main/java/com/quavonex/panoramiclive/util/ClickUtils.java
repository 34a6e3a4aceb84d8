package com.quavonex.panoramiclive.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：同一控件 500ms 内只响应一次
 */
public class ClickUtils {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;
    private static int lastViewId = -1;

    public static boolean isFastClick(View view) {
        int id = view == null ? View.NO_ID : view.getId();
        long now = SystemClock.elapsedRealtime();
        boolean allowed = id != lastViewId || now - lastClickTime >= MIN_CLICK_DELAY_TIME;
        if (allowed) {
            lastClickTime = now;
            lastViewId = id;
        }
        return allowed;
    }
}
