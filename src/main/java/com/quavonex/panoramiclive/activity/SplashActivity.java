/*
 * Runs the launch screen and, on first launch, a consent dialog. initData checks the isFirst flag.
 * On first launch it requests the system configuration and shows the dialog; otherwise it plays
 * the logo animations and opens MainActivity after SPLASH_DISPLAY_LENGTH milliseconds. The
 * configuration reply fills helpList, whose entries at positions 2 and 3 supply the service
 * agreement and privacy policy linked from the dialog. Accepting stores isFirst as false and opens
 * MainActivity; declining closes the activity without saving, so the dialog returns on the next
 * launch.
 */
package com.quavonex.panoramiclive.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.SharedPreferencesUtils;
import com.quavonex.panoramiclive.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 启动页 */
public class SplashActivity extends BaseActivity implements RequestCallback {
    /**
     * Delay in milliseconds before a non-first launch moves to MainActivity.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000; // 延迟两秒
    private ImageView imageView,imageView2;

    private Handler handler;
    private SharedPreferencesUtils share;//第一次登陆使用

    /**
     * Config values in reply order, filled asynchronously by onSuccess. It may still be empty when
     * a dialog link is tapped.
     */
    private List<String> helpList = new ArrayList<>();
    private String openId,unionId;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void initViews() {
        imageView = findViewById(R.id.imageView);
        imageView2 = findViewById(R.id.imageView2);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        share = new SharedPreferencesUtils(context);
        // isFirst defaults to true, so a missing entry counts as a first launch.
        if (share.get("isFirst", true)) {
            getHelpInfo();
            showDialog();
        } else {
            // The logo shrinks from full size to half over 500 ms. The listener then zooms it from
            // 0.5 to 6.5 over 2000 ms, so the whole sequence takes 2.5 s.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView,"scaleX",1.0f,0.5f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView,"scaleY",1.0f,0.5f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorX)
                    .with(animatorY);
            animatorSet.setDuration(500);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView,"scaleX",0.5f,6.5f);
                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView,"scaleY",0.5f,6.5f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(animatorX)
                            .with(animatorY);
                    animatorSet.setDuration(2000);
                    animatorSet.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.splash_amin2);
            imageView2.startAnimation(animation1);

            // Navigation is timed separately from the animations. After 2000 ms MainActivity
            // starts and the splash finishes, while the zoom that began at 500 ms is still
            // running.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent();
                    mainIntent.setClass(SplashActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, SPLASH_DISPLAY_LENGTH);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key, so back cannot leave the splash.
            case KeyEvent.KEYCODE_BACK://按返回键进行拦截，不执行父类方法
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取帮助
     */
    private void getHelpInfo() {
        Map<String,String> params=new HashMap<>();
        // A GET with no parameters; the reply arrives in onSuccess.
        OKHttp.get("http://config-host.example/cms/api/ops/systemCofig/queryAllConfig",params, this,context);
    }

    @Override
    public void onBeforeRequest(Object o) {

    }

    @Override
    public void onSuccess(Object o) {
        try {
            Log.d("wising", "返回数据：\n" + o.toString());
            JSONObject jsonObject = new JSONObject(o.toString());
            int code = jsonObject.optInt("code");
            // Only each entry's keyValue is kept, appended in array order, so positions in
            // helpList follow the server's ordering. A failure code shows the server's message and
            // adds nothing.
            if (code == Constants.SUCCESS_CODE) {
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    String keyValue = object.optString("keyValue");
                    helpList.add(keyValue);
                }
            } else {
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(Object o) {

    }

    @Override
    public void onFail(Object o) {

    }

    @Override
    public void onTimeout(Object o) {

    }

    private void showDialog() {
        // The dialog ignores outside touches and back, so the user must press one of its two
        // buttons.
        final Dialog dialog = new Dialog(this, R.style.MyLoadDialog2);
        dialog.setContentView(R.layout.dialog_first_show);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        getScreenWidthAndHeight();
        // The width is three quarters of mScreenWidth, for example 810 px for 1080 px, and the
        // height follows the content.
        params.width = mScreenWidth * 3 / 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append("本应用尊重并保护所有用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本用应用会安装隐私政策的规定使用和披露哦您的个人信息。可阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”接受我们的服务。");
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Nothing happens if the config has not arrived or holds fewer than three entries.
                // An empty entry shows a failure toast instead of opening the page.
                if (helpList.size() > 2) {
                    String content = helpList.get(2);
                    if (!content.equals("")) {
                        Intent intent = new Intent(context, HelpDetailsActivity.class);
                        intent.putExtra("pageType", 2);
                        intent.putExtra("content", content);
                        startActivity(intent);
                    } else {
                        ToastUtils.shortToast(context, "服务协议获取失败");
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn in the main color without an underline.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.mainColor));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The privacy link reads helpList[3] and needs at least four entries; otherwise it
                // behaves like the agreement link.
                if (helpList.size() > 3) {
                    String content = helpList.get(3);
                    if (!content.equals("")) {
                        Intent intent = new Intent(context, HelpDetailsActivity.class);
                        intent.putExtra("pageType", 3);
                        intent.putExtra("content", content);
                        startActivity(intent);
                    } else {
                        ToastUtils.shortToast(context, "隐私政策获取失败");
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.mainColor));
                ds.setUnderlineText(false);
            }
        };
        // The span ranges are fixed character offsets into the text appended above, so any change
        // to that text needs new offsets.
        builder.setSpan(agreementSpan, 68, 74, 0);
        builder.setSpan(privacySpan, 75, 81, 0);
        // LinkMovementMethod is what lets the spans receive clicks, and the transparent highlight
        // hides the tap background.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(builder, TextView.BufferType.SPANNABLE);
        tvContent.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));
        // Declining only closes the splash; isFirst stays true.
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            dialog.dismiss();
            // isFirst is saved before navigation so the next launch takes the animation path.
            share.put("isFirst", false);
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        });
    }

    private void login(String openId,String unionId,String nickName,String photoUrl) {

    }
}
