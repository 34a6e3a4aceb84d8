/*
 * Drives the short-video screens under Robolectric: PlayVideoActivity, plus the feed MainActivity
 * of the video package reached from the home screen. Requests go to the local BackendServer, and
 * ShadowMediaPlayer or ShadowVideoView record playback state. setUp sets the session token, gives
 * every media source a 60-second length, and records each MediaPlayer created in the static
 * players list, which playerOf searches by the file URL. tap, swipeUp and drag build raw touch
 * sequences; offline points the proxy at a closed port while a runnable runs, then server()
 * restores it, so a failed request can be followed by a successful retry. The tests cover play and
 * pause, likes, collect, follow, comments, share, navigation and paged loading, including
 * failures.
 */
package com.quavonex.panoramiclive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.VideoView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay2Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay3Activity;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.databinding.ItemVideoBinding;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavonex.panoramiclive.activity.ScenicSpotDetailActivity;
import com.quavonex.panoramiclive.dialog.CommentDialog;
import com.quavonex.panoramiclive.dialog.LiveShareDialog;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.video.activity.PlayVideoActivity;
import com.quavonex.panoramiclive.video.bean.PauseVideoEvent;
import com.quavonex.panoramiclive.video.utils.RxBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the short-video player, opened as the lists open it (only a videoId). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    /** Every MediaPlayer the player stand-in makes, in order. */
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * Runs before each test; the static list and the shadow hooks would otherwise carry players
     * over from earlier tests.
     */
    @Before
    public void setUp() {
        // TestSupport.server() also sets the proxy properties and clears ClickUtils' taps; the
        // token the server issues for this fixed account is what the app's requests send.
        OKHttp.token = TestSupport.server().tokenFor("13800000001");
        players.clear();
        // MediaInfo takes a duration and a preparation delay, so every source reports 60000 ms and
        // is prepared without delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The live player of a seeded video (its file as the stand-in serves it). */
    static ShadowMediaPlayer playerOf(String videoId) {
        // Built from the same URL form the server uses for a video file, so it can be compared
        // with each player's data source.
        DataSource source = DataSource.toDataSource("http://app-server.example/media/video/" + videoId + ".mp4");
        for (ShadowMediaPlayer p : players) {
            // Released players in state END are skipped, so the live player is returned when a
            // player for the same URL was recreated; the first live match in creation order wins,
            // and null means none was found.
            if (p.getState() != ShadowMediaPlayer.State.END && source.equals(p.getDataSource())) return p;
        }
        return null;
    }

    /**
     * Both events share the down time at and the point (100, 100); the up event is stamped 50 ms
     * later. Callers pass their own times to place two taps 120 ms apart as a double tap.
     */
    static void tap(View v, long at) {
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The newest shown dialog of that class (a loading dialog may be on top of it). */
    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back to the oldest, so a later dialog of another
        // class on top does not hide the match; it fails if none is found.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) return type.cast(dialogs.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** An upward swipe across the screen, as a finger does it, then the pager settles (frames drawn). */
    static void swipeUp(android.app.Activity a, View pager) {
        // The event times start from uptimeMillis so they line up with the clock the looper and
        // gesture code read.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 400, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 60 px each, 20 ms apart, take y from 400 through 340, 280, 220 and 160
            // to 100, which is 300 px up in 100 ms. They are sent through the activity so the view
            // under the finger receives them.
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 150, 400 - i * 60, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 150, 100, 0));
        // 60 steps of 16 ms move the clock 960 ms in total; computeScroll is called each step to
        // advance the pager's scroll toward the page it settles on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void job21_playsSwipesLoadsMoreAndActsOnTheVideo() {
        // Only a videoId is passed, so the activity has to fetch the list itself before anything
        // can play.
        PlayVideoActivity a = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("videoId", "3003")).setup().get();
        VerticalViewPager pager = a.findViewById(R.id.verticalViewPager);
        // Waits for the first list reply, which is expected to hold five items.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 5);
        ShadowMediaPlayer first = playerOf("3003");
        // The first video's player must already be playing with no tap.
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());

        // Looks up the child whose view id is 0, which these tests treat as the first page.
        View page = pager.findViewById(0);
        View likeView = page.findViewById(R.id.likeview);
        ImageView ivPlay = page.findViewById(R.id.iv_play);
        // one tap pauses, the next plays again
        tap(likeView, SystemClock.uptimeMillis());
        // The clock is advanced 400 ms before each check so that delayed tap handling has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());
        assertEquals(View.VISIBLE, ivPlay.getVisibility());
        tap(likeView, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());

        // a double tap likes it
        long t = SystemClock.uptimeMillis();
        // Two taps 120 ms apart make a double tap; the heart is set only after the like reply
        // comes back, hence the wait.
        tap(likeView, t);
        tap(likeView, t + 120);
        ImageView ivLike = page.findViewById(R.id.ivLike);
        TestSupport.waitFor(() -> ivLike.getDrawable() != null);
        // getCreatedFromResId tells which drawable resource was loaded into the view.
        assertEquals(R.drawable.anim_like, shadowOf(ivLike.getDrawable()).getCreatedFromResId());

        // collect, follow the spot
        ImageView ivCollect = page.findViewById(R.id.ivCollect);
        ivCollect.performClick();
        TestSupport.waitFor(() -> ivCollect.getDrawable() != null);
        assertEquals(R.drawable.anim_colleat, shadowOf(ivCollect.getDrawable()).getCreatedFromResId());
        View ivFocus = page.findViewById(R.id.ivFocus);
        ivFocus.performClick();
        // The follow button is hidden only after the server accepts the follow, so the test waits
        // for it to disappear.
        TestSupport.waitFor(() -> ivFocus.getVisibility() == View.GONE);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

        // comments: the list, then a new one on top
        page.findViewById(R.id.ivComment).performClick();
        // Looked up with shown() because a loading dialog may be above the comment dialog.
        CommentDialog comments = shown(CommentDialog.class);
        TextView title = comments.findViewById(R.id.tv_title);
        // The title is filled when the comment list arrives, so count is read only after that.
        TestSupport.waitFor(() -> title.length() > 0);
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        int count = list.getAdapter().getItemCount();
        ((EditText) comments.findViewById(R.id.editText)).setText("湖面真美");
        comments.findViewById(R.id.sendBtn).performClick();
        // The list grows by one once the server accepts the new comment.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count + 1);
        comments.dismiss();
        // Dismissing posts work to the main looper; running it lets the page's comment counter
        // update to count + 1.
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(count + 1), ((TextView) page.findViewById(R.id.tvCommentcount)).getText().toString());

        // share, the spot, its live
        page.findViewById(R.id.ivShare).performClick();
        assertTrue(shown(LiveShareDialog.class).isShowing());
        // The nickname starts the spot screen at once, with no request in between, so the intent
        // is read without waiting.
        page.findViewById(R.id.tvNickname).performClick();
        Intent spot = shadowOf(a).getNextStartedActivity();
        assertEquals(ScenicSpotDetailActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals("1002", spot.getStringExtra("scenicId"));
        // The avatar first needs a reply from the server before it starts the live player, hence
        // the wait for a started activity.
        page.findViewById(R.id.ivHead).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PanoramicLivePlay2Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // swiping up plays the next video; reaching the second-to-last one loads the next page
        swipeUp(a, pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerOf("3004").getState());
        assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());
        // Two more swipes reach item 3 of 5, the second to last, which loads the next page; 9
        // items are expected once it arrives.
        swipeUp(a, pager);
        swipeUp(a, pager);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 9);
    }

    @Test
    public void job22_feedFromHomePlaysActsAndSwipes() {
        // The token is copied into the "data" preferences before the home screen is built;
        // commit() writes synchronously, so the value is there during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("token", OKHttp.token).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.videoButton).performClick();
        // The feed is built from the intent the video button started, so it receives whatever the
        // home screen put in it.
        com.quavonex.panoramiclive.video.activity.MainActivity feed = Robolectric.buildActivity(
                com.quavonex.panoramiclive.video.activity.MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rv = feed.findViewById(R.id.recyclerView);
        // Nine items are expected in the feed's first reply.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 9);
        // The looper is run so the first item is laid out before findViewByPosition(0) is called;
        // otherwise it can return null.
        ShadowLooper.idleMainLooper();
        View page = rv.getLayoutManager().findViewByPosition(0);
        // The VideoView is taken as the first child of the page's rl_container.
        VideoView video = (VideoView) ((ViewGroup) page.findViewById(R.id.rl_container)).getChildAt(0);
        ShadowVideoView player = shadowOf(video);
        assertEquals("http://app-server.example/media/video/3001.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // tap: pause and play
        View likeView = page.findViewById(R.id.likeview);
        tap(likeView, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_play).getVisibility());
        tap(likeView, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // the heart, collect, comments, share, the spot and its live
        ImageView ivLike = page.findViewById(R.id.ivLike);
        TextView likes = page.findViewById(R.id.tvLikecount);
        // The count is read before the click because this video may already be liked, so the click
        // can either like or unlike it; only a change of exactly one is asserted.
        int before = Integer.parseInt(likes.getText().toString());
        ((View) ivLike.getParent()).performClick();
        TestSupport.waitFor(() -> ivLike.getDrawable() != null);
        assertTrue(Math.abs(Integer.parseInt(likes.getText().toString()) - before) == 1);
        ImageView ivCollect = page.findViewById(R.id.ivCollect);
        ivCollect.performClick();
        TestSupport.waitFor(() -> ivCollect.getDrawable() != null);
        page.findViewById(R.id.ivComment).performClick();
        CommentDialog comments = shown(CommentDialog.class);
        TestSupport.waitFor(() -> ((TextView) comments.findViewById(R.id.tv_title)).length() > 0);
        comments.dismiss();
        page.findViewById(R.id.ivShare).performClick();
        assertTrue(shown(LiveShareDialog.class).isShowing());
        page.findViewById(R.id.tvNickname).performClick();
        assertEquals("1001", shadowOf(feed).getNextStartedActivity().getStringExtra("scenicId"));
        page.findViewById(R.id.ivHead).performClick();
        TestSupport.waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        // its live 2001 is flat (liveType 0): the flat player
        assertEquals(PanoramicLivePlay3Activity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        // a swipe up plays the next video in the same player
        swipeUp(feed, rv);
        // The same VideoView is reused for the next item, so only its path changes, from 3001 to
        // 3002.
        assertEquals("http://app-server.example/media/video/3002.mp4", player.getVideoPath());

        // the generated binding inflates and binds item_video
        ItemVideoBinding binding = ItemVideoBinding.inflate(LayoutInflater.from(feed));
        // The binding's root view is the rl_container layout itself, and the ivLike view is inside
        // the included controller.
        assertSame(binding.getRoot(), binding.rlContainer);
        assertNotNull(binding.controller.findViewById(R.id.ivLike));
    }

    static PlayVideoActivity open(Intent intent) {
        PlayVideoActivity a = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        VerticalViewPager pager = a.findViewById(R.id.verticalViewPager);
        // Waits for at least one page, since the list may come from extras or from a request.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() > 0);
        return a;
    }

    @Test
    public void heartAndCollectToggleAndDoubleTapNeverUnlikes() {
        PlayVideoActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("videoId", "3005"));
        View page = a.findViewById(R.id.verticalViewPager).findViewById(0);
        ImageView ivLike = page.findViewById(R.id.ivLike);
        TextView likes = page.findViewById(R.id.tvLikecount);
        String before = likes.getText().toString();
        // The count expected after liking, e.g. "12" becomes "13"; the test waits for this exact
        // text.
        String after = String.valueOf(Integer.parseInt(before) + 1);
        page.findViewById(R.id.rlLike).performClick();
        TestSupport.waitFor(() -> likes.getText().toString().equals(after));
        assertEquals(R.drawable.anim_like, shadowOf(ivLike.getDrawable()).getCreatedFromResId());
        // liked: a double tap leaves it liked
        long t = SystemClock.uptimeMillis();
        tap(page.findViewById(R.id.likeview), t);
        tap(page.findViewById(R.id.likeview), t + 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The condition already holds, so this only runs the main looper once more before the
        // count is compared.
        TestSupport.waitFor(() -> true);
        assertEquals(after, likes.getText().toString());
        // A second click on the heart button unlikes: the count returns to before and the unlike
        // animation is loaded.
        page.findViewById(R.id.rlLike).performClick();
        TestSupport.waitFor(() -> likes.getText().toString().equals(before));
        assertEquals(R.drawable.anim_unlike, shadowOf(ivLike.getDrawable()).getCreatedFromResId());

        ImageView ivCollect = page.findViewById(R.id.ivCollect);
        ivCollect.performClick();
        TestSupport.waitFor(() -> ivCollect.getDrawable() != null);
        assertEquals(R.drawable.anim_colleat, shadowOf(ivCollect.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ivCollect.performClick();
        TestSupport.waitFor(() -> shadowOf(ivCollect.getDrawable()).getCreatedFromResId() == R.drawable.anim_uncolleat);
    }

    @Test
    public void atTheLastPageASwipeOnTheLastVideoLoadsNothingMore() {
        // Gson parses leniently by default, so the single-quoted values and unquoted keys here are
        // accepted.
        List<ScenicDetailBean.Videos> videos = new Gson().fromJson(
                "[{id:'3001',scenicId:'1001',videoUrl:'http://app-server.example/media/video/3001.mp4',videoTags:[]},"
                        + "{id:'3002',scenicId:'1001',videoUrl:'http://app-server.example/media/video/3002.mp4',videoTags:[]}]",
                new TypeToken<ArrayList<ScenicDetailBean.Videos>>() { }.getType());
        // The videos are passed in directly and total_page is 1, so no further page exists to
        // load.
        PlayVideoActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("videos", (ArrayList<ScenicDetailBean.Videos>) videos).putExtra("total_page", 1));
        View pager = a.findViewById(R.id.verticalViewPager);
        swipeUp(a, pager);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerOf("3002").getState());
        // A swipe on the last video with no page left shows the no-more-data toast and leaves the
        // two items unchanged.
        swipeUp(a, pager);
        assertEquals("没有更多数据了···", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((VerticalViewPager) pager).getAdapter().getCount());
    }

    /** A drag of dy pixels on the view (down, move, up). */
    static void drag(View v, int dy) {
        // A negative dy drags upward, which the comment tests use to load more; a positive dy
        // drags downward to refresh. The gesture starts at y 200 and lasts 100 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }

    /**
     * A fresh OkHttpClient still goes through the proxy system properties set by
     * TestSupport.server(), so the example host reaches the local server; the call runs on the
     * test thread and parses the body as JSON.
     */
    static JSONObject call(String pathAndQuery) throws Exception {
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder()
                .url("http://app-server.example/api/" + pathAndQuery).build()).execute().body().string());
    }

    /** While the network is down, for a moment (a closed proxy port, no kept-alive connection). */
    static void offline(Runnable r) {
        TestSupport.offline();
        r.run();
        // Restores the proxy port set by TestSupport.offline() and clears ClickUtils' taps again.
        TestSupport.server();
    }

    @Test
    public void commentListFailuresFinishTheSpinnerAndKeepThePage() throws Exception {
        // Eleven comments are added through the API so the list needs a second page; the first
        // page holds 10, as the wait below shows.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            ids.add(call("comment/add?type=0&valueId=3007&content=c" + i + "&token=" + OKHttp.token).getJSONObject("data").getString("id"));
        }
        CommentDialog comments = new CommentDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "3007", 11);
        comments.show();
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        View refresh = comments.findViewById(R.id.refreshLayout);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The view is scrolled to the last item so that the upward drag below is taken as a
        // load-more request.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // load-more with the network down: the spinner ends and the same page is asked for again
        offline(() -> {
            // The request fails on the closed port; the failure toast shows that the load-more
            // ended.
            drag(refresh, -150);
            TestSupport.waitFor(() -> "访问失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Back online, the same drag asks for the same second page again, and it brings the
        // eleventh comment.
        drag(refresh, -150);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        // a refresh that finds no comments any more empties the list's views too
        for (String id : ids) call("comment/delete?id=" + id + "&token=" + OKHttp.token);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After every comment is deleted, a downward drag at the top refreshes; both the adapter
        // count and the laid-out children must drop to 0.
        drag(refresh, 150);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getChildCount());
        comments.dismiss();

        // a refused list request (no video id) ends the refresh, so a second pull asks again
        CommentDialog refused = new CommentDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null, 0);
        refused.show();
        View refresh2 = refused.findViewById(R.id.refreshLayout);
        int toasts = ShadowToast.shownToastCount();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        drag(refresh2, 150);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        drag(refresh2, 150);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
    }

    @Test
    public void aFailedLaterPageOfATagKeepsPlayingAndLoadsAgain() {
        List<ScenicDetailBean.Videos> videos = new Gson().fromJson(
                "[{id:'3003',scenicId:'1002',videoUrl:'http://app-server.example/media/video/3003.mp4',videoTags:[]},"
                        + "{id:'3004',scenicId:'1002',videoUrl:'http://app-server.example/media/video/3004.mp4',videoTags:[]}]",
                new TypeToken<ArrayList<ScenicDetailBean.Videos>>() { }.getType());
        // Two videos of one tag in spot 1002, with total_page 2, so a later page exists to ask
        // for.
        PlayVideoActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("videos", (ArrayList<ScenicDetailBean.Videos>) videos).putExtra("total_page", 2)
                .putExtra("scenicId", "1002").putExtra("type", "云海"));
        VerticalViewPager pager = a.findViewById(R.id.verticalViewPager);
        swipeUp(a, pager);
        // The swipe made while offline asks for the later page and fails with a toast; the
        // activity must stay open, and the next swipe, online again, asks again and the pager
        // grows past 2 items.
        offline(() -> {
            swipeUp(a, pager);
            TestSupport.waitFor(() -> "获取视频列表失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(a.isFinishing());
        swipeUp(a, pager);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() > 2);
    }

    @Test
    public void feedKeepsPlayingWhenALaterPageFailsAndLetsGoOfTheBusAtDestroy() {
        List<ScenicDetailBean.Videos> videos = new Gson().fromJson(
                "[{id:'3001',scenicId:'1001',videoUrl:'http://app-server.example/media/video/3001.mp4',videoTags:[]},"
                        + "{id:'3002',scenicId:'1001',videoUrl:'http://app-server.example/media/video/3002.mp4',videoTags:[]}]",
                new TypeToken<ArrayList<ScenicDetailBean.Videos>>() { }.getType());
        // The controller is kept so the test can later drive pause, stop and destroy on the same
        // activity.
        ActivityController<com.quavonex.panoramiclive.video.activity.MainActivity> c = Robolectric.buildActivity(
                com.quavonex.panoramiclive.video.activity.MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.quavonex.panoramiclive.video.activity.MainActivity.class)
                        .putExtra("videos", (ArrayList<ScenicDetailBean.Videos>) videos).putExtra("total_page", 2)).setup();
        RecyclerView rv = c.get().findViewById(R.id.recyclerView);
        ShadowLooper.idleMainLooper();
        VideoView video = (VideoView) ((ViewGroup) rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.rl_container)).getChildAt(0);
        offline(() -> {
            swipeUp(c.get(), rv);
            TestSupport.waitFor(() -> "获取视频列表失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(c.get().isFinishing());
        // Although the later page failed, the swipe still moved the same VideoView on to video
        // 3002.
        assertEquals("http://app-server.example/media/video/3002.mp4", shadowOf(video).getVideoPath());

        // After destroy, STOP must still be the last recorded state once a PauseVideoEvent is
        // posted, showing the destroyed feed no longer acts on events from the bus.
        c.pause().stop().destroy();
        RxBus.getDefault().post(new PauseVideoEvent(true));
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }
}
