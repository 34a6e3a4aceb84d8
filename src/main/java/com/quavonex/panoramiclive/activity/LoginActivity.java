/*
 * Drives a phone-number login screen with two modes, one-time SMS code and password, plus a WeChat
 * authorization button and links to two help pages. Button clicks check the cached field text and
 * post JSON requests through OKHttp, with this activity as the callback. onSuccess works out which
 * request answered from the current request URL, then either starts a 60-second resend countdown,
 * saves the logged-in user and finishes, or fills the help list. Text watchers keep mobileNumber
 * and checkCode in step with the fields, and a Timer posts each second to a Handler that updates
 * the code button. regToWx must run before onNewIntent and onDestroy, since both use the SDK
 * object and receiver it sets up.
 */
package com.quavonex.panoramiclive.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.UserInfo;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.DataCache;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.LoginUtil;
import com.quavonex.panoramiclive.util.StatusBarUtils;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements IWXAPIEventHandler, RequestCallback, View.OnClickListener {
    private ImageView backIV;
    /**
     * Held as a static field, so onDestroy sets it back to null when this screen goes away.
     */
    public static Button backButton;
    private TextView loginTitleTV;
    private EditText mobileNumberEdit, checkCodeEdit;
    private Button switchButton, getCodeButton, manualButton, privacyButton;
    private ImageView loginBtn;
    private ImageButton weChatLogin;
    /**
     * A new Timer is created for each countdown in onSuccess, then cancelled and nulled by the
     * countdown handler or by onDestroy.
     */
    private Timer timer;
    private IWXAPI wechatApi;
    /**
     * Kept so onDestroy can unregister the receiver that regToWx registers.
     */
    private BroadcastReceiver receiver;

    private boolean switchStatus = false;//true 时为密码登录
    /**
     * Read by the login click and the code watcher; only the switch button changes it, and always
     * together with switchStatus.
     */
    private int loginType = 1;//1验证码登录，2密码登录
    private String mobileNumber = "";//输入的手机号
    /**
     * Seconds left in the resend countdown; -1 means no countdown is running, which is what
     * onDestroy and the countdown handler test for.
     */
    private int number = -1;//设置倒计时时间
    private String checkCode = "";
    /**
     * Set before each request, but onSuccess recomputes it from the answered URL, so the value set
     * here is overwritten before it is read.
     */
    private int requestType = 1;//1获取验证码；2登录操作；3获取帮助信息
    /**
     * True from the moment a code is requested until the send fails, the server rejects it or the
     * countdown ends; while it is true, taps on the code button are ignored.
     */
    private boolean isGetCode = false;//有关倒计时和网络请求
    /**
     * Filled in server response order; the manual button reads index 2 and the privacy button
     * reads index 3.
     */
    private List<String> helpList = new ArrayList<>();//服务协议或关于集合

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
        StatusBarUtils.setTextDark(this, true);
    }

    @Override
    public void initViews() {
        backIV = findViewById(R.id.backIV);
        backButton = findViewById(R.id.backButton);
        loginTitleTV = findViewById(R.id.loginTitleTV);
        mobileNumberEdit = findViewById(R.id.mobileNumberEdit);
        checkCodeEdit = findViewById(R.id.checkCodeEdit);
        switchButton = findViewById(R.id.switchButton);
        getCodeButton = findViewById(R.id.getCodeButton);
        loginBtn = findViewById(R.id.loginBtn);
        weChatLogin = findViewById(R.id.weChatLogin);
        manualButton = findViewById(R.id.manualButton);
        privacyButton = findViewById(R.id.privacyButton);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        // The watchers, not the click handlers, copy field text into mobileNumber and checkCode,
        // so clicks read those fields instead of the EditTexts.
        mobileNumberEdit.addTextChangedListener(new MobileNumberTextWatcher());
        checkCodeEdit.addTextChangedListener(new CheckCodeTextWatcher());
        switchButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        weChatLogin.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        backIV.setImageResource(R.mipmap.back_balck);
        // Sets up the SDK object and the refresh receiver, then starts loading the help entries at
        // once, since the help buttons need them.
        regToWx();
        getHelpInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands intents that relaunch this activity to the SDK, which calls back onReq or onResp
        // on this activity.
        wechatApi.handleIntent(intent, this);
        Log.i("wising", "WXEntryActivity onNewIntent");
    }

    /**
     * Fetches every configuration entry with an empty query; the response handler appends each
     * entry's keyValue to helpList.
     */
    private void getHelpInfo() {
        requestType = 3;
        Map<String, String> params = new HashMap<>();
        OKHttp.get("http://cms-api.example/cms/api/ops/systemCofig/queryAllConfig", params, this, context);
    }

    /**
     * Creates the SDK object and registers the app id with it. It also registers a receiver that
     * repeats the registration whenever the refresh broadcast arrives, and keeps that receiver in
     * a field so onDestroy can release it.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        wechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        //将应用的appId注册到微信
        wechatApi.registerApp("YOUR_WECHAT_APP_ID");

        //建议动态监听微信启动广播进行注册到微信
        registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                wechatApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        // Passes the launching intent to the SDK as well, so a payload that started this activity
        // reaches onReq or onResp, just as onNewIntent does for later intents.
        wechatApi.handleIntent(getIntent(), this);
    }

    /**
     * Sends an authorization request with the user-info scope and a random state string; the
     * answer comes back through handleIntent to onResp.
     */
    private void toWechat() {
        //发送授权信息给微信请求code
        SendAuth.Req req = new SendAuth.Req();

        //scope 应用授权作用域，获取用户个人信息则填写snsapi_userinfo
        req.scope = "snsapi_userinfo";

        //用于保持请求和回调的状态，授权请求后原样带回给第三方。
        // 该参数可用于防止csrf攻击（跨站请求伪造攻击），建议第三方带上该参数，
        // 可设置为简单的随机数加session进行校验
        req.state = String.valueOf(new SecureRandom().nextLong());

        wechatApi.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.switchButton:
                // Toggles between the two modes and resets the second field, so a code never
                // carries over as a password or back. Clearing the field fires the watcher, which
                // sets checkCode to empty.
                if (switchStatus) {
                    switchStatus = false;
                    loginType = 1;
                    loginTitleTV.setText("验证码登录");
                    switchButton.setText("密码登录");
                    checkCodeEdit.setHint("请输入验证码");
                    checkCodeEdit.setText("");
                    checkCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // HideReturnsTransformationMethod shows the digits in plain text again after
                    // password masking.
                    checkCodeEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    getCodeButton.setVisibility(View.VISIBLE);
                } else {
                    switchStatus = true;
                    loginType = 2;
                    loginTitleTV.setText("密码登录");
                    switchButton.setText("验证码登录");
                    checkCodeEdit.setHint("请输入密码");
                    checkCodeEdit.setText("");
                    checkCodeEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    checkCodeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    getCodeButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.getCodeButton:
                // Only 11-character numbers pass; a 10-digit entry, for example, shows the toast
                // and sends nothing.
                if (mobileNumber.length() == 11) {
                    if (!isGetCode) {
                        try {
                            getCodeButton.setText("正在发送");
                            // Set before sending so a second tap while the request is in flight is
                            // ignored; onFail or a rejected reply clears it.
                            isGetCode = true;
                            getCode(mobileNumber, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.longToast(context, "请输入正确的手机号码");
                }
                break;
            case R.id.loginBtn:
                switch (loginType){
                    case 1:
                        // Code mode needs exactly 6 characters; the watcher already cuts longer
                        // input to 6, so only shorter input is rejected here.
                        if (mobileNumber.length() == 11) {
                            if (checkCode.length() == 6) {
                                try {
                                    codeLogin(mobileNumber, loginType, checkCode);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.longToast(context, "请输入正确的验证码");
                            }
                        } else {
                            ToastUtils.longToast(context, "请输入正确的手机号码");
                        }
                        break;
                    case 2:
                        if (mobileNumber.length() == 11) {
                            // Password mode needs at least 6 characters, and the watcher caps
                            // input at 20. For example, "abc12" (5 characters) is rejected, while
                            // "abc123" goes through.
                            if (checkCode.length() > 5) {
                                try {
                                    passwordLogin(mobileNumber, loginType, checkCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.longToast(context, "请输入正确的密码");
                            }
                        } else {
                            ToastUtils.longToast(context, "请输入正确的手机号码");
                        }
                        break;
                }
                break;
            case R.id.weChatLogin:
                Log.d("wising","点击了微信登录");
                toWechat();
                break;
            case R.id.manualButton:
                // If fewer than three help entries have arrived, the tap does nothing; an empty
                // entry shows a wait message instead of opening the page.
                if(helpList.size()>2){
                    String content = helpList.get(2);
                    if(!content.equals("")){
                        intent = new Intent(context,HelpDetailsActivity.class);
                        intent.putExtra("pageType",2);
                        intent.putExtra("content",content);
                        startActivity(intent);
                    }else{
                        ToastUtils.shortToast(context,"请等待数据加载");
                    }
                }
                break;
            case R.id.privacyButton:
                // The privacy link needs at least four entries; otherwise it behaves like the
                // manual link.
                if(helpList.size()>3){
                    String content = helpList.get(3);
                    if(!content.equals("")){
                        intent = new Intent(context,HelpDetailsActivity.class);
                        intent.putExtra("pageType",3);
                        intent.putExtra("content",content);
                        startActivity(intent);
                    }else{
                        ToastUtils.shortToast(context,"请等待数据加载");
                    }
                }
                break;
        }
    }

    @Override
    public void onBeforeRequest(Object content) {

    }

    /**
     * 获取验证码
     */
    private void getCode(String phone, int type) throws JSONException {
        // Sends a JSON body with mobile, type and an empty userId; the click always passes type 1.
        requestType = 1;
        JSONObject object = new JSONObject();
        object.put("mobile", phone);
        object.put("type", type);
        object.put("userId", "");

        OKHttp.post("https://live-api.example/user/api/user/sendSms", object.toString(), this, context);
    }

    /**
     * 验证码登录
     */
    private void codeLogin(String phone, int type, String code) throws JSONException {
        // Code and password login share the same endpoint and differ only in the type value and in
        // whether verificationCode or password is sent.
        requestType = 2;
        JSONObject object = new JSONObject();
        object.put("mobile", phone);
        object.put("type", type);
        object.put("verificationCode", code);

        OKHttp.post("https://live-api.example/user/api/user/mobileLogin", object.toString(), this, context);
    }

    /**
     * 密码登录
     */
    private void passwordLogin(String phone, int type, String password) throws Exception {
        requestType = 2;
        JSONObject object = new JSONObject();
        object.put("mobile", phone);
        object.put("type", type);
        // The password goes through LoginUtil.passEncipher before sending. Any exception it throws
        // propagates to the click handler, which logs it and sends nothing.
        object.put("password", LoginUtil.passEncipher(password));

        OKHttp.post("https://live-api.example/user/api/user/mobileLogin", object.toString(), this, context);
    }

    @Override
    public void onSuccess(Object content) {
        //按返回的接口区分请求，requestType 可能已被后发的请求改写
        String url = OKHttp.getCurReqUrl();
        // For example, a URL ending in /sendSms gives 1, one ending in /mobileLogin gives 2, and
        // any other URL, such as the config query, gives 3.
        requestType = url.endsWith("/sendSms") ? 1 : url.endsWith("/mobileLogin") ? 2 : 3;
        //开启获取验证码倒计时
        if (requestType == 1) {
            try {
                Log.d("wising", "返回数据：\n" + content.toString());
                JSONObject object = new JSONObject(content.toString());
                int code = object.optInt("code");
                if (code == Constants.SUCCESS_CODE) {
                    // Starts at 60 and ticks every 1000 ms with no initial delay, so the button
                    // shows 60s at once and 0s about 60 seconds later; the tick after that resets
                    // it.
                    number = 60;
                    timer = new Timer();
                    timer.schedule(new MyTimerTask(), 0, 1000);
                    // Stays true through the countdown, so the button remains locked until the
                    // handler clears it.
                    isGetCode = true;
                } else {
                    // On a rejected send, the button is unlocked at once and the server's message
                    // is shown.
                    getCodeButton.setText("重新获取");
                    isGetCode = false;
                    ToastUtils.shortToast(context, object.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (requestType == 2) {
            try {
                JSONObject object = new JSONObject(content.toString());
                int code = object.optInt("code");
                // 登录返回数据含登录凭证，只记录返回码
                Log.d("wising", "返回数据：\n" + code);
                // Built up front so a failed login can hand the server message to handlerTips for
                // the toast.
                Message msg = new Message();
                msg.obj = object.optString("message");
                if (code == Constants.SUCCESS_CODE) {
                    //成功后的处理
                    Log.d("wising", "成功后的处理：\n");
                    String data = object.optString("data");
                    JSONObject dataObj = new JSONObject(data);
                    String userName,nickname,userId,avatar,token;
                    int gender;
                    // The whole data object is parsed into UserInfo for DataCache, while the
                    // single fields below are read again for the preferences.
                    DataCache.put("userInfo", gson.fromJson(data,UserInfo.class));
                    avatar = dataObj.optString("avatar");
                    gender = dataObj.optInt("gender");
                    // The token is stored in the static OKHttp.token as well as in preferences.
                    token = OKHttp.token = dataObj.optString("token");
                    userId = dataObj.optString("userId");
                    userName = dataObj.optString("userName");
                    // nickname is saved as a copy of userName; no separate nickname is read from
                    // the reply.
                    nickname = userName;
                    //保存用户信息
                    SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                    editor.putInt("loginStatus", 0);//用户是否退出登录状态（0不退出，1退出）
                    editor.putString("avatar", avatar);//用户头像
                    editor.putInt("gender", gender);//用户性别
                    editor.putString("token", token);//登录凭证
                    editor.putString("userId", userId);//用户ID
                    editor.putString("userName", userName);//用户姓名
                    editor.putString("nickname", nickname);//用户昵称
                    editor.putString("mobileNumber", mobileNumber);//用户手机号
                    editor.commit();// 真正的保存value到文件中

                    //发送登录成功的广播
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("login_success");
                    // The login_success broadcast goes out only after commit has synchronously
                    // written the preferences, and then the screen closes.
                    sendBroadcast(broadIntent);
                    finish();
                } else {
                    // Non-success replies show the server message through handlerTips.
                    handlerTips.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (requestType == 3) {
            try {
                Log.d("wising", "返回数据：\n" + content.toString());
                JSONObject object = new JSONObject(content.toString());
                int code = object.optInt("code");
                if (code == Constants.SUCCESS_CODE) {
                    // getJSONArray throws if data is missing, and the catch below only logs it,
                    // leaving helpList unchanged.
                    JSONArray dataArr = object.getJSONArray("data");
                    for (int i = 0 ; i < dataArr.length() ; i++){
                        JSONObject dataObj = dataArr.optJSONObject(i);
                        String keyValue = dataObj.optString("keyValue");
                        helpList.add(keyValue);
                    }
                } else {
                    ToastUtils.shortToast(context, object.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(Object content) {
        // As in onSuccess, the current request URL decides which request failed, and only a failed
        // code send unlocks the code button.
        if (OKHttp.getCurReqUrl().endsWith("/sendSms")) {
            isGetCode = false;
        }
        ToastUtils.shortToast(context, "网络请求失败");
    }

    @Override
    public void onComplete(Object content) {
        // Closes the progress dialog when a request completes; onTimeout does the same.
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onTimeout(Object content) {
        DialogUtil.closeMyDialog();
    }

    class MobileNumberTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty or null text resets mobileNumber to empty, which fails every 11-length check.
            if (s != null && !"".equals(s.toString())) {
                mobileNumber = s.toString();
            } else {
                mobileNumber = "";
            }
        }
    }

    class CheckCodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && !"".equals(s.toString())) {
                checkCode = s.toString();
                // setText re-enters this watcher with the cut text, which is then short enough to
                // pass both checks. For example, typing a seventh digit into "123456" gives
                // "1234567", which is cut back to "123456" with the cursor placed at 6.
                if (loginType==1 && checkCode.length()>6){
                    checkCode = checkCode.substring(0,6);
                    checkCodeEdit.setText(checkCode);
                    checkCodeEdit.setSelection(6);
                }
                // Passwords are capped at 20 characters in the same way, with the cursor moved to
                // the end.
                if (loginType==2 && checkCode.length()>20){
                    checkCode = checkCode.substring(0,20);
                    checkCodeEdit.setText(checkCode);
                    checkCodeEdit.setSelection(20);
                }
            } else {
                checkCode = "";
            }
        }
    }

    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread, so it only posts an empty message, and
            // handlerTime does the UI work.
            Message message = new Message();
            handlerTime.sendMessage(message);
        }
    }

    /**
     * Built while the activity is constructed, so it delivers on the thread that created the
     * activity. Each message shows the current seconds and then decrements; once number drops
     * below 0, it cancels the timer and unlocks the button. For example, 60 shows "已发送 60s" and
     * leaves 59; 0 shows "0s" and leaves -1; the next message restores "重新获取".
     */
    private Handler handlerTime = new Handler() {
        public void handleMessage(Message msg) {
            if (number >= 0) {
                getCodeButton.setText("已发送 " + number + "s");
                getCodeButton.setTextColor(Color.parseColor("#555555"));
                number--;
            } else {
                number = -1;
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                getCodeButton.setText("重新获取");
                getCodeButton.setTextColor(Color.parseColor("#008CBE"));
                getCodeButton.setEnabled(true);
                isGetCode = false;
            }
        }
    };

    /**
     * Shows the string carried in msg.obj as a short toast; only the failed-login path posts to
     * it.
     */
    private Handler handlerTips = new Handler() {
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            ToastUtils.shortToast(context, message);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A countdown that is still running is stopped, so the Timer thread no longer posts
        // updates for a destroyed screen.
        if (number >= 0) {
            Log.d("wising", "停止了倒计时");
            number = -1;
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        }

        if (backButton != null){
            backButton = null;
        }
        // Releases the receiver registered in regToWx.
        unregisterReceiver(receiver);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {

    }

    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {

    }

}
