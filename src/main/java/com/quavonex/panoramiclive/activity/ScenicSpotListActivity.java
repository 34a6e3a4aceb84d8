/*
 * Shows a paged list of search results for the type and valueIds passed in the starting Intent,
 * inside a pull-to-refresh layout. Refresh and load-more both go through search(), and the shared
 * state field records which gesture started the request, so onComplete closes the right indicator
 * and the failure paths know when to roll back currentPage. Tapping an item opens a video,
 * strategy or scenic detail screen directly; a live item first requests its detail, and onSuccess
 * then picks the player screen. The activity is the callback for both requests, and onSuccess
 * tells the responses apart by the URL from OKHttp.getCurReqUrl().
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

public class ScenicSpotListActivity extends BaseActivity implements RequestCallback {


    private ImageView back,emptyImage;
    private TextView title,emptyStr;
    private LinearLayout linearLayout;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private SearchResultAdapter adapter;
    private List<SearchResultBean> list = new ArrayList<>();
    /**
     * One-based page number sent with each search; it is reset to 1 on refresh and raised by
     * load-more.
     */
    private int currentPage = 1;
    /**
     * Page count from the last successful search response, 0 until one arrives, so load-more is
     * refused until then.
     */
    private int total_page;
    /**
     * 1 while a refresh request runs, 2 while a load-more request runs, and 0 once onComplete has
     * finished a request.
     */
    private int state;
    private int type;
    /**
     * Read from the Intent in initData and sent unchanged with every search.
     */
    private List<String> valueIds;
    private LinearLayout emptyLine;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_refresh_recycler);
    }

    @Override
    public void initViews() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyLine = findViewById(R.id.emptyLine);
        emptyStr = findViewById(R.id.emptyStr);
        emptyImage = findViewById(R.id.emptyImage);
    }

    @Override
    public void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v)) {
                    finish();
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Page 1 makes onSuccess clear the list before adding, so a refresh replaces the
                // rows instead of appending.
                currentPage = 1;
                state = 1;
                search();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Stops once the last page is shown, also when total_page is 0.
                if (currentPage >= total_page) {
                    ToastUtils.shortToast(context, "没有更多数据");
                    mRefreshLayout.finishLoadMore();
                } else {
                    // The page is advanced before the request and rolled back if the request
                    // fails or times out.
                    currentPage++;
                    state = 2;
                    search();
                }
            }
        });

        // The adapter is created in initData, so this line relies on initData having run before
        // initListeners.
        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                if (ClickUtils.isFastClick(null)) {
                    // Only resource types 0 to 3 are handled; an item with any other type does
                    // nothing when tapped.
                    switch (list.get(position).getResourceType()) {
                        case 0://视频
                            context.startActivity(new Intent(context, PlayVideoActivity.class)
                                    .putExtra("videoId", list.get(position).getResourceId()));
                            break;
                        case 1://直播
                            getLiveDetailUrl(list.get(position).getResourceId());
                            break;
                        case 2://攻略详情
                            context.startActivity(new Intent(context, ScenicSpotStrategyDetailActivity.class)
                                    .putExtra("strategyId", list.get(position).getResourceId()));

                            break;
                        case 3://景区详情
                            context.startActivity(new Intent(context, ScenicSpotDetailActivity.class)
                                    .putExtra("scenicId", list.get(position).getResourceId()));

                            break;
                    }

                }
            }
        });

    }

    /**
     * Sends a GET with the live id; the answer reaches the live-detail branch of onSuccess. This
     * does not set state, so after an idle period onComplete only closes the dialog and no page is
     * rolled back.
     */
    private void getLiveDetailUrl(String liveId) {
        DialogUtil.showMyDialog(context, "正在加载");
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        OKHttp.get(Urls.liveDetailUrl, map, this, context);
    }

    /**
     * Posts the filters and paging as one JSON body. Callers must set currentPage and state first,
     * because the callbacks read both when the response returns.
     */
    private void search() {
        DialogUtil.showMyDialog(context, "正在搜索···");
        HashMap<String, Object> map = new HashMap<>();
        map.put("valueIds", valueIds);
        map.put("type", type);
        map.put("page_size", Constants.pageSize);
        map.put("currentPage", currentPage);
        OKHttp.post(Urls.searchUrl, gson.toJson(map), this, context);
    }

    @Override
    public void initData() {
        title.setText("景区");
        type = getIntent().getIntExtra("type", 0);
        valueIds = (List<String>) getIntent().getSerializableExtra("valueIds");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SearchResultAdapter(context, list);
        recyclerView.setAdapter(adapter);
        // The refresh listener also sets state and resets the page; autoRefresh triggers it to
        // load page 1.
        state = 1;
        mRefreshLayout.autoRefresh();

    }

    @Override
    public void onSuccess(Object result) {

        try {

            JSONObject object = new JSONObject(result.toString());

            int code = object.optInt("code");

            // Both requests share these callbacks, so the stored URL of the current request
            // decides which branch parses the body.
            String url = OKHttp.getCurReqUrl();

            if (code == Constants.SUCCESS_CODE) {
                if (url.equals(Urls.searchUrl)) {
                    total_page = object.optInt("total_page");
                    // Later pages append. Example: with total_page 3, a refresh clears the list
                    // and adds page 1, and each load-more adds page 2 and then page 3 below it.
                    if (currentPage == 1) {
                        list.clear();
                    }

                    JSONArray jsonArray = object.optJSONArray("data");

                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.optJSONObject(i);
                            SearchResultBean bean = gson.fromJson(json.toString(), SearchResultBean.class);
                            list.add(bean);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }else if (url.startsWith(Urls.liveDetailUrl)) {//直播详情
                    JSONObject json = object.optJSONObject("data");
                    LivePlayDetailBean detailBean = gson.fromJson(json.toString(), LivePlayDetailBean.class);
                    // Only status 1 opens a player. Live type 0 goes to the third player screen;
                    // any other type goes to the first player screen when displayType is 1 and to
                    // the second one otherwise.
                    if (detailBean.getLiveStatus() == 1) {
                        if (detailBean.getLiveType()==0)//全景直播
                            startActivity(new Intent(context, PanoramicLivePlay3Activity.class)
                                    .putExtra("detailBean", detailBean));
                        else {//普通直播
                            if (detailBean.getDisplayType() == 1) {
                                startActivity(new Intent(context, PanoramicLivePlayActivity.class)
                                        .putExtra("detailBean", detailBean));
                            }else {
                                startActivity(new Intent(context, PanoramicLivePlay2Activity.class)
                                        .putExtra("detailBean", detailBean));
                            }
                        }
                    } else {
                        ToastUtils.shortToast(context, "已停播···");
                    }
                }
            } else {
                // A non-success code shows the server message for either request; a failed
                // load-more gives its page back.
                if (state == 2) {
                    currentPage--;
                }
                ToastUtils.shortToast(context, object.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFail(Object error) {

        if (error != null) {
            System.out.println(error.toString());
        }
        // Undoes the increment made by load-more. Example: on page 2, load-more raises it to 3,
        // the request fails, and it drops back to 2, so the next pull asks for page 3 again.
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载失败");
    }

    @Override
    public void onComplete(Object msg) {
        DialogUtil.closeMyDialog();
        // Only the indicator of the gesture that started the request is finished; a live-detail
        // request leaves both indicators alone.
        if (state == 1) {
            mRefreshLayout.finishRefresh();
        } else if (state == 2) {
            mRefreshLayout.finishLoadMore();
        }

        // Resetting to 0 keeps a later live-detail failure or timeout from rolling back a page
        // that was loaded successfully.
        state = 0;

    }

    @Override
    public void onTimeout(Object result) {

        if (result != null) {
            System.out.println(result.toString());
        }
        // Same rollback as in onFail, so a timed-out load-more can be retried for the same page.
        if (state == 2) {
            currentPage--;
        }

        ToastUtils.shortToast(context, "加载超时");

    }

    /**
     * No work is needed here because search() and getLiveDetailUrl() show the loading dialog
     * themselves before sending.
     */
    @Override
    public void onBeforeRequest(Object object) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
