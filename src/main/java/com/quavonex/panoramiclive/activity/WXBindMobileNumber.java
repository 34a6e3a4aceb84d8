/*
 * Binds a mobile number to a WeChat sign-in and completes the login. initData reads the WeChat
 * profile extras and loads a picture code under a fresh uuid. The three text watchers copy what
 * the user types into fields that onClick checks. getCode and checkSms post to the server, and
 * onSuccess works out from the request URL which of the two replies it is handling. A successful
 * code request starts a 60-second Timer, and each tick is passed through handlerTime to update the
 * button on the main thread. A successful wxLogin stores the user, broadcasts login_success and
 * finishes the activity.
 */
package com.quavonex.panoramiclive.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.UserInfo;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.DataCache;
import com.quavonex.panoramiclive.util.MyImageView;
import com.quavonex.panoramiclive.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录-绑定手机号
 */
public class WXBindMobileNumber extends BaseActivity implements RequestCallback,View.OnClickListener{
    private TextView titleTV;
    private Button backButton,getCodeButton,nextButton;
    private EditText mobileNumberEdit,imageCodeEdit,codeEdit;
    private MyImageView imageCodeIV;
    private String avatar = "";
    private int gender = 0;
    private String userName = "";
    private String openId = "";
    private String mobileNumber = "";
    private String imageCode = "";
    private String verificationCode = "";
    /**
     * Generated once in initData and reused both to reload the picture code and as imageCodeUuid
     * in getCode, so the picture and the SMS request share one id.
     */
    private String uuid = "";
    /**
     * Holds the seconds still to show; -1 means no countdown is running, which is what onDestroy
     * tests.
     */
    private int number = -1; // 倒计时
    private int requestType = 1; // 1：获取验证码 2：手机号验证
    private boolean isGetCode = false; // 是否正在获取验证码或倒计时中
    private Timer timer;

