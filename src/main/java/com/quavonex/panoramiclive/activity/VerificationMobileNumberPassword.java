/*
 * Verifies the user's current phone number before opening the password screen. A captcha image is
 * loaded under a random UUID, and four typed captcha characters unlock an SMS send. A
 * six-character SMS code is then checked by the server, and success opens SettingPassword. Two
 * text watchers copy the inputs into the imageCode and code fields, which the click handler reads.
 * A good send reply starts a Timer whose task posts a message each second to a main-thread
 * Handler, which runs the button countdown; isGetCode and number are shared by the click handler,
 * the callbacks, the countdown and onDestroy.
 */
package com.quavonex.panoramiclive.activity;

import android.content.Intent;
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
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.MyImageView;
import com.quavonex.panoramiclive.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationMobileNumberPassword extends BaseActivity implements RequestCallback, View.OnClickListener {
    private TextView titleTV, mobileNumberTV;
    private Button backButton, getCodeButton, nextButton;
    private EditText imageCodeEdit, codeEdit;
    private MyImageView imageCodeIV;

    /**
     * userId comes from the launching intent, and the text watchers keep imageCode and code in
     * step with the two inputs. uuid is both the captcha image's query value and the imageCodeUuid
     * sent with sendSms.
     */
    private String userId = "", imageCode = "", code = "", uuid = "";
    private Timer timer;
    /**
     * Seconds left in the resend countdown. -1 means no countdown is running, and both onDestroy
     * and the handler test this before touching the timer.
     */
    private int number = -1;
    /**
     * Which request a reply answers, so onSuccess knows how to parse it: 1 = send SMS, 2 = check
     * SMS. Set before each post and again from the reply's own URL in onSuccess.
     */
    private int requestType = 1;
    /**
     * True from the get-code tap until the send fails or the 60-second countdown ends, so extra
     * taps on the get-code button send no second SMS.
     */
    private boolean isGetCode = false;
    private String mobileNumberHide = "";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_verifcation_mobile_number);
    }

    @Override
    public void initViews() {
        titleTV = findViewById(R.id.titleTV);
        mobileNumberTV = findViewById(R.id.mobileNumberTV);
        backButton = findViewById(R.id.backButton);
        getCodeButton = findViewById(R.id.getCodeButton);
        nextButton = findViewById(R.id.nextButton);
        imageCodeEdit = findViewById(R.id.imageCodeEdit);
        codeEdit = findViewById(R.id.codeEdit);
        imageCodeIV = findViewById(R.id.imageCodeIV);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        imageCodeEdit.addTextChangedListener(new ImageCodeTextWatcher());
        imageCodeIV.setOnClickListener(this);
        codeEdit.addTextChangedListener(new CodeTextWatcher());
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("userId");
        mobileNumberHide = bundle.getString("mobileNumberHide");
        mobileNumberTV.setText(mobileNumberHide);
        titleTV.setText("验证原手机号");
        // One UUID is made per screen, so the image shown and the later sendSms request refer to
        // the same captcha id.
        uuid = UUID.randomUUID().toString();
        imageCodeIV.setImageURL("https://backend.example/user/api/getImageCode?uuid=" + uuid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.getCodeButton:
                // Only the length is checked here; whether the captcha matches is left to the
                // server reply.
                if (imageCode.length() == 4) {
                    // isGetCode is set before the request goes out, so a second tap while the send
                    // is in flight or the countdown runs is ignored.
                    if (!isGetCode) {
                        try {
                            getCodeButton.setText("正在发送");
                            isGetCode = true;
                            getCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.shortToast(this, "请输入4位图形验证码");
                }
                break;
            case R.id.imageCodeIV:
                // Reloads the captcha under the same uuid rather than a new one, so getCode still
                // sends the id the image was requested with.
                imageCodeIV.setImageURL("https://backend.example/user/api/getImageCode?uuid=" + uuid);
                break;
            case R.id.nextButton:
                try {
                    // Requires exactly six characters; for example "12345" only shows a toast and
                    // sends nothing.
                    if (code.length() == 6) {
                        checkSms();
                    } else {
                        ToastUtils.shortToast(this, "请输入6位验证码");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() throws JSONException {
        // Set before posting, although onSuccess recomputes the kind from the request URL.
        requestType = 1;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("type", 3);
        jsonObject.put("imageCode", imageCode);
        jsonObject.put("imageCodeUuid", uuid);
        OKHttp.post("https://backend.example/user/api/user/sendSms", jsonObject.toString(), this, context);
    }

    /**
     * 校验验证码
     */
    private void checkSms() throws JSONException {
        requestType = 2;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("type", 3);
        jsonObject.put("smsCode", code);
        OKHttp.post("https://backend.example/user/api/user/checkSms", jsonObject.toString(), this, context);
    }

    @Override
    public void onBeforeRequest(Object object) {
    }

    @Override
    public void onSuccess(Object object) {
        Log.d("wising", "返回数据：\n" + object.toString());
        // The reply kind is taken from OKHttp's current request path, not from the field: a path
        // ending in /checkSms gives 2, and anything else gives 1.
        requestType = OKHttp.getCurReqUrl().endsWith("/checkSms") ? 2 : 1;
        switch (requestType) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    // This local code shadows the field that holds the typed SMS code.
                    int code = jsonObject.optInt("code");
                    if (code == Constants.SUCCESS_CODE) {
                        // The timer fires at once (delay 0) and then every 1000 ms. Ticks show 60s
                        // down to 0s, which is 61 ticks, and the 62nd tick finds number at -1 and
                        // resets the button.
                        number = 60;
                        timer = new Timer();
                        timer.schedule(new MyTimerTask(), 0, 1000);
                        isGetCode = true;
                    } else {
                        // A rejected send restores the retry label and clears isGetCode, so the
                        // user can correct the captcha and tap again.
                        getCodeButton.setText("重新获取");
                        isGetCode = false;
                        ToastUtils.shortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int code = jsonObject.optInt("code");
                    if (code == Constants.SUCCESS_CODE) {
                        // Only the masked number is forwarded. finish() takes this screen off the
                        // back stack, so Back from SettingPassword skips it.
                        Intent settingPasswordIntent = new Intent(context, SettingPassword.class);
                        settingPasswordIntent.putExtra("mobileNumberHide", mobileNumberHide);
                        startActivity(settingPasswordIntent);
                        finish();
                    } else {
                        ToastUtils.shortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFail(Object object) {
        // Only a failed send clears isGetCode; a failed check leaves the countdown state alone.
        if (OKHttp.getCurReqUrl().endsWith("/sendSms")) {
            isGetCode = false;
        }
        ToastUtils.shortToast(context, "网络请求失败");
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
        // number >= 0 means a countdown is still running, so its timer is stopped here rather than
        // left ticking after the screen is gone.
        if (number >= 0) {
            Log.d("wising", "停止了倒计时");
            number = -1;
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 倒计时
     */
    private Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the current value and then decrements it, so the label reaches 0s
            // before the else branch resets it.
            if (number >= 0) {
                getCodeButton.setText("已发送 " + number + "s");
                getCodeButton.setTextColor(0XFF555555);
                number--;
            } else {
                // Countdown is over (or the screen was destroyed with a tick queued, the timer
                // already null): stop the timer, restore the retry label and colour, and allow a
                // new request.
                number = -1;
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                getCodeButton.setText("重新获取");
                getCodeButton.setTextColor(0XFF008CBE);
                getCodeButton.setEnabled(true);
                isGetCode = false;
            }
        }
    };

    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so it only posts a message. The views are
            // changed in handlerTime, whose Handler was created with the activity on the main
            // thread.
            Message message = new Message();
            handlerTime.sendMessage(message);
        }
    }

    class ImageCodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null or empty edit resets imageCode to "", which fails the length-4 check in
            // onClick.
            if (s != null && !"".equals(s.toString())) {
                imageCode = s.toString();
            } else {
                imageCode = "";
            }
        }
    }

    class CodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule for the SMS code: an empty field gives "", which fails the length-6 check.
            if (s != null && !"".equals(s.toString())) {
                code = s.toString();
            } else {
                code = "";
            }
        }
    }
}
