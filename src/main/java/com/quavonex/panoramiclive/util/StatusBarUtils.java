/*
 * Flips only the light-status-bar bit in the window's system UI flags and leaves every other flag
 * as it was.
 */
package com.quavonex.panoramiclive.util;

import android.app.Activity;
import android.view.View;

public class StatusBarUtils {
    /** 状态栏文字深色/浅色 */
    public static void setTextDark(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
