/*
 * Shows a two-button confirmation dialog using the MyDialog style and dialog_common layout, and
 * routes both buttons through one onClick to an optional listener. setTitle writes into the
 * layout's title view, and setOnClickBottomListener returns the dialog so the call can be chained
 * after construction.
 */
package com.quavonex.panoramiclive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavonex.panoramiclive.R;

/**
 * 通用确认框：标题 + 取消 / 确定
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private TextView title;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_common);
        title = findViewById(R.id.title);
        findViewById(R.id.positive).setOnClickListener(this);
        findViewById(R.id.negtive).setOnClickListener(this);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, either button just closes the dialog. With one, nothing here
        // dismisses it, so the listener must call dismiss itself. Any view other than positive
        // counts as the negative button.
        if (onClickBottomListener == null) {
            dismiss();
        } else if (v.getId() == R.id.positive) {
            onClickBottomListener.onPositiveClick();
        } else {
            onClickBottomListener.onNegtiveClick();
        }
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
