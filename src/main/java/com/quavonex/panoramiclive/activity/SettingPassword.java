/*
 * Lets the user enter and confirm a new password and sends it to the server. Two TextWatchers copy
 * each field's text into password and setPassword as it changes, so onClick reads those fields
 * rather than the views. The save button checks length, then LoginUtil.regex, then equality, and
 * only then does updatePassword encrypt the password and post it with the stored token. onSuccess
 * closes the screen on a success code and toasts the server's message through handlerTips.
 */
package com.quavonex.panoramiclive.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.LoginUtil;
import com.quavonex.panoramiclive.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 设置新密码 */
public class SettingPassword extends BaseActivity implements RequestCallback, View.OnClickListener{

    private Button backButton,saveButton;
   private EditText passwordEdit,setPasswordEdit;
    /**
     * Mirrors of the two edit fields, kept current by the watchers below. They start empty so the
     * checks in onClick work before any typing.
     */
    private String password="";
    private String setPassword = "";

    @Override
    public void setContentView() {
setContentView(R.layout.activity_setting_password);
    }

    @Override
    public void initViews() {
backButton = findViewById(R.id.backButton);
saveButton = findViewById(R.id.saveButton);
        passwordEdit = findViewById(R.id.passwordEdit);
        setPasswordEdit = findViewById(R.id.setPasswordEdit);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        passwordEdit.addTextChangedListener(new PasswordTextWatcher());
        setPasswordEdit.addTextChangedListener(new SetPasswordTextWatcher());

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;
            case R.id.saveButton:

                try {
                    boolean status = LoginUtil.regex(password);
                    Log.d("wising","status="+status+",password.length()="+password.length());
                    // Both rules must hold: length above 7, meaning at least 8 characters, and a
                    // regex match. A 7-character entry fails here even if it matches the regex,
                    // and the confirm field is compared only after this check passes.
                    if (password.length()>7 && status){        //密码至少8位
                        if (password.equals(setPassword)) {
                            updatePassword();
                        } else {
                            ToastUtils.shortToast(this,"确认密码不一致，请核对");
                        }
                    } else {
                        ToastUtils.shortToast(this,"请输入8-16位含数字、字母、字符");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }

    }

    /** 提交加密后的新密码 */
    private void updatePassword() throws Exception {

        JSONObject jsonObject = new JSONObject();
        // Only the encrypted form is sent. The token comes from MainActivity's shared preferences.
        String passwordString = LoginUtil.passEncipher(password);
        jsonObject.put("token",MainActivity.sharedPreferences.getString("token",""));
        jsonObject.put("password",passwordString);
        OKHttp.post("https://user-host.example/user/api/user/updatePwd",jsonObject.toString(),this,context);
    }


    @Override
    public void onBeforeRequest(Object o) {

    }

    @Override
    public void onSuccess(Object o) {
        Log.d("wising", "返回数据：\n" + o.toString());
        try {
            JSONObject jsonObject = new JSONObject(o.toString());
            int code = jsonObject.optInt("code");

            Message message = new Message();
            message.obj = jsonObject.optString("message");
            // On success the activity finishes, but the message is still posted below, so the
            // toast appears after the screen closes.
            if (code == Constants.SUCCESS_CODE){      //[成功]
                finish();
            }
            handlerTips.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Same role as in the settings screen: toasts msg.obj on the thread that created the activity.
     */
    private Handler handlerTips = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String tips = (String) msg.obj;
            ToastUtils.shortToast(context,tips);
        }
    };

    @Override
    public void onComplete(Object o) {

    }

    @Override
    public void onFail(Object o) {
        ToastUtils.shortToast(context,"网络请求失败");
    }

    @Override
    public void onTimeout(Object o) {

    }


    class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Null or empty text is stored as the empty string, so password is never null when
            // onClick reads its length.
            if (s == null || "".equals(s.toString())){
                password = "";
            } else {
                password = s.toString();
            }
        }
    }


    class SetPasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null || "".equals(s.toString())){
                setPassword = "";
            } else {
                setPassword = s.toString();
            }
        }
    }
}
