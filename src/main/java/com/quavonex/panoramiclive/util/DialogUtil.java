/*
 * Keeps at most one loading dialog in a static field. Each show first closes the previous one, and
 * close dismisses it and clears the field.
 */
package com.quavonex.panoramiclive.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quavonex.panoramiclive.R;

/**
 * 全局加载框
 */
public class DialogUtil {
    private static Dialog dialog;

    public static void showMyDialog(Context context) {
        showMyDialog(context, "正在加载···");
    }

    public static void showMyDialog(Context context, String text) {
        closeMyDialog();
        dialog = new Dialog(context, R.style.MyLoadDialog);
        dialog.setContentView(R.layout.fragment_loading);
        ((TextView) dialog.findViewById(R.id.loading_text)).setText(text);
        // Touching outside doesn't close it. closeMyDialog also copes with a dialog already
        // dismissed some other way, because it checks isShowing before dismissing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void closeMyDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // 所属页面已关闭
            }
        }
        dialog = null;
    }
}
