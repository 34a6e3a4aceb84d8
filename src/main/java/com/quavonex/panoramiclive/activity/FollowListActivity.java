/*
 * Shows the user's followed scenic spots as a paged list with pull-to-refresh and load-more, and
 * lets the user open a spot's detail screen or unfollow it. Every request goes through OKHttp with
 * this activity as the RequestCallback, so onSuccess tells the responses apart by a prefix match
 * on OKHttp.getCurReqUrl(). The state field records which fetch is in flight, so error paths can
 * undo a page increment and onComplete can stop the matching refresh animation. selectPosition
 * links a row click to the later unfollow response or detail-screen result that removes that row.
 * initListeners uses adapter, which initData creates, so initData must have run first.
 */
package com.quavonex.panoramiclive.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.adapter.MyFollowListAdapter;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.MyFollowBean;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowListActivity extends BaseActivity implements RequestCallback {
    private LinearLayout titleLinearLayout;
    private ImageView back;
    private TextView title;
    private LinearLayout linearLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLine;
    private TextView emptyStr;
    private ImageView emptyImage;

    private List<MyFollowBean> list = new ArrayList<>();
    private MyFollowListAdapter adapter;
    /**
     * Fetch kind in flight: 1 for refresh, 2 for load more, 0 once onComplete has run; only 2
     * makes the error paths roll back currentPage.
     */
    private int state;
    private int currentPage = 1;
    /**
     * Page count from the last list response; stays 0 until a response arrives, and a missing
     * "total_page" also gives 0, so load more then stops at once.
     */
    private int total_page;
    /**
     * Index into list of the row last clicked or unfollowed; read later to remove that row, so it
     * assumes list has not changed since the click.
     */
    private int selectPosition;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_refresh_recycler);
    }

    @Override
    public void initViews() {
        titleLinearLayout = (LinearLayout) findViewById(R.id.titleLinearLayout);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyLine = (LinearLayout) findViewById(R.id.emptyLine);
        emptyStr = (TextView) findViewById(R.id.emptyStr);
        emptyImage = (ImageView) findViewById(R.id.emptyImage);
        emptyImage.setImageResource(R.mipmap.follow_empty);
        emptyStr.setText("暂时没有关注内容哦～～");
    }

    @Override
    public void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v)){
                    finish();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 makes onSuccess clear the list before adding rows, so a
                // refresh replaces the data rather than appending.
                currentPage = 1;
                state = 1;
                getMyFollow();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // E.g. with total_page 3, currentPage 3 only shows a toast and ends the load-more
                // animation without a request; currentPage 2 becomes 3 and page 3 is fetched.
                if (currentPage >= total_page) {
                    ToastUtils.shortToast(context, "没有更多数据");
                    refreshLayout.finishLoadMore();
                } else {
                    currentPage++;
                    state = 2;
                    getMyFollow();
                }
            }
        });
        adapter.setOnItemClickListener(new MyFollowListAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                selectPosition=position;
                if (ClickUtils.isFastClick(null)){
                    // Request code 1 is matched in onActivityResult; the detail screen gets the
                    // spot id under "scenicId".
                    startActivityForResult(new Intent(context, ScenicSpotDetailActivity.class).putExtra("scenicId", list.get(position).getId()),1);
                }
            }

            @Override
            public void onFollowBtnClick(int position) {
                selectPosition=position;
                // The response is handled in the followScenicUrl branch of onSuccess, which
                // removes the row at selectPosition.
                followScenic(list.get(position).getId());
            }
        });
    }

    private void followScenic(String scenicId) {
        // The dialog is closed in onComplete when the request ends.
        DialogUtil.showMyDialog(context, "正在取消关注···");
        Map<String, String> map = new HashMap<>();
        map.put("scenicId", scenicId);
        map.put("token", OKHttp.token);
        OKHttp.post(Urls.followScenicUrl, gson.toJson(map), this, context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                switch (resultCode){
                    case 1:
                        // Result code 1 with isFollowScenicStatus false (also the default when the
                        // extra is absent) means the spot is no longer followed, so the row is
                        // dropped locally without reloading the list.
                        boolean flag=data.getBooleanExtra("isFollowScenicStatus",false);
                        if (!flag){
                            list.remove(selectPosition);
                            adapter.notifyDataSetChanged();
                            if (list.size()==0){
                                emptyLine.setVisibility(View.VISIBLE);
                            }else {
                                emptyLine.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                }
                break;
        }
    }

    private void getMyFollow() {
        DialogUtil.showMyDialog(context, "正在获取关注列表···");
        Map<String, String> map = new HashMap<>();
        map.put("token", OKHttp.token);
        map.put("pageSize", Constants.pageSize + "");
        map.put("currentPage", currentPage + "");
        OKHttp.get(Urls.getMyFollowUrl, map, this, context);
    }

    /**
     * Its response goes to the liveDetailUrl branch of onSuccess, which picks the player screen.
     */
    private void getLiveDetailUrl(String id) {
        DialogUtil.showMyDialog(context, "正在加载···");
        Map<String, String> pramsMap = new HashMap<>();
        pramsMap.put("liveId", id);
        OKHttp.get(Urls.liveDetailUrl, pramsMap, FollowListActivity.this, context);
    }

    @Override
    public void initData() {
        title.setText("我的关注");
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter = new MyFollowListAdapter(context, list);
        recyclerView.setAdapter(adapter);
        // State 1 makes onComplete finish the refresh animation; autoRefresh fires the onRefresh
        // listener, which loads page 1.
        state = 1;
        refreshLayout.autoRefresh();
    }

    @Override
    public void onBeforeRequest(Object obj) {

    }

    @Override
    public void onSuccess(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            int retCode = jsonObject.optInt("code");
            // Prefix matching picks the branch, so anything OKHttp adds after the base URL still
            // matches.
            String url = OKHttp.getCurReqUrl();
            if (retCode == Constants.SUCCESS_CODE) {
                if (url.startsWith(Urls.getMyFollowUrl)) {
                    total_page = jsonObject.optInt("total_page");
                    // Page 1 replaces the list; later pages append after the rows already shown.
                    if (currentPage == 1) {
                        list.clear();
                    }
                    JSONArray info = jsonObject.optJSONArray("data");
                    // optJSONArray gives null when "data" is absent, which adds no rows but still
                    // updates the empty view.
                    if (info != null) {
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject object = info.optJSONObject(i);
                            MyFollowBean bean = gson.fromJson(object.toString(), MyFollowBean.class);
                            list.add(bean);
                        }
                    }
                    if (list.size() == 0) {
                        emptyLine.setVisibility(View.VISIBLE);
                    } else {
                        emptyLine.setVisibility(View.INVISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else if (url.startsWith(Urls.liveDetailUrl)) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    LivePlayDetailBean detailBean = gson.fromJson(object.toString(), LivePlayDetailBean.class);
                    // Only liveStatus 1 opens a player: liveType 0 goes to
                    // PanoramicLivePlay3Activity; otherwise displayType 1 goes to
                    // PanoramicLivePlayActivity and any other value goes to
                    // PanoramicLivePlay2Activity.
                    if (detailBean.getLiveStatus()==1){
                        if (detailBean.getLiveType() == 0) {
                            startActivity(new Intent(context, PanoramicLivePlay3Activity.class).putExtra("detailBean", detailBean));
                        } else {
                            if (detailBean.getDisplayType()==1){
                                startActivity(new Intent(context, PanoramicLivePlayActivity.class).putExtra("detailBean", detailBean));
                            }else {
                                startActivity(new Intent(context, PanoramicLivePlay2Activity.class).putExtra("detailBean", detailBean));
                            }
                        }
                    }else {
                        ToastUtils.shortToast(context, "该直播间已停播");
                    }
                }else if (url.startsWith(Urls.followScenicUrl)){
                    ToastUtils.shortToast(context,"取消关注成功");
                    list.remove(selectPosition);
                    adapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        emptyLine.setVisibility(View.VISIBLE);
                    } else {
                        emptyLine.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // A non-success code during load more undoes the increment, e.g. page 3 goes back
                // to 2, so the next load-more asks for page 3 again.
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
    public void onFail(Object obj) {
        if (obj != null) {
            System.out.println(obj.toString());
        }
        // Same rollback as in onSuccess, so a failed load-more can be retried on the same page.
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载失败");
    }

    @Override
    public void onTimeout(Object obj) {
        if (obj != null) {
            System.out.println(obj.toString());
        }
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载超时");
    }

    @Override
    public void onComplete(Object obj) {
        // Runs after each request ends. Resetting state to 0 means a later unfollow request that
        // fails will not decrement currentPage or stop a refresh animation.
        DialogUtil.closeMyDialog();
        if (state == 1) {
            refreshLayout.finishRefresh();
        } else if (state == 2) {
            refreshLayout.finishLoadMore();
        }
        state = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