    /**
     * 倒计时 Handler
     */
    private Handler handlerTime = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Starting from 60, the ticks show 60s down to 0s, which is 61 ticks, and the tick
            // after that lands in the else branch and restores the button.
            if (number >= 0) {
                getCodeButton.setText("已发送 " + number + "s");
                getCodeButton.setTextColor(0xff555555);
                number--;
            } else {
                // Resets the countdown state so a new code can be requested: the timer is dropped
                // and isGetCode is cleared.
                number = -1;
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                getCodeButton.setText("重新获取");
                getCodeButton.setTextColor(0xff008cbe);
                getCodeButton.setEnabled(true);
                isGetCode = false;
            }

        }

    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_wx_bind_mobile_number);
    }

    @Override
    public void initViews() {
        titleTV = findViewById(R.id.titleTV);
        backButton = findViewById(R.id.backButton);
        getCodeButton = findViewById(R.id.getCodeButton);
        nextButton = findViewById(R.id.nextButton);
        mobileNumberEdit = findViewById(R.id.mobileNumberEdit);
        imageCodeEdit = findViewById(R.id.imageCodeEdit);
        codeEdit = findViewById(R.id.codeEdit);
        imageCodeIV = findViewById(R.id.imageCodeIV);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        mobileNumberEdit.addTextChangedListener(new MobileNumberTextWatcher());
        imageCodeEdit.addTextChangedListener(new ImageCodeTextWatcher());
        imageCodeIV.setOnClickListener(this);
        codeEdit.addTextChangedListener(new CodeTextWatcher());
    }

    @Override
    public void initData() {
        // Expects extras avatar, gender, userName and openId; they are only stored here and sent
        // unchanged by checkSms.
        Bundle bundle = getIntent().getExtras();
        avatar = bundle.getString("avatar");
        gender = bundle.getInt("gender");
        userName = bundle.getString("userName");
        openId = bundle.getString("openId");
        titleTV.setText("绑定手机号");

        /* 生成图形验证码 */
        uuid = UUID.randomUUID().toString();
        String imageCodeUrl = "http://live-api.example/user/api/getImageCode?uuid=" + uuid;
        imageCodeIV.setImageURL(imageCodeUrl);
        Log.d("wising","getImageCode="+imageCodeUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // 返回
            case R.id.backButton:
                finish();

                break;
            // 获取验证码
            case R.id.getCodeButton:
                // The picture code must be exactly 4 characters before any SMS is requested;
                // isGetCode then blocks repeat sends while a request or countdown is active.
                if (imageCode.length() == 4) {
                    if (!isGetCode) {
                        try {
                            getCodeButton.setText("正在发送");
                            // Set before the request goes out, so a second tap during the network
                            // call cannot send twice.
                            isGetCode = true;
                            getCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.shortToast(this,"请输入4位图形验证码");
                }

                break;
            // 获取验证码图片
            case R.id.imageCodeIV:
                // Loads the image again with the same uuid rather than a new one, keeping it tied
                // to the id getCode sends.
                imageCodeIV.setImageURL("http://live-api.example/user/api/getImageCode?uuid=" + uuid);

                break;
            // 下一步
            case R.id.nextButton:
                try {
                    // The SMS code must be exactly 6 characters before the login request is made.
                    if (verificationCode.length() == 6) {
                        checkSms();
                    } else {
                        ToastUtils.shortToast(this,"请输入6位验证码");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() throws JSONException {
        requestType = 1;
        JSONObject jo = new JSONObject();
        jo.put("mobile",mobileNumber);
        // Both requests send type 6.
        jo.put("type", 6);
        jo.put("imageCode",imageCode);
        jo.put("imageCodeUuid",uuid);
        // The reply arrives through onSuccess, onFail, onComplete or onTimeout on this activity.
        OKHttp.post("https://live-api.example/user/api/user/sendSms",jo.toString(),this,context);
    }

    /**
     * 手机号验证
     */
    private void checkSms() throws JSONException {
        requestType = 2;
        JSONObject jo = new JSONObject();
        jo.put("type", 6);
        jo.put("avatar",avatar);
        jo.put("gender",gender);
        jo.put("userName",userName);
        jo.put("openId",openId);
        jo.put("mobile",mobileNumber);
        jo.put("verificationCode",verificationCode);

        // Sends the WeChat profile from the extras together with the typed number and SMS code; on
        // success the server returns the user data handled in onSuccess case 2.
        OKHttp.post("https://live-api.example/user/api/user/wxLogin",jo.toString(),this,context);

    }

    @Override
    public void onBeforeRequest(Object object) {

    }

    @Override
    public void onSuccess(Object object) {
        Log.d("wising", "返回数据：\n" + object.toString());
        // the reply's own request: requestType may already name a later one
        requestType = OKHttp.getCurReqUrl().endsWith("/wxLogin") ? 2 : 1;
        switch (requestType) {
            // 获取验证码
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int code = jsonObject.optInt("code");
                    if (code == Constants.SUCCESS_CODE) {
                        // Starts the countdown at 60 with an immediate first tick and one tick
                        // every 1000 ms; isGetCode stays true until the handler reaches -1.
                        number = 60;
                        timer = new Timer();
                        timer.schedule(new MyTimerTask(), 0, 1000);
                        isGetCode = true;
                    } else {
                        // On a refused request the button becomes usable again at once, with no
                        // countdown, and the server's message is shown.
                        getCodeButton.setText("重新获取");
                        isGetCode = false;
                        ToastUtils.shortToast(context,jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // 手机号验证
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int code = jsonObject.optInt("code");
                    if (code == Constants.SUCCESS_CODE) {
                        // 1、缓存用户信息
                        String jsonData = jsonObject.optString("data");
                        JSONObject data = new JSONObject(jsonData);
                        // The same data string is read twice: once into UserInfo for DataCache,
                        // and once as a JSONObject for the single fields saved below.
                        UserInfo userInfo = gson.fromJson(jsonData,UserInfo.class);
                        DataCache.put("userInfo",userInfo);
                        String wxAvatar = data.optString("avatar");
                        int wxGender = data.optInt("gender");
                        String wxToken = data.optString("token");
                        // The token is put on OKHttp's static field as well as saved to disk.
                        OKHttp.token = wxToken;
                        String wxUserId = data.optString("userId");
                        String wxUserName = data.optString("userName");
                        // 保存用户信息到本地磁盘
                        SharedPreferences sp = getSharedPreferences("data",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("loginStatus",0);
                        editor.putString("avatar",wxAvatar);
                        editor.putInt("gender",wxGender);
                        editor.putString("token",wxToken);
                        editor.putString("userId",wxUserId);
                        editor.putString("nickname",wxUserName);
                        // nickname and userName both get the server's userName, while mobileNumber
                        // comes from the typed field, not from the reply.
                        editor.putString("userName",wxUserName);
                        editor.putString("mobileNumber",mobileNumber);
                        // commit writes synchronously, so the preferences are on disk before the
                        // login_success broadcast below is sent.
                        editor.commit();

                        // 2、发送登录成功广播
                        Intent intent = new Intent();
                        intent.setAction("login_success");
                        sendBroadcast(intent);

                        // 3、关闭当前页面
                        finish();
                    } else {
                        ToastUtils.shortToast(context,jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onFail(Object object) {
        // Only a failed code request clears isGetCode; a failed wxLogin leaves any running
        // countdown alone.
        if (OKHttp.getCurReqUrl().endsWith("/sendSms")) {
            isGetCode = false;
        }
        ToastUtils.shortToast(context,"网络请求失败");
    }

    @Override
    public void onComplete(Object object) {

    }

    @Override
    public void onTimeout(Object object) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 当此页面销毁时停止倒计时
        if (number >= 0) {
            Log.d("wising","停止了倒计时");
            number = -1;
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Each watcher copies the whole field into its matching String after every edit, and a null or
     * empty edit becomes "", so the length checks in onClick always see a non-null value.
     */
    class MobileNumberTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null && editable.toString() != null && !"".equals(editable.toString())) {

                mobileNumber = editable.toString();
            } else {
                mobileNumber = "";
            }
        }
    }

    /**
     * Keeps imageCode in step with the picture-code field for the 4-character check and for
     * getCode.
     */
    class ImageCodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null && editable.toString() != null && !"".equals(editable.toString())) {

                imageCode = editable.toString();
            } else {
                imageCode = "";
            }
        }
    }

    /**
     * Keeps verificationCode in step with the SMS-code field for the 6-character check and for
     * checkSms.
     */
    class CodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null && editable.toString() != null && !"".equals(editable.toString())) {

                verificationCode = editable.toString();
            } else {
                verificationCode = "";
            }
        }
    }

    /**
     * 倒计时任务
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts an empty message and leaves the
            // view changes to handlerTime.
            Message message = new Message();
            handlerTime.sendMessage(message);
        }
    }

}
