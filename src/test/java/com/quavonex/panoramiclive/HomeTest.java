/*
 * Starts the home MainActivity under Robolectric and follows its entry buttons: search, the video
 * section's own MainActivity, the account entry and a popup of lives. In the first test the
 * account button leads to login. The second test stores a token in the "data" preferences before
 * the activity starts, so startup loads it into OKHttp.token and the account button then opens
 * UserInfoActivity.
 */
package com.quavonex.panoramiclive;

import android.content.Context;
import android.widget.PopupWindow;

import com.quavonex.panoramiclive.activity.LoginActivity;
import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.activity.SearchListActivity;
import com.quavonex.panoramiclive.activity.UserInfoActivity;
import com.quavonex.panoramiclive.http.OKHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the home screen sets the app's parts going. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void entriesOpenSearchLivesVideosAndAccount() {
        TestSupport.server();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.searchButton).performClick();
        // getNextStartedActivity removes the Intent it returns, so each check sees only the click
        // just before it.
        assertEquals(SearchListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.videoButton).performClick();
        // This is a different class from the home MainActivity, in the video.activity package,
        // hence the full name.
        assertEquals(com.quavonex.panoramiclive.video.activity.MainActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.userButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.liveButton).performClick();
        PopupWindow lives = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The live button shows a popup instead of starting an activity.
        assertTrue(lives.isShowing());
    }

    @Test
    public void storedLoginRestoresTheTokenAndOpensThePersonalCentre() {
        // commit writes at once, so the values are stored before MainActivity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("token", "t-10001").putInt("loginStatus", 0).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("t-10001", OKHttp.token);
        home.findViewById(R.id.userButton).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
