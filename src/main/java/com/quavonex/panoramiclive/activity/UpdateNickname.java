/*
 * Lets the user change the account nickname. A TextWatcher mirrors the field into nickname, and
 * the save button checks its length in bytes and posts it with the stored token. A successful
 * reply stores the new name locally and closes the page.
 */
package com.quavonex.panoramiclive.activity;

import android.content.SharedPreferences;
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

/**
 * 修改账号呢称页面
 *
 */
public class UpdateNickname extends BaseActivity implements RequestCallback, View.OnClickListener {

    private String nickname = "";
    /**
     * Read once in initData from MainActivity's shared preferences and sent with the update
     * request.
     */
    private String token = "";

    private Button backButton, saveButton;

    private EditText nicknameEdit;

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
        token = MainActivity.sharedPreferences.getString("token", "");
    }

    @Override
    public void onBeforeRequest(Object object) {

    }

    @Override
    public void onSuccess(Object response) {
        Log.d("wising", "返回数据：\n" + response.toString());

        try {
            JSONObject jsonObject = new JSONObject(response.toString());

            // On success the name is stored under both nickname and userName in the data
            // preferences, then the server message is shown and the page closes.
            if (jsonObject.optInt("code") == Constants.SUCCESS_CODE) {
                //获取sharedPreference, 保存数据
                SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();

                edit.putString("nickname", nickname);
                edit.putString("userName", nickname);
                edit.commit();

                ToastUtils.longToast(context, jsonObject.getString("message"));
                //结束该页面， 返回上一个页面
                finish();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFail(Object object) {
        ToastUtils.shortToast(context, "网络请求失败");
    }

    @Override
    public void onTimeout(Object object) {

    }

    @Override
    public void onComplete(Object object) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:

                finish();

                break;
            case R.id.saveButton:

                //请求网络, 该返回结果上传成功与否
                try {
                    // Measures the nickname in GB2312 bytes: reading those bytes back as
                    // ISO-8859-1 gives one char per byte, so the length equals the byte count.
                    // Chinese characters take two bytes and ASCII one, so "ab中" is 4 bytes and
                    // passes while "abc" is 3 and is refused. The accepted range is 4 to 30 bytes.
                    String nicknameBytes = new String(nickname.getBytes("GB2312"), "ISO-8859-1");

                    if (nicknameBytes.length() > 3 && nicknameBytes.length() < 31) {
                        updateUser();
                    }else {
                        ToastUtils.shortToast(this, "长度4-30个字节范围");
                    }
                } catch (Exception e) {
                    // Also catches an UnsupportedEncodingException from the encoding lookup and
                    // any failure building the request; both are only printed.
                    e.printStackTrace();
                }

                break;
        }
    }

    private void updateUser() throws Exception {
        JSONObject object = new JSONObject();
        // Sends the plain text rather than the byte-counted form, under the field name username.
        object.put("username", nickname);
        object.put("token", token);

        OKHttp.post("https://live-api.example/user/api/user/updUser", object.toString(), this, context);
    }

    class NickTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps nickname equal to the field text, with cleared text stored as an empty string,
            // so saving an empty field fails the length check.
            if (s != null && !"".equals(s.toString())) {
                nickname = s.toString();
            }else {
                nickname = "";
            }
        }
    }


}
