/*
 * Verifies the user's current mobile number in two server steps before UpdateMobileNumber opens. A
 * random UUID links the picture code to the send request. Once 4 characters are typed, the
 * get-code button posts sendSms, and a success starts a 60-second countdown on the button, driven
 * by a Timer posting to a Handler. A 6-character SMS code is then posted to checkSms; success
 * opens the next screen and closes this one. Replies are told apart by the URL OKHttp reports as
 * current.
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

public class VerificationMobileNumber extends BaseActivity implements RequestCallback, View.OnClickListener {
    private TextView titleTV;
    private TextView mobileNumberTV;
    private Button backButton;
    private Button getCodeButton;
    private Button nextButton;

    private MyImageView imageCodeIV;

    private EditText imageCodeEdit;
    private EditText codeEdit;

    private String userId = "";
    private String imageCode = "";
    private String code = "";
    private String uuid = "";

    /**
     * -1 means no countdown is running. While it runs, this holds the seconds left to display,
     * from 60 down to 0.
     */
    private int number = -1;
    // 1: sending the SMS code, 2: checking the SMS code
    private int requestType = 1;

    private Timer timer;

    /**
     * Set when the button is tapped, before the request leaves. It is cleared by a failed send
     * reply, a network failure of sendSms, or the end of the countdown, and it blocks repeat sends
     * in between.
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
        // The starting intent must carry both extras; the masked number is only displayed here and
        // handed on.
        userId = bundle.getString("userId");
        mobileNumberHide = bundle.getString("mobileNumberHide");
        mobileNumberTV.setText(mobileNumberHide);
        titleTV.setText("验证原手机号");

        // One UUID is made per screen. Tapping the picture reloads it with the same UUID, and
        // getCode sends that UUID with the typed code.
        uuid = UUID.randomUUID().toString();
        imageCodeIV.setImageURL("http://live-api.example/user/api/getImageCode?uuid=" + uuid);
        Log.d("wising", "url=http://live-api.example/user/api/getImageCode?uuid=" + uuid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;

            case R.id.getCodeButton:

                // Only the length is checked here, not the content; the server decides whether the
                // picture code matches.
                if (imageCode.length() == 4) {
                    if (!isGetCode) {
                        try {
                            // The label and flag change before posting, so a second tap while the
                            // request is in flight does nothing.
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
                imageCodeIV.setImageURL("http://live-api.example/user/api/getImageCode?uuid=" + uuid);
                break;

            case R.id.nextButton:

                try {
                    if (code.length() == 6) {
                        checkSms();
                    } else {
                        ToastUtils.shortToast(this, "请输入6位验证码");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    private void getCode() throws JSONException {
        requestType = 1;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        // Both requests carry the same type value. checkSms sends neither the UUID nor the picture
        // code.
        jsonObject.put("type", 5);
        jsonObject.put("imageCode", imageCode);
        jsonObject.put("imageCodeUuid", uuid);
        OKHttp.post("https://live-api.example/user/api/user/sendSms",
                jsonObject.toString(), this, context);
    }

    private void checkSms() throws JSONException {
        requestType = 2;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("type", 5);
        jsonObject.put("smsCode", code);
        OKHttp.post("https://live-api.example/user/api/user/checkSms",
                jsonObject.toString(), this, context);
    }

    @Override
    public void onBeforeRequest(Object requestTag) {

    }

    @Override
    public void onSuccess(Object object) {

        Log.d("wising", "返回数据：\n" + object.toString());
        // the reply's own request: requestType may already name a later one
        requestType = OKHttp.getCurReqUrl().endsWith("/checkSms") ? 2 : 1;

        switch (requestType) {

            case 1:

                try {

                    JSONObject jsonObject = new JSONObject(object.toString());
                    int code = jsonObject.optInt("code");
                    if (code == Constants.SUCCESS_CODE) {

                        // The timer's delay is 0 and its period is 1000 ms. Tick 1 shows 60s and
                        // tick 61 shows 0s, leaving number at -1. Tick 62, about 61 seconds after
                        // success, then resets the button.
                        number = 60;
                        timer = new Timer();
                        timer.schedule(new MyTimerTask(), 0, 1000);

                        isGetCode = true;
                    } else {

                        // The label goes back to the retry text and the flag is cleared, so the
                        // user can ask again after fixing the picture code.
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

                        // The masked number moves on as "oldMobileNumber". Calling finish means
                        // pressing back from the next screen skips this one.
                        Intent intent = new Intent(context, UpdateMobileNumber.class);
                        intent.putExtra("oldMobileNumber", mobileNumberHide);
                        startActivity(intent);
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
    public void onFail(Object e) {
        // Only a failed sendSms clears the flag. A failed checkSms leaves the send state as it
        // was.
        if (OKHttp.getCurReqUrl().endsWith("/sendSms")) {
            isGetCode = false;
        }
        ToastUtils.shortToast(context, "网络请求失败");
    }

    @Override
    public void onComplete(Object requestTag) {

    }

    @Override
    public void onTimeout(Object requestTag) {

    }

    /**
     * run executes on the Timer's own thread. It only posts an empty message, so the button is
     * changed on the Handler's thread.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            handlerTime.sendMessage(message);
        }
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, here
     * the one constructing the activity. Each message is one countdown tick.
     */
    private Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (number >= 0) {
                getCodeButton.setText("已发送 " + number + "s");
                getCodeButton.setTextColor(0xff555555);
                number--;
            } else {
                // When the count is done, the timer is stopped and dropped, and the button gets
                // its retry label, colour and enabled state back.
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
    public void onDestroy() {
        super.onDestroy();
        // A running countdown is stopped when the screen goes, so no more ticks are scheduled.
        if (number >= 0) {
            Log.d("wising", "停止了倒计时");
            number = -1;
            timer.cancel();
            timer = null;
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
        public void afterTextChanged(Editable editable) {
            // Null or empty text maps to "", so the 4-character check fails until the field holds
            // text.
            if (editable != null && !"".equals(editable.toString())) {
                imageCode = editable.toString();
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
        public void afterTextChanged(Editable editable) {
            // This keeps code in step with the field, so the 6-character check in onClick sees the
            // current text.
            if (editable != null && !"".equals(editable.toString())) {
                code = editable.toString();
            } else {
                code = "";
            }
        }
    }
}
