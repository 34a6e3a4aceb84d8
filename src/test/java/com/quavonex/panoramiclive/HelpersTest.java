/*
 * Checks helper classes one at a time under Robolectric: RtLog's log file, the install id from
 * Information and Installation, images that NetworkImageGetter loads into HTML text, marker
 * placement in ImageDragRectLayout, and OKHttp's callbacks, token and cookie jar. OKHttp.token and
 * OKHttp's client are static and shared with other tests. For that reason the token test resets
 * the token in a finally block, and the cookie test uses whatever jar the client holds. Tests that
 * touch the network start TestSupport.server() first and poll for results with
 * TestSupport.waitFor.
 */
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
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.log.RtLog;
import com.quavonex.panoramiclive.util.CenterDrawable;
import com.quavonex.panoramiclive.util.Information;
import com.quavonex.panoramiclive.util.Installation;
import com.quavonex.panoramiclive.util.NetworkImageGetter;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.weight.ImageDragRectLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the helper classes other code calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void rtLogWritesErrorsToItsFile() throws Exception {
        // The nanoTime suffix makes the line unique, so finding it in the file, which may still
        // hold lines from earlier runs, shows that this call wrote it.
        String line = "payment failed " + System.nanoTime();
        RtLog.getLogger().error(line);
        // The file is looked for in java.io.tmpdir under RtLog.LOG_FILE_NAME; if RtLog writes
        // anywhere else, the test fails.
        File file = new File(System.getProperty("java.io.tmpdir"), RtLog.LOG_FILE_NAME);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(line));
    }

    @Test
    public void informationKeepsTheInstallIdAcrossCalls() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone-state permission is granted before collect runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(-1, Information.getSystemDiskFreeSize());
        Information.collect(app);
        String id = Information.get(Information.UUID);
        // 36 is the length of a UUID in its usual hyphenated text form.
        assertEquals(36, id.length());
        assertEquals(id, Installation.id(app));
        // The id must also exist as a file named INSTALLATION in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "INSTALLATION").exists());
    }

    @Test
    public void htmlImageIsShownOnceLoaded() {
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView textView = new TextView(activity);
        // Laying the TextView out at 300 by 600 gives the image getter a real width to scale
        // against.
        activity.setContentView(textView, new FrameLayout.LayoutParams(300, 600));
        textView.layout(0, 0, 300, 600);
        Spanned html = Html.fromHtml("<p>景区</p><img src=\"http://app-server.example/img/spot1001.png\">",
                new NetworkImageGetter(textView, activity), null);
        // The drawable is taken from the span before any bitmap exists; the test keeps it and
        // waits for the load to fill it in.
        CenterDrawable drawable = (CenterDrawable) html.getSpans(0, html.length(), ImageSpan.class)[0].getDrawable();
        textView.setText(html);
        TestSupport.waitFor(() -> drawable.getBitmap() != null);
        Bitmap bitmap = drawable.getBitmap();
        // A loaded image may be no wider than the 300-pixel view, and the drawable's bounds must
        // take the bitmap's width.
        assertTrue(bitmap.getWidth() <= 300);
        assertEquals(bitmap.getWidth(), drawable.getBounds().width());
        // a TextView not laid out yet (width 0) shows the image at its own size
        CenterDrawable unscaled = (CenterDrawable) Html.fromHtml("<img src=\"http://app-server.example/img/spot1002.png\">",
                new NetworkImageGetter(new TextView(activity), activity), null).getSpans(0, 1, ImageSpan.class)[0].getDrawable();
        TestSupport.waitFor(() -> unscaled.getBitmap() != null);
        assertTrue(unscaled.getBounds().width() > 0);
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
        // The top is half the 200-pixel height, 100.
        assertEquals(100, label.getTop());
        assertEquals(100, label.getWidth());
        // new data replaces the old markers
        layout.setData(Collections.singletonList(new DataBean(0.2f, 0.2f, 100, 40, "停车场")));
        // Two children means the photo plus one label, so the first label must be gone once the
        // new list is set.
        assertEquals(2, layout.getChildCount());
    }

    /** Records what OKHttp hands one request's callback. */
    static class Reply implements RequestCallback {
        String body;
        Object completeData = "none";

        public void onBeforeRequest(Object data) { }
        public void onTimeout(Object data) { }
        public void onSuccess(Object data) { body = data.toString(); }
        public void onFail(Object data) { body = "fail " + data; }
        public void onComplete(Object data) { completeData = data; }
    }

    @Test
    public void eachReplyReachesItsOwnCallerAndNoTokenIsPrinted() {
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh token per run, so its text can be searched for in captured output and logs.
        String token = "tok" + System.nanoTime();
        OKHttp.token = token;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so that anything printed during the two requests can
        // be searched for the token; the finally block restores the stream and empties the token.
        System.setOut(new PrintStream(printed, true));
        Reply cities = new Reply(), categories = new Reply();
        try {
            // two requests started back to back, before either answers
            OKHttp.get(Urls.getHotCityUrl, new HashMap<>(Collections.singletonMap("page", "1")), "cities", cities, activity);
            OKHttp.post(Urls.getKeywordCateListUrl, new HashMap<>(), "categories", categories, activity);
            // Polls until both callbacks have a body, from either success or failure.
            TestSupport.waitFor(() -> cities.body != null && categories.body != null);
        } finally {
            System.setOut(out);
            OKHttp.token = "";
        }
        assertTrue(cities.body, cities.body.contains("杭州"));
        assertTrue(categories.body, categories.body.contains("湖光山色"));
        // Each onComplete must receive the tag passed as the fourth argument to its own get or
        // post call, not the other request's tag.
        assertEquals("cities", cities.completeData);
        assertEquals("categories", categories.completeData);
        assertFalse(printed.toString().contains(token));
        // Log output captured by ShadowLog must not hold the token either.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(token));
    }

    @Test
    public void cookiesGoToTheirOwnHostAndOutliveClose() {
        HttpUrl app = HttpUrl.get("http://app-server.example/api/live/detail");
        HttpUrl other = HttpUrl.get("http://images.example/a.png");
        CookieJar jar = OKHttp.getOkhttpClient().cookieJar();
        // Two cookies with the same name for the same host: the later one must replace the earlier
        // one.
        jar.saveFromResponse(app, Collections.singletonList(Cookie.parse(app, "SESSION=old")));
        jar.saveFromResponse(app, Collections.singletonList(Cookie.parse(app, "SESSION=new")));
        // A different host gets no cookies from the jar.
        assertEquals(Collections.emptyList(), jar.loadForRequest(other));
        OKHttp.close();
        OKHttp.syncCookie(RuntimeEnvironment.getApplication(), app.toString());
        // After close, the client returned by getOkhttpClient must still hold the newer cookie,
        // and syncCookie must have copied it into WebView's CookieManager.
        assertEquals("new", OKHttp.getOkhttpClient().cookieJar().loadForRequest(app).get(0).value());
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(app.toString()).contains("SESSION=new"));
    }
}
