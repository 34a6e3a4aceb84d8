/*
 * Shows a paged list of search results for the valueIds and type passed in the intent, with
 * pull-to-refresh and load-more from SmartRefreshLayout. Refresh resets currentPage to 1 and
 * load-more advances it. Both then call search, and the shared state field tells the callbacks
 * which spinner to finish and whether to roll the page back on failure. Tapping an item opens a
 * screen chosen by its resource type, or for type 1 fetches live detail first. onSuccess tells the
 * two kinds of reply apart by the current request URL.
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

public class VideoListActivity extends BaseActivity implements RequestCallback {
    private ImageView back;
    private TextView title;
    private LinearLayout linearLayout;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;

    private SearchResultAdapter adapter;

    /**
     * Passed to the adapter in initData. onSuccess clears it or appends to it and then calls
     * notifyDataSetChanged, and item clicks index into it by position.
     */
    private List<SearchResultBean> list = new ArrayList<>();

    private List<String> valueIds;
    private int type;
    private int currentPage = 1;
    // 1 = refreshing, 2 = loading more, 0 = idle
    private int state;
    /**
     * Page count from the last successful search reply. It stays 0 until one arrives, so load-more
     * stops at once before then.
     */
    private int total_page;
    private LinearLayout emptyLine;
    private TextView emptyStr;
    private ImageView emptyImage;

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
                if (ClickUtils.isFastClick(v)) {
                    finish();
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh always restarts at page 1, which makes onSuccess clear the list before
                // adding the new rows.
                currentPage = 1;
                state = 1;
                search();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Paging stops once currentPage reaches total_page, also when total_page is 0,
                // e.g. an empty result.
                if (currentPage >= total_page) {
                    ToastUtils.shortToast(context, "没有更多数据");
                    mRefreshLayout.finishLoadMore();
                } else {
                    // The page is advanced before the request and rolled back if it fails.
                    // onSuccess appends unless the page is 1.
                    currentPage++;
                    state = 2;
                    search();
                }
            }
        });
        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                if (ClickUtils.isFastClick(null)) {
                    // Resource type 0 opens the video player with videoId, and type 1 requests
                    // live detail before any screen opens. Types 2 and 3 open the strategy and
                    // scenic-spot screens, and any other value does nothing.
                    switch (list.get(position).getResourceType()) {
                        //1=直播，2=策略，3=景点，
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

    private void getLiveDetailUrl(String liveId){
        // The dialog is closed in onComplete, like the search dialog.
        DialogUtil.showMyDialog(context,"正在加载");
        HashMap<String,String> map=new HashMap<>();
        map.put("liveId",liveId);
        OKHttp.get(Urls.liveDetailUrl,map,this,context);
    }


    /**
     * currentPage is read when the request is built, so callers set it and state before calling.
     */
    private void search() {
        DialogUtil.showMyDialog(context, "正在搜索···");
        HashMap<String, Object> map = new HashMap<>();
        map.put("valueIds", valueIds);
        map.put("type", type);
        map.put("pageSize", Constants.pageSize);
        map.put("currentPage", currentPage);
        OKHttp.post(Urls.searchUrl, gson.toJson(map), this, context);
    }
    @Override
    public void initData() {
        title.setText("视频");
        type=getIntent().getIntExtra("type",0);
        valueIds= (List<String>) getIntent().getSerializableExtra("valueIds");


        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchResultAdapter(context, list);
        recyclerView.setAdapter(adapter);
        // autoRefresh runs the refresh listener, which loads page 1. state is set here as well, so
        // the first onComplete finishes the refresh spinner.
        state = 1;
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onBeforeRequest(Object object) {

    }

    @Override
    public void onSuccess(Object object) {
        try {
            JSONObject jsonObject = new JSONObject(object.toString());
            int code = jsonObject.optInt("code");
            // Search replies are matched by exact URL and live-detail replies with startsWith, so
            // a query string appended to the detail URL still matches.
            String url = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                if (url.equals(Urls.searchUrl)) {
                    total_page = jsonObject.optInt("total_page");
                    // Page 1 replaces the list and later pages append; for example, a page-2 reply
                    // adds its rows after the page-1 rows.
                    if (currentPage == 1) {
                        list.clear();
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A missing data array adds nothing but still notifies the adapter, so a
                    // cleared page-1 list shows as empty.
                    if (jsonArray!=null){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            SearchResultBean bean = gson.fromJson(jsonObject1.toString(), SearchResultBean.class);
                            list.add(bean);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else if (url.startsWith(Urls.liveDetailUrl)){
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    LivePlayDetailBean detailBean = gson.fromJson(jsonObject1.toString(), LivePlayDetailBean.class);
                    // A live room with status other than 1 only shows a toast. With status 1,
                    // liveType 0 opens PanoramicLivePlay3Activity, and otherwise displayType 1
                    // opens PanoramicLivePlayActivity and any other value opens
                    // PanoramicLivePlay2Activity.
                    if (detailBean.getLiveStatus() == 1) {
                        if (detailBean.getLiveType() == 0) {
                            startActivity(new Intent(context, PanoramicLivePlay3Activity.class).putExtra("detailBean", detailBean));
                        } else {
                            if (detailBean.getDisplayType() == 1) {
                                //平铺式
                                startActivity(new Intent(context, PanoramicLivePlayActivity.class).putExtra("detailBean", detailBean));
                            } else {
                                //圆形式
                                startActivity(new Intent(context, PanoramicLivePlay2Activity.class).putExtra("detailBean", detailBean));
                            }
                        }
                    } else {
                        ToastUtils.shortToast(context, "该直播间已停播");
                    }
                }

            } else {
                // A load-more rejected by the server moves the page back, so the next load-more
                // asks for the same page again.
                if (state == 2) {
                    currentPage--;
                }
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object object) {
        if (object != null) {
            System.out.println(object.toString());
        }
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载失败");
    }

    @Override
    public void onComplete(Object object) {
        DialogUtil.closeMyDialog();
        // state decides which spinner to stop and is then reset to 0. A live-detail request made
        // later while idle therefore never rolls back currentPage on failure.
        if (state == 1) {
            mRefreshLayout.finishRefresh();
        } else if (state == 2) {
            mRefreshLayout.finishLoadMore();
        }
        state=0;
    }

    @Override
    public void onTimeout(Object object) {
        if (object != null) {
            System.out.println(object.toString());
        }
        // A timeout rolls the page back just as a failure does, keeping currentPage at the last
        // page that actually loaded.
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载超时");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
