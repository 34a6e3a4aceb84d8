/*
 * Shows a paged list of search results for the type and value ids passed in by the launching
 * Intent, and opens the matching detail screen when a row is tapped. Pull-to-refresh and load-more
 * both lead into search(), which posts the page request. Every reply comes back through this
 * activity's RequestCallback methods, which tell a search reply from a live-detail reply by the
 * URL OKHttp reports as current. The refresh listeners and the callbacks share the fields state
 * and currentPage: state picks which SmartRefreshLayout animation onComplete ends, and currentPage
 * is rolled back when a load-more fails. Tapping a live item first fetches its detail, and only
 * the reply picks a player activity.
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

public class StrategyListActivity extends BaseActivity implements RequestCallback {
    private ImageView back;
    private TextView title;
    private LinearLayout linearLayout;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;  //recyclerView列表
    private LinearLayout emptyLine; //recyclerView为空时展示的内容
    private TextView emptyStr;
    private ImageView emptyImage;
    private SearchResultAdapter adapter;
    /**
     * The adapter receives this list in initData; later it is cleared or appended to in place, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<SearchResultBean> list = new ArrayList<>();
    /**
     * onComplete resets this to 0. The live-detail request does not set it, so when state is 0 its
     * completion ends no animation.
     */
    private int state; //1:刷新；2:加载
    private int currentPage = 1; //当前请求的页码
    /**
     * Taken from each successful search reply. It stays 0 until the first reply, so load-more is
     * refused until then (currentPage 1 >= 0).
     */
    private int total_page; //一共有多少页
    /**
     * Search filters are read once from the launching Intent in initData and sent unchanged with
     * every page request.
     */
    private int type;
    private List<String> valueIds;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_refresh_recycler);
    }

    @Override
    public void initViews() {
        back=(ImageView)findViewById(R.id.back);
        title=(TextView) findViewById(R.id.title);
        linearLayout=(LinearLayout)findViewById(R.id.linearLayout);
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
            public void onClick(View view) {
                if (ClickUtils.isFastClick(view)) {
                    finish();
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh always restarts from page 1. The list is only cleared when the page-1
                // reply succeeds, so a failed refresh keeps the old rows.
                currentPage = 1;
                state = 1;
                search();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: with total_page 3 and currentPage 3 this stops with a toast, while
                // currentPage 2 goes on to ask for page 3. finishLoadMore is called here because
                // no request runs, so onComplete would never end the animation.
                if (currentPage >= total_page) {
                    ToastUtils.shortToast(context, "没有更多数据");
                    mRefreshLayout.finishLoadMore();
                } else {
                    // The page is advanced before the request so that search() sends it; the
                    // failure callbacks undo this when state is 2.
                    currentPage = currentPage + 1;
                    state = 2;
                    search();
                }
            }
        });
        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                if (ClickUtils.isFastClick(null)) {
                    // Each screen gets the resource id as an extra, except live items, whose
                    // detail is fetched first so that onSuccess can open a player. Types outside
                    // 0-3 do nothing.
                    switch (list.get(position).getResourceType()) {
                        case 0://视频
                            context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoId", list.get(position).getResourceId()));
                            break;
                        case 1://直播
                            getLiveDetailUrl(list.get(position).getResourceId());
                            break;
                        case 2://攻略
                            context.startActivity(new Intent(context,ScenicSpotStrategyDetailActivity.class).putExtra("strategyId",list.get(position).getResourceId()));
                            break;
                        case 3://景点
                            context.startActivity(new Intent(context,ScenicSpotDetailActivity.class).putExtra("scenicId",list.get(position).getResourceId()));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Sends a GET for the live room's detail. The dialog is closed in onComplete, and the reply is
     * handled in the live-detail branch of onSuccess.
     */
    private void getLiveDetailUrl(String resourceId) {
        DialogUtil.showMyDialog(context, "正在加载");
        HashMap<String, String> params = new HashMap<>();
        params.put("liveId", resourceId);
        OKHttp.get(Urls.liveDetailUrl, params, this, context);
    }

    /**
     * The JSON body is built with gson from the filters and currentPage. The caller must set
     * currentPage and state first, because the reply's handling depends on both.
     */
    private void search() {
        DialogUtil.showMyDialog(context, "正在搜索···");
        HashMap<String, Object> map = new HashMap<>();
        map.put("valueIds", valueIds);
        map.put("type", type);
        map.put("page_size", Constants.pageSize);
        map.put("currentPage", currentPage);
        String json = gson.toJson(map);
        OKHttp.post(Urls.searchUrl, json, this, context);
    }

    @Override
    public void initData() {
        title.setText("攻略");
        // A missing type extra defaults to 0, and a missing valueIds extra leaves the list null.
        type = getIntent().getIntExtra("type", 0);
        valueIds = (List<String>) getIntent().getSerializableExtra("valueIds");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SearchResultAdapter(context, list);
        recyclerView.setAdapter(adapter);
        // autoRefresh fires the OnRefreshListener above, which resets the page to 1 and runs the
        // first search. state is set first so onComplete ends the refresh animation.
        state = 1;
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onBeforeRequest(Object o) {

    }

    @Override
    public void onSuccess(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            int code = jsonObject.optInt("code");
            // OKHttp reports the URL of the request this reply belongs to. The search URL is
            // matched exactly and the live-detail URL by prefix, so text appended after the base
            // still matches.
            String url = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                if (url.equals(Urls.searchUrl)) {
                    total_page = jsonObject.optInt("total_page");
                    if (currentPage == 1) {
                        //如果是第一页的搜索（要么是初次进入activity要么是下拉刷新），则把之前的数据都清除掉
                        list.clear();
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A reply without a data array adds nothing, but the adapter is still
                    // notified, so a page 1 that cleared the list shows as empty.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            SearchResultBean bean = gson.fromJson(obj.toString(), SearchResultBean.class);
                            list.add(bean);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (url.startsWith(Urls.liveDetailUrl)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    LivePlayDetailBean bean = gson.fromJson(data.toString(), LivePlayDetailBean.class);
                    // Only a live status of 1 opens a player. liveType 0 goes to
                    // PanoramicLivePlay3Activity; any other liveType is split by displayType, with
                    // 1 going to PanoramicLivePlayActivity and anything else to
                    // PanoramicLivePlay2Activity. Example: liveStatus 1, liveType 2, displayType 0
                    // opens PanoramicLivePlay2Activity.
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
                // A non-success code on a load-more undoes the page advance. For example, a failed
                // page 3 puts currentPage back to 2, so the next load-more asks for page 3 again.
                if (state == 2) currentPage--;
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object response) {
        if (response != null)
            System.out.println(response.toString());
        // Network failure gets the same rollback as a non-success reply.
        if (state == 2) currentPage--;
        ToastUtils.shortToast(context, "加载失败");
    }

    @Override
    public void onComplete(Object response) {
        // Runs after each request. It closes the dialog opened by search() or getLiveDetailUrl and
        // ends whichever animation state names, then sets state to 0 so a later completion ends
        // neither.
        DialogUtil.closeMyDialog();
        if (state == 1) mRefreshLayout.finishRefresh();
        else if (state == 2) mRefreshLayout.finishLoadMore();
        state = 0;
    }

    @Override
    public void onTimeout(Object response) {
        if (response != null)
            System.out.println(response.toString());
        if (state == 2) currentPage--;
        ToastUtils.shortToast(context, "加载超时");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
