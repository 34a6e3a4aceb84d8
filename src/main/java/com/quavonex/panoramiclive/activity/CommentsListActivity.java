/*
 * Shows the user's own comments as a paged list with pull-to-refresh and load-more, lets the user
 * delete a comment, and opens the resource a comment belongs to. Every request goes through
 * OKHttp.get with this activity as the callback, so onSuccess tells the replies apart by which
 * endpoint URL OKHttp.getCurReqUrl() starts with. The listeners and callbacks share currentPage,
 * total_page and state: refresh sets page 1 and state 1, load-more raises the page and sets state
 * 2, and the failure paths move the page back when state is 2. onComplete closes the progress
 * dialog, ends the matching refresh or load animation and sets state back to 0. Coming back from
 * any screen opened with request code 1 reloads the list from page 1.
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
import com.quavonex.panoramiclive.adapter.MyCommentsListAdapter;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.MyCommentsBean;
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

/**
 * 我的评论
 */
public class CommentsListActivity extends BaseActivity implements RequestCallback {
    private LinearLayout titleLinearLayout;
    private ImageView back;
    private TextView title;
    private LinearLayout linearLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLine;
    private TextView emptyStr;
    private ImageView emptyImage;

    /**
     * Which list request is running: 1 for refresh, 2 for load-more, 0 once onComplete has run.
     * Delete and live-detail requests do not set it.
     */
    private int state;
    /**
     * Page number sent to the server, starting at 1. A load-more raises it before the request is
     * sent, and a failed load-more lowers it again.
     */
    private int currentPage = 1;
    /**
     * Page count from the last successful list reply. It is 0 until the first reply arrives, so
     * until then load-more only shows the "no more data" toast.
     */
    private int total_page;
    private List<MyCommentsBean> list = new ArrayList<>();
    private MyCommentsListAdapter adapter;
    /**
     * Index of the row whose delete request is pending. deleteMyComment reads the resource fields
     * from it, and onSuccess removes that row.
     */
    private int selectPosition;

