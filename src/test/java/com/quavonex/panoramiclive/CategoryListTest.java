/*
 * Walks the search screen's keyword categories under Robolectric against the TestSupport server. A
 * tag click starts a list activity, and the test feeds the captured Intent to that activity, then
 * checks and taps its RecyclerView. The first test does this for four tags. For each one it names
 * the list the tag must open, the screen the list's first row must open, and the extra that screen
 * must receive. The second test takes the server away for the video list's first load, then checks
 * that load-more still stops.
 */
package com.quavonex.panoramiclive;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavonex.panoramiclive.activity.LiveListActivity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlayActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotDetailActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotListActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotStrategyDetailActivity;
import com.quavonex.panoramiclive.activity.SearchListActivity;
import com.quavonex.panoramiclive.activity.StrategyListActivity;
import com.quavonex.panoramiclive.activity.VideoListActivity;
import com.quavonex.panoramiclive.bean.KeywordCateBean;
import com.quavonex.panoramiclive.video.activity.PlayVideoActivity;
import com.quavonex.panoramiclive.weight.flowLayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: a keyword tag opens its category's list, which lists its results; a tapped result opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    @Test
    public void eachKeywordTagListsItsResultsThatOpenTheirScreens() {
        TestSupport.server();
        SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        ListView categories = search.findViewById(R.id.listView);
        // The tag table below addresses rows 0 and 1, so the loop can only start once the server's
        // reply has filled both rows.
        TestSupport.waitFor(() -> categories.getAdapter().getCount() == 2);
        // {category row, tag}: 湖光山色 (spots), 云海视频, 全景直播, 游玩攻略
        int[][] tags = {{0, 0}, {1, 0}, {1, 1}, {1, 2}};
        // These three arrays are read at the same index as tags, so all four must keep the same
        // length and order.
        Class<?>[] lists = {ScenicSpotListActivity.class, VideoListActivity.class, LiveListActivity.class, StrategyListActivity.class};
        Class<?>[] opens = {ScenicSpotDetailActivity.class, PlayVideoActivity.class, PanoramicLivePlayActivity.class,
                ScenicSpotStrategyDetailActivity.class};
        // The live screen gets null here, and the check below then expects no id for it at all.
        String[] extras = {"scenicId", "videoId", null, "strategyId"};
        for (int i = 0; i < tags.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The keyword is read from the adapter's data so that the row count and first id can
            // be checked against it; for {1, 2} it is the third keyword of the second category.
            KeywordCateBean.Keywords keyword = ((KeywordCateBean) categories.getAdapter().getItem(tags[i][0])).getKeywords().get(tags[i][1]);
            // The row clicked is a fresh one from getView, not the one on screen, and the test
            // relies on its tag view starting the list activity.
            View row = categories.getAdapter().getView(tags[i][0], null, categories);
            ((TagFlowLayout) row.findViewById(R.id.tagFlowLayout)).getChildAt(tags[i][1]).performClick();
            // getNextStartedActivity removes the Intent it returns, so each round sees only what
            // its own click started.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(lists[i].getName(), intent.getComponent().getClassName());

            RecyclerView list = Robolectric.buildActivity(lists[i].asSubclass(Activity.class), intent).setup().get()
                    .findViewById(R.id.recyclerView);
            // The list has loaded once it holds exactly one row per value id of the keyword.
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == keyword.getValueId().size());
            assertEquals(keyword.getType(), list.getAdapter().getItemViewType(0));
            SearchTest.tap(list, 0);
            // For the first tag this expects the spot detail screen, with scenicId set to the
            // keyword's first value id.
            SearchTest.check(SearchTest.started(), opens[i], extras[i], extras[i] == null ? null : keyword.getValueId().get(0));

            SearchTest.pull(list, -300);     // one page only: load-more stops at once
            // No wait comes before this read, so the toast must already be showing when the pull
            // returns.
            assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void afterAFailedFirstLoadLoadMoreAsksForNoFurtherPages() {
        TestSupport.server();
        SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        ListView categories = search.findViewById(R.id.listView);
        TestSupport.waitFor(() -> categories.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = categories.getAdapter().getView(1, null, categories);
        ((TagFlowLayout) row.findViewById(R.id.tagFlowLayout)).getChildAt(0).performClick();   // 云海视频
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        TestSupport.offline();      // the first load fails: no page count yet
        RecyclerView list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        // Waiting for the failure toast makes sure the failed first load is over before the server
        // comes back.
        TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // With the server reachable again, a page request could succeed, so the toast below comes
        // from the list not asking, not from a failed request.
        TestSupport.server();
        SearchTest.pull(list, -300);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
    }
}
