/*
 * Runs the three live players under Robolectric against the TestSupport server and NimCore, whose
 * static room members and observer lists the assertions read. A test reaches a player in one of
 * two ways. openFromHome clicks a live by name in the home popup and returns the Intent the app
 * started. direct builds an Intent from a JSON live. setUp clears shared static state before each
 * test, and most checks poll with TestSupport.waitFor because streams, room joins and chat
 * messages arrive asynchronously. Several private fields of the players are read by reflection, so
 * renaming them breaks these tests.
 */
package com.quavonex.panoramiclive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NimCore;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay2Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay3Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlayActivity;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.UserInfo;
import com.quavonex.panoramiclive.dialog.LiveShareDialog;
import com.quavonex.panoramiclive.dialog.PrayDialog;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.util.DataCache;
import com.quavonex.panoramiclive.util.MediaPlayerWrapper;
import com.quavonex.panoramiclive.weight.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-20: the live players, their chat room (NIM stand-in) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

    @Before
    public void setUp() {
        // Clears static state left by other tests: NimCore's rooms and observers, the request
        // token and the cached user. The blank UserInfo makes a directly started player join its
        // room as 游客.
        TestSupport.server();
        NimCore.reset();
        OKHttp.token = "";
        DataCache.put("userInfo", new UserInfo());
        // Every media source reports a length of 600000 ms and no preparation delay, unless a test
        // sets its own provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** Home → live list popup → the live named → the player the app starts. */
    private Intent openFromHome(String liveName) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.liveButton).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // Every row and every TextView in its liveLine is checked, and each match is clicked; the
        // loop never exits early.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup lives = list.getAdapter().getView(i, null, list).findViewById(R.id.liveLine);
            for (int j = 0; j < lives.getChildCount(); j++) {
                if (((TextView) lives.getChildAt(j)).getText().toString().equals(liveName)) {
                    lives.getChildAt(j).performClick();
                }
            }
        }
        // peekNextStartedActivity leaves the Intent in place while polling; getNextStartedActivity
        // then removes and returns it.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    private static Intent direct(Class<? extends Activity> player, String liveJson) {
        // The players read the live from the detailBean extra; Gson's fromJson parses leniently,
        // so the unquoted keys and single quotes below are accepted.
        return new Intent(RuntimeEnvironment.getApplication(), player)
                .putExtra("detailBean", new Gson().fromJson(liveJson, LivePlayDetailBean.class));
    }

    /**
     * Two fixed lives for direct starts: 2002 for the VR player and 2004 for the flat player, each
     * naming its own chat room.
     */
    private static final String LIVE_2002 = "{id:'2002',roomId:'room2002',scenicId:'1001',liveStatus:1,liveType:1,displayType:1,"
            + "liveUrlRtmp:'http://app-server.example/media/live/2002.mp4'}";

    private static final String LIVE_2004 = "{id:'2004',roomId:'room2004',scenicId:'1002',liveStatus:1,liveType:0,displayType:2,"
            + "liveUrlRtmp:'http://app-server.example/media/live/2004.mp4'}";

    private static boolean vrPlaying(Activity live) {
        MediaPlayerWrapper wrapper = ReflectionHelpers.getField(live, "mMediaPlayerWrapper");
        // The wrapper's player is checked for null first, because it may not exist yet while the
        // stream is starting.
        return wrapper.getPlayer() != null && wrapper.getPlayer().isPlaying();
    }

    private static boolean inRoom(String roomId, String nick) {
        // Matches members by nickname; guests join under 游客 in these tests.
        for (ChatRoomMember m : NimCore.onlineMembers(roomId)) {
            if (nick.equals(m.getNick())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static String chatLine(RecyclerView chat, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = chat.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(chat, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }

    private static void idle(long millis) {
        // Advances Robolectric's main-looper clock and runs the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void job18_panoramicLiveForALoggedInUser() {
        Context app = RuntimeEnvironment.getApplication();
        // The server issues a real token for a test account, and the token is stored under the key
        // that the home screen loads at startup.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("token", TestSupport.server().tokenFor("13800000002")).commit();
        // The cached user supplies the IM account and token the player logs in with, and the name
        // its chat lines show.
        DataCache.put("userInfo", new Gson().fromJson("{userId:'10002',userName:'云海拾光',wyAccid:'im10002',wyToken:'imtoken10002'}", UserInfo.class));
        Intent intent = openFromHome("云栖湖全景台");
        assertEquals(PanoramicLivePlayActivity.class.getName(), intent.getComponent().getClassName());
        PanoramicLivePlayActivity live = Robolectric.buildActivity(PanoramicLivePlayActivity.class, intent).setup().get();
        // The VR stream must be playing and the room join must be done, and the member must appear
        // under the user's name rather than as a guest.
        TestSupport.waitFor(() -> vrPlaying(live) && inRoom("room2002", "云海拾光"));

        // voice guide plays with the stream; its button pauses it
        MediaPlayer voice = ReflectionHelpers.getField(live, "mediaPlayer");
        assertTrue(voice.isPlaying());
        live.findViewById(R.id.playVoice).performClick();
        assertFalse(voice.isPlaying());

        // landscape: a sent text shows in the chat list and the barrage
        live.findViewById(R.id.change2).performClick();
        // The change2 button requests landscape and hides the line that holds the chat list.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        assertEquals(View.GONE, live.findViewById(R.id.recyclerViewLine).getVisibility());
        List<String> barrage = new ArrayList<>();
        ((ViewGroup) live.findViewById(R.id.barrage)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                barrage.add(((TextView) child.findViewById(R.id.content)).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        ((EditText) live.findViewById(R.id.editText)).setText("你好");
        live.findViewById(R.id.sendBtn2).performClick();
        RecyclerView chat = live.findViewById(R.id.recyclerView);
        // One chat row and one barrage view: a single send must show in both places.
        TestSupport.waitFor(() -> chat.getAdapter().getItemCount() == 1 && barrage.size() == 1);
        // Chat lines read as the sender's name, a full-width colon, then the text.
        assertEquals("云海拾光：你好", chatLine(chat, 0));
        assertEquals("云海拾光：你好", barrage.get(0));

        // another member enters (viewer count) and speaks
        NimCore.memberEnter("room2002", "im10001", "山水行者", null);
        NimCore.memberSend("room2002", "im10001", "风景真好", null);
        TestSupport.waitFor(() -> chat.getAdapter().getItemCount() == 2);
        assertEquals("山水行者：风景真好", chatLine(chat, 1));
        // The viewer count of 2 covers the logged-in user and the member who just entered.
        assertEquals("2", ((TextView) live.findViewById(R.id.viewCount)).getText().toString());

        // pray: the custom message goes to the barrage and closes the dialog
        live.findViewById(R.id.pray).performClick();
        PrayDialog pray = (PrayDialog) ShadowDialog.getLatestDialog();
        ((EditText) pray.findViewById(R.id.editText)).setText("平安");
        pray.findViewById(R.id.sendBtn).performClick();
        TestSupport.waitFor(() -> !pray.isShowing());
        // Gives posted work 200 ms so that the prayer's barrage view is in place before the list
        // is compared.
        idle(200);
        // The prayer text shows in the barrage with no name in front, unlike chat lines.
        assertEquals(Arrays.asList("云海拾光：你好", "山水行者：风景真好", "平安"), barrage);

        live.findViewById(R.id.follow).performClick();
        TestSupport.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful follow hides the follow line, and a successful collect puts an
        // AnimationDrawable on the collect icon.
        assertEquals(View.GONE, live.findViewById(R.id.followLine).getVisibility());
        live.findViewById(R.id.collectLine).performClick();
        TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((ImageView) live.findViewById(R.id.collect)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void job19_flatLiveForAGuest() {
        Intent intent = openFromHome("青岚山索道站");
        assertEquals(PanoramicLivePlay3Activity.class.getName(), intent.getComponent().getClassName());
        PanoramicLivePlay3Activity live = Robolectric.buildActivity(PanoramicLivePlay3Activity.class, intent).setup().get();
        // A one-element array lets the polling lambda keep the player it found.
        IMediaPlayer[] player = new IMediaPlayer[1];
        // mMediaPlayer inside the videoPlayer view is read by reflection and is null until the
        // view creates it.
        TestSupport.waitFor(() -> (player[0] = ReflectionHelpers.getField(live.findViewById(R.id.videoPlayer), "mMediaPlayer")) != null
                && player[0].isPlaying() && inRoom("room2004", "游客"));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(live, "mediaPlayer")).isPlaying());

        live.findViewById(R.id.share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LiveShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        live.findViewById(R.id.cleanLine).performClick();
        // Clean mode keeps the top line's space, since it is INVISIBLE and not GONE, and shows
        // openTextView.
        assertEquals(View.INVISIBLE, live.findViewById(R.id.topLine).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.openTextView).getVisibility());

        // switching to the spot's circular 360° stream hands over to PanoramicLivePlay2Activity
        HorizontalListView streams = live.findViewById(R.id.listView);
        TestSupport.waitFor(() -> streams.getAdapter().getCount() == 2);
        // Picks whichever of the two rows holds live 2003 and passes that index as both position
        // and id.
        int other = ((LivePlayDetailBean) streams.getAdapter().getItem(0)).getId().equals("2003") ? 0 : 1;
        streams.performItemClick(null, other, other);
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(PanoramicLivePlay2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("2003", ((LivePlayDetailBean) next.getSerializableExtra("detailBean")).getId());
        // The flat player must pass the new live on in detailBean and finish itself.
        assertTrue(live.isFinishing());
    }

    @Test
    public void job20_circularPanoramicLiveAndItsResult() {
        Intent intent = openFromHome("青岚山光明顶");
        assertEquals(PanoramicLivePlay2Activity.class.getName(), intent.getComponent().getClassName());
        PanoramicLivePlay2Activity live = Robolectric.buildActivity(PanoramicLivePlay2Activity.class, intent).setup().get();
        TestSupport.waitFor(() -> vrPlaying(live) && inRoom("room2003", "游客"));
        live.findViewById(R.id.closeBtn).performClick();
        assertTrue(live.isFinishing());
        assertEquals(1, shadowOf(live).getResultCode());
        // The default of true passed to getBooleanExtra means the extra must be present and set to
        // false.
        assertFalse(shadowOf(live).getResultIntent().getBooleanExtra("isFollowScenicStatus", true));
    }

    @Test
    public void aGuestMayNotSend() {
        // Started directly with the blank user from setUp, so this player joins as a guest.
        PanoramicLivePlayActivity live = Robolectric.buildActivity(PanoramicLivePlayActivity.class, direct(PanoramicLivePlayActivity.class, LIVE_2002)).setup().get();
        TestSupport.waitFor(() -> inRoom("room2002", "游客"));
        ((EditText) live.findViewById(R.id.editText)).setText("你好");
        live.findViewById(R.id.sendBtn2).performClick();
        assertEquals("当前为游客模式，不能发送弹幕哦~~~", ShadowToast.getTextOfLatestToast());
        idle(100);
        // Even after 100 ms of looper time the refused text must not appear as a chat row.
        assertEquals(0, ((RecyclerView) live.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void theSameTextFromTheSameMemberWithinTwoSecondsShowsOnce() throws InterruptedException {
        PanoramicLivePlayActivity live = Robolectric.buildActivity(PanoramicLivePlayActivity.class, direct(PanoramicLivePlayActivity.class, LIVE_2002)).setup().get();
        TestSupport.waitFor(() -> inRoom("room2002", "游客"));
        RecyclerView chat = live.findViewById(R.id.recyclerView);
        NimCore.memberEnter("room2002", "a", "甲", null);
        NimCore.memberEnter("room2002", "b", "乙", null);
        NimCore.memberSend("room2002", "a", "好美", null);
        NimCore.memberSend("room2002", "a", "好美", null);
        // Member a sends the same text twice and b sends it once: a's repeat is dropped but b's
        // copy counts, giving 2 rows.
        NimCore.memberSend("room2002", "b", "好美", null);
        idle(100);
        assertEquals(2, chat.getAdapter().getItemCount());
        // Real time is slept rather than looper time idled, so two seconds have passed on the wall
        // clock before b sends again.
        Thread.sleep(2100);
        NimCore.memberSend("room2002", "b", "好美", null);
        idle(100);
        // Outside the window b's repeat shows, making 3 rows.
        assertEquals(3, chat.getAdapter().getItemCount());
    }

    @Test
    public void aClosedRoomEndsTheLiveWithTheFollowResult() {
        PanoramicLivePlayActivity live = Robolectric.buildActivity(PanoramicLivePlayActivity.class, direct(PanoramicLivePlayActivity.class, LIVE_2002)).setup().get();
        TestSupport.waitFor(() -> inRoom("room2002", "游客"));
        NimCore.closeRoom("room2002");
        idle(100);
        assertTrue(ShadowToast.showedToast("直播间已关闭！"));
        assertTrue(live.isFinishing());
        // A closed room ends the player with result code 1, the same code the circular player's
        // close button gives.
        assertEquals(1, shadowOf(live).getResultCode());
    }

    @Test
    public void withoutALiveBothPlayersCloseInsteadOfCrashing() {
        Intent none = new Intent();
        assertTrue(Robolectric.buildActivity(PanoramicLivePlayActivity.class, none).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(PanoramicLivePlay3Activity.class, none).setup().get().isFinishing());
        // Both players must finish during setup; the toast read here is the flat player's, as it
        // started last.
        assertEquals("直播数据出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestLeavesTheRoomWhenEitherPlayerCloses() {
        ActivityController<PanoramicLivePlayActivity> vr = Robolectric.buildActivity(PanoramicLivePlayActivity.class, direct(PanoramicLivePlayActivity.class, LIVE_2002)).setup();
        ActivityController<PanoramicLivePlay3Activity> flat = Robolectric.buildActivity(PanoramicLivePlay3Activity.class, direct(PanoramicLivePlay3Activity.class, LIVE_2004)).setup();
        TestSupport.waitFor(() -> inRoom("room2002", "游客") && inRoom("room2004", "游客"));
        vr.pause().stop().destroy();
        flat.pause().stop().destroy();
        // Full teardown of either player must remove the guest from its room.
        assertFalse(inRoom("room2002", "游客"));
        assertFalse(inRoom("room2004", "游客"));
    }

    @Test
    public void eachPlayerKeepsOneObserverOfEachKindAndDropsThemWhenClosed() {
        DataCache.put("userInfo", new Gson().fromJson("{userId:'10002',userName:'云海拾光',wyAccid:'im10002',wyToken:'imtoken10002'}", UserInfo.class));
        oneObserverOfEachKind(PanoramicLivePlayActivity.class, LIVE_2002, "room2002");
        oneObserverOfEachKind(PanoramicLivePlay3Activity.class, LIVE_2004, "room2004");
    }

    private static <T extends Activity> void oneObserverOfEachKind(Class<T> player, String liveJson, String roomId) {
        // NimCore's lists are static, so they are cleared before each player is counted.
        NimCore.reset();
        // authObservers is private, so it is read by reflection once, and the same list object is
        // checked after the sends and after teardown.
        List<?> authObservers = ReflectionHelpers.getStaticField(NimCore.class, "authObservers");
        ActivityController<T> controller = Robolectric.buildActivity(player, direct(player, liveJson)).setup();
        Activity live = controller.get();
        // the IM login and its LOGINED event both join the room
        TestSupport.waitFor(() -> inRoom(roomId, "云海拾光"));
        idle(100);
        // Both the login and its event lead into the room, yet exactly one message observer and
        // one room-status observer may be registered.
        assertEquals(1, NimCore.messageObservers.size());
        assertEquals(1, NimCore.roomStatusObservers.size());
        // a text and a prayer: the screen's login observer and one for the sends
        ((EditText) live.findViewById(R.id.editText)).setText("你好");
        live.findViewById(R.id.sendBtn2).performClick();
        live.findViewById(R.id.pray).performClick();
        PrayDialog pray = (PrayDialog) ShadowDialog.getLatestDialog();
        ((EditText) pray.findViewById(R.id.editText)).setText("平安");
        pray.findViewById(R.id.sendBtn).performClick();
        TestSupport.waitFor(() -> !pray.isShowing());
        assertEquals(2, authObservers.size());
        controller.pause().stop().destroy();
        // Teardown must unregister every observer of all three kinds.
        assertEquals(0, NimCore.messageObservers.size() + NimCore.roomStatusObservers.size() + authObservers.size());
    }

    @Test
    public void theVoiceGuidePreparesWithoutHoldingTheMainThread() {
        voicePreparesInTheBackground(PanoramicLivePlayActivity.class, LIVE_2002);
        voicePreparesInTheBackground(PanoramicLivePlay3Activity.class, LIVE_2004);
    }

    private static <T extends Activity> void voicePreparesInTheBackground(Class<T> player, String liveJson) {
        String voiceUrl = "http://app-server.example/media/voice/2002.mp3";
        // Only the voice URL prepares with a 60000 ms delay; every other source prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, source.equals(DataSource.toDataSource(voiceUrl)) ? 60000 : 0));
        // Under Robolectric this is the shadowed clock, which moves only when the looper is idled.
        long start = SystemClock.uptimeMillis();
        T live = Robolectric.buildActivity(player, direct(player, liveJson.replace("}", ",voiceUrl:'" + voiceUrl + "'}"))).setup().get();
        MediaPlayer voice = ReflectionHelpers.getField(live, "mediaPlayer");
        // Leaving IDLE shows that preparation of the voice has begun.
        TestSupport.waitFor(() -> shadowOf(voice).getState() != ShadowMediaPlayer.State.IDLE);
        // Less than 60000 ms of that clock passed, so setup did not wait out the voice's
        // preparation delay on the main thread.
        assertTrue(SystemClock.uptimeMillis() - start < 60000);
        assertFalse(voice.isPlaying());
        // Advancing the full 60000 ms finishes preparation, after which the player must start the
        // voice itself.
        idle(60000);
        assertTrue(voice.isPlaying());
    }
}