    @Override
    public void setContentView() {
        this.setContentView(R.layout.activity_refresh_recycler);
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
        emptyImage.setImageResource(R.mipmap.collect_empty);
        emptyStr.setText("暂时没有评论哦～");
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
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Page 1 makes onSuccess clear the list before adding the reply, so a refresh
                // replaces the list instead of appending to it.
                currentPage = 1;
                state = 1;
                getMyComment();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: with total_page 3 and currentPage 3 no request is sent, so onComplete
                // will not end the animation and it has to be ended here.
                if (currentPage >= total_page) {
                    ToastUtils.shortToast(context, "没有更多数据");
                    refreshLayout.finishLoadMore();
                } else {
                    // Example: page 2 becomes 3 before the request. If the reply fails, times out
                    // or has a non-success code, the page goes back to 2, so the next attempt asks
                    // for page 3 again.
                    currentPage += 1;
                    state = 2;
                    getMyComment();
                }
            }
        });
        // The adapter is only created in initData, so this line needs initData to have run
        // already.
        adapter.setOnItemClickListener(new MyCommentsListAdapter.OnItemClickListener() {
            @Override
            public void click(final int position) {
                if (ClickUtils.isFastClick(null)) {
                    // resourceType picks the target: 0 plays a video, 1 fetches live details
                    // first, 2 opens a strategy detail and 3 opens a scenic spot detail. Any other
                    // value does nothing. Each screen is started with request code 1, so returning
                    // from it reloads the list.
                    switch (list.get(position).getResourceType()) {
                        case 0:
                            // A videoStatus of 0 shows the "hidden" toast and stops, so no player
                            // is opened.
                            if (list.get(position).getVideoStatus() == 0) {
                                ToastUtils.shortToast(context, "该视频已被隐藏···");
                                return;
                            }
                            Intent intent = new Intent(context, PlayVideoActivity.class);
                            intent.putExtra("videoId", list.get(position).getResourceId());
                            startActivityForResult(intent, 1);
                            break;
                        case 1:
                            // Only the live id is known at this point. The player is chosen and
                            // started in onSuccess once the live detail reply arrives.
                            getLiveDetailUrl(list.get(position).getResourceId());
                            break;
                        case 2:
                            Intent strategyIntent = new Intent(context, ScenicSpotStrategyDetailActivity.class);
                            strategyIntent.putExtra("strategyId", list.get(position).getResourceId());
                            startActivityForResult(strategyIntent, 1);
                            break;
                        case 3:
                            Intent scenicIntent = new Intent(context, ScenicSpotDetailActivity.class);
                            scenicIntent.putExtra("scenicId", list.get(position).getResourceId());
                            startActivityForResult(scenicIntent, 1);
                            break;
                    }
                }
            }

            @Override
            public void delete(int position) {
                if (ClickUtils.isFastClick(null)) {
                    // Stored before the request because the delete reply carries no index, and
                    // onSuccess needs the index to remove the row.
                    selectPosition = position;
                    deleteMyComment(list.get(position).getId());
                }
            }
        });
    }

    /**
     * Sends the comment id together with the resourceId and resourceType of the row at
     * selectPosition, plus the shared OKHttp.token.
     */
    private void deleteMyComment(String id) {
        DialogUtil.showMyDialog(context, "删除评论···");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", OKHttp.token);
        map.put("id", id);
        map.put("resourceId", list.get(selectPosition).getResourceId());
        map.put("resourceType", "" + list.get(selectPosition).getResourceType());
        OKHttp.get(Urls.deleteMyCommentUrl, map, this, context);
    }

    /**
     * Asks for Constants.pageSize items of the page held in currentPage. The listeners set
     * currentPage and state before calling this.
     */
    private void getMyComment() {
        DialogUtil.showMyDialog(context, "正在获取评论列表···");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", OKHttp.token);
        map.put("pageSize", "" + Constants.pageSize);
        map.put("currentPage", "" + currentPage);
        OKHttp.get(Urls.getMyCommentUrl, map, this, context);
    }

    /**
     * Unlike the other two requests, this one sends no token, only the live id.
     */
    private void getLiveDetailUrl(String liveId) {
        DialogUtil.showMyDialog(context, "正在加载···");
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        OKHttp.get(Urls.liveDetailUrl, map, this, context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen this activity opens uses request code 1. autoRefresh triggers the refresh
        // listener, which reloads from page 1 whatever the result code was.
        switch (requestCode) {
            case 1:
                refreshLayout.autoRefresh();
                break;
        }
    }

    @Override
    public void initData() {
        title.setText("我的评论");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyCommentsListAdapter(context, list);
        recyclerView.setAdapter(adapter);
        // Marks the first load as a refresh, so onComplete ends the refresh animation that
        // autoRefresh starts.
        state = 1;
        refreshLayout.autoRefresh();
    }

    @Override
    public void onBeforeRequest(Object data) {

    }

    @Override
    public void onSuccess(Object data) {
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            int code = jsonObject.optInt("code");
            // The reply is matched to its request by comparing this URL with each endpoint prefix.
            String url = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                if (url.startsWith(Urls.getMyCommentUrl)) {
                    total_page = jsonObject.optInt("total_page");
                    // Page 1 replaces the list and later pages append to it. Example: 10 items
                    // from page 1, then 10 from page 2, give 20 rows.
                    if (currentPage == 1) {
                        list.clear();
                    }
                    JSONArray array = jsonObject.optJSONArray("data");
                    // A missing data array adds nothing. total_page, the empty view and the
                    // adapter are still updated.
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            MyCommentsBean bean = gson.fromJson(object.toString(), MyCommentsBean.class);
                            list.add(bean);
                        }
                    }
                    // INVISIBLE hides the empty view but keeps its place in the layout, unlike
                    // GONE.
                    if (list.size() == 0) {
                        emptyLine.setVisibility(View.VISIBLE);
                    } else {
                        emptyLine.setVisibility(View.INVISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else if (url.startsWith(Urls.liveDetailUrl)) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    LivePlayDetailBean bean = gson.fromJson(object.toString(), LivePlayDetailBean.class);
                    // A player opens only when liveStatus is 1. liveType 0 uses
                    // PanoramicLivePlay3Activity. Otherwise displayType 1 uses
                    // PanoramicLivePlayActivity and any other value uses
                    // PanoramicLivePlay2Activity. All of them receive the bean as "detailBean" and
                    // use request code 1.
                    if (bean.getLiveStatus() == 1) {
                        if (bean.getLiveType() == 0) {
                            Intent intent = new Intent(context, PanoramicLivePlay3Activity.class);
                            intent.putExtra("detailBean", bean);
                            startActivityForResult(intent, 1);
                        } else {
                            if (bean.getDisplayType() == 1) {
                                Intent intent = new Intent(context, PanoramicLivePlayActivity.class);
                                intent.putExtra("detailBean", bean);
                                startActivityForResult(intent, 1);
                            } else {
                                Intent intent = new Intent(context, PanoramicLivePlay2Activity.class);
                                intent.putExtra("detailBean", bean);
                                startActivityForResult(intent, 1);
                            }
                        }
                    } else {
                        ToastUtils.shortToast(context, "该直播间已停播");
                    }
                } else if (url.startsWith(Urls.deleteMyCommentUrl)) {
                    ToastUtils.shortToast(context, "删除成功");
                    // The row is removed locally at the stored index, without reloading from the
                    // server.
                    list.remove(selectPosition);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // On a non-success code only a load-more gives back its page. A refresh stays on
                // page 1.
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
    public void onFail(Object data) {
        // The same page rollback as in onSuccess and onTimeout, so a failed load-more can be
        // retried for the same page.
        if (data != null) {
            System.out.println(data.toString());
        }
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "请求失败");
    }

    @Override
    public void onComplete(Object data) {
        DialogUtil.closeMyDialog();
        // For delete or live-detail requests, state is 0 and neither animation is touched. Only
        // the dialog is closed.
        if (state == 1) {
            refreshLayout.finishRefresh();
        } else if (state == 2) {
            refreshLayout.finishLoadMore();
        }
        state = 0;
    }

    @Override
    public void onTimeout(Object data) {
        if (data != null) {
            System.out.println(data.toString());
        }
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载超时");
    }
}
