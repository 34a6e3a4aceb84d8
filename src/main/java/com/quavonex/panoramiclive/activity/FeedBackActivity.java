/*
 * A feedback screen that inflates its layout, looks up the back button, title, text field and
 * submit button, and sets the title. initListeners is empty, so this class puts no listener on any
 * of these views.
 */
package com.quavonex.panoramiclive.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.R;

//意见反馈
public class FeedBackActivity extends BaseActivity {
    private ImageView mBack;
    private TextView mTitle;
    private LinearLayout mLinearLayout;
    private EditText mEditTexT;
    private Button mSubmitBtn;

    @Override
    public void setContentView() {
        this.setContentView(R.layout.activity_feed_back);
    }

    @Override
    public void initViews() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        mEditTexT = (EditText) findViewById(R.id.editTexT);
        mSubmitBtn = (Button) findViewById(R.id.submitBtn);


    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
        mTitle.setText("意见反馈");
    }


}
