/*
 * Drives the login flows under Robolectric after TestSupport.server(), building each screen with
 * Robolectric.buildActivity from the intent that the screen before it started. Results are read
 * back from the "data" SharedPreferences and the static OKHttp.token. WeChat's reply is made by
 * serialising a real SendAuth.Resp and sending it through MMessageActV2.send, then taking the
 * intent the shadow recorded and building WXEntryActivity from it. The static helpers type, prefs,
 * weChatAnswers and weChatIntent are also used by AccountRulesTest.
 */
package com.quavonex.panoramiclive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.quavonex.panoramiclive.activity.HelpDetailsActivity;
import com.quavonex.panoramiclive.activity.LoginActivity;
import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.activity.WXBindMobileNumber;
import com.quavonex.panoramiclive.activity.WXLoginActivity;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-5: SMS code, password and WeChat login (with the phone binding after it), from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /**
     * setText still runs the view's InputFilters, so a length limit on the field trims what is
     * typed here, as AccountRulesTest relies on.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static SharedPreferences prefs() {
        // Same file name and mode the app's login code writes to, so the assertions read what the
        // screens stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Home → 我的 (not logged in) → LoginActivity, once its agreement texts have arrived. */
    private static LoginActivity openLogin() {
        TestSupport.server();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no login stored, the 我的 tap starts LoginActivity; that recorded intent is used to
        // build the real screen on the next line.
        home.findViewById(R.id.userButton).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The lambda clicks manualButton each time it is evaluated, so the check only passes once
        // a click has actually started an activity, that is, once the agreement texts are there.
        TestSupport.waitFor(() -> {
            login.findViewById(R.id.manualButton).performClick();
            return shadowOf(login).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at,
        // so later checks on this shadow start with nothing queued.
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals(HelpDetailsActivity.class.getName(), agreement.getComponent().getClassName());
        // The default 0 is returned when the extra is absent, so this also proves manualButton put
        // pageType on the intent.
        assertEquals(2, agreement.getIntExtra("pageType", 0));
        return login;
    }

    /** WeChat answers the app's SendAuth request, sending its intent as its own SDK does, to WXEntryActivity. */
    static WXEntryActivity weChatAnswers(Activity app, String code, int errCode) {
        return Robolectric.buildActivity(WXEntryActivity.class, weChatIntent(app, code, errCode)).setup().get();
    }

    /** The intent WeChat's SDK sends back to the app's WXEntryActivity. */
    static Intent weChatIntent(Activity app, String code, int errCode) {
        // A real Resp serialised with toBundle yields exactly the keys the SDK handler in
        // WXEntryActivity parses, rather than hand-written ones.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Under Robolectric the started activity is only recorded on app's shadow, and that
        // recorded intent is what the next line returns.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void smsCodeLogin() {
        LoginActivity login = openLogin();
        type(login, R.id.mobileNumberEdit, "13800000001");
        login.findViewById(R.id.getCodeButton).performClick();
        // Waiting for the button to read 已发送 ensures the send-code request has been answered, so
        // the code fetched on the next line already exists.
        TestSupport.waitFor(() -> ((TextView) login.findViewById(R.id.getCodeButton)).getText().toString().startsWith("已发送"));
        type(login, R.id.checkCodeEdit, BackendServer.lastSmsCode("13800000001"));
        login.findViewById(R.id.loginBtn).performClick();
        // Finishing is the only sign the screen gives that login succeeded; the stored values are
        // checked after it.
        TestSupport.waitFor(login::isFinishing);
        assertEquals("10001", prefs().getString("userId", ""));
        assertEquals("13800000001", prefs().getString("mobileNumber", ""));
        // The saved token must match the in-memory one that later requests use.
        assertEquals(OKHttp.token, prefs().getString("token", ""));
        assertFalse(OKHttp.token.isEmpty());
    }

    @Test
    public void passwordLogin() {
        LoginActivity login = openLogin();
        // After the switch the same checkCodeEdit field takes the password instead of the SMS
        // code.
        login.findViewById(R.id.switchButton).performClick();
        assertEquals("密码登录", ((TextView) login.findViewById(R.id.loginTitleTV)).getText().toString());
        type(login, R.id.mobileNumberEdit, "13800000002");
        type(login, R.id.checkCodeEdit, "abc12345");
        login.findViewById(R.id.loginBtn).performClick();
        TestSupport.waitFor(login::isFinishing);
        assertEquals("10002", prefs().getString("userId", ""));
        assertEquals(OKHttp.token, prefs().getString("token", ""));
    }

    @Test
    public void weChatLoginThenBindPhone() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.weChatLogin).performClick();
        // The code "first-time" is expected to belong to an account with no phone; the openId sent
        // on is "wx_" followed by that code.
        WXEntryActivity entry = weChatAnswers(login, "first-time", BaseResp.ErrCode.ERR_OK);
        TestSupport.waitFor(entry::isFinishing);
        // The login screen closes as soon as WeChat answers, before any binding happens.
        assertTrue(login.isFinishing());
        // this WeChat account has no phone yet: the bind screen gets its profile
        Intent toBind = shadowOf(entry).getNextStartedActivity();
        assertEquals(WXBindMobileNumber.class.getName(), toBind.getComponent().getClassName());
        assertEquals("wx_first-time", toBind.getStringExtra("openId"));
        // Nothing is stored as a token until the phone is bound.
        assertTrue(prefs().getString("token", "").isEmpty());

        WXBindMobileNumber bind = Robolectric.buildActivity(WXBindMobileNumber.class, toBind).setup().get();
        // uuid is private on the screen, so it is read reflectively to look up the captcha issued
        // for it.
        String uuid = ReflectionHelpers.getField(bind, "uuid");
        TestSupport.waitFor(() -> BackendServer.captchaText(uuid) != null);
        type(bind, R.id.mobileNumberEdit, "13900000005");
        type(bind, R.id.imageCodeEdit, BackendServer.captchaText(uuid));
        bind.findViewById(R.id.getCodeButton).performClick();
        TestSupport.waitFor(() -> ((TextView) bind.findViewById(R.id.getCodeButton)).getText().toString().startsWith("已发送"));
        type(bind, R.id.codeEdit, BackendServer.lastSmsCode("13900000005"));
        bind.findViewById(R.id.nextButton).performClick();
        TestSupport.waitFor(bind::isFinishing);
        assertEquals("13900000005", prefs().getString("mobileNumber", ""));
        assertEquals(OKHttp.token, prefs().getString("token", ""));
        assertFalse(OKHttp.token.isEmpty());

        // its phone is bound now: the next WeChat login signs in at once and closes the login screen too
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.weChatLogin).performClick();
        WXEntryActivity entryAgain = weChatAnswers(again, "first-time", BaseResp.ErrCode.ERR_OK);
        TestSupport.waitFor(entryAgain::isFinishing);
        assertTrue(again.isFinishing());
        // null means no bind screen was started, because this account now has a phone.
        assertNull(shadowOf(entryAgain).getNextStartedActivity());
    }

    /** A config list without 隐私政策: 隐私协议 does nothing on either login screen, 服务协议 still opens. */
    @Test
    public void shortConfigListLeavesPrivacyInert() {
        JsonArray configs = SplashTest.configs();
        // Index 3 is the 隐私政策 entry; the list is changed in place, so the finally block adds it
        // back, at the end, for later tests.
        JsonElement privacy = configs.remove(3);
        try {
            for (Class<? extends Activity> screen : java.util.Arrays.asList(LoginActivity.class, WXLoginActivity.class)) {
                Activity login = Robolectric.buildActivity(screen).setup().get();
                TestSupport.waitFor(() -> {
                    login.findViewById(R.id.manualButton).performClick();
                    return shadowOf(login).peekNextStartedActivity() != null;
                });
                // Discards the 服务协议 intent so the check after the privacy tap sees only what that
                // tap started.
                shadowOf(login).getNextStartedActivity();
                login.findViewById(R.id.privacyButton).performClick();
                assertNull(shadowOf(login).getNextStartedActivity());
            }
        } finally {
            configs.add(privacy);
        }
    }
}
