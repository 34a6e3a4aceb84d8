/*
 * Starts a WeChat login and shows help and privacy text loaded from the server. initData registers
 * the WeChat API, listens for its refresh broadcast, and requests the config list. Each entry's
 * keyValue goes into helpList in order. The help and privacy buttons read indexes 2 and 3 of that
 * list and open HelpDetailsActivity. The login button sends a WeChat authorisation request, and
 * onReq and onResp have empty bodies.
 */
package com.quavonex.panoramiclive.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录页面
 */
public class WXLoginActivity extends BaseActivity implements IWXAPIEventHandler,RequestCallback,View.OnClickListener {
    /**
     * Static, so it outlives the activity instance; onDestroy sets it to null so the destroyed
     * page's view is not kept.
     */
    public static Button backButton;
    private Button loginButton,manualButton,privacyButton;
    private IWXAPI wechatApi; // 微信API
    private int requestType = 1; // 请求类型
    /**
     * Filled only by onSuccess for the config request and never cleared, so it relies on
     * getHelpInfo running once per instance.
     */
    private List<String> helpList = new ArrayList<>(); // 帮助信息

    /**
     * 微信刷新时重新注册应用
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registers the app id with the WeChat API again each time the refresh broadcast
            // arrives.
            wechatApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_wx_login);
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.backButton);
        loginButton = findViewById(R.id.loginButton);
        manualButton = findViewById(R.id.manualButton);
        privacyButton = findViewById(R.id.privacyButton);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        regToWx();

        // 获取帮助信息
        getHelpInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance go to the SDK the same way as the launch
        // intent in regToWx, with this activity as the event handler.
        wechatApi.handleIntent(intent, this);
        Log.i("wising","WXEntryActivity onNewIntent");
    }

    /**
     * 获取帮助列表
     */
    private void getHelpInfo() {
        requestType = 1;
        // requestType 1 is the only case onSuccess handles; the reply's data array becomes
        // helpList.
        OKHttp.get("http://cms-api.example/cms/api/ops/systemCofig/queryAllConfig",new HashMap(),this,context);
    }

    /**
     * 注册微信
     */
    private void regToWx() {
        wechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 监听微信刷新广播
        registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        wechatApi.handleIntent(getIntent(),this);
    }

    /**
     * 打开微信登录
     */
    private void toWechat() {
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user info; state holds the current time in milliseconds as a string.
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        wechatApi.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.backButton:
                finish();

                break;
            // 微信登录
            case R.id.loginButton:
                toWechat();
                break;
            // 帮助内容
            case R.id.manualButton:
                // Before the list loads it is empty, so a tap does nothing; the wait toast is
                // shown only when the entry exists but is an empty string.
                if (helpList.size() > 2) {
                    String content = helpList.get(2);
                    if (!content.equals("")) {
                        Intent intent = new Intent(context,HelpDetailsActivity.class);
                        intent.putExtra("pageType",2);
                        intent.putExtra("content",content);
                        startActivity(intent);
                    } else {
                        ToastUtils.shortToast(context,"请等待数据加载");
                    }
                }

                break;
            // 隐私协议
            case R.id.privacyButton:
                if (helpList.size() > 3) {
                    String content = helpList.get(3);
                    if (!content.equals("")) {
                        Intent intent = new Intent(context,HelpDetailsActivity.class);
                        intent.putExtra("pageType",3);
                        intent.putExtra("content",content);
                        startActivity(intent);
                    } else {
                        ToastUtils.shortToast(context,"请等待数据加载");
                    }
                }

                break;
        }
    }

    @Override
    public void onBeforeRequest(Object object) {

    }

    @Override
    public void onSuccess(Object object) {
        if (requestType == 1) {
            try {
                Log.d("wising", "返回数据：\n" + object.toString());
                JSONObject jsonObject = new JSONObject(object.toString());
                int code = jsonObject.optInt("code");
                if (code == Constants.SUCCESS_CODE) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.optJSONObject(i);
                        // optString gives "" for a missing keyValue, so the later equals checks
                        // never see null; entry order follows the array order.
                        String text = jo.optString("keyValue");
                        helpList.add(text);
                    }
                } else {
                    ToastUtils.shortToast(context,jsonObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(Object object) {

    }

    @Override
    public void onComplete(Object object) {
        // Closes the shared dialog both when a request completes and when it times out.
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onTimeout(Object object) {
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backButton != null) {
            backButton = null;
        }
        unregisterReceiver(receiver);
    }

    // 微信发来请求的回调
    @Override
    public void onReq(BaseReq baseReq) {

    }

    // 微信返回响应的回调
    @Override
    public void onResp(BaseResp baseResp) {

    }
}
