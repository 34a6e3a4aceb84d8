/*
 * Shows a paged list of search results filtered by the type and valueIds from the Intent, in a
 * pull-to-refresh layout. Each refresh or load-more pull sends a JSON search POST, and each reply
 * page is added to the shared list the adapter draws. Tapping an item opens a screen chosen by its
 * resource type; for live items a GET for the live detail is sent first, and the reply picks one
 * of three player screens. Both requests report to this activity's RequestCallback methods, which
 * tell the replies apart by the current request URL. The state field tells onComplete which
 * animation to close and tells the failure paths whether to undo the page step.
 */
package com.quavonex.panoramiclive.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.adapter.SearchResultAdapter;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.SearchResultBean;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.video.activity.PlayVideoActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveListActivity extends BaseActivity implements RequestCallback {

    private ImageView back;//标题返回键
    private TextView title;//标题
    private LinearLayout linearLayout, emptyLine;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyStr;
    private ImageView emptyImage;

    private SearchResultAdapter adapter;
    private List<SearchResultBean> list = new ArrayList<>();

    /**
     * Which pull is running: 1 for refresh, 2 for load more, 0 for none; onComplete resets it to
     * 0, and a live-detail request leaves it unchanged.
     */
    private int state;
    private int type;//标签类型
    /**
     * Read from the Intent in initData and sent unchanged with every search.
     */
    private List<String> valueIds;//标签id集合

    private int currentPage = 1;      //当前页数
    /**
     * Taken from each successful search reply; it is 0 until the first reply arrives, so a
     * load-more pull before then only shows the toast.
     */
    private int total_page;           //总页数

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_refresh_recycler);
    }

    @Override
    public void initViews() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        linearLayout = findViewById(R.id.linearLayout);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        emptyLine = findViewById(R.id.emptyLine);
        emptyStr = findViewById(R.id.emptyStr);
        emptyImage = findViewById(R.id.emptyImage);
    }

    @Override
    public void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(null)) {
                    finish();
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes onSuccess clear the list, so a refresh replaces the
                // items rather than appending to them.
                currentPage = 1;
                state = 1;
                search();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            // Stops once the last page is reached, or at once when there is none. For example, with
            // total_page 3, pages 2 and 3 load and the next pull only shows the toast. The load-more
            // animation is closed here because no request will reach onComplete.
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (currentPage >= total_page) {
                    ToastUtils.shortToast(context, "没有更多数据");
                    mRefreshLayout.finishLoadMore();
                } else {
                    currentPage++;
                    state = 2;
                    search();
                }
            }
        });

        // This relies on initData having already created adapter before the listeners are
        // registered.
        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                if (ClickUtils.isFastClick(null)) {
                    // The resource type picks the target: 0 opens a video, 1 a live room (fetched
                    // first through getLiveDetailUrl), 2 a strategy detail and 3 a scenic detail;
                    // any other value does nothing.
                    switch (list.get(position).getResourceType()) {
                        case 0:
                            context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoId", list.get(position).getResourceId()));
                            break;
                        case 1:
                            getLiveDetailUrl(list.get(position).getResourceId());
                            break;
                        case 2:
                            context.startActivity(new Intent(context, ScenicSpotStrategyDetailActivity.class).putExtra("strategyId", list.get(position).getResourceId()));
                            break;
                        case 3:
                            context.startActivity(new Intent(context, ScenicSpotDetailActivity.class).putExtra("scenicId", list.get(position).getResourceId()));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Sends a GET for one live room; onSuccess handles the reply in its prefix-matched branch,
     * which then opens a player or reports that the room has stopped.
     */
    private void getLiveDetailUrl(String liveId) {
        DialogUtil.showMyDialog(context, "正在加载");
        HashMap<String, String> params = new HashMap<>();
        params.put("liveId", liveId);
        OKHttp.get(Urls.liveDetailUrl, params, this, context);
    }

    /**
     * Posts the filter and paging as a JSON body; the caller must set currentPage and state first,
     * which is why the refresh and load-more listeners update both before calling here.
     */
    private void search() {
        DialogUtil.showMyDialog(context, "正在搜索···");
        HashMap<String, Object> params = new HashMap<>();
        params.put("valueIds", valueIds);
        params.put("type", type);
        params.put("page_size", Constants.pageSize);
        params.put("currentPage", currentPage);
        OKHttp.post(Urls.searchUrl, gson.toJson(params), this, context);
    }

    @Override
    public void initData() {
        title.setText("直播");

        type = getIntent().getIntExtra("type", 0);
        // Unchecked cast of the serializable extra; whatever list the sender put in is passed to
        // search as is, and it is null if the extra is absent.
        valueIds = (List<String>) getIntent().getSerializableExtra("valueIds");

        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new SearchResultAdapter(context, list);
        recyclerView.setAdapter(adapter);

        // autoRefresh starts the refresh listener, which resets the page and performs the first
        // search.
        state = 1;
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onSuccess(Object data) {
        try {
            JSONObject object = new JSONObject(data.toString());
            int code = object.optInt("code");
            // Replies are matched to requests by the URL OKHttp recorded last: the search reply by
            // an exact match, the live-detail reply by prefix.
            String url = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                if (url.equals(Urls.searchUrl)) {
                    total_page = object.optInt("total_page");
                    // Only the first page clears the list; later pages are appended after the
                    // existing items.
                    if (currentPage == 1) {
                        list.clear();
                    }
                    JSONArray array = object.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object1 = array.optJSONObject(i);
                            SearchResultBean bean = gson.fromJson(object1.toString(), SearchResultBean.class);
                            list.add(bean);
                        }
                    }
                    // A full adapter refresh covers both cases, since replacing and appending both
                    // go through the same shared list.
                    adapter.notifyDataSetChanged();
                } else if (url.startsWith(Urls.liveDetailUrl)) {
                    JSONObject object1 = object.optJSONObject("data");
                    LivePlayDetailBean bean = gson.fromJson(object1.toString(), LivePlayDetailBean.class);
                    // Only a live status of 1 opens a player. Live type 0 goes to the third player
                    // screen; otherwise display type 1 picks the first screen and any other value
                    // the second.
                    if (bean.getLiveStatus() == 1) {
                        if (bean.getLiveType() == 0) {
                            startActivity(new Intent(context, PanoramicLivePlay3Activity.class).putExtra("detailBean", bean));
                        } else {
                            if (bean.getDisplayType() == 1) {
                                startActivity(new Intent(context, PanoramicLivePlayActivity.class).putExtra("detailBean", bean));
                            } else {
                                startActivity(new Intent(context, PanoramicLivePlay2Activity.class).putExtra("detailBean", bean));
                            }
                        }
                    } else {
                        ToastUtils.shortToast(context, "该直播间已停播");
                    }
                }
            } else {
                // A rejected load-more undoes the page step from onLoadMore, for example from 3
                // back to 2, so the next pull asks for page 3 again.
                if (state == 2) currentPage--;
                ToastUtils.shortToast(context, object.optString("message"));
            }
        } catch (JSONException e) {
            // A reply that cannot be parsed as a JSON object is only printed, and the list is left
            // as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object data) {
        if (data != null) {
            System.out.println(data.toString());
        }
        // Same rollback as for a rejected reply, so a failed page can be retried by pulling again.
        if (state == 2) currentPage--;
        ToastUtils.shortToast(context, "加载失败");
    }

    @Override
    public void onBeforeRequest(Object data) {

    }

    @Override
    public void onComplete(Object data) {
        // Closes whichever of the two animations state says is running, then marks nothing as
        // running; when state is already 0, as after a live-detail request started while idle,
        // only the dialog is closed.
        DialogUtil.closeMyDialog();
        if (state == 1) {
            mRefreshLayout.finishRefresh();
        } else if (state == 2) {
            mRefreshLayout.finishLoadMore();
        }
        state = 0;
    }

    @Override
    public void onTimeout(Object data) {
        if (data != null) {
            System.out.println(data.toString());
        }
        // A timeout rolls back a load-more page just as onFail does.
        if (state == 2) currentPage--;
        ToastUtils.shortToast(context, "加载超时");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
