package com.quavonex.panoramiclive;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavonex.panoramiclive.activity.PanoramicLivePlay2Activity;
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
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import static org.junit.Assert.assertEquals;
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

    /** An upward swipe across the screen, as a finger does it, then the pager settles. */
    static void swipeUp(android.app.Activity a) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 400, 0));
        for (int i = 1; i <= 5; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 150, 400 - i * 60, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 150, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
        swipeUp(a);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerOf("3004").getState());
        assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());
        swipeUp(a);
        swipeUp(a);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 9);
    }
}
