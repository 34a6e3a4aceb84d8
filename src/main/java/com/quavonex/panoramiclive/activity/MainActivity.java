/*
 * Home screen with four buttons: search, a drop-down list of live rooms, short video, and a user
 * button that opens the profile or the login screen depending on whether a token is stored.
 * initData copies the saved token into OKHttp.token and keeps the preferences in a static field
 * that onClick reads later. Picking a live room calls openLive, which fetches that room's detail
 * and starts one of three player activities based on its status, liveType and displayType.
 */
package com.quavonex.panoramiclive.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.dialog.LiveListWindow;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：搜索、直播列表、短视频、个人中心
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so other classes can reach it; it stays null until an instance of this activity has
     * run initData.
     */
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
        // An empty string means no token, which matches the login check in onClick.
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
            case R.id.searchButton:
                startActivity(new Intent(context, SearchListActivity.class));
                break;
            case R.id.userButton:
                // Logged in means a non-empty token is stored; the value is read on each tap, not
                // cached.
                boolean loggedIn = !TextUtils.isEmpty(sharedPreferences.getString("token", ""));
                startActivity(new Intent(context, loggedIn ? UserInfoActivity.class : LoginActivity.class));
                break;
            case R.id.liveButton:
                // A new window is built on each tap, and picking an item passes its live id to
                // openLive.
                LiveListWindow liveListWindow = new LiveListWindow(context);
                liveListWindow.setOnItemClickListener(new LiveListWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String liveId) {
                        openLive(liveId);
                    }
                });
                liveListWindow.showAsDropDown(liveButton);
                break;
            case R.id.videoButton:
                // Fully qualified because the target class has the same simple name as this one.
                startActivity(new Intent(context, com.quavonex.panoramiclive.video.activity.MainActivity.class));
                break;
        }
    }

    /**
     * 直播详情 → 按 liveType / displayType 打开对应的播放器（与各列表一致）
     */
    private void openLive(String liveId) {
        // The dialog is closed in onComplete rather than in onSuccess, so early returns in
        // onSuccess do not leave it open.
        DialogUtil.showMyDialog(context, "正在加载");
        HashMap<String, String> params = new HashMap<>();
        params.put("liveId", liveId);
        OKHttp.get(Urls.liveDetailUrl, params, new RequestCallback() {
            @Override
            public void onBeforeRequest(Object data) {
            }

            @Override
            public void onTimeout(Object data) {
            }

            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject object = new JSONObject(data.toString());
                    // Any code other than Constants.SUCCESS_CODE shows the server's message and
                    // stops.
                    if (object.optInt("code") != Constants.SUCCESS_CODE) {
                        ToastUtils.shortToast(context, object.optString("message"));
                        return;
                    }
                    LivePlayDetailBean bean = gson.fromJson(object.optJSONObject("data").toString(), LivePlayDetailBean.class);
                    // A liveStatus other than 1 only shows a stopped notice. Otherwise liveType 0
                    // opens PanoramicLivePlay3Activity, and any other liveType opens
                    // PanoramicLivePlayActivity when displayType is 1 and
                    // PanoramicLivePlay2Activity for every other displayType. For example,
                    // liveStatus 1, liveType 2 and displayType 2 lands on
                    // PanoramicLivePlay2Activity. The bean travels under the extra key detailBean.
                    if (bean.getLiveStatus() != 1) {
                        ToastUtils.shortToast(context, "该直播间已停播");
                    } else if (bean.getLiveType() == 0) {
                        startActivity(new Intent(context, PanoramicLivePlay3Activity.class).putExtra("detailBean", bean));
                    } else if (bean.getDisplayType() == 1) {
                        startActivity(new Intent(context, PanoramicLivePlayActivity.class).putExtra("detailBean", bean));
                    } else {
                        startActivity(new Intent(context, PanoramicLivePlay2Activity.class).putExtra("detailBean", bean));
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Object data) {
            }

            @Override
            public void onComplete(Object data) {
                DialogUtil.closeMyDialog();
            }
        }, context);
    }
}
