/*
 * Shows the user's profile centre. initData reads the stored user id from the "data" preferences.
 * Each onResume first paints the cached avatar and nickname, then asks the server for the user
 * record by that id. onSuccess fills the avatar, name and three counts from the reply and writes
 * the fresh values back into the same preferences, so the next resume shows them before the
 * request returns. The rows open other screens, and the activity is its own callback for the one
 * request.
 */
package com.quavonex.panoramiclive.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.DateUtil;
import com.quavonex.panoramiclive.util.MyCircleImageView;
import com.quavonex.panoramiclive.util.StatusBarUtils;
import com.quavonex.panoramiclive.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity
        implements View.OnClickListener, RequestCallback {

    private LinearLayout mLinearLayout1;
    private LinearLayout mLinearLayout2;
    private Button backButton;
    private LinearLayout userInfoLine;
    private MyCircleImageView mUserIcon;
    private TextView nickNameTV;
    private LinearLayout mMyFollowLine;
    private TextView followCountTV;
    private LinearLayout mMyCommentsLine;
    private TextView commentCountTV;
    private LinearLayout mMyCollectsLine;
    private TextView collectCountTV;
    private TextView mMyOrder;
    private TextView mFeedBack;
    private TextView mHelp;
    private TextView mSetting;
    private TextView titleTV;

    /**
     * Empty until initData reads it. It is re-read on every resume and sent as the only query
     * parameter of the user lookup.
     */
    private String userId = "";

    /**
     * These three hold the latest server reply. Until the first successful reply they keep their
     * defaults, so opening settings before then passes "" and 0.
     */
    private String mobileNumberHide = "";
    private String nickname = "";
    private int wxBindStatus = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_userinfo);
        StatusBarUtils.setTextDark(this, false);
    }

    @Override
    public void initViews() {

        titleTV = findViewById(R.id.titleTV);
        backButton = findViewById(R.id.backButton);
        userInfoLine = findViewById(R.id.userInfoLine);
        mLinearLayout1 = findViewById(R.id.linearLayout1);
        // Drawable alpha runs from 0 to 255, so 100 leaves this panel's background about 39%
        // opaque; the second panel below gets the same value.
        mLinearLayout1.getBackground().setAlpha(100);
        mUserIcon = findViewById(R.id.userIcon);
        nickNameTV = findViewById(R.id.nickNameTV);
        mMyFollowLine = findViewById(R.id.myFollowLine);
        followCountTV = findViewById(R.id.followCountTV);
        mMyCommentsLine = findViewById(R.id.myCommentsLine);
        commentCountTV = findViewById(R.id.commentCountTV);
        mMyCollectsLine = findViewById(R.id.myCollectsLine);
        collectCountTV = findViewById(R.id.collectCountTV);
        mLinearLayout2 = findViewById(R.id.linearLayout2);
        mLinearLayout2.getBackground().setAlpha(100);
        mMyOrder = findViewById(R.id.my_order);
        mFeedBack = findViewById(R.id.feedBack);
        mHelp = findViewById(R.id.help);
        mSetting = findViewById(R.id.setting);
    }

    @Override
    public void initListeners() {

        backButton.setOnClickListener(this);

        mFeedBack.setOnClickListener(this);

        userInfoLine.setOnClickListener(this);
        mMyFollowLine.setOnClickListener(this);
        mMyCollectsLine.setOnClickListener(this);
        mMyCommentsLine.setOnClickListener(this);

        mMyOrder.setOnClickListener(this);

        mHelp.setOnClickListener(this);

        mSetting.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleTV.setText("个人中心");
        // This assigns the static preferences handle on MainActivity, and onResume reads through
        // it. It must therefore be set before the first onResume.
        MainActivity.sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        userId = MainActivity.sharedPreferences.getString("userId", "");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.userInfoLine: //个人资料
                startActivity(new Intent(context, EditUserInfoActivity.class));
                break;
            case R.id.myFollowLine: //我的关注
                startActivity(new Intent(context, FollowListActivity.class));
                break;
            case R.id.myCommentsLine: //我的评论
                startActivity(new Intent(context, CommentsListActivity.class));
                break;
            case R.id.myCollectsLine: //我的收藏
                startActivity(new Intent(context, CollectsListActivity.class));
                break;

            case R.id.feedBack: //意见反馈
                startActivity(new Intent(context, FeedBackActivity.class));

                break;
            case R.id.help: //帮助
                startActivity(new Intent(context, HelpActivity.class));

                break;

            case R.id.setting: //设置
                // Only the settings screen gets extras. The masked number and bind status come
                // from the last server reply, not from preferences.
                Intent intent = new Intent(context, SettingActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("mobileNumberHide", mobileNumberHide);
                intent.putExtra("wxBindStatus", wxBindStatus);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String avatar = MainActivity.sharedPreferences.getString("avatar", "");
        userId = MainActivity.sharedPreferences.getString("userId", "");
        nickname = MainActivity.sharedPreferences.getString("nickname", "");

        // The cached nickname is shown only when an avatar is also cached. On a first run both
        // views keep their layout defaults until the server replies.
        if (!avatar.equals("")) {
            mUserIcon.setImageURL(avatar);
            nickNameTV.setText(nickname);
        }

        // The lookup runs on every resume, so coming back from the edit or list screens refreshes
        // the counts.
        getUserInfo();
    }

    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // A GET with userId as the query parameter; the reply arrives in this activity's onSuccess
        // or onFail.
        OKHttp.get("http://live-api.example/user/api/user/queryByUid",
                map, this, context);
    }

    @Override
    public void onBeforeRequest(Object requestTag) {

    }

    @Override
    public void onSuccess(Object object) {

        try {
            Log.d("wising", "返回数据：\n" + object.toString());
            JSONObject jsonObject = new JSONObject(object.toString());
            int code = jsonObject.optInt("code");
            if (code == Constants.SUCCESS_CODE) {

                String data = jsonObject.optString("data");
                // "data" is read as a string and parsed again. If it is missing, optString gives
                // "", and new JSONObject("") throws a JSONException, caught below, so no view or
                // preference is updated.
                JSONObject jsonObjectData = new JSONObject(data);
                String avatar = jsonObjectData.optString("avatar");
                nickname = jsonObjectData.optString("userName");

                int gender = jsonObjectData.optInt("gender");

                // The value under "bindedMobile" is what gets forwarded to settings and stored
                // under "wxBindStatus".
                wxBindStatus = jsonObjectData.optInt("bindedMobile");

                long birthday = jsonObjectData.optLong("birthday");
                long createTime = jsonObjectData.optLong("createTime");
                // The millisecond values are divided by 1000 and passed as second-count strings,
                // with the remainder dropped. For example, 1500000000123 becomes "1500000000".
                String birthdayStamp = String.valueOf(birthday / 1000);
                String createTimeStamp = String.valueOf(createTime / 1000);
                String birthdayDate = DateUtil.timeStamp2Date(birthdayStamp, "yyyy-MM-dd");
                String createTimeDate = DateUtil.timeStamp2Date(createTimeStamp, "yyyy-MM-dd");
                int followCount = jsonObjectData.optInt("followCount");
                int commentCount = jsonObjectData.optInt("commentCount");
                int collectCount = jsonObjectData.optInt("collectCount");

                mobileNumberHide = jsonObjectData.optString("mobile");

                mUserIcon.setImageURL(avatar);
                nickNameTV.setText(nickname);

                // Appending "" passes a String. TextView.setText(int) would treat the count as a
                // string resource id.
                followCountTV.setText(followCount + "");
                commentCountTV.setText(commentCount + "");
                collectCountTV.setText(collectCount + "");

                // The number is stored under "mobileNumber", not the extra name used for settings.
                // commit writes synchronously, and its boolean result is ignored.
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                editor.putString("avatar", avatar);
                editor.putString("nickname", nickname);
                editor.putString("mobileNumber", mobileNumberHide);
                editor.putString("createTime", createTimeDate);
                editor.putString("birthday", birthdayDate);
                editor.putInt("gender", gender);
                editor.putInt("wxBindStatus", wxBindStatus);
                editor.commit();

            } else {
                // For any non-success code, the server's own message is shown and the views keep
                // their cached values.
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Failures and timeouts leave the screen as onResume painted it from the cache.
     */
    @Override
    public void onFail(Object e) {

    }

    @Override
    public void onComplete(Object requestTag) {

    }

    @Override
    public void onTimeout(Object requestTag) {

    }
}
