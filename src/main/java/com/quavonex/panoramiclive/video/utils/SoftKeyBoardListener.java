/*
 * Watches every global layout of the activity's decor view and compares the visible window height
 * with a stored baseline. A drop of more than 200 px is reported as keyboard shown and a rise of
 * more than 200 px as keyboard hidden. The first layout only records the baseline. setListener
 * creates the watcher and attaches the callback.
 */
package com.quavonex.panoramiclive.video.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：根视图可见高度变小超过200px视为弹出，变大超过200px视为收起
 */
public class SoftKeyBoardListener {
    private View rootView;
    /**
     * Zero means no baseline yet. Afterwards the baseline moves only when a show or hide is
     * reported.
     */
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // Example: with a baseline of 2000 and a new visible height of 1200,
                // keyBoardShow(800) is called and the baseline becomes 1200. Going back to 2000
                // then calls keyBoardHide(800).
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                // Changes of 200 px or less fall through without moving the baseline, so several
                // small shifts in one direction add up. For instance, two drops of 150 reach 300
                // and count as a show.
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        // The callback is set after the layout listener is registered. Every callback use is
        // null-checked, so a layout that arrives before this line only updates the baseline.
        softKeyBoardListener.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
