/*
 * Loads one activity's details by the activityId extra and shows them: a header image, title,
 * address, a start–end time and a body split from HTML into image and text views. initData fires
 * one GET; onSuccess maps the data object into detailBean, setDataToView fills the screen and
 * addView builds the body. The back, navigation, call and scroll-to-top buttons share onClick,
 * which acts only when ClickUtils.isFastClick allows it. Navigation and calling read detailBean,
 * which stays null until a successful response.
 */
package com.quavonex.panoramiclive.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.dialog.NavigationAppListDialog;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DateUtil;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenicSpotActivityNoticeDetailActivity extends BaseActivity implements RequestCallback, View.OnClickListener {
    /**
     * Null until a successful detail response; the navigation and call handlers check it before
     * reading it.
     */
    private ScenicDetailBean.Activitys detailBean;
    private ImageView imageView;
    private ImageView back;
    private TextView openTime;
    private TextView address;
    private TextView activityName;
    private ImageView navigation;
    private ImageView callPhone;
    private LinearLayout contentLine;
    private ScrollView scrollView;
    private TextView scrollToTop;

    /**
     * Read from the intent in initData; the list screen supplies it as the activityId extra.
     */
    private String activityId;

    /**
     * 设置界面布局文件
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_scenic_spot_activity_notice_detail);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        imageView = (ImageView) findViewById(R.id.imageView);
        back = (ImageView) findViewById(R.id.back);
        activityName = (TextView) findViewById(R.id.activityName);
        openTime = (TextView) findViewById(R.id.openTime);
        address = (TextView) findViewById(R.id.address);
        navigation = (ImageView) findViewById(R.id.navigation);
        callPhone = (ImageView) findViewById(R.id.callPhone);
        contentLine = (LinearLayout) findViewById(R.id.contentLine);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollToTop = (TextView) findViewById(R.id.scrollToTop);
    }

    /**
     * 初始化控件的监听器
     */
    @Override
    public void initListeners() {
        scrollToTop.setOnClickListener(this);
        back.setOnClickListener(this);
        navigation.setOnClickListener(this);
        callPhone.setOnClickListener(this);

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The scroll-to-top button is shown once the content is scrolled more than 1000 px
                // down and hidden again at or above that point.
                if (scrollY > 1000) {
                    scrollToTop.setVisibility(View.VISIBLE);
                } else {
                    scrollToTop.setVisibility(View.INVISIBLE);
                }
            }
        });
        // 参与活动点击事件
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the join screen with no extras and without the fast-click check that the
                // other buttons use.
                startActivity(new Intent(context, JoinActiveActivity.class));
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        activityId = getIntent().getStringExtra("activityId");
        getScenicActivityDetails();
    }

    /**
     * 获取景点活动详情
     */
    private void getScenicActivityDetails() {
        DialogUtil.showMyDialog(context, "正在获取活动详情···");
        HashMap<String, String> params = new HashMap<>();
        params.put("activityId", activityId);
        // A single request carrying only the activity id; its response is handled in onSuccess and
        // the loading dialog is closed in onComplete.
        OKHttp.get(Urls.getScenicActivityDetailsUrl, params, this, context);
    }

    /**
     * 数据请求成功时的回调
     *
     * @param result 成功时的返回值
     */
    @Override
    public void onSuccess(Object result) {
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            int code = jsonObject.optInt("code");
            String curReqUrl = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                // Only a response for the details URL is applied; its data object is mapped whole
                // onto ScenicDetailBean.Activitys.
                if (curReqUrl.startsWith(Urls.getScenicActivityDetailsUrl)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    detailBean = gson.fromJson(data.toString(), ScenicDetailBean.Activitys.class);
                    setDataToView();
                }
            } else {
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将数据设置给视图
     */
    private void setDataToView() {
        // Glide shows img_default while the image loads and if loading fails.
        Glide.with(context)
                .load(detailBean.getImg())
                .placeholder(R.mipmap.img_default)
                .error(R.mipmap.img_default)
                .into(imageView);
        address.setText(detailBean.getAddress());
        activityName.setText(detailBean.getTitle());
        // Body views are appended to contentLine without clearing it first.
        addView(detailBean.getDetail());
        // Both times are strings parsed as long and formatted with DateUtil.formatDate4, then
        // joined as start - end.
        openTime.setText(DateUtil.formatDate4(Long.parseLong(detailBean.getStartTime())) + " - " + DateUtil.formatDate4(Long.parseLong(detailBean.getEndTime())));
        // 拨打电话处理
        if (detailBean.getMobile() == null || detailBean.getMobile().equals("")) {
            callPhone.setVisibility(View.GONE);
        }
    }

    /**
     * 动态 contentLine 添加 view
     *
     * @param detail 活动详情的 HTML 内容
     */
    private void addView(String detail) {
        // Splitting on <p> gives one piece per paragraph with its closing tag left at the end,
        // e.g. <p>Hi</p><p><img src="a.jpg"/></p> gives an empty piece, Hi</p> and <img
        // src="a.jpg"/></p>.
        String[] strings = detail.split("<p>");
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].startsWith("<img ")) {
                // The URL is the text between the first and the last double quote of the piece;
                // for <img src="a.jpg"/></p> that is a.jpg.
                String imageUrl = strings[i].substring(strings[i].indexOf("\"") + 1, strings[i].lastIndexOf("\""));
                System.out.println("imageUrl:" + imageUrl);
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                Glide.with(context)
                        .load(imageUrl)
                        .placeholder(R.mipmap.img_default)
                        .error(R.mipmap.img_default)
                        .into(imageView);
                // Margins of 20 px above and below separate the pieces, while the image keeps its
                // wrap_content size.
                layoutParams.topMargin = 20;
                layoutParams.bottomMargin = 20;
                imageView.setLayoutParams(layoutParams);
                contentLine.addView(imageView);
            } else if (!strings[i].startsWith("<br/>") && !strings[i].equals("")) {
                // Removes every </p> and lets Html.fromHtml render any inline markup that is left,
                // so Hi</p> shows as Hi.
                String s = strings[i].replaceAll("</p>", "");
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.topMargin = 20;
                layoutParams.bottomMargin = 20;
                // Adds 28 px of extra line spacing with a multiplier of 1; the size of 14 is in sp
                // and the text is white.
                textView.setLineSpacing(28, 1);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(14);
                textView.setText(Html.fromHtml(s));
                textView.setLayoutParams(layoutParams);
                contentLine.addView(textView);
            }
        }
    }

    /**
     * 数据请求失败时的回调
     *
     * @param result 失败时的返回值
     */
    @Override
    public void onFail(Object result) {
        if (result != null) {
            System.out.println(result.toString());
        }
        // A failure only shows a toast; nothing is retried, and the views keep their layout
        // defaults.
        ToastUtils.shortToast(context, "加载失败");
    }

    /**
     * 数据请求以后的回调
     *
     * @param result 请求后的返回值
     */
    @Override
    public void onComplete(Object result) {
        // Closes the dialog opened in getScenicActivityDetails.
        DialogUtil.closeMyDialog();
    }

    /**
     * 控件点击事件
     *
     * @param view 被点击的视图控件
     */
    @Override
    public void onClick(View view) {
        // Every button handled here acts only when ClickUtils.isFastClick returns true for the
        // clicked view.
        if (ClickUtils.isFastClick(view)) {
            switch (view.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.navigation:
                    // 详情尚未加载时不处理
                    if (detailBean == null) {
                        break;
                    }
                    // The geo URI is used only to ask the package manager whether any app can view
                    // map locations; picking the app is left to NavigationAppListDialog.
                    Uri gmmIntentUri = Uri.parse("geo:" + detailBean.getLongitude() + "," + detailBean.getLatitude());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // With no app able to handle the geo intent, a toast is shown and no dialog
                    // opens.
                    if (mapIntent.resolveActivity(getPackageManager()) == null) {
                        ToastUtils.shortToast(context, "请先安装第三方导航软件");
                        return;
                    }
                    NavigationAppListDialog dialog = new NavigationAppListDialog(
                            context,
                            detailBean.getAddress(),
                            detailBean.getLongitude(),
                            detailBean.getLatitude()
                    );
                    dialog.show();
                    break;
                case R.id.callPhone:
                    // ACTION_CALL dials without a confirmation screen and needs CALL_PHONE, so
                    // without that permission getPermission asks for it and the tap ends; the user
                    // has to tap again after granting it.
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CALL_PHONE
                    ) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = {
                                Manifest.permission.CALL_PHONE
                        };
                        getPermission(permissions);
                        return;
                    }
                    // With details not yet loaded the tap does nothing, and a null or empty number
                    // gives a toast instead of a call.
                    if (detailBean != null) {
                        if (detailBean.getMobile() == null || detailBean.getMobile().equals("")) {
                            ToastUtils.shortToast(context, "没有联系方式");
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + detailBean.getMobile()));
                        startActivity(intent);
                    }
                    break;
                case R.id.scrollToTop:
                    // fullScroll with FOCUS_UP jumps to the top, after which the scroll listener
                    // hides the button again.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    break;
            }
        }
    }

    /**
     * 数据请求之前的准备工作
     *
     * @param result 请求前的参数
     */
    @Override
    public void onBeforeRequest(Object result) {

    }

    /**
     * 数据请求超时的回调
     *
     * @param result 超时后的返回值
     */
    @Override
    public void onTimeout(Object result) {
        if (result != null) {
            System.out.println(result.toString());
        }
        // A timeout, like a failure, only shows a toast.
        ToastUtils.shortToast(context, "加载超时");
    }
}
