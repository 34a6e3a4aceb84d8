/*
 * Rate-limits clicks per view. isFastClick returns true when the click should be handled and false
 * inside the window.
 */
package com.quavonex.panoramiclive.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 防止重复点击：同一控件 500ms 内只响应一次（列表项点击传 null，共用一个记录）
 */
public class ClickUtils {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static final Map<View, Long> lastClickTimes = new WeakHashMap<>();

    public static boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(view);
        if (last != null && now - last < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        // Only accepted clicks reset the clock: clicks at 0, 300 and 600 ms pass, drop and pass.
        lastClickTimes.put(view, now);
        return true;
    }
}
