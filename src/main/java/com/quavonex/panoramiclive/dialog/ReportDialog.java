/*
 * Shows a bottom sheet for reporting content, with one text field and a submit button. It docks at
 * the bottom at full display width, and in landscape it re-applies full screen on the host
 * Activity when closed. Submitting empty or whitespace-only text shows a toast; otherwise it opens
 * and at once closes a progress dialog, shows a success toast and dismisses the sheet. The typed
 * text is not read beyond that emptiness check.
 */
package com.quavonex.panoramiclive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;

public class ReportDialog extends Dialog implements View.OnClickListener {

    private LinearLayout linearLayout;
    private EditText editText;
    private Button submitBtn;

    private Context context;
    private View view;
    private boolean isPortrait;

    private View emptyView;

    public ReportDialog(@NonNull Context context,boolean isPortrait) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.isPortrait=isPortrait;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
        // The constructor's setContentView call installs the window setup and close listeners
        // below before init runs.
        setContentView(view);
        init();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        getWindow().setGravity(Gravity.BOTTOM);
        Display d = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(p);
        this.setCanceledOnTouchOutside(true);

        // Landscape restores the host's full screen on close; context must be an Activity.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(!isPortrait){
                    ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Because cancel() leads to dismiss, a cancel reaches both listeners.
                if(!isPortrait){
                    ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
    }

    private void init() {
        linearLayout = findViewById(R.id.linearLayout);
        editText = findViewById(R.id.editText);
        submitBtn = findViewById(R.id.submitBtn);
        // Looked up from the layout; setEmptyView only swaps the stored reference.
        emptyView = findViewById(R.id.emptyView);
        submitBtn.setOnClickListener(this);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
            switch (v.getId()) {
                case R.id.submitBtn:
                    // Whitespace-only text counts as empty: the toast appears and the sheet stays
                    // open.
                    if(editText.getText().toString().trim().length()==0){
                        ToastUtils.shortToast(context,"请输入举报内容");
                    }else {
                        // Show, toast and close run back to back on the UI thread, so the progress
                        // dialog is barely visible before it closes.
                        DialogUtil.showMyDialog(context, "正在提交···");
                        ToastUtils.shortToast(context, "提交成功，感谢您的监督！");
                        DialogUtil.closeMyDialog();
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    OnSendBtnClickListener onSendBtnClickListener;

    public interface OnSendBtnClickListener {
        void send(int index, String blessing);
    }

    public void setOnSendBtnClickListener(OnSendBtnClickListener onSendBtnClickListener) {
        this.onSendBtnClickListener = onSendBtnClickListener;
    }
}
