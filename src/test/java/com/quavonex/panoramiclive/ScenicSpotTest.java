/*
 * Drives the scenic spot screens under Robolectric against the stub backend from
 * TestSupport.server(). Each test builds an activity, taps views through click(), and follows each
 * started intent into the screen it names with next(). Replies arrive asynchronously, so every
 * check on loaded content polls through TestSupport.waitFor. Server state is read back with plain
 * OkHttp calls (get, post) that carry the token signIn() stores. Tests that add comments or edit
 * seed data undo that in finally blocks, so later tests still see the seed.
 */
package com.quavonex.panoramiclive;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavonex.panoramiclive.activity.AddScenicSSDActivity;
import com.quavonex.panoramiclive.activity.JoinActiveActivity;
import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotActivityListActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotActivityNoticeDetailActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotDetailActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotStrategyDetailActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotStrategyListActivity;
import com.quavonex.panoramiclive.activity.SearchListActivity;
import com.quavonex.panoramiclive.dialog.LiveShareDialog;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.video.activity.PlayVideoActivity;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13, 14, 15 and 17: the scenic spot, its activities and strategies, the share and navigation dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScenicSpotTest {
    /**
     * Token of the signed-in seed user. signIn() sets it before each test, and followed(),
     * collected() and the comment posts reuse it.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        // Runs before each test so the app sees a logged-in user. The token goes both into
        // OKHttp's static field and into the "data" preferences. commit() writes synchronously, so
        // the first activity built afterwards already reads it.
        token = TestSupport.server().tokenFor("13800000001");
        OKHttp.token = token;
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("token", token).putInt("loginStatus", 0).commit();
    }

    @Test
    public void job13_spotFromSearchShowsItsInfoAndOpensItsParts() {
        // Goes through home and search instead of building the screen by id, so this also checks
        // that a tapped search result gives the detail screen enough to load the spot.
        ScenicSpotDetailActivity spot = spotFromHome("云栖湖景区");
        assertEquals("云栖湖景区", text(spot, R.id.name));
        assertEquals("晴 26℃", text(spot, R.id.weather));
        assertEquals("当前：云栖湖湖心亭", text(spot, R.id.livePlayAddress));
        // These counts match the stub server's data for this spot: tag buttons, video rows, list
        // entries and recycler items.
        assertEquals(3, ((RadioGroup) spot.findViewById(R.id.radioGroup)).getChildCount());
        assertEquals(2, ((LinearLayout) spot.findViewById(R.id.videoLine)).getChildCount());
        assertEquals(5, ((ListView) spot.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(4, ((RecyclerView) spot.findViewById(R.id.rv_recyclerview)).getAdapter().getItemCount());

        // Child 1 is the second video row. Its video id must reach the started intent as the
        // videoId extra.
        click(((LinearLayout) spot.findViewById(R.id.videoLine)).getChildAt(1));
        assertEquals("3002", shadowOf(spot).getNextStartedActivityForResult().intent.getStringExtra("videoId"));
        // CALL_PHONE is granted first so the call button goes on to start the tel: intent carrying
        // the spot's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(spot.findViewById(R.id.callPhone));
        assertEquals("tel:057188880001", shadowOf(spot).getNextStartedActivity().getDataString());
        click(spot.findViewById(R.id.liveLine));
        // the player comes after the live's detail arrives (earlier starts may still be queued)
        Intent[] player = new Intent[1];
        // Drains the started-for-result queue until one entry carries detailBean, skipping earlier
        // entries. The one-slot array holds the match because a lambda can only capture
        // effectively final locals.
        TestSupport.waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(spot).getNextStartedActivityForResult();
            if (started != null && started.intent.hasExtra("detailBean")) player[0] = started.intent;
            return player[0] != null;
        });
        assertNotNull(player[0].getSerializableExtra("detailBean"));
    }

    @Test
    public void followTogglesOnTheServerAndGoesBackToTheCaller() throws Exception {
        // Spot 1003 starts unfollowed. The test follows it, checks the server, then unfollows it
        // on a fresh screen, so the server ends as it began.
        ScenicSpotDetailActivity spot = spot("1003");
        // The follow label is only checked after it has loaded, so the first tap toggles from a
        // known state.
        TestSupport.waitFor(() -> "关注".equals(text(spot, R.id.follow)));
        click(spot.findViewById(R.id.follow));
        TestSupport.waitFor(() -> "已关注".equals(text(spot, R.id.follow)));
        assertTrue(followed("1003"));
        // Back must hand the new follow state to the caller as the isFollowScenicStatus result
        // extra.
        spot.onBackPressed();
        assertTrue(shadowOf(spot).getResultIntent().getBooleanExtra("isFollowScenicStatus", false));
        // A new activity instance must read the followed state from the server, not from the
        // earlier screen.
        ScenicSpotDetailActivity again = spot("1003");
        TestSupport.waitFor(() -> "已关注".equals(text(again, R.id.follow)));
        click(again.findViewById(R.id.follow));
        TestSupport.waitFor(() -> "关注".equals(text(again, R.id.follow)));
        assertFalse(followed("1003"));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndEarlierRowsStillOpenTheirOwnVideo() {
        ScenicSpotDetailActivity spot = spot("1002");
        LinearLayout rows = spot.findViewById(R.id.videoLine);
        ((RadioGroup) spot.findViewById(R.id.radioGroup)).check(1);
        // Six children are five video rows plus the load-more row at index 5, a RelativeLayout.
        TestSupport.waitFor(() -> rows.getChildCount() == 6 && !spot.isFinishing());
        View loadMore = rows.getChildAt(5);
        assertTrue(loadMore instanceof RelativeLayout);
        click(loadMore);
        // The count stays 6, but index 5 is now a video row rather than the load-more row.
        TestSupport.waitFor(() -> !(rows.getChildAt(5) instanceof RelativeLayout));
        assertEquals(6, rows.getChildCount());
        // Row 0 was shown before the load more and must still open its own video: id 3003, with
        // its play count unchanged.
        click(rows.getChildAt(0));
        Intent play = shadowOf(spot).getNextStartedActivityForResult().intent;
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("3003", play.getStringExtra("videoId"));
        assertEquals("981次播放", ((TextView) rows.getChildAt(0).findViewById(R.id.viewCount)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void videoRowsStillOpenAfterAFailedTagSwitchAndWikiImagesLoadTheirSrc() {
        ScenicSpotDetailActivity spot = spot("1002");
        LinearLayout rows = spot.findViewById(R.id.videoLine);
        // Captures the id that row 0 opens before anything fails, so it can be compared after the
        // failed switch.
        click(rows.getChildAt(0));
        String first = shadowOf(spot).getNextStartedActivityForResult().intent.getStringExtra("videoId");
        TestSupport.offline();
        ((RadioGroup) spot.findViewById(R.id.radioGroup)).check(1);     // the tag's videos fail to load
        TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // TestSupport.server() is called again before the next tap, as every test here does after
        // offline().
        TestSupport.server();
        click(rows.getChildAt(0));                                       // the row still shown opens its own video
        assertEquals(first, shadowOf(spot).getNextStartedActivityForResult().intent.getStringExtra("videoId"));

        // Reaches into the stub server's store by reflection and swaps spot 1003's scenicWiki for
        // HTML ending in an img. The finally block puts the old text back so later tests see the
        // seed.
        JsonObject scenic = ((Map<String, JsonObject>) ReflectionHelpers.getField(
                ReflectionHelpers.getField(TestSupport.server(), "store"), "scenics")).get("1003");
        String wiki = scenic.get("scenicWiki").getAsString();
        String src = "http://app-server.example/img/scenic-1003.png";
        scenic.addProperty("scenicWiki", "<p>漓水</p><p><img alt=\"漓水\" src=\"" + src + "\" width=\"600\"/></p>");
        try {
            LinearLayout content = spot("1003").findViewById(R.id.contentLine);
            View image = content.getChildAt(content.getChildCount() - 1);
            // The wiki's last child must be the image view. The Glide view-target tag's request
            // model must equal the img src.
            assertEquals(src, ReflectionHelpers.getField(image.getTag(R.id.glide_custom_view_target_tag), "model"));
        } finally {
            scenic.addProperty("scenicWiki", wiki);
        }
    }

    @Test
    public void job14_activityListDetailAndJoin() {
        ScenicSpotDetailActivity spot = spotFromHome("云栖湖景区");
        click(spot.findViewById(R.id.seeMoreActivity));
        ScenicSpotActivityListActivity list = next(spot);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Waits for both six items and at least one laid-out child, because click() needs a real
        // row view.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 6 && rv.getChildCount() > 0);
        click(rv.getChildAt(0));
        ScenicSpotActivityNoticeDetailActivity detail = next(list);
        TestSupport.waitFor(() -> !text(detail, R.id.activityName).isEmpty());
        assertEquals("云栖湖荷花节", text(detail, R.id.activityName));
        // The open time is shown as a range joined by " - ".
        assertTrue(text(detail, R.id.openTime).contains(" - "));
        click(detail.findViewById(R.id.sendBtn));
        JoinActiveActivity join = next(detail);
        // The join form is sent without anything typed into it. Success shows a toast and finishes
        // the screen.
        click(join.findViewById(R.id.sendBtn));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(join.isFinishing());
    }

    @Test
    public void job15_strategyListDetailCommentAndPublish() {
        ScenicSpotDetailActivity spot = spotFromHome("云栖湖景区");
        click(spot.findViewById(R.id.seeMoreStrategy));
        ScenicSpotStrategyListActivity list = next(spot);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 5 && rv.getChildCount() > 0);
        click(rv.getChildAt(0));
        ScenicSpotStrategyDetailActivity detail = next(list);
        TestSupport.waitFor(() -> !text(detail, R.id.title).isEmpty());
        assertEquals("云栖湖一日游攻略", text(detail, R.id.title));
        // Strategy 5001 has two labels in the seed data.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.labelLine)).getChildCount());

        // linearLayout2 opens the comments list. The seed has one comment for this strategy.
        click(detail.findViewById(R.id.linearLayout2));
        RecyclerView comments = detail.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 1);
        ((EditText) detail.findViewById(R.id.editText)).setText("荷花开得正好");
        click(detail.findViewById(R.id.sendBtn));
        TestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 2);
        // newestComment reads page 1 straight from the server, where the comment just sent must
        // come first.
        assertEquals("荷花开得正好", newestComment("5001"));

        click(detail.findViewById(R.id.add));
        AddScenicSSDActivity add = next(detail);
        // The publish screen is sent as it opens and must report success by toast.
        click(add.findViewById(R.id.sendBtn));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectTogglesOnTheServer() throws Exception {
        ScenicSpotStrategyDetailActivity detail = strategy("5002");
        ImageView collect = detail.findViewById(R.id.collect);
        // The collect icon's background is only set once the collect state has loaded, so the
        // first tap toggles from a known state.
        TestSupport.waitFor(() -> collect.getBackground() != null);
        click(collect);
        TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Each toggle is confirmed on the server, and the second tap restores the original state.
        assertTrue(collected("5002"));
        click(collect);
        TestSupport.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(collected("5002"));
    }

    @Test
    public void commentsPageByTenAndStopAtTheLastPage() throws Exception {
        List<String> ids = new ArrayList<>();
        // Posts 11 comments on strategy 5003 straight to the server, so the list spans a full page
        // of 10 plus one. Type 2 is the same value collected() and newestComment() use for
        // strategies.
        for (int i = 1; i <= 11; i++) ids.add(post(Urls.commentUrl, "{\"token\":\"" + token + "\",\"type\":\"2\",\"valueId\":\"5003\",\"content\":\"第" + i + "条\"}")
                .getJSONObject("data").getString("id"));
        try {
            ScenicSpotStrategyDetailActivity detail = strategy("5003");
            click(detail.findViewById(R.id.linearLayout2));
            RecyclerView comments = detail.findViewById(R.id.recyclerView);
            TestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 10);
            ViewGroup refresh = detail.findViewById(R.id.refreshLayout);
            // Scrolls the content to its end, then drags up 300 px to load page 2, which adds one
            // item and makes 11.
            pull(refresh, 100000, -300);
            TestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 11);
            // A pull past the last page only shows the no-more-data toast. The count stays at 11.
            pull(refresh, 100000, -300);
            TestSupport.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(11, comments.getAdapter().getItemCount());
        } finally {
            // Deletes every posted comment even when an assertion above failed.
            for (String id : ids) get(Urls.deleteMyCommentUrl + "?token=" + token + "&id=" + id);
        }
    }

    @Test
    public void shareWaitsForTheDetailAndCommentsShowAfterAnEmptyList() throws Exception {
        TestSupport.offline();
        // With the network down, the strategy detail never loads.
        ScenicSpotStrategyDetailActivity failed = strategy("5004");      // the detail does not arrive
        TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.server();
        click(failed.findViewById(R.id.share));
        // Sharing before the detail has loaded must not open the share dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LiveShareDialog);

        ScenicSpotStrategyDetailActivity detail = strategy("5004");
        click(detail.findViewById(R.id.linearLayout2));
        // Strategy 5004 has no comments yet, so the empty view shows.
        TestSupport.waitFor(() -> detail.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
        // This comment is added behind the screen's back. It only appears after a refresh: a
        // downward drag with the content at scroll 0.
        String id = post(Urls.commentUrl, "{\"token\":\"" + token + "\",\"type\":\"2\",\"valueId\":\"5004\",\"content\":\"骑行很舒服\"}")
                .getJSONObject("data").getString("id");
        try {
            RecyclerView comments = detail.findViewById(R.id.recyclerView);
            pull(detail.findViewById(R.id.refreshLayout), 0, 300);
            TestSupport.waitFor(() -> comments.getAdapter().getItemCount() == 1);
            // Once comments exist, the empty view is INVISIBLE (not GONE) and the list container
            // is visible.
            assertEquals(View.INVISIBLE, detail.findViewById(R.id.emptyTextView).getVisibility());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayout).getVisibility());
        } finally {
            get(Urls.deleteMyCommentUrl + "?token=" + token + "&id=" + id);
        }
    }

    @Test
    public void job17_shareCardAndNavigationApps() throws Exception {
        ScenicSpotStrategyDetailActivity detail = strategy("5001");
        TestSupport.waitFor(() -> !text(detail, R.id.title).isEmpty());
        click(detail.findViewById(R.id.share));
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        // The share card must be rendered as a bitmap into the dialog's image view before any
        // target is picked.
        assertNotNull(((android.graphics.drawable.BitmapDrawable) ((ImageView) share.findViewById(R.id.imageView)).getDrawable()).getBitmap());
        // Tapping a share target dismisses the dialog.
        click(share.findViewById(R.id.share_WXSceneSession));
        assertFalse(share.isShowing());

        // Storage permission is granted before saving. The save finishes after the click returns,
        // so the looper runs for 2 s before the toast and the folder under external storage are
        // checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail.findViewById(R.id.share));
        android.app.Dialog save = ShadowDialog.getLatestDialog();
        click(save.findViewById(R.id.saveToLocal));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "瞰景").list().length > 0);

        // Installs a navigation app package and a resolve entry for a geo: view intent. The
        // navigation dialog then shows that app's row (line1) and hides line2.
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gaode);
        ResolveInfo map = new ResolveInfo();
        map.activityInfo = new ActivityInfo();
        map.activityInfo.packageName = "com.autonavi.minimap";
        map.activityInfo.name = "MapActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:120.1,30.2")), map);
        ScenicSpotDetailActivity spot = spot("1001");
        click(spot.findViewById(R.id.navigation));
        android.app.Dialog nav = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, nav.findViewById(R.id.line1).getVisibility());
        assertEquals(View.GONE, nav.findViewById(R.id.line2).getVisibility());
        click(nav.findViewById(R.id.textView1));
        // Tapping that app's row must start its route-plan URI.
        assertTrue(shadowOf(spot).getNextStartedActivity().getDataString().startsWith("androidamap://route/plan?"));
    }

    // ---- helpers ----

    /** Home → search → keyword → the spot's result row → the spot's screen, loaded. */
    private static ScenicSpotDetailActivity spotFromHome(String keyword) {
        // The search results sit in a fragment, so they are found by walking the visible view
        // tree. The first RecyclerView with laid-out children is taken, and its row 0's
        // linearLayout is tapped.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home.findViewById(R.id.searchButton));
        SearchListActivity search = next(home);
        EditText edit = search.findViewById(R.id.editTexT);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<RecyclerView> lists = new ArrayList<>();
        TestSupport.waitFor(() -> {
            lists.clear();
            find(search.getWindow().getDecorView(), RecyclerView.class, lists);
            return lists.stream().anyMatch(l -> l.getChildCount() > 0);
        });
        RecyclerView results = lists.stream().filter(l -> l.getChildCount() > 0).findFirst().get();
        click(results.getChildAt(0).findViewById(R.id.linearLayout));
        ScenicSpotDetailActivity spot = next(search);
        TestSupport.waitFor(() -> !text(spot, R.id.name).isEmpty());
        return spot;
    }

    /**
     * Builds the detail screen straight from a scenicId extra. Returns once the name is filled,
     * which means the detail reply has been bound.
     */
    private static ScenicSpotDetailActivity spot(String id) {
        ScenicSpotDetailActivity spot = Robolectric.buildActivity(ScenicSpotDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScenicSpotDetailActivity.class).putExtra("scenicId", id)).setup().get();
        TestSupport.waitFor(() -> !text(spot, R.id.name).isEmpty());
        return spot;
    }

    /**
     * Does not wait for the detail. Each caller waits for what it needs, or expects the load to
     * fail.
     */
    private static ScenicSpotStrategyDetailActivity strategy(String id) {
        return Robolectric.buildActivity(ScenicSpotStrategyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScenicSpotStrategyDetailActivity.class).putExtra("strategyId", id)).setup().get();
    }

    /**
     * Pops the next started intent, so each call uses one up. It loads the named component class
     * and builds and sets up that activity with the same intent. An unknown class name fails the
     * test with an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a view's text as a String. The id must belong to a TextView in this activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first walk that collects only views of the given type that are shown, so hidden
     * fragments' lists are skipped.
     */
    private static <V extends View> void find(View v, Class<V> type, List<V> out) {
        if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** A tap as a user makes it: after ClickUtils' 500 ms guard. */
    private static void click(View v) {
        // Idling 600 ms runs pending main-looper work and clears the 500 ms guard with 100 ms to
        // spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
    }

    /** Scrolls the content to scrollY, then drags dy pixels on the refresh layout (up at the end, down at the top). */
    private static void pull(ViewGroup refresh, int scrollY, int dy) {
        // Lets pending main-looper work settle before the scroll and drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child 0 of the refresh layout is the scrolling content. A large scrollY pins it to the
        // end, and 0 pins it to the top.
        refresh.getChildAt(0).scrollTo(0, scrollY);
        VideoPlayTest.drag(refresh, dy);
    }

    /**
     * Asks the server directly, without the UI. JSONObject throws if data or status is missing.
     */
    private boolean followed(String scenicId) throws Exception {
        return get(Urls.getFollowStatusUrl + "?token=" + token + "&scenicId=" + scenicId).getJSONObject("data").getBoolean("status");
    }

    private boolean collected(String strategyId) throws Exception {
        return get(Urls.getCollectStatusUrl + "?token=" + token + "&type=2&valueId=" + strategyId).getJSONObject("data").getBoolean("status");
    }

    /**
     * Wraps checked exceptions in AssertionError so callers that declare no throws clause, such as
     * the strategy test, can use it.
     */
    private String newestComment(String strategyId) {
        try {
            return get(Urls.getCommentUrl + "?type=2&pageSize=10&currentPage=1&valueId=" + strategyId)
                    .getJSONArray("data").getJSONObject(0).getString("content");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject get(String url) throws Exception {
        // Each call builds a new OkHttpClient, blocks for the reply, and parses the whole body as
        // one JSON object.
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string());
    }

    private static JSONObject post(String url, String json) throws Exception {
        // Sends the given string as an application/json body and parses the reply like get().
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().body().string());
    }
}
