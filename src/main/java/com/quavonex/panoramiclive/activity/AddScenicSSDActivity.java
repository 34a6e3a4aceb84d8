/*
 * Shows a screen titled 发布攻略 with a back button and a send button. Both buttons close the screen,
 * and send first shows a short success toast. initViews looks up the views that initListeners and
 * initData use, so it has to run before both of them.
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

//发布攻略
public class AddScenicSSDActivity extends BaseActivity {
    private LinearLayout titleLinearLayout;
    private ImageView back;
    private TextView title;
    private Button sendBtn;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_sssd);
    }

    @Override
    public void initViews() {
        titleLinearLayout = findViewById(R.id.titleLinearLayout);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        sendBtn = findViewById(R.id.sendBtn);
    }

    @Override
    public void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast uses the context inherited from BaseActivity and is posted before
                // finish, so it stays visible while the screen closes.
                ToastUtils.shortToast(context,"发布成功");
                finish();
            }
        });
    }

    @Override
    public void initData() {
        title.setText("发布攻略");
    }
}
