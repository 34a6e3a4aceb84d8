/*
 * Shows a bottom sheet for sending a blessing, either picked from three preset rows or typed.
 * Tapping a row records its position in index (0, 1 or 2) and highlights that row alone. The send
 * button checks the trimmed text and, when it is non-empty, passes index and text to
 * OnSendBtnClickListener, leaving the sheet open. In landscape, closing the sheet re-applies full
 * screen on the host Activity.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.ToastUtils;

public class PrayDialog extends Dialog implements View.OnClickListener {

    private LinearLayout linearLayout, line1, line2, line3;
    private EditText editText;
    private ImageView sendBtn;

    private Context context;
    private View view;
    private boolean isPortrait;
    /**
     * Defaults to 0, so a send with no row tapped reports the first preset.
     */
    private int index;//0,1,2 祈福语

    private View emptyView;

    public PrayDialog(@NonNull Context context,boolean isPortrait) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.isPortrait=isPortrait;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_pray, null);
        // Calling setContentView from the constructor runs the override below, installing the
        // window setup and close listeners before init looks up the views.
        setContentView(view);
        init();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Docks the window at the bottom, spans the display width, wraps the content height and
        // lets an outside tap close the sheet.
        getWindow().setGravity(Gravity.BOTTOM);
        Display d = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(p);
        this.setCanceledOnTouchOutside(true);

        // In landscape, restores full screen on the host when the sheet closes; context must
        // be an Activity or the cast throws.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(!isPortrait){
                    ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
        // cancel() also ends in dismiss, so a cancel reaches both listeners and full screen is
        // applied by each.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!isPortrait){
                    ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
    }

    private void init() {
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        linearLayout = findViewById(R.id.linearLayout);
        editText = findViewById(R.id.editText);
        sendBtn = findViewById(R.id.sendBtn);
        // emptyView is looked up from the layout here.
        emptyView = findViewById(R.id.emptyView);

        line1.setOnClickListener(this);
        line2.setOnClickListener(this);
        line3.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
    }

    public View getEmptyView() {
        return emptyView;
    }

    /**
     * Replaces the stored reference only; the view in the layout is unchanged.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
            switch (v.getId()) {
                case R.id.line1:
                    index = 0;
                    // Background resource 0 clears the other two rows, so exactly one row looks
                    // selected.
                    line1.setBackgroundResource(R.drawable.drawable_14ffffff_4_bg);
                    line2.setBackgroundResource(0);
                    line3.setBackgroundResource(0);
                    break;
                case R.id.line2:
                    index = 1;
                    line2.setBackgroundResource(R.drawable.drawable_14ffffff_4_bg);
                    line1.setBackgroundResource(0);
                    line3.setBackgroundResource(0);
                    break;
                case R.id.line3:
                    index = 2;
                    line3.setBackgroundResource(R.drawable.drawable_14ffffff_4_bg);
                    line2.setBackgroundResource(0);
                    line1.setBackgroundResource(0);
                    break;
                case R.id.sendBtn:
                    // Whitespace-only input counts as empty and only shows a toast.
                    if (editText.getText().toString().trim().length() == 0) {
                        ToastUtils.shortToast(context, "请输入祈福语");
                    }else {
                        // The trimmed text is sent; with no listener set the tap does nothing, and
                        // the dialog is not dismissed either way.
                        if(onSendBtnClickListener!=null)
                            onSendBtnClickListener.send(index,editText.getText().toString().trim());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null until setOnSendBtnClickListener is called.
     */
    OnSendBtnClickListener onSendBtnClickListener;
    public interface OnSendBtnClickListener{
        void send(int index,String blessing);
    }

    public void setOnSendBtnClickListener(OnSendBtnClickListener onSendBtnClickListener) {
        this.onSendBtnClickListener = onSendBtnClickListener;
    }
}
