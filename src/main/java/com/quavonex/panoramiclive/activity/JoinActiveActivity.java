/*
 * Activity sign-up screen that makes no request. The send button shows a success toast and closes
 * the screen, and the back arrow just closes it.
 */
package com.quavonex.panoramiclive.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.util.ToastUtils;

public class JoinActiveActivity extends BaseActivity {
    private LinearLayout titleLinearLayout;
    private ImageView back;
    private TextView title;
    private Button sendBtn;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_active);
    }

    @Override
    public void initViews() {
        titleLinearLayout = (LinearLayout) findViewById(R.id.titleLinearLayout);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        sendBtn = (Button) findViewById(R.id.sendBtn);
    }

    @Override
    public void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast shows before finish() and does not depend on any input; the handler
                // reads and sends nothing.
                ToastUtils.shortToast(context, "报名成功");
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // initData sets only the title text; no data is loaded for this screen.
        title.setText("活动报名");

    }

}
