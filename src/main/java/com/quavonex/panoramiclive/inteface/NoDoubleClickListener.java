/*
 * Calls onNoDoubleClick only for clicks that come more than MIN_CLICK_DELAY_TIME milliseconds
 * after the last accepted one, and ignores the rest.
 */
package com.quavonex.panoramiclive.inteface;

import android.view.View;

import java.util.Calendar;

/** 防止多次调用 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The first click always passes because lastClickTime starts at 0, and the test is strict:
        // a click exactly 1000 ms later is still ignored.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
