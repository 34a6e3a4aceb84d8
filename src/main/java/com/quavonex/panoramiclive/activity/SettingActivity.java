/*
 * Shows the account settings screen and runs two server actions from it: unlinking WeChat and
 * logging out. initData fills the labels from the launching intent's extras and from the current
 * cache size. onClick routes each button to navigation, a toast or a confirmation dialog. The
 * confirm buttons set requestType before posting, and onSuccess, the single callback for both
 * requests, branches on that field to decide how to read the reply. Replies that change the screen
 * go through handlerTips, which refreshes the WeChat label and shows the message.
 */
package com.quavonex.panoramiclive.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.dialog.CommonDialog;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.CacheUtil;
import com.quavonex.panoramiclive.util.DataCache;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.json.JSONException;
import org.json.JSONObject;

/** 设置 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private TextView titleTV,userIdTV,mobileNumberTV,weChatTV,versionTV,setPasswordTV,cleanCacheTV;
    private Button backButton,setMobileNumberButton,weChatButton,setPasswordButton,outButton,versionButton;
    private String userId,mobileNumberHide;
    private String token;
    /**
     * Used as an index into weBindTitles, so it must be 0 or 1; any other value from the intent
     * would throw when the label is set.
     */
    private int wxBindStatus=0;     //wxBindStatus  0=未绑定，1=已绑定
    /**
     * Labels for the bind state: index 0 means not bound, index 1 means bound.
     */
    private String[] weBindTitles = {"未绑定","已绑定"};

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews() {

        titleTV = findViewById(R.id.titleTV);
        userIdTV = findViewById(R.id.userIdTV);
        backButton = findViewById(R.id.backButton);
        mobileNumberTV = findViewById(R.id.mobileNumberTV);
        weChatTV = findViewById(R.id.weChatTV);
        weChatButton = findViewById(R.id.weChatButton);
        setMobileNumberButton = findViewById(R.id.setMobileNumberButton);
        cleanCacheTV =findViewById(R.id.cleanCacheTV);
        setPasswordButton = findViewById(R.id.setPasswordButton);
        versionTV = findViewById(R.id.versionTV);
        versionButton = findViewById(R.id.versionButton);
        outButton = findViewById(R.id.outButton);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        setMobileNumberButton.setOnClickListener(this);
        weChatButton.setOnClickListener(this);
        setPasswordButton.setOnClickListener(this);
        versionButton.setOnClickListener(this);
        outButton.setOnClickListener(this);
        cleanCacheTV.setOnClickListener(this);


    }

    @Override
    public void initData() {

        // getExtras returns null when the intent carries no extras, so callers must always pass
        // them. Missing strings read as null and a missing wxBindStatus reads as 0.
        Bundle extras = getIntent().getExtras();
        userId = extras.getString("userId");
        mobileNumberHide = extras.getString("mobileNumberHide");
        wxBindStatus = extras.getInt("wxBindStatus");

        mobileNumberTV.setText(mobileNumberHide);
        titleTV.setText("设置");
        userIdTV.setText(userId);
        versionTV.setText(getVersionName());

        token = MainActivity.sharedPreferences.getString("token","");
        weChatTV.setText(weBindTitles[wxBindStatus]);

        // The cache size text is computed once here and is recomputed only after the clear-cache
        // dialog runs.
        cleanCacheTV.setText(CacheUtil.getTotalCacheSize(context));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;
            case R.id.setMobileNumberButton:
                Intent mobileIntent = new Intent(context, VerificationMobileNumber.class);
                mobileIntent.putExtra("userId",userId);
                mobileIntent.putExtra("mobileNumberHide",mobileNumberHide);
                startActivity(mobileIntent);
                break;
            case R.id.weChatButton:

                // This screen only offers unlinking; with status 0 the user is told to log out to
                // bind WeChat instead.
                if (wxBindStatus == 0){
                    ToastUtils.shortToast(context,"请退出登录后绑定微信");
                } else {
                    removeBindTips();
                }

                break;
            case R.id.setPasswordButton:
                Intent intent = new Intent(context, VerificationMobileNumberPassword.class);
                intent.putExtra("userId",userId);
                intent.putExtra("mobileNumberHide",mobileNumberHide);
                startActivity(intent);
                break;
            case R.id.versionButton:
                ToastUtils.shortToast(context,"已是最新版本");
                break;
            case R.id.outButton:

                    outTips();

                break;
            case R.id.cleanCacheTV:
                // Clear-cache confirmation. The positive button clears the cache and then reads
                // the size again, so the label shows the new total; either button dismisses the
                // dialog.
                final CommonDialog commonDialog = new CommonDialog(context);
                commonDialog.setTitle("是否清除缓存？");
                commonDialog.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                CacheUtil.clearAllCache(context);
                                cleanCacheTV.setText(CacheUtil.getTotalCacheSize(context));
                                commonDialog.dismiss();
                            }
                            @Override
                            public void onNegtiveClick() {
                                commonDialog.dismiss();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Confirmation before unlinking. Only the positive button sets requestType and sends the
     * request, so cancelling sends nothing.
     */
    private void removeBindTips(){
        new AlertDialog.Builder(this)
                .setCancelable(true).setMessage("确定解除微信绑定吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // requestType must be set before the post so that onSuccess reads the
                            // reply as an unlink result.
                            requestType = 1;
                            removeBind();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    /** 解绑微信 */
    private void removeBind() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        // The unlink body carries only the session token held by OKHttp.
        jsonObject.put("token",OKHttp.token);
        OKHttp.post("https://user-host.example/user/api/user/wxUnbind",jsonObject.toString(),this,context);
    }

    /**
     * Same confirmation pattern as removeBindTips, but it selects requestType 2 and posts a
     * logout.
     */
    private void outTips(){
        new AlertDialog.Builder(this)
                .setCancelable(true).setMessage("确定退出吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    requestType = 2;
                                    userOut();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
    }

    /** 用户退出 */
    private void userOut() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token",OKHttp.token);
        // Logout sends both the token and the user id.
        jsonObject.put("userId",userId);
        OKHttp.post("https://user-host.example/user/api/user/logOut",jsonObject.toString(),this,context);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch views. It redraws the WeChat label from wxBindStatus and toasts the text
     * carried in msg.obj.
     */
    private Handler handlerTips = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String tips = (String) msg.obj;
            weChatTV.setText(weBindTitles[wxBindStatus]);
            ToastUtils.shortToast(context,tips);
        }
    };

    /**
     * Tells onSuccess how to read the next reply: 1 for unlink, 2 for logout. One field serves
     * both requests, so it reflects whichever confirm button was pressed last.
     */
    private int requestType = 1;        //(1=解绑，2=退出)

    @Override
    public void onBeforeRequest(Object o) {

    }

    @Override
    public void onSuccess(Object o) {
        Log.d("wising", "返回数据：\n" + o.toString());
        try {
            JSONObject jsonObject = new JSONObject(o.toString());
            int code = jsonObject.optInt("code");

            // The server's message is the default text to show; a successful unlink overwrites it
            // with a local message.
            Message message = new Message();
            message.obj = jsonObject.optString("message");
            if (requestType == 1){  //解绑微信
                if (code == Constants.SUCCESS_CODE){      //[解绑成功]
                    // A successful unlink is saved to the data preferences as 0, and the field is
                    // reset so the handler's label refresh reads weBindTitles[0].
                    SharedPreferences.Editor edit =getSharedPreferences("data",Context.MODE_PRIVATE).edit();
                    edit.putInt("wxBindStatus",0);  //wxBindStatus=0未绑定，1=已绑定
                    edit.commit();
                    message.obj = "解绑成功";
                    wxBindStatus = 0;
                    handlerTips.sendMessage(message);

                } else {
                    handlerTips.sendMessage(message);
                }
            }

            if (requestType == 2){  //退出登录
                if (code == Constants.SUCCESS_CODE){      //[退出成功]

                    // On a successful logout the whole data preferences file is wiped except
                    // errorLog. That value is read first and written back in the same commit, so
                    // the stored log survives the logout.
                    SharedPreferences sp =getSharedPreferences("data",Context.MODE_PRIVATE);    //私密
                    SharedPreferences.Editor editor = sp.edit();
                    String errorLog = sp.getString("errorLog","");
                    editor.clear();
                    editor.putString("errorLog",errorLog);
                    editor.commit();
                    // In-memory session state is dropped too: the cached user info, the HTTP token
                    // and the NIM login.
                    DataCache.put("userInfo", null);
                    OKHttp.token = "";
                    NIMClient.getService(AuthService.class).logout();

                    // MainActivity is started, and then finishAll is called instead of finish.
                    Intent intent = new Intent(context,MainActivity.class);
                    startActivity(intent);
                    finishAll();
                } else {
                    // A non-success code only shows the server's message; no local state changes.
                    handlerTips.sendMessage(message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onComplete(Object o) {

    }

    /**
     * On a network failure the payload, if any, goes to standard output and the user sees a
     * generic load-failed toast.
     */
    @Override
    public void onFail(Object o) {

        if (null != o) {
            System.out.println(o.toString());
        }
        ToastUtils.shortToast(context,"加载失败");
    }

    /**
     * Timeouts are handled like failures but show a timeout toast.
     */
    @Override
    public void onTimeout(Object o) {
        if (null != o) {
            System.out.println(o.toString());
        }
        ToastUtils.shortToast(context,"加载超时");
    }
}
