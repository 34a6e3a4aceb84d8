/*
 * Receives WeChat SDK callbacks for share and login-authorization results and, for a granted
 * login, exchanges the returned code with the backend. initData registers the app and passes the
 * launching intent to the SDK, and onNewIntent does the same for later intents; both lead into
 * onResp. Share results are toasted and the activity closes. A granted authorization passes its
 * code to getAccessToken, whose HTTP result returns through the RequestCallback methods. onSuccess
 * either sends a user with no bound phone to the binding screen or saves the session, broadcasts
 * "login_success" and caches the UserInfo, finishing in both cases.
 */
package com.quavonex.panoramiclive.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.activity.LoginActivity;
import com.quavonex.panoramiclive.activity.WXBindMobileNumber;
import com.quavonex.panoramiclive.bean.UserInfo;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.DataCache;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, RequestCallback {
    private IWXAPI iwxapi;
    private String wxCode;

    @Override
    public void setContentView() {
        // No layout is set here; the window is only made fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initData() {
        //初始化微信Api,注册app到微信当中
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        iwxapi.registerApp("YOUR_WX_APP_ID");
        // The SDK parses the launching intent and calls back onReq or onResp on this activity, so
        // this must run after iwxapi is created.
        iwxapi.handleIntent(getIntent(), this);

    }


    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on iwxapi already existing from initData.
        iwxapi.handleIntent(intent, this);
        Log.i("wising", "WXEntryActivity onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println(resp.getType());
        // 类型 4 和 2 为分享回调，其余按登录授权处理
        if ((resp.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) || (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)) {
            // Share results end here with a toast and finish, without any network call.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                ToastUtils.shortToast(context, "分享失败！");
            } else {
                ToastUtils.shortToast(context, "分享成功！");
            }
            finish();
        } else {
            Log.d("wising", "登录回调");
            // Only ERR_OK leaves the activity open, waiting for the HTTP callback to finish it;
            // every other code closes it.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    //微信的返回值
                    String code = ((SendAuth.Resp) resp).code;
                    wxCode = code;
                    Log.d("wising", "code=====" + code);
                    //得到了微信授权成功的code，去请求access_token
                    getAccessToken(code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.shortToast(context, "用户取消授权");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtils.shortToast(context, "用户拒绝授权");
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    //获取微信access_token
    private void getAccessToken(String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        // The code is sent as a GET parameter, with this activity as the callback, so the result
        // comes back in onSuccess, onFail or onTimeout.
        OKHttp.get("https://live-api.example/user/api/user/getWxInformation", map, this, context);
    }

    @Override
    public void onBeforeRequest(Object tag) {

    }

    @Override
    public void onSuccess(Object data) {
        // Clicks LoginActivity's static back button, when one is set, before the response is
        // parsed.
        if (LoginActivity.backButton != null) {
            LoginActivity.backButton.performClick();
        }
        try {
            Log.d("wising", "返回数据：\n" + data.toString());
            JSONObject jsonObject = new JSONObject(data.toString());
            // optInt yields 0 when "code" is absent, so a missing code is compared as 0.
            int code = jsonObject.optInt("code");
            Message message = new Message();
            message.obj = jsonObject.optString("message");
            if (code == Constants.SUCCESS_CODE) {
                String jsonData = jsonObject.optString("data");
                // The same "data" text is read twice: as a JSONObject for single fields and
                // through Gson into UserInfo. If "data" is absent, optString gives an empty
                // string, this constructor throws, and the catch below handles it.
                JSONObject dataObject = new JSONObject(jsonData);
                UserInfo userInfo = gson.fromJson(jsonData, UserInfo.class);
                int isBindPhone = dataObject.optInt("isBindPhone");
                String avatar = dataObject.optString("avatar");
                int gender = dataObject.optInt("gender");
                String userName = dataObject.optString("userName");
                String openId = dataObject.optString("openId");
                // The chained assignment also stores the token in OKHttp's static token field.
                String token = OKHttp.token = dataObject.optString("token");
                String userId = dataObject.optString("userId");
                userName = dataObject.optString("userName");
                userInfo.setUserName(userName);
                String mobileNumber = dataObject.optString("mobileNumber");
                // A missing isBindPhone reads as 0, so it is handled as unbound.
                if (isBindPhone == 0) {
                    //未绑定手机号：先绑定手机号再登录
                    Intent bindIntent = new Intent(context, WXBindMobileNumber.class);
                    // In this branch nothing is written to preferences; only avatar, gender,
                    // userName and openId go to the binding screen.
                    bindIntent.putExtra("avatar", avatar);
                    bindIntent.putExtra("gender", gender);
                    bindIntent.putExtra("userName", userName);
                    bindIntent.putExtra("openId", openId);
                    startActivity(bindIntent);
                    finish();
                    return;
                }
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                editor.putInt("loginStatus", 0);
                editor.putString("avatar", avatar);
                editor.putInt("gender", gender);
                editor.putString("token", token);
                editor.putString("userId", userId);
                editor.putString("nickname", userName);
                editor.putString("userName", userName);
                editor.putString("mobileNumber", mobileNumber);
                editor.putInt("wxBindStatus", 1);
                // commit writes synchronously, so the values are stored before the broadcast below
                // is sent.
                editor.commit();

                //发送登录成功广播
                Intent intent = new Intent();
                intent.setAction("login_success");
                sendBroadcast(intent);

                DataCache.put("userInfo", userInfo);
                finish();
            } else {
                // A non-success code shows the server's message but leaves the activity open.
                handlerTips.sendMessage(message);
            }

        } catch (JSONException e) {
            // Parse errors are only printed; the activity is not finished.
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object data) {
        if (data != null) {
            System.out.println(data.toString());
        }
        // Failure and timeout show a generic toast and do not finish the activity.
        ToastUtils.shortToast(context, "加载失败");
    }

    @Override
    public void onComplete(Object tag) {
        // Closes the shared progress dialog once the request ends.
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onTimeout(Object data) {
        if (data != null) {
            System.out.println(data.toString());
        }
        ToastUtils.shortToast(context, "加载超时");
    }


    /**
     * Built with the no-argument constructor during field initialization, so it is bound to the
     * creating thread's Looper and the toast runs there.
     */
    private Handler handlerTips = new Handler() {
        public void handleMessage(Message msg) {
            String tips = (String) msg.obj;
            ToastUtils.shortToast(context, tips);
        }
    };

}
