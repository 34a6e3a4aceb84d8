/*
 * Lets the user edit a nickname and posts it as JSON to a user-update endpoint, closing the screen
 * when the server reports success. NickTextWatcher copies the EditText into the nickname field and
 * caps it at 20 characters. onClick checks the length before updateUser sends the request with
 * this activity as RequestCallback, and onSuccess parses the reply. initViews must run before
 * initListeners, which attaches handlers to the views it finds.
 */
package com.quavonex.panoramiclive.activity;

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
import com.quavonex.panoramiclive.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private Button backButton;
    private Button saveButton;
    private EditText nicknameEdit;
    /**
     * Starts empty, so pressing save without typing fails the length check and shows the range
     * toast.
     */
    private String nickname = "";

    class NickTextWatcher implements TextWatcher {
        public NickTextWatcher() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            if (s != null && !"".equals(s.toString())) {
                nickname = s.toString();
                // Pasting 25 characters cuts the text to its first 20 and writes it back. setText
                // fires afterTextChanged again, which now sees 20 characters and stops.
                // setSelection(20) puts the cursor at the end.
                if (nickname.length() > 20) {
                    nickname = nickname.substring(0, 20);
                    nicknameEdit.setText(nickname);
                    nicknameEdit.setSelection(20);

                }
            } else {
                nickname = "";
            }
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_update_nickname);
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.backButton);
        saveButton = findViewById(R.id.saveButton);
        nicknameEdit = findViewById(R.id.nicknameEdit);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nicknameEdit.addTextChangedListener(new NickTextWatcher());
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.saveButton:
                try {
                    // Accepts 4 to 30 characters. Because the watcher caps input at 20, the
                    // reachable range is 4 to 20: "abc" is rejected and "abcd" is sent.
                    if(nickname.length()>3&&nickname.length()<31){
                        updateUser();
                    }else{
                        ToastUtils.shortToast(BirthdayActivity.this,"限4-30个字节范围");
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
     * Sends only the nickname. Passing this as the callback sends the reply to onSuccess or
     * onFail.
     */
    private void updateUser() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nickname", nickname);
        OKHttp.post("http://api.example/user/api/user/updUser", jsonObject.toString(), this, context);
    }

    @Override
    public void onBeforeRequest(Object request) {

    }

    @Override
    public void onSuccess(Object result) {
        Log.d("update_user", "返回数据：\n" + result.toString());
        try {
            JSONObject json = new JSONObject(result.toString());
            // optInt gives 0 when "code" is missing. Only SUCCESS_CODE shows the server message
            // and closes the screen. If "message" is missing, getString throws and the catch below
            // keeps the screen open.
            int status = json.optInt("code");
            if (status == Constants.SUCCESS_CODE) {
                ToastUtils.longToast(context, json.getString("message"));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object error) {
        // Any failure shows the same generic toast and leaves the screen open for another try.
        ToastUtils.shortToast(context, "网络请求失败");
    }

    @Override
    public void onComplete(Object request) {

    }

    @Override
    public void onTimeout(Object request) {

    }
}
