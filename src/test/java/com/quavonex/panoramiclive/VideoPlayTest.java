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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the short-video player, opened as the lists open it (only a videoId). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    /** Every MediaPlayer the player stand-in makes, in order. */
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        OKHttp.token = TestSupport.server().tokenFor("13800000001");
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The live player of a seeded video (its file as the stand-in serves it). */
    static ShadowMediaPlayer playerOf(String videoId) {
        DataSource source = DataSource.toDataSource("http://app-server.example/media/video/" + videoId + ".mp4");
        for (ShadowMediaPlayer p : players) {
            if (p.getState() != ShadowMediaPlayer.State.END && source.equals(p.getDataSource())) return p;
        }
        return null;
    }

    static void tap(View v, long at) {
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The newest shown dialog of that class (a loading dialog may be on top of it). */
    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) return type.cast(dialogs.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** An upward swipe across the screen, as a finger does it, then the pager settles (frames drawn). */
    static void swipeUp(android.app.Activity a, View pager) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 400, 0));
        for (int i = 1; i <= 5; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 150, 400 - i * 60, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 150, 100, 0));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void job21_playsSwipesLoadsMoreAndActsOnTheVideo() {
        PlayVideoActivity a = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("videoId", "3003")).setup().get();
        VerticalViewPager pager = a.findViewById(R.id.verticalViewPager);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 5);
        ShadowMediaPlayer first = playerOf("3003");
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());

        View page = pager.findViewById(0);
        View likeView = page.findViewById(R.id.likeview);
        ImageView ivPlay = page.findViewById(R.id.iv_play);
        // one tap pauses, the next plays again
        tap(likeView, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());
        assertEquals(View.VISIBLE, ivPlay.getVisibility());
        tap(likeView, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());

        // a double tap likes it
        long t = SystemClock.uptimeMillis();
        tap(likeView, t);
        tap(likeView, t + 120);
        ImageView ivLike = page.findViewById(R.id.ivLike);
        TestSupport.waitFor(() -> ivLike.getDrawable() != null);
        assertEquals(R.drawable.anim_like, shadowOf(ivLike.getDrawable()).getCreatedFromResId());

        // collect, follow the spot
        ImageView ivCollect = page.findViewById(R.id.ivCollect);
        ivCollect.performClick();
        TestSupport.waitFor(() -> ivCollect.getDrawable() != null);
        assertEquals(R.drawable.anim_colleat, shadowOf(ivCollect.getDrawable()).getCreatedFromResId());
        View ivFocus = page.findViewById(R.id.ivFocus);
        ivFocus.performClick();
        TestSupport.waitFor(() -> ivFocus.getVisibility() == View.GONE);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

        // comments: the list, then a new one on top
        page.findViewById(R.id.ivComment).performClick();
        CommentDialog comments = shown(CommentDialog.class);
        TextView title = comments.findViewById(R.id.tv_title);
        TestSupport.waitFor(() -> title.length() > 0);
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        int count = list.getAdapter().getItemCount();
        ((EditText) comments.findViewById(R.id.editText)).setText("湖面真美");
        comments.findViewById(R.id.sendBtn).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count + 1);
        comments.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(count + 1), ((TextView) page.findViewById(R.id.tvCommentcount)).getText().toString());

        // share, the spot, its live
        page.findViewById(R.id.ivShare).performClick();
        assertTrue(shown(LiveShareDialog.class).isShowing());
        page.findViewById(R.id.tvNickname).performClick();
        Intent spot = shadowOf(a).getNextStartedActivity();
        assertEquals(ScenicSpotDetailActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals("1002", spot.getStringExtra("scenicId"));
        page.findViewById(R.id.ivHead).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PanoramicLivePlay2Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // swiping up plays the next video; reaching the second-to-last one loads the next page
        swipeUp(a, pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerOf("3004").getState());
        assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());
        swipeUp(a, pager);
        swipeUp(a, pager);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 9);
    }

    @Test
    public void job22_feedFromHomePlaysActsAndSwipes() {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("token", OKHttp.token).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.videoButton).performClick();
        com.quavonex.panoramiclive.video.activity.MainActivity feed = Robolectric.buildActivity(
                com.quavonex.panoramiclive.video.activity.MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rv = feed.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 9);
        ShadowLooper.idleMainLooper();
        View page = rv.getLayoutManager().findViewByPosition(0);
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
        assertEquals("http://app-server.example/media/video/3002.mp4", player.getVideoPath());

        // the generated binding inflates and binds item_video
        ItemVideoBinding binding = ItemVideoBinding.inflate(LayoutInflater.from(feed));
        assertSame(binding.getRoot(), binding.rlContainer);
        assertNotNull(binding.controller.findViewById(R.id.ivLike));
    }

    static PlayVideoActivity open(Intent intent) {
        PlayVideoActivity a = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        VerticalViewPager pager = a.findViewById(R.id.verticalViewPager);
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
        String after = String.valueOf(Integer.parseInt(before) + 1);
        page.findViewById(R.id.rlLike).performClick();
        TestSupport.waitFor(() -> likes.getText().toString().equals(after));
        assertEquals(R.drawable.anim_like, shadowOf(ivLike.getDrawable()).getCreatedFromResId());
        // liked: a double tap leaves it liked
        long t = SystemClock.uptimeMillis();
        tap(page.findViewById(R.id.likeview), t);
        tap(page.findViewById(R.id.likeview), t + 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.waitFor(() -> true);
        assertEquals(after, likes.getText().toString());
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
        List<ScenicDetailBean.Videos> videos = new Gson().fromJson(
                "[{id:'3001',scenicId:'1001',videoUrl:'http://app-server.example/media/video/3001.mp4',videoTags:[]},"
                        + "{id:'3002',scenicId:'1001',videoUrl:'http://app-server.example/media/video/3002.mp4',videoTags:[]}]",
                new TypeToken<ArrayList<ScenicDetailBean.Videos>>() { }.getType());
        PlayVideoActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("videos", (ArrayList<ScenicDetailBean.Videos>) videos).putExtra("total_page", 1));
        View pager = a.findViewById(R.id.verticalViewPager);
        swipeUp(a, pager);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerOf("3002").getState());
        swipeUp(a, pager);
        assertEquals("没有更多数据了···", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((VerticalViewPager) pager).getAdapter().getCount());
    }
}
