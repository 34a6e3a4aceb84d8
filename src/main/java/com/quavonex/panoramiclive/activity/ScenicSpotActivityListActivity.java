/*
 * Shows a paged list of one scenic spot's activities, with the scenic id taken from the launching
 * intent, and supports pull-to-refresh and pull-up load-more. Both gestures set the page and a
 * state flag, then getActivities sends one GET with this activity as the callback. onSuccess
 * replaces or appends to the list handed to the adapter, and onComplete uses the flag to close the
 * matching indicator. Failure, timeout and non-success codes step the page back after a load-more,
 * so the next pull asks for the same page again. Tapping a row opens the detail screen with that
 * row's id.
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
import com.quavonex.panoramiclive.adapter.ScenicSpotActivityListAdapter;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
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

public class ScenicSpotActivityListActivity extends BaseActivity implements RequestCallback {
    private ImageView back;
    private TextView title;
    private String scenicId;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLine;
    private TextView emptyStr;
    private ImageView emptyImage;
    /**
     * Passed to the adapter's constructor and here only cleared or added to, never reassigned.
     */
    private List<ScenicDetailBean.Activitys> activitys = new ArrayList<>();
    private ScenicSpotActivityListAdapter adapter;

    /**
     * Reset to 0 in onComplete, so a callback arriving with state 0 neither rolls back the page
     * nor finishes an indicator.
     */
    private int state;// 数据加载状态：1 正在刷新数据 2 正在加载数据

    /**
     * 1-based page number sent as currentPage; every refresh sets it back to 1.
     */
    private int currentPage = 1;
    /**
     * Overwritten by every successful list response and compared with currentPage in onLoadMore.
     */
    private int total_page;

    /**
     * 设置界面布局文件
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_refresh_recycler);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyLine = (LinearLayout) findViewById(R.id.emptyLine);
        emptyStr = (TextView) findViewById(R.id.emptyStr);
        emptyImage = (ImageView) findViewById(R.id.emptyImage);
        emptyImage.setImageResource(R.mipmap.follow_empty);
        emptyStr.setText("暂时没有活动哦～～");
    }

    /**
     * 初始化控件的监听器
     */
    @Override
    public void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action runs only when ClickUtils.isFastClick returns true for this
                // view.
                if (ClickUtils.isFastClick(v)) {
                    finish();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1, which onSuccess takes as the signal to clear the old
                // rows before adding new ones.
                currentPage = 1;
                state = 1;
                getActivities();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With total_page 3, pages 1, 2 and 3 are fetched and the fourth pull only shows
                // the toast, as does any pull when total_page is 0. The indicator still has to be
                // finished by hand because no request runs.
                if (currentPage >= total_page) {
                    ToastUtils.shortToast(context, "没有更多数据");
                    refreshLayout.finishLoadMore();
                } else {
                    // The page is advanced before the request (and rolled back if it fails); the
                    // response then appends to the current list.
                    currentPage++;
                    state = 2;
                    getActivities();
                }
            }
        });
        // adapter is assigned only in initData, so it must already exist when this registration
        // runs.
        adapter.setOnItemClickListener(new ScenicSpotActivityListAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                // Passes a null view to ClickUtils.isFastClick; the row's id from activitys at
                // this position goes to the detail screen as the activityId extra, which that
                // screen reads in its initData.
                if (ClickUtils.isFastClick(null)) {
                    startActivity(new Intent(
                            context,
                            ScenicSpotActivityNoticeDetailActivity.class
                    ).putExtra(
                            "activityId",
                            activitys.get(position).getId()
                    ));
                }
            }
        });
    }

    /**
     * 通过景区 ID 获取活动列表
     */
    private void getActivities() {
        DialogUtil.showMyDialog(context, "正在获取攻略列表···");
        HashMap<String, String> params = new HashMap<>();
        // The request carries the stored token, the page size from Constants, the current page and
        // the scenic id, all sent as strings.
        params.put("token", OKHttp.token);
        params.put("pageSize", Constants.pageSize + "");
        params.put("currentPage", currentPage + "");
        params.put("scenicId", scenicId);
        OKHttp.get(Urls.getActivitiesUrl, params, this, context);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        scenicId = getIntent().getStringExtra("scenicId");
        title.setText("活动列表");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ScenicSpotActivityListAdapter(context, activitys);
        recyclerView.setAdapter(adapter);
        // Marks the first load as a refresh before autoRefresh, whose refresh callback sets the
        // same state and page 1 and starts the request.
        state = 1;
        refreshLayout.autoRefresh();
    }

    /**
     * 数据请求成功时的回调
     *
     * @param result 成功时的返回值
     */
    @Override
    public void onSuccess(Object result) {
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            int code = jsonObject.optInt("code");
            String curReqUrl = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                // Only a response whose request URL, as reported by OKHttp.getCurReqUrl, starts
                // with the activities URL changes the list.
                if (curReqUrl.startsWith(Urls.getActivitiesUrl)) {
                    total_page = jsonObject.optInt("total_page");
                    // Page 1 replaces the list and any later page is appended, e.g. page 2 with 10
                    // items after 10 existing rows gives 20 rows.
                    if (currentPage == 1) {
                        activitys.clear();
                    }
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject activityJsonObject = data.optJSONObject(i);
                            ScenicDetailBean.Activitys activity = gson.fromJson(
                                    activityJsonObject.toString(),
                                    ScenicDetailBean.Activitys.class
                            );
                            activitys.add(activity);
                        }
                    }
                    // When rows exist the empty view is made INVISIBLE rather than GONE, so it
                    // keeps its layout space.
                    if (activitys.size() == 0) {
                        emptyLine.setVisibility(View.VISIBLE);
                    } else {
                        emptyLine.setVisibility(View.INVISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A rejected load-more returns to the previous page, e.g. from 3 back to 2, so the
                // next pull asks for 3 again; a rejected refresh keeps page 1 and the old rows.
                if (state == 2) {
                    currentPage--;
                }
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据请求失败时的回调
     *
     * @param result 失败时的返回值
     */
    @Override
    public void onFail(Object result) {
        if (result != null) {
            System.out.println(result.toString());
        }
        // Same rollback as for a rejected response; the toast is generic because no server message
        // is read here.
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载失败");
    }

    /**
     * 数据请求以后的回调
     *
     * @param result 请求后的返回值
     */
    @Override
    public void onComplete(Object result) {
        DialogUtil.closeMyDialog();
        // Closes only the indicator that started the request; state 0 closes neither.
        if (state == 1) {
            refreshLayout.finishRefresh();
        } else if (state == 2) {
            refreshLayout.finishLoadMore();
        }
        state = 0;
    }

    /**
     * 数据请求之前的准备工作
     *
     * @param result 请求前的参数
     */
    @Override
    public void onBeforeRequest(Object result) {

    }

    /**
     * 数据请求超时的回调
     *
     * @param result 超时后的返回值
     */
    @Override
    public void onTimeout(Object result) {
        if (result != null) {
            System.out.println(result.toString());
        }
        // A timeout also rolls back a load-more page so that it can be requested again.
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载超时");
    }
}
