/*
 * Tests the search screen under Robolectric. Each test opens it from home, waits until the
 * hot-city tags and category list have loaded, then types a keyword and fires the IME search
 * action. Results live in per-tab fragments of a ViewPager, found by their pager tags through
 * results(). Rows are read and tapped by binding them through the adapter (name, tap), not through
 * layout. Paging is driven by pull(), which fakes a drag on the list's parent refresh layout. The
 * screen a tap starts is checked with started() and check().
 */
package com.quavonex.panoramiclive;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay2Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay3Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlayActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotDetailActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotStrategyDetailActivity;
import com.quavonex.panoramiclive.activity.SearchListActivity;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.video.activity.PlayVideoActivity;
import com.quavonex.panoramiclive.weight.flowLayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: search by keyword, hot city and result tab, with paging; a tapped result opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The search screen built in openSearchFromHome, fresh for each test.
     */
    private SearchListActivity search;

    @Before
    public void openSearchFromHome() {
        // Called first so each test starts against the stub server, whatever an earlier test did
        // with offline().
        TestSupport.server();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.searchButton).performClick();
        // Builds the search activity from the intent home actually started, so whatever extras
        // home passes are used.
        search = Robolectric.buildActivity(SearchListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TagFlowLayout hotCities = search.findViewById(R.id.hotCityTag);
        ListView categories = search.findViewById(R.id.listView);
        // Three hot cities and two categories come from the seed. Waiting for both means the
        // screen's first requests have been answered.
        TestSupport.waitFor(() -> hotCities.getChildCount() == 3 && categories.getAdapter().getCount() == 2);
    }

    @Test
    public void keywordHotCityAndTabsListResultsThatOpenTheirScreens() {
        EditText editText = search.findViewById(R.id.editTexT);
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);   // empty keyword: nothing is searched
        // labelLine, holding the hot cities, is still shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.labelLine).getVisibility());

        editText.setText("云栖湖");
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Tab 0 lists results of every type.
        RecyclerView all = results(0);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchResultLinearLayout).getVisibility());
        assertTrue(name(all, 0).contains("云栖湖"));

        search.findViewById(R.id.cleanSearch).performClick();                   // clear: the hot cities again
        assertEquals(View.VISIBLE, search.findViewById(R.id.labelLine).getVisibility());
        // Idles a second so the tag tap clears the fast-click guard that follows the clear tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TagFlowLayout) search.findViewById(R.id.hotCityTag)).getChildAt(0).performClick();   // 杭州: spot 1001
        // Tapping a hot city puts its name in the box and runs that search.
        assertEquals("杭州", editText.getText().toString());
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() > 0);

        // each tab lists only its type; its first result opens that type's screen
        Class<?>[] screens = {PlayVideoActivity.class, PanoramicLivePlay3Activity.class,
                ScenicSpotStrategyDetailActivity.class, ScenicSpotDetailActivity.class};
        // A null extra marks the live tab. Its intent is checked by the detailBean's live status
        // instead of an id.
        String[] extras = {"videoId", null, "strategyId", "scenicId"};
        String[] ids = {"3001", null, "5001", "1001"};
        // The tab button is tabTitle child type + 1, and the fragment is tab type + 1. For
        // example, type 2 taps child 3 and reads tab 3, the strategies. Every row in a tab must
        // report that tab's view type.
        for (int type = 0; type <= 3; type++) {
            ((ViewGroup) search.findViewById(R.id.tabTitle)).getChildAt(type + 1).performClick();
            RecyclerView list = results(type + 1);
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) assertEquals(type, list.getAdapter().getItemViewType(i));
            tap(list, 0);
            check(started(), screens[type], extras[type], ids[type]);
        }
    }

    @Test
    public void pageOneReplacesLaterPagesAppendAndTheLastPageStops() {
        EditText editText = search.findViewById(R.id.editTexT);
        editText.setText("景");                       // more than one page
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = results(0);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        String first = name(list, 0);

        // Holds the count after the last successful load more. The loop ends when the no-more-data
        // toast appears.
        int shown = 10;
        while (true) {
            pull(list, -300);                      // load more
            if ("没有更多数据".equals(ShadowToast.getTextOfLatestToast())) break;   // the last page: no request
            int before = shown;
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() > before);
            shown = list.getAdapter().getItemCount();
            assertEquals(first, name(list, 0));       // appended
        }
        // At least one extra page must have been appended before the end.
        assertTrue(shown > 10);
        assertEquals(shown, list.getAdapter().getItemCount());

        pull(list, 300);                           // refresh: page 1 replaces the list
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aFailedLoadMoreIsFetchedAgainOnTheNextPull() {
        EditText editText = search.findViewById(R.id.editTexT);
        editText.setText("景");
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = results(0);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        pull(list, -300);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 10);
        String page2 = name(list, 10);
        pull(list, 300);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);

        TestSupport.offline();      // the network fails for a moment
        // With the network down, the page-2 request fails.
        pull(list, -300);
        TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.server();
        pull(list, -300);                                            // the same page again, not the one after
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 10);
        // Row 10 must match the earlier page-2 name, so the failed page was not skipped.
        assertEquals(page2, name(list, 10));
    }

    @Test
    public void aLiveOpensThePlayerItsTypesPickOrSaysItHasStopped() {
        EditText editText = search.findViewById(R.id.editTexT);
        editText.setText("景");
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> results(0).getAdapter().getItemCount() == 10);
        ((ViewGroup) search.findViewById(R.id.tabTitle)).getChildAt(2).performClick();
        RecyclerView lives = results(2);
        TestSupport.waitFor(() -> lives.getAdapter().getItemCount() == 5);   // 2001..2005, in seed order
        // The players expected for lives 2001 to 2004 in seed order. Which player opens depends on
        // each live's types.
        Class<?>[] players = {PanoramicLivePlay3Activity.class, PanoramicLivePlayActivity.class,
                PanoramicLivePlay2Activity.class, PanoramicLivePlay3Activity.class};
        for (int i = 0; i < players.length; i++) {
            tap(lives, i);
            check(started(), players[i], null, null);
        }
        tap(lives, 4);                                // 2005 is off the air
        TestSupport.waitFor(() -> "该直播间已停播".equals(ShadowToast.getTextOfLatestToast()));
        // A stopped live starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- helpers ----

    private RecyclerView results(int tab) {
        // Idles first so a tab switch has attached its fragment. The tag is the one
        // FragmentPagerAdapter gives each page: android:switcher:<pager id>:<position>.
        shadowOf(Looper.getMainLooper()).idle();
        return search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab)
                .getView().findViewById(R.id.recyclerView);
    }

    /** Binds row position as the list would show it and taps it. */
    static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // past the fast-click guard
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder outside the RecyclerView lets any position be tapped
        // without scrolling it into view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    /** The next screen started, waiting for a live's detail reply when there is one. */
    static Intent started() {
        // Peeks first so the wait does not use up the intent. A live row starts its player only
        // after its detail reply arrives.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void check(Intent opened, Class<?> screen, String extra, String id) {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // For lives, the detailBean must report live status 1. Every other screen is checked by
        // its id extra.
        if (extra != null) assertEquals(id, opened.getStringExtra(extra));
        else assertEquals(1, ((LivePlayDetailBean) opened.getSerializableExtra("detailBean")).getLiveStatus());
    }

    /** Scrolls the list to its end and drags its refresh layout on: up (dy < 0) loads more, down refreshes. */
    static void pull(RecyclerView list, float dy) {
        // Scrolls 100000 px toward the end for a load more, or toward the top for a refresh, far
        // enough for any list here.
        list.scrollBy(0, dy < 0 ? 100000 : -100000);
        View refreshLayout = (View) list.getParent();
        long now = SystemClock.uptimeMillis();
        // Only a down and an up event are sent, 100 ms apart, at x 100. For example, dy -300 goes
        // down at y 400 and lifts at y 100.
        refreshLayout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refreshLayout.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    static String name(RecyclerView list, int position) {
        // Binds the row the same way tap() does but reads resourceName, so positions outside the
        // laid-out rows can be read too.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.resourceName)).getText().toString();
    }
}
