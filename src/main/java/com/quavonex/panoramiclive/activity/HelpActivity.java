/*
 * Help centre screen. At start it fetches all config entries from GlobalConst.queryAllConfig and
 * keeps each entry's keyValue in helpList, in response order. The two text rows then open
 * HelpDetailsActivity with entry 0 as pageType 0 or entry 1 as pageType 1, passing the text as
 * content. Until the response arrives, helpList is empty and those rows do nothing; the back
 * button finishes the screen.
 */
package com.quavonex.panoramiclive.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    private Button backButton;
    private TextView titleTV,questionsTV,instructionsTV;

    /**
     * Position i holds the "keyValue" of the i-th element of the response's data array; onClick
     * reads positions 0 and 1.
     */
    private List<String> helpList = new ArrayList<>();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_help);
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.backButton);
        titleTV = findViewById(R.id.titleTV);
        questionsTV = findViewById(R.id.textView1);
        instructionsTV = findViewById(R.id.textView2);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        questionsTV.setOnClickListener(this);
        instructionsTV.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleTV.setText("帮助中心");
        getHelpInfo();
    }

    @Override
    public void onClick(View v) {
        // The intent is built on every click but started only for the two text rows.
        Intent intent = new Intent(context, HelpDetailsActivity.class);
        String content;
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.textView1:
                // An empty list means nothing happens on click; the toast appears only when the
                // entry itself is empty, which optString yields when "keyValue" is missing.
                if (helpList.size() > 0) {
                    content = helpList.get(0);
                    if (!content.equals("")) {
                        // pageType indexes the titles array in HelpDetailsActivity, so 0 gives
                        // that screen's first title.
                        intent.putExtra("pageType",0);
                        intent.putExtra("content",content);
                        startActivity(intent);
                    } else {
                        ToastUtils.shortToast(context, "请等待数据加载");
                    }
                }
                break;
            case R.id.textView2:
                if (helpList.size() > 1) {
                    content = helpList.get(1);
                    if (!content.equals("")) {
                        intent.putExtra("pageType",1);
                        intent.putExtra("content",content);
                        startActivity(intent);
                    } else {
                        ToastUtils.shortToast(context, "请等待数据加载");
                    }
                }
                break;
        }
    }

    private void getHelpInfo() {
        Map<String, String> params = new HashMap<>();
        // The params map is empty, so the GET carries no query values.
        OKHttp.get(GlobalConst.queryAllConfig, params, this, context);
    }

    @Override
    public void onBeforeRequest(Object obj) {

    }

    @Override
    public void onSuccess(Object obj) {
        try {
            Log.d("wising","返回数据：\n"+obj.toString());
            JSONObject jsonObject = new JSONObject(obj.toString());
            int retCode = jsonObject.optInt("code");
            if (retCode == Constants.SUCCESS_CODE) {
                // getJSONArray throws JSONException if "data" is missing or not an array; the
                // catch below then leaves helpList as it was.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i <jsonArray.length() ; i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    String content = object.optString("keyValue");
                    helpList.add(content);
                }
            } else {
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object obj) {
        // Only failures show a toast; timeout and completion do nothing.
        ToastUtils.shortToast(context, "网络请求失败");
    }

    @Override
    public void onTimeout(Object obj) {

    }

    @Override
    public void onComplete(Object obj) {

    }
}
