package com.quavonex.panoramiclive.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.http.OKHttp;

/**
 * 首页：搜索、直播列表、短视频、个人中心
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static SharedPreferences sharedPreferences;

    private Button searchButton, liveButton, videoButton, userButton;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initViews() {
        searchButton = findViewById(R.id.searchButton);
        liveButton = findViewById(R.id.liveButton);
        videoButton = findViewById(R.id.videoButton);
        userButton = findViewById(R.id.userButton);
    }

    @Override
    public void initData() {
        sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        OKHttp.token = sharedPreferences.getString("token", "");
    }

    @Override
    public void initListeners() {
        searchButton.setOnClickListener(this);
        liveButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        userButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userButton:
                boolean loggedIn = !TextUtils.isEmpty(sharedPreferences.getString("token", ""));
                startActivity(new Intent(context, loggedIn ? UserInfoActivity.class : LoginActivity.class));
                break;
        }
    }
}
