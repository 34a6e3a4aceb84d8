/*
 * Robolectric tests that drive the personal-centre screens end to end. Helpers sign up a fresh
 * account by SMS code and store its login in preferences. They then open the home screen and tap
 * through to UserInfoActivity, and each test opens every next screen from the intent the previous
 * one started. Backend state is arranged with direct HTTP calls, and UI results are awaited with
 * TestSupport.waitFor. Outcomes are checked in views, in shared preferences, in toasts and by
 * querying the backend again. Each test signs up its own number, so accounts from different tests
 * stay separate.
 */
package com.quavonex.panoramiclive;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quavonex.panoramiclive.activity.CollectsListActivity;
import com.quavonex.panoramiclive.activity.CommentsListActivity;
import com.quavonex.panoramiclive.activity.EditUserInfoActivity;
import com.quavonex.panoramiclive.activity.FeedBackActivity;
import com.quavonex.panoramiclive.activity.FollowListActivity;
import com.quavonex.panoramiclive.activity.HelpActivity;
import com.quavonex.panoramiclive.activity.HelpDetailsActivity;
import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.activity.SettingActivity;
import com.quavonex.panoramiclive.activity.SettingPassword;
import com.quavonex.panoramiclive.activity.UpdateMobileNumber;
import com.quavonex.panoramiclive.activity.UpdateNickname;
import com.quavonex.panoramiclive.activity.UserInfoActivity;
import com.quavonex.panoramiclive.activity.VerificationMobileNumber;
import com.quavonex.panoramiclive.activity.VerificationMobileNumberPassword;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.util.Urls;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.BackendServer;

