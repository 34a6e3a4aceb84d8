/*
 * Lets the user bind a new mobile number. It shows the old number passed in the Intent, sends an
 * SMS code to the number typed in, and then posts that number and the code to change it. Two
 * TextWatchers copy the fields into newMobileNumber and code, which the click handler checks
 * before either request. Both requests report back to this activity's RequestCallback methods, and
 * onSuccess tells them apart by the current request URL. A java.util.Timer ticks once a second on
 * its own thread and posts to handlerTime, which runs the 60-second countdown on the button and
 * then re-enables it; onDestroy stops the timer.
 */
package com.quavonex.panoramiclive.activity;

import android.content.Context;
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
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号页面
 *
 */
public class UpdateMobileNumber extends BaseActivity implements RequestCallback, View.OnClickListener {

    private String oldMobileNumber = "";
    private String newMobileNumber = "";
    private String code = "";

    private Timer timer;
    /**
     * Seconds left on the countdown. -1 means no countdown is running, and both handlerTime and
     * onDestroy check for that.
     */
    private int number = -1;

    private TextView titleTV, oldMobileNumberTV;

    private EditText newMobileNumberEdit, codeEdit;

    private Button backButton, getCodeButton, saveButton;

    /**
     * Set by getCode and updateMobile, but onSuccess overwrites it from the request URL before
     * reading it.
     */
    private int requestType = 1;
    /**
     * True from the moment a code is requested until that request fails or the countdown ends.
     * While it is true, further taps on the code button send nothing.
     */
    private boolean isGetCode = false;
    /**
     * Created on the activity's thread, so its messages run there and may touch the button even
     * though the timer ticks on another thread. Trace: number starts at 60, so the ticks show 60s
     * down to 0s (61 ticks). The tick after that finds -1, cancels the timer and offers a retry.
     */
    private Handler handlerTime = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (number >= 0) {
                getCodeButton.setText("已发送 "+number+"s");
                getCodeButton.setTextColor(0xff555555);
                number--;
            }else {
                number = -1;
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                getCodeButton.setText("重新获取");
                getCodeButton.setTextColor(0xff008CBE);
                getCodeButton.setEnabled(true);
                isGetCode = false;
            }
        }
    };
    public class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // The timer thread only posts an empty message; every change to the countdown state
            // happens in handlerTime.
            Message message = new Message();
            handlerTime.sendMessage(message);
        }

    }
    /**
     * Toasts the String carried in msg.obj. onSuccess sends the server message of the number
     * update through it, whether the update succeeded or not.
     */
    private Handler handlerTips = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            ToastUtils.shortToast(context, str);
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_update_mobile);
    }

    @Override
    public void initViews() {
        titleTV = findViewById(R.id.titleTV);
        oldMobileNumberTV = findViewById(R.id.oldMobileNumberTV);
        newMobileNumberEdit = findViewById(R.id.newMobileNumberEdit);
        backButton = findViewById(R.id.backButton);
        getCodeButton = findViewById(R.id.getCodeButton);
        saveButton = findViewById(R.id.saveButton);
        codeEdit = findViewById(R.id.codeEdit);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        newMobileNumberEdit.addTextChangedListener(new MobileNumberTextWatcher());
        codeEdit.addTextChangedListener(new CodeTextWatcher());
    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        oldMobileNumber = extras.getString("oldMobileNumber");
        // The old number is only displayed and is not sent with either request.
        oldMobileNumberTV.setText(oldMobileNumber);
        titleTV.setText("绑定新手机号");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:

                finish();

                break;
            case R.id.getCodeButton:

                //请求网络, 该返回结果上传成功与否
                if (newMobileNumber.length() == 11) {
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
                    ToastUtils.longToast(context, "请输入正确的手机号码");
                }

                break;

            case R.id.saveButton:
                //请求网络, 该返回结果上传成功与否
                if (newMobileNumber.length() == 11){
                    // The code must be exactly 6 characters long before the update is sent.
                    if (code.length() == 6){


                        try {
                            updateMobile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }else {
                        ToastUtils.longToast(context, "请输入正确的验证码");
                    }
                }else {
                    ToastUtils.longToast(context, "请输入正确的手机号码");
                }

                break;
        }
    }

    private void getCode() throws JSONException {
        requestType = 1;

        JSONObject object = new JSONObject();
        object.put("mobile", newMobileNumber);
        object.put("type", 5);

        OKHttp.post("https://live-api.example/user/api/user/sendSms", object.toString(), this, context);

    }

    private void updateMobile() throws Exception {
        requestType = 2;
        // The token comes from the data preferences; if none is stored, an empty string is sent.
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);

        String token = sharedPreferences.getString("token", "");

        JSONObject object = new JSONObject();
        object.put("mobile", newMobileNumber);
        object.put("smsCode", code);
        object.put("token", token);
        object.put("type", 5);

        OKHttp.post("https://live-api.example/user/api/user/updMobile", object.toString(), this, context);

    }

    @Override
    public void onBeforeRequest(Object object) {

    }

    @Override
    public void onSuccess(Object response) {
        Log.d("wising", "返回数据：\n" + response.toString());
        // the reply's own request: requestType may already name a later one
        requestType = OKHttp.getCurReqUrl().endsWith("/updMobile") ? 2 : 1;
        // A successful SMS reply starts the countdown, with the first tick at once and then one
        // every 1000 ms. Any other code resets the button text and clears isGetCode so the user
        // can ask again.
        if (requestType == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response.toString());

                if (jsonObject.optInt("code") == Constants.SUCCESS_CODE) {
                    //开始倒计时
                    number = 60;
                    timer = new Timer();
                    timer.schedule(new MyTimerTask(), 0, 1000);
                    isGetCode = true;

                } else {
                    getCodeButton.setText("重新获取");
                    isGetCode = false;
                    ToastUtils.shortToast(context, jsonObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (requestType == 2) {
            //返回解析
            try {
                JSONObject jsonObject = new JSONObject(response.toString());

                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");

                Message handlerMessage = new Message();
                handlerMessage.obj = message;

                // On success the new number is saved under mobileNumber with commit, which writes
                // synchronously before the page closes. The server message is toasted in both
                // outcomes.
                if (code == Constants.SUCCESS_CODE) {
                    //获取sharedPreference, 保存数据
                    SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();

                    edit.putString("mobileNumber", newMobileNumber);

                    edit.commit();

                    finish();

                }

                handlerTips.sendMessage(handlerMessage);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFail(Object call) {
        // Only a failed SMS request clears isGetCode, so the code button works again; a failed
        // update changes no state.
        if (OKHttp.getCurReqUrl().endsWith("/sendSms")) {
            isGetCode = false;
        }
        ToastUtils.shortToast(context, "网络请求失败");
    }

    @Override
    public void onTimeout(Object call) {

    }

    @Override
    public void onComplete(Object call) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so the timer thread stops posting ticks to a closed page.
        if (number >= 0) {
            Log.d("wising", "停止了倒计时");
            number = -1;
            timer.cancel();
            timer = null;
        }

    }

    class MobileNumberTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps newMobileNumber equal to the field text, with cleared text stored as an empty
            // string.
            if (s != null && !"".equals(s.toString())) {
                newMobileNumber = s.toString();
            }else {
                newMobileNumber = "";
            }
        }
    }

    class CodeTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && !"".equals(s.toString())) {
                code = s.toString();
                // Text longer than 20 characters is cut to 20 and written back. setText fires this
                // watcher again, but with exactly 20 characters, so it does not cut again.
                // setSelection keeps the cursor at the end.
                if (code.length() > 20){
                    code = code.substring(0, 20);
                    codeEdit.setText(code);
                    codeEdit.setSelection(20);
                }
            }else {
                code = "";
            }
        }
    }
}
