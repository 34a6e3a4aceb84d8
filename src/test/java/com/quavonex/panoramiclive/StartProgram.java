/*
 * Runs the app's start-up under Robolectric with native graphics, twice in one test, printing the
 * visible text of each screen and saving a PNG of it. Each run builds SplashActivity. If a consent
 * dialog is showing, the run flushes the looper once, captures the dialog and presses agree;
 * otherwise it advances the clock by 2000 ms for the splash delay. It then follows the chain of
 * started intents, building each target activity from its intent until one starts nothing.
 * Agreeing in the first run stores the first-run flag in this test's preferences, so the second
 * run takes the branch without a dialog.
 */
package com.quavonex.panoramiclive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavonex.panoramiclive.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the backend stand-in, launches SplashActivity as Android
 * would, follows the activities it starts up to the home screen, and saves a screenshot of each screen
 * (target/screens) and prints its text. The first start shows the consent dialog and agrees; the
 * second start is a later one (splash animation, then home).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    /**
     * Pre-incremented for each saved image, so file names are numbered from 1 in capture order
     * across both runs.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        TestSupport.server();
        // Preferences persist within one test method, so run 2 sees what agreeing stored in run 1.
        for (int run = 1; run <= 2; run++) {
            System.out.println("=== start " + run + " ===");
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // The condition already holds, so no waiting happens, but waitFor still ends with
                // idleMainLooper, which runs the work posted so far before the dialog is drawn.
                TestSupport.waitFor(() -> true);
                show(dialog.getWindow().getDecorView(), "consent dialog");
                dialog.findViewById(R.id.tv_sure).performClick();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            }
            // Taking the intent removes it from the queue; each target is built with that intent
            // so its extras reach the new activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null) {
                Activity started = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
                show(started);
                // The loop ends at the first activity that starts nothing during setup, normally
                // the home screen.
                next = shadowOf(started).getNextStartedActivity();
            }
        }
    }

    private void show(Activity activity) throws Exception {
        // Runs the queued main-looper work so layout and posted updates are done before text and
        // pixels are read.
        shadowOf(Looper.getMainLooper()).idle();
        show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private void show(View root, String name) throws Exception {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("[" + name + "]" + text);
        // Views that were never laid out have zero size, and Bitmap.createBitmap rejects a zero
        // width or height, so such screens are only printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // For example, a third capture named "consent dialog" is saved as
            // 3-consent_dialog.png.
            File file = new File(dir, (++shot) + "-" + name.replace(' ', '_') + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + file.getPath());
        }
    }

    private static void collect(View view, StringBuilder text) {
        // Recursion stops at the first view that is not VISIBLE, so INVISIBLE or GONE views hide
        // their whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text add nothing; each non-empty text goes on its own indented
        // line after the bracketed name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