import static com.quavonex.panoramiclive.AccountLoginTest.prefs;
import static com.quavonex.panoramiclive.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-10 and 16: the personal centre and everything it opens, each from home → 我的 with a stored login. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    /** A request as the app sends it (JSON body, token inside), straight to the stand-in. */
    static JSONObject call(String url, String json) throws Exception {
        // TestSupport.server() is invoked before every request, so a test that starts with call or
        // signUp has it invoked before any screen exists.
        TestSupport.server();
        Request.Builder request = new Request.Builder().url(url);
        // A null json makes this a GET. Otherwise the body is posted as application/json, with the
        // token placed inside the JSON by the callers.
        if (json != null) request.post(RequestBody.create(MediaType.parse("application/json"), json));
        // The body is parsed as a JSON object without checking the HTTP status, so callers read
        // fields such as code and data directly.
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }

    /** A new account signed up by SMS code, as the login screen does: {userId, token}. */
    static String[] signUp(String mobile) throws Exception {
        // mobileLogin is sent the code that BackendServer.lastSmsCode reports for this number, so
        // the SMS request must come first.
        call("http://live-api.example/user/api/user/sendSms", "{\"mobile\":\"" + mobile + "\",\"type\":1}");
        JSONObject data = call("http://live-api.example/user/api/user/mobileLogin", "{\"mobile\":\"" + mobile
                + "\",\"type\":1,\"verificationCode\":\"" + BackendServer.lastSmsCode(mobile) + "\"}").getJSONObject("data");
        // Ordered userId then token. personalCentre and the tests index the pair as user[0] and
        // user[1].
        return new String[]{data.getString("userId"), data.getString("token")};
    }

    static String text(Activity a, int id) {
        // Reads what the view currently shows, which is why callers poll it inside waitFor while
        // requests update the screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen the activity just started, created from that very intent. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each started screen can be opened once.
        // Code that only waits uses peekNextStartedActivity instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the component first makes a wrong navigation fail here with both class names,
        // rather than later at an unrelated view lookup.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent carries over the extras the calling screen set. setup
        // drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The login stored as the login screens leave it → home → 我的, once the profile has arrived. */
    static UserInfoActivity personalCentre(String[] user) {
        // commit writes synchronously, so the home screen built next already sees the token and
        // userId.
        prefs().edit().putString("token", user[1]).putString("userId", user[0]).putInt("loginStatus", 0).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.userButton).performClick();
        UserInfoActivity centre = open(home, UserInfoActivity.class);
        // Returns only once both the nickname and the collection count have been filled in, so
        // tests can assert exact values straight away.
        TestSupport.waitFor(() -> !text(centre, R.id.nickNameTV).isEmpty() && !text(centre, R.id.collectCountTV).isEmpty());
        return centre;
    }

    /**
     * Used for the confirmation dialogs in settings, which must be AppCompat AlertDialogs for the
     * cast to succeed.
     */
    private static void positive(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void personalCentreShowsProfileAndCounts() throws Exception {
        String[] user = signUp("13900000021");
        // Made before the centre opens, so its collection count reads 1 while the follow count
        // stays 0.
        call(Urls.collectUrl, "{\"token\":\"" + user[1] + "\",\"type\":\"2\",\"valueId\":\"5001\"}");
        UserInfoActivity centre = personalCentre(user);
        // A new account's default nickname is 用户 followed by its userId.
        assertEquals("用户" + user[0], text(centre, R.id.nickNameTV));
        assertEquals("1", text(centre, R.id.collectCountTV));
        assertEquals("0", text(centre, R.id.followCountTV));
        // Once the profile loads, the stored mobileNumber is the masked form, keeping the first
        // three and last four digits.
        assertEquals("139****0021", prefs().getString("mobileNumber", ""));
        centre.findViewById(R.id.setting).performClick();
        // The centre passes userId and the masked number to SettingActivity as extras.
        Intent setting = shadowOf(centre).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals(user[0], setting.getStringExtra("userId"));
        assertEquals("139****0021", setting.getStringExtra("mobileNumberHide"));
    }

    @Test
    public void editNicknameBirthdayAndGender() throws Exception {
        String[] user = signUp("13900000022");
        UserInfoActivity centre = personalCentre(user);
        centre.findViewById(R.id.userInfoLine).performClick();
        EditUserInfoActivity edit = open(centre, EditUserInfoActivity.class);

        edit.findViewById(R.id.nickNameButton).performClick();
        UpdateNickname nickname = open(edit, UpdateNickname.class);
        type(nickname, R.id.nicknameEdit, "看山看水");
        nickname.findViewById(R.id.saveButton).performClick();
        // The nickname screen finishing is taken as the sign that the save went through before the
        // birthday step starts.
        TestSupport.waitFor(nickname::isFinishing);

        prefs().edit().remove("birthday").commit();     // none stored yet: the picker opens at today
        edit.findViewById(R.id.birthdayButton).performClick();
        // Idling the main looper runs the click's queued work, so the picker is showing before it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 appears as 05 in the expected birthday
        // text.
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> text(edit, R.id.birthdayTV).equals("1995-05-20"));

        edit.findViewById(R.id.genderButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing list index 1 shows 女 and, as the final assertions check, stores gender 2.
        genders.getListView().performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> text(edit, R.id.genderTV).equals("女"));

        // back in the personal centre, the server's profile has all three
        UserInfoActivity again = personalCentre(user);
        // The second visit loads a fresh profile, so these values are the ones the backend
        // returned.
        assertEquals("看山看水", text(again, R.id.nickNameTV));
        assertEquals("1995-05-20", prefs().getString("birthday", ""));
        assertEquals(2, prefs().getInt("gender", 0));
    }

    @Test
    public void changeAvatarPicksCropsUploadsAndSaves() throws Exception {
        String[] user = signUp("13900000023");
        UserInfoActivity centre = personalCentre(user);
        // Captured before the change, so the wait below can spot the new avatar URL however the
        // old value looked.
        String before = prefs().getString("avatar", "");
        centre.findViewById(R.id.userInfoLine).performClick();
        EditUserInfoActivity edit = open(centre, EditUserInfoActivity.class);
        // Granted before the avatar click, so the screen can go straight on to the system picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.avatarImageView).performClick();

        // the system picker hands back a photo
        File photo = new File(edit.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 400×300 PNG in the cache directory serves as the photo the picker hands
            // back.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // receiveResult delivers the result to the edit screen's onActivityResult as if the picker
        // had returned this file URI.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // android-crop's own screen crops it
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The click is repeated on each poll because the crop screen only finishes once its image
        // has loaded.
        TestSupport.waitFor(() -> {     // 完成 once the crop frame is up
            cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return cropper.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop screen's own result code and intent are forwarded to the edit screen, which
        // then uploads the cropped file.
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        TestSupport.waitFor(() -> !prefs().getString("avatar", "").equals(before));
        String avatar = prefs().getString("avatar", "");
        // The saved avatar must be an uploaded file URL, and the backend profile must hold exactly
        // the same value.
        assertTrue(avatar.contains("/oss/files/"));
        assertEquals(avatar, call("http://live-api.example/user/api/user/queryByUid?token=" + user[1], null)
                .getJSONObject("data").getString("avatar"));
    }

    /** Setting → 修改手机号: verify the old phone (image code + SMS), then bind and save the new one. */
    @Test
    public void changePhoneInTwoSteps() throws Exception {
        String[] user = signUp("13900000024");
        UserInfoActivity centre = personalCentre(user);
        centre.findViewById(R.id.setting).performClick();
        SettingActivity setting = open(centre, SettingActivity.class);
        setting.findViewById(R.id.setMobileNumberButton).performClick();
        VerificationMobileNumber verify = open(setting, VerificationMobileNumber.class);
        assertEquals("139****0024", text(verify, R.id.mobileNumberTV));
        // uuid is a private field of the screen, read by reflection to look up the image captcha
        // issued for it.
        String uuid = ReflectionHelpers.getField(verify, "uuid");
        // Waits until a captcha exists for that uuid, meaning the screen has requested it.
        TestSupport.waitFor(() -> BackendServer.captchaText(uuid) != null);
        type(verify, R.id.imageCodeEdit, BackendServer.captchaText(uuid));
        verify.findViewById(R.id.getCodeButton).performClick();
        // The button text switching to 已发送 shows the SMS request succeeded. Only then is there a
        // code to read.
        TestSupport.waitFor(() -> text(verify, R.id.getCodeButton).startsWith("已发送"));
        type(verify, R.id.codeEdit, BackendServer.lastSmsCode("13900000024"));
        verify.findViewById(R.id.nextButton).performClick();
        TestSupport.waitFor(verify::isFinishing);

        // The verification screen starts the update screen itself as it finishes.
        UpdateMobileNumber update = open(verify, UpdateMobileNumber.class);
        assertEquals("139****0024", text(update, R.id.oldMobileNumberTV));
        type(update, R.id.newMobileNumberEdit, "13900000025");
        update.findViewById(R.id.getCodeButton).performClick();
        TestSupport.waitFor(() -> text(update, R.id.getCodeButton).startsWith("已发送"));
        type(update, R.id.codeEdit, BackendServer.lastSmsCode("13900000025"));
        update.findViewById(R.id.saveButton).performClick();
        TestSupport.waitFor(update::isFinishing);
        // Locally the new number is stored in full, while the backend profile returns it masked.
        assertEquals("13900000025", prefs().getString("mobileNumber", ""));
        assertEquals("139****0025", call("http://live-api.example/user/api/user/queryByUid?token=" + user[1], null)
                .getJSONObject("data").getString("mobile"));
    }

    @Test
    public void changePassword() throws Exception {
        String[] user = signUp("13900000026");
        UserInfoActivity centre = personalCentre(user);
        centre.findViewById(R.id.setting).performClick();
        SettingActivity setting = open(centre, SettingActivity.class);
        setting.findViewById(R.id.setPasswordButton).performClick();
        VerificationMobileNumberPassword verify = open(setting, VerificationMobileNumberPassword.class);
        String uuid = ReflectionHelpers.getField(verify, "uuid");
        TestSupport.waitFor(() -> BackendServer.captchaText(uuid) != null);
        type(verify, R.id.imageCodeEdit, BackendServer.captchaText(uuid));
        verify.findViewById(R.id.getCodeButton).performClick();
        TestSupport.waitFor(() -> text(verify, R.id.getCodeButton).startsWith("已发送"));
        // Unlike the phone change, the SMS code is looked up here by userId.
        type(verify, R.id.codeEdit, BackendServer.lastSmsCode(user[0]));
        verify.findViewById(R.id.nextButton).performClick();
        TestSupport.waitFor(verify::isFinishing);

        SettingPassword password = open(verify, SettingPassword.class);
        type(password, R.id.passwordEdit, "shan9shui!");
        type(password, R.id.setPasswordEdit, "shan9shui!");
        password.findViewById(R.id.saveButton).performClick();
        TestSupport.waitFor(password::isFinishing);
        // Success is checked through the toast, since the new password cannot be read back.
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** A WeChat account: unbind it, clear the cache, log out. */
    @Test
    public void unbindWeChatClearCacheAndLogOut() throws Exception {
        // getWxInformation with a code returns a logged-in WeChat account, whose userId and token
        // are then used like a signed-up user's.
        JSONObject wx = call("https://live-api.example/user/api/user/getWxInformation?code=settings", null).getJSONObject("data");
        UserInfoActivity centre = personalCentre(new String[]{wx.getString("userId"), wx.getString("token")});
        centre.findViewById(R.id.setting).performClick();
        SettingActivity setting = open(centre, SettingActivity.class);
        assertEquals("已绑定", text(setting, R.id.weChatTV));
        setting.findViewById(R.id.weChatButton).performClick();
        // Confirms the unbind in the dialog the button opened.
        positive(ShadowDialog.getLatestDialog());
        TestSupport.waitFor(() -> text(setting, R.id.weChatTV).equals("未绑定"));
        assertEquals(0, prefs().getInt("wxBindStatus", 1));

        // A 4096-byte file in the cache directory gives the clear-cache action something to
        // delete.
        File cached = new File(setting.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        setting.findViewById(R.id.cleanCacheTV).performClick();
        // This dialog has its own layout with a confirm view whose id is positive, so that view is
        // clicked directly rather than through positive().
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertFalse(cached.exists());
        // After clearing, the clear-cache view reports a size of 0B.
        assertEquals("0B", text(setting, R.id.cleanCacheTV));

        setting.findViewById(R.id.outButton).performClick();
        positive(ShadowDialog.getLatestDialog());
        TestSupport.waitFor(setting::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Logging out clears the in-memory token in OKHttp as well as the stored one.
        assertEquals("", OKHttp.token);
        assertNull(prefs().getString("token", null));
        // The backend now rejects the logged-out token with 8302, the same code a stale session
        // gets.
        assertEquals(8302, call("http://live-api.example/user/api/user/queryByUid?token=" + wx.getString("token"), null).getInt("code"));
    }

    @Test
    public void helpCentreTextsAndFeedback() throws Exception {
        UserInfoActivity centre = personalCentre(signUp("13900000027"));
        centre.findViewById(R.id.help).performClick();
        HelpActivity help = open(centre, HelpActivity.class);
        // The click is repeated until a started activity is seen. peekNextStartedActivity leaves
        // that intent for open to consume.
        TestSupport.waitFor(() -> {
            help.findViewById(R.id.textView2).performClick();
            return shadowOf(help).peekNextStartedActivity() != null;
        });
        HelpDetailsActivity details = open(help, HelpDetailsActivity.class);
        assertEquals("软件说明", text(details, R.id.titleTV));
        // The title colour must be opaque black.
        assertEquals(0xFF000000, ((TextView) details.findViewById(R.id.titleTV)).getCurrentTextColor());
        assertTrue(text(details, R.id.contentTV).contains("短视频"));

        centre.findViewById(R.id.feedBack).performClick();
        assertEquals("意见反馈", text(open(centre, FeedBackActivity.class), R.id.title));
    }

    /** Job 10: a stored login the server no longer knows (8302) clears the login and opens LoginActivity. */
    @Test
    public void expiredSessionOpensLogin() {
        // This test makes no call or signUp, so TestSupport.server() is invoked directly.
        TestSupport.server();
        // errorLog is unrelated to the login. It is stored to check that clearing the login leaves
        // other preferences alone.
        prefs().edit().putString("token", "expired-token").putString("userId", "10001").putString("errorLog", "e1").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.userButton).performClick();
        UserInfoActivity centre = open(home, UserInfoActivity.class);
        // Waits with peek, so the intent is still there for the assertion that consumes it.
        TestSupport.waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        assertEquals(com.quavonex.panoramiclive.activity.LoginActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().contains("token"));
        assertEquals("e1", prefs().getString("errorLog", ""));
        // The follow count still reads 0 after the session is rejected.
        assertEquals("0", text(centre, R.id.followCountTV));
    }

    /** Job 16: my collections, comments and follows; each row can be taken back, and the list pages. */
    @Test
    public void myCollectionsCommentsAndFollows() throws Exception {
        String[] user = signUp("13900000028");
        // Ten video collections plus one of another type make eleven. The list first shows ten
        // rows, and pulling loads the eleventh.
        String[] videos = {"3001", "3002", "3003", "3004", "3005", "3006", "3007", "3008", "3009", "3010"};
        for (String v : videos) call(Urls.collectUrl, "{\"token\":\"" + user[1] + "\",\"type\":\"0\",\"valueId\":\"" + v + "\"}");
        call(Urls.collectUrl, "{\"token\":\"" + user[1] + "\",\"type\":\"2\",\"valueId\":\"5001\"}");
        call(Urls.commentUrl, "{\"token\":\"" + user[1] + "\",\"type\":\"0\",\"valueId\":\"3001\",\"content\":\"云海真美\"}");
        call(Urls.followScenicUrl, "{\"token\":\"" + user[1] + "\",\"scenicId\":\"1001\"}");
        UserInfoActivity centre = personalCentre(user);

        centre.findViewById(R.id.myCollectsLine).performClick();
        CollectsListActivity collects = open(centre, CollectsListActivity.class);
        RecyclerView rows = collects.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // SearchTest.pull drags the list, after which the eleventh row is expected.
        SearchTest.pull(rows, -300);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 11);
        // Taking back row 0 brings the count from eleven back to ten.
        takeBack(rows, 0, R.id.collect);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 10);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());

        centre.findViewById(R.id.myCommentsLine).performClick();
        CommentsListActivity comments = open(centre, CommentsListActivity.class);
        RecyclerView commentRows = comments.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> commentRows.getAdapter().getItemCount() == 1);
        takeBack(commentRows, 0, R.id.delete);
        TestSupport.waitFor(() -> commentRows.getAdapter().getItemCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        centre.findViewById(R.id.myFollowLine).performClick();
        FollowListActivity follows = open(centre, FollowListActivity.class);
        RecyclerView followRows = follows.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> followRows.getAdapter().getItemCount() == 1);
        takeBack(followRows, 0, R.id.followBtn);
        TestSupport.waitFor(() -> followRows.getAdapter().getItemCount() == 0);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        // With the last follow removed, the list shows its empty-state view.
        assertTrue(follows.findViewById(R.id.emptyLine).isShown());

        // A fresh centre re-reads the counts: ten collections remain, and the comment and the
        // follow are gone.
        UserInfoActivity again = personalCentre(user);
        assertEquals("10", text(again, R.id.collectCountTV));
        assertEquals("0", text(again, R.id.commentCountTV));
        assertEquals("0", text(again, R.id.followCountTV));
    }

    /** Taps a row's uncollect / delete / unfollow control, as bound by the list's adapter. */
    private static void takeBack(RecyclerView rows, int position, int control) {
        // Runs 600 ms of queued main-looper work first, so the adapter holds the latest rows
        // before one is bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView.Adapter adapter = rows.getAdapter();
        // A detached holder is created and bound by hand instead of using a laid-out child. The
        // click therefore runs the adapter's own listener for that position whatever is on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(control).performClick();
    }
}
