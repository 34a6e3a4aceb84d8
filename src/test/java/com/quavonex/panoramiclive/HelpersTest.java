package com.quavonex.panoramiclive;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavonex.panoramiclive.bean.DataBean;
import com.quavonex.panoramiclive.log.RtLog;
import com.quavonex.panoramiclive.util.CenterDrawable;
import com.quavonex.panoramiclive.util.Information;
import com.quavonex.panoramiclive.util.Installation;
import com.quavonex.panoramiclive.util.NetworkImageGetter;
import com.quavonex.panoramiclive.weight.ImageDragRectLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the helper classes other code calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void rtLogWritesErrorsToItsFile() throws Exception {
        String line = "payment failed " + System.nanoTime();
        RtLog.getLogger().error(line);
        File file = new File(System.getProperty("java.io.tmpdir"), RtLog.LOG_FILE_NAME);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(line));
    }

    @Test
    public void informationKeepsTheInstallIdAcrossCalls() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Information.collect(app);
        String id = Information.get(Information.UUID);
        assertEquals(36, id.length());
        assertEquals(id, Installation.id(app));
        assertTrue(new File(app.getFilesDir(), "INSTALLATION").exists());
    }

    @Test
    public void htmlImageIsShownOnceLoaded() {
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView textView = new TextView(activity);
        activity.setContentView(textView, new FrameLayout.LayoutParams(300, 600));
        textView.layout(0, 0, 300, 600);
        Spanned html = Html.fromHtml("<p>景区</p><img src=\"http://app-server.example/img/spot1001.png\">",
                new NetworkImageGetter(textView, activity), null);
        CenterDrawable drawable = (CenterDrawable) html.getSpans(0, html.length(), ImageSpan.class)[0].getDrawable();
        textView.setText(html);
        TestSupport.waitFor(() -> drawable.getBitmap() != null);
        Bitmap bitmap = drawable.getBitmap();
        assertTrue(bitmap.getWidth() <= 300);
        assertEquals(bitmap.getWidth(), drawable.getBounds().width());
    }

    @Test
    public void labelIsPlacedOverTheImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageDragRectLayout layout = new ImageDragRectLayout(activity);
        activity.setContentView(layout, new FrameLayout.LayoutParams(400, 200));
        layout.setData(Collections.singletonList(new DataBean(0.5f, 0.5f, 100, 40, "售票处")));
        View photo = layout.getChildAt(0);
        ((android.widget.ImageView) photo).setImageDrawable(new ColorDrawable(0xFF2EA0FF) {
            @Override
            public int getIntrinsicWidth() {
                return 800;
            }

            @Override
            public int getIntrinsicHeight() {
                return 400;
            }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 200);
        View label = layout.getChildAt(1);
        assertNotNull(label);
        // half-way across the image less half the label's width, half-way down
        assertEquals((int) (0.5f * (400 - 100 / 2f)), label.getLeft());
        assertEquals(100, label.getTop());
        assertEquals(100, label.getWidth());
    }
}
