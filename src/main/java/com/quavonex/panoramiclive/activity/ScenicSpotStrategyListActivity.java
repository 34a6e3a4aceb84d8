/*
 * Shows a paged, pull-to-refresh list of travel strategies for one scenic spot, whose id arrives
 * as the intent extra scenicId. Refresh and load-more gestures set currentPage and state, then
 * getStrategies sends a GET request. The activity is its own RequestCallback: onSuccess, onFail or
 * onTimeout handle the reply, and onComplete closes the loading dialog and ends whichever refresh
 * animation state names. The adapter and the item click handler share the strategys list, and a
 * tap opens the detail screen with the tapped strategy's id.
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

public class ScenicSpotStrategyListActivity extends BaseActivity implements RequestCallback {

    private ImageView back;
    private TextView title;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLine;
    private TextView emptyStr;
    private ImageView emptyImage;

    /**
     * Built in initData over the same strategys list object, so changes to that list appear after
     * notifyDataSetChanged.
     */
    private ScenicSpotActivityListAdapter adapter;
    private List<ScenicDetailBean.Strategys> strategys = new ArrayList<>();

    // 0:空闲,1:下拉刷新,2:上拉加载
    private int state;
    /**
     * One-based page number sent to the server. It is reset to 1 on refresh, raised before a
     * load-more, and lowered again if that request fails.
     */
    private int currentPage = 1;
    /**
     * Page count taken from the total_page field of the last successful list reply.
     */
    private int total_page;

    /**
     * Read from the launching intent in initData and sent with every list request.
     */
    private String scenicId;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_refresh_recycler);
    }

    @Override
    public void initViews() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        emptyLine = findViewById(R.id.emptyLine);
        emptyStr = findViewById(R.id.emptyStr);
        emptyImage = findViewById(R.id.emptyImage);

        // Empty-state picture and text; onSuccess shows or hides emptyLine according to whether
        // strategys is empty.
        emptyImage.setImageResource(R.mipmap.follow_empty);
        emptyStr.setText("暂时没有攻略哦～～");
    }

    @Override
    public void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when ClickUtils.isFastClick returns true for this view.
                if (ClickUtils.isFastClick(v)) {
                    finish();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts from page 1, and onSuccess clears the list whenever
                // currentPage is 1.
                currentPage = 1;
                state = 1;
                getStrategies();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Stops once the last page is shown, also when total_page is 0.
                if (currentPage >= total_page) {
                    ToastUtils.shortToast(context, "没有更多数据");
                    refreshlayout.finishLoadMore();
                    return;
                }
                // The page is advanced before the request, and the error paths lower it again
                // while state is 2. Example: with page 2 of 3 shown, a load-more asks for page 3,
                // and a timeout puts currentPage back to 2, so the next load-more asks for page 3
                // again.
                currentPage++;
                state = 2;
                getStrategies();
            }
        });

        // initListeners calls this on the adapter, so the adapter has to be created in initData
        // before this call runs.
        adapter.setOnItemClickListener(new ScenicSpotActivityListAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                if (ClickUtils.isFastClick(null)) {
                    // position indexes strategys directly, the same list the adapter was built on.
                    startActivity(new Intent(context, ScenicSpotStrategyDetailActivity.class)
                            .putExtra("strategyId", strategys.get(position).getId()));
                }
            }
        });
    }

    /**
     * Opens the dialog that onComplete closes, then requests page currentPage, Constants.pageSize
     * items long, for scenicId with the shared token.
     */
    private void getStrategies() {
        DialogUtil.showMyDialog(context, "正在获取攻略列表···");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", OKHttp.token);
        map.put("pageSize", "" + Constants.pageSize);
        map.put("currentPage", "" + currentPage);
        map.put("scenicId", scenicId);

        OKHttp.get(Urls.getStrategiesUrl, map, this, context);
    }

    @Override
    public void initData() {
        scenicId = getIntent().getStringExtra("scenicId");

        title.setText("攻略列表");
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter = new ScenicSpotActivityListAdapter(context, strategys);
        recyclerView.setAdapter(adapter);
        // state 1 lets onComplete finish the refresh animation. autoRefresh starts the refresh
        // gesture, which fires the onRefresh listener and loads page 1.
        state = 1;
        refreshLayout.autoRefresh();
    }

    @Override
    public void onBeforeRequest(Object tag) {

    }

    @Override
    public void onSuccess(Object tag) {
        try {
            JSONObject object = new JSONObject(tag.toString());
            int code = object.optInt("code");
            String curReqUrl = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                // Only a reply whose current request URL starts with the strategies URL is parsed
                // here.
                if (curReqUrl.startsWith(Urls.getStrategiesUrl)) {
                    total_page = object.optInt("total_page");
                    // Page 1 replaces the list and later pages append. Example: after pages 1 and
                    // 2 load, the list holds page 1's items followed by page 2's.
                    if (currentPage == 1) {
                        strategys.clear();
                    }
                    JSONArray array = object.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject itemObj = array.optJSONObject(i);
                            ScenicDetailBean.Strategys strategy = gson.fromJson(itemObj.toString(),
                                    ScenicDetailBean.Strategys.class);
                            strategys.add(strategy);
                        }
                    }
                    // INVISIBLE hides the empty view but keeps its space in the layout.
                    if (this.strategys.size() == 0) {
                        emptyLine.setVisibility(View.VISIBLE);
                    } else {
                        emptyLine.setVisibility(View.INVISIBLE);
                    }
                    this.adapter.notifyDataSetChanged();
                }
            } else {
                // A non-success code shows the server message. currentPage was already advanced
                // before a load-more request, so it is rolled back.
                if (state == 2) {
                    currentPage--;
                }
                ToastUtils.shortToast(context, object.optString("message"));
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; onComplete still resets state when the request ends.
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object tag) {
        if (tag != null) {
            System.out.println(tag.toString());
        }
        // Same rollback as the error branch of onSuccess, so the next load-more requests the
        // failed page again.
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载失败");
    }

    @Override
    public void onComplete(Object tag) {
        DialogUtil.closeMyDialog();
        // Ends only the animation that matches the request kind, then returns state to idle.
        if (state == 1) {
            refreshLayout.finishRefresh();
        } else if (state == 2) {
            refreshLayout.finishLoadMore();
        }
        state = 0;
    }

    @Override
    public void onTimeout(Object tag) {
        if (tag != null) {
            System.out.println(tag.toString());
        }
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载超时");
    }
}
