/*
 * Checks the rules the account screens enforce: length and format checks that toast before any
 * request, LoginUtil.regex, WXEntryActivity's handling of cancel, deny and success, the 8302
 * expiry case on the settings screen, and that two quick get-code taps send one SMS. Screens are
 * built directly with the extras they read instead of being navigated to. Results are read from
 * toasts, view texts, SharedPreferences and the intents recorded by shadows. It reuses
 * AccountLoginTest's type and prefs helpers and AccountCentreTest.text.
 */
package com.quavonex.panoramiclive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quavonex.panoramiclive.activity.LoginActivity;
import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.activity.SettingActivity;
import com.quavonex.panoramiclive.activity.SettingPassword;
import com.quavonex.panoramiclive.activity.UpdateMobileNumber;
import com.quavonex.panoramiclive.activity.VerificationMobileNumber;
import com.quavonex.panoramiclive.activity.VerificationMobileNumberPassword;
import com.quavonex.panoramiclive.activity.WXBindMobileNumber;
import com.quavonex.panoramiclive.util.LoginUtil;
import com.quavonex.panoramiclive.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import stubserver.BackendServer;

import static com.quavonex.panoramiclive.AccountCentreTest.text;
import static com.quavonex.panoramiclive.AccountLoginTest.prefs;
import static com.quavonex.panoramiclive.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: input lengths, the password rule, WeChat's answers, 8302. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void loginNeedsAnElevenDigitPhoneASixDigitCodeAndASixCharacterPassword() {
        TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits are rejected before any request; the unchanged button text shows the
        // countdown never began.
        type(login, R.id.mobileNumberEdit, "1380000000");
        login.findViewById(R.id.getCodeButton).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", text(login, R.id.getCodeButton));

        type(login, R.id.mobileNumberEdit, "13800000001");
        type(login, R.id.checkCodeEdit, "1234567");
        // Seven digits typed come back as six, so the field's filter caps the code at six
        // characters.
        assertEquals("123456", text(login, R.id.checkCodeEdit));
        type(login, R.id.checkCodeEdit, "12345");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.switchButton).performClick();
        // In password mode five characters are too few; six is the minimum the test name gives.
        type(login, R.id.checkCodeEdit, "abc12");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts closed the screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void smsNeedsAFourCharacterImageCodeAndNextASixDigitCode() {
        TestSupport.server();
        // Built straight to the screen with the userId and masked number it reads from its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationMobileNumber.class)
                .putExtra("userId", "10001").putExtra("mobileNumberHide", "138****0001");
        VerificationMobileNumber verify = Robolectric.buildActivity(VerificationMobileNumber.class, intent).setup().get();
        // Three characters, one short of the four the toast asks for.
        type(verify, R.id.imageCodeEdit, "123");
        verify.findViewById(R.id.getCodeButton).performClick();
        assertEquals("请输入4位图形验证码", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.codeEdit, "12345");
        verify.findViewById(R.id.nextButton).performClick();
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
    }

    @Test
    public void newPasswordNeedsEightCharactersWithLetterDigitAndSymbolTypedTwice() {
        // The first two fail for lacking a symbol and a digit; the last two pass, so a full-width
        // ！ counts as a symbol.
        assertFalse(LoginUtil.regex("abcd1234"));
        assertFalse(LoginUtil.regex("abcd!@#$"));
        assertTrue(LoginUtil.regex("abcd123!"));
        assertTrue(LoginUtil.regex("abcd123！"));

        SettingPassword password = Robolectric.buildActivity(SettingPassword.class).setup().get();
        // Four characters fail the length rule before the two entries are compared.
        type(password, R.id.passwordEdit, "ab1!");
        type(password, R.id.setPasswordEdit, "ab1!");
        password.findViewById(R.id.saveButton).performClick();
        assertEquals("请输入8-16位含数字、字母、字符", ShadowToast.getTextOfLatestToast());
        type(password, R.id.passwordEdit, "abcd123!");
        // Both entries pass the rule alone but differ in the last character, so only the mismatch
        // toast can appear.
        type(password, R.id.setPasswordEdit, "abcd123?");
        password.findViewById(R.id.saveButton).performClick();
        assertEquals("确认密码不一致，请核对", ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());
    }

    @Test
    public void weChatAccountWithAPhoneLogsInAtOnceAndACancelJustCloses() {
        TestSupport.server();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built first and copied with Intent's copy constructor, so it is a separate object from
        // the recorded one when it is delivered later.
        Intent denied = new Intent(AccountLoginTest.weChatIntent(home, null, BaseResp.ErrCode.ERR_AUTH_DENIED));
        WXEntryActivity cancelled = AccountLoginTest.weChatAnswers(home, null, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(cancelled.isFinishing());
        assertEquals("用户取消授权", ShadowToast.getTextOfLatestToast());
        // a later answer reaching the same screen is the one handled (Android calls onNewIntent, getIntent() unchanged)
        ReflectionHelpers.callInstanceMethod(cancelled, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, denied));
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());

        // The code "demo-code" is expected to map to an account that has a phone, so login
        // completes with userId 10002 and wxBindStatus 1.
        WXEntryActivity entry = AccountLoginTest.weChatAnswers(home, "demo-code", BaseResp.ErrCode.ERR_OK);
        TestSupport.waitFor(entry::isFinishing);
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals("10002", prefs().getString("userId", ""));
        assertEquals(1, prefs().getInt("wxBindStatus", 0));
    }

    /** 8302 on the settings screen clears the stored login but opens no login screen there. */
    @Test
    public void expiredSessionOnSettingsClearsTheLoginWithoutOpeningLogin() {
        TestSupport.server();
        // commit writes synchronously, so the token the backend is expected to reject with 8302 is
        // stored before any screen reads it.
        prefs().edit().putString("token", "expired-token").putString("userId", "10001").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("userId", "10001").putExtra("mobileNumberHide", "138****0001").putExtra("wxBindStatus", 1);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // With wxBindStatus 1 the WeChat row opens a confirm dialog; its positive button sends the
        // request that meets 8302.
        setting.findViewById(R.id.weChatButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The token disappearing is the sign that the 8302 answer was handled.
        TestSupport.waitFor(() -> !prefs().contains("token"));
        assertNull(shadowOf(setting).getNextStartedActivity());
        // The label still reads 已绑定 because the request did not go through.
        assertEquals("已绑定", ((TextView) setting.findViewById(R.id.weChatTV)).getText().toString());
    }

    /** On each get-code screen two quick taps send one SMS, and leaving with a countdown tick queued is safe. */
    @Test
    public void getCodeTwiceSendsOneSmsAndLeavingMidCountdownIsSafe() throws Exception {
        TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        // Shared extras, copied and given a class per screen with setClass.
        Intent own = new Intent().putExtra("userId", "10001").putExtra("mobileNumberHide", "138****0001");
        getCodeTwiceThenLeave(withImageCode(VerificationMobileNumber.class, new Intent(own).setClass(app, VerificationMobileNumber.class)));
        getCodeTwiceThenLeave(withImageCode(VerificationMobileNumberPassword.class,
                new Intent(own).setClass(app, VerificationMobileNumberPassword.class)));
        ActivityController<WXBindMobileNumber> bind = withImageCode(WXBindMobileNumber.class,
                new Intent(app, WXBindMobileNumber.class).putExtra("openId", "wx_rules"));
        // The bind and update screens take the phone number from a field, so one is typed before
        // tapping get-code.
        type(bind.get(), R.id.mobileNumberEdit, "13900000031");
        getCodeTwiceThenLeave(bind);
        ActivityController<UpdateMobileNumber> update = Robolectric.buildActivity(UpdateMobileNumber.class,
                new Intent(app, UpdateMobileNumber.class).putExtra("oldMobileNumber", "138****0001")).setup();
        type(update.get(), R.id.newMobileNumberEdit, "13900000032");
        getCodeTwiceThenLeave(update);
    }

    /**
     * Builds the screen, waits until the captcha for its private uuid exists, then types that
     * captcha so get-code passes its four-character check.
     */
    private static <T extends Activity> ActivityController<T> withImageCode(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        String uuid = ReflectionHelpers.getField(controller.get(), "uuid");
        TestSupport.waitFor(() -> BackendServer.captchaText(uuid) != null);
        type(controller.get(), R.id.imageCodeEdit, BackendServer.captchaText(uuid));
        return controller;
    }

    private static void getCodeTwiceThenLeave(ActivityController<? extends Activity> screen) throws Exception {
        Activity a = screen.get();
        // System.out is swapped for a buffer so the requests logged during the taps can be
        // counted, and is restored in finally even if a wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));      // the stand-in logs each request it answers
        try {
            a.findViewById(R.id.getCodeButton).performClick();
            a.findViewById(R.id.getCodeButton).performClick();
            TestSupport.waitFor(() -> text(a, R.id.getCodeButton).startsWith("已发送"));
            // 1100 ms leaves room for a second reply to arrive and for a countdown tick to be
            // queued.
            Thread.sleep(1100);     // time for any second reply, and for a countdown tick to be queued
        } finally {
            System.setOut(out);
        }
        // With limit -1 trailing empty parts are kept, so the part count minus one is the number
        // of occurrences: one request gives two parts, hence 1.
        assertEquals(1, log.toString().split("/user/api/user/sendSms", -1).length - 1);
        // Tearing the screen down and then idling the main looper runs any tick queued after
        // destroy; the test passes only if nothing throws.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
