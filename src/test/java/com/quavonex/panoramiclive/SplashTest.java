/*
 * Drives SplashActivity under Robolectric through its first-run consent dialog and its later-start
 * path, with every HTTP request routed to the local BackendServer by TestSupport.server(). The
 * first-run tests read the dialog's clickable spans and click one repeatedly until the fetched
 * config list has arrived and a help screen starts. They then press agree or cancel and check the
 * started activity, the finishing state and the "isFirst" preference. configs() reaches into the
 * server's stored config array, so a test that edits it must restore it in a finally block,
 * because the server object lives for the whole JVM. The later-start test stores "isFirst" as
 * false first, then advances the main looper's clock past the splash delay.
 */
package com.quavonex.panoramiclive;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.quavonex.panoramiclive.activity.HelpDetailsActivity;
import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.activity.SplashActivity;
import com.quavonex.panoramiclive.util.SharedPreferencesUtils;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start, through the app's own SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void firstRunShowsConsentWithLinksAndAgreeOpensHome() {
        // Called before the activity is built so the proxy properties are set and ClickUtils'
        // remembered taps are cleared before the splash sends its request.
        TestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric gives each test empty preferences, so no "isFirst" value is stored and the
        // consent dialog is expected to be up right after setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the 服务协议 link opens its help text once the config list has arrived
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The click is repeated inside waitFor because a click made before the config list arrives
        // starts nothing; each pass idles the main looper and sleeps 20 ms, for up to 15 s. peek
        // leaves the intent queued so the get below can take it.
        TestSupport.waitFor(() -> {
            links[0].onClick(content);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent help = shadowOf(splash).getNextStartedActivity();
        assertEquals(HelpDetailsActivity.class.getName(), help.getComponent().getClassName());
        // 0 is only the fallback getIntExtra returns when the extra is absent, so this checks that
        // pageType was really sent as 2.
        assertEquals(2, help.getIntExtra("pageType", 0));
        assertFalse(help.getStringExtra("content").isEmpty());

        // The help intent was already taken from the queue, so the next started activity read
        // below is the one that agree starts.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The default true is what get returns when nothing was stored, so false here proves that
        // agree wrote the flag.
        assertFalse(new SharedPreferencesUtils(splash).get("isFirst", true));
    }

    /** The stand-in's config list (常见问题, 软件说明, 服务协议, 隐私政策), which a test may shorten for a while. */
    static JsonArray configs() {
        // Two reflective reads: first the server's "store" field, then its "configs" field.
        // Reflection hands back the field's own array, not a copy, so removing an entry changes it
        // for every later request until it is put back.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(TestSupport.server(), "store"), "configs");
    }

    /** A config list without 隐私政策: its link does nothing, the 服务协议 link still opens. */
    @Test
    public void shortConfigListLeavesTheMissingLinkInert() {
        // configs() calls TestSupport.server() itself, so the proxy is already set up when the
        // activity is built below.
        JsonArray configs = configs();
        // Index 3 is the fourth and last entry; it is kept so that add() in the finally block can
        // put it back at the same last position.
        com.google.gson.JsonElement privacy = configs.remove(3);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
            Spanned text = (Spanned) content.getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            TestSupport.waitFor(() -> {
                links[0].onClick(content);
                return shadowOf(splash).peekNextStartedActivity() != null;
            });
            // Takes the help intent out of the queue so that the assertNull below only sees what
            // the second link starts.
            shadowOf(splash).getNextStartedActivity();
            links[1].onClick(content);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            configs.add(privacy);
        }
    }

    @Test
    public void cancelQuitsWithoutRemembering() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Cancel stores nothing, so the default true comes back and the next start would show the
        // consent dialog again.
        assertTrue(new SharedPreferencesUtils(splash).get("isFirst", true));
    }

    @Test
    public void laterStartGoesHomeAfterTheSplash() {
        // Written through the application context before the build, so the activity created next
        // finds the flag already false.
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).put("isFirst", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Robolectric's paused main looper runs delayed posts only when its clock moves, so the
        // clock is advanced by 2000 ms to let the splash delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
