/*
 * Shows the user's favourites in a paged, pull-to-refresh list, opens a tapped entry by resource
 * type and removes favourites. Three requests (list page, live detail, remove favourite) all use
 * this activity as RequestCallback. onSuccess tells their replies apart by the prefix of
 * OKHttp.getCurReqUrl(). Paging relies on shared fields: currentPage, total_page, and state (1
 * refresh, 2 load-more, 0 idle). onComplete closes the dialog, ends the matching indicator and
 * resets state to 0.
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
import com.quavonex.panoramiclive.adapter.CollectsListAdapter;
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

//收藏列表
public class CollectsListActivity extends BaseActivity implements RequestCallback {
    private LinearLayout titleLinearLayout;
    private ImageView back;
    private TextView title;
    private LinearLayout linearLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CollectsListAdapter adapter;
    /**
     * Handed to the adapter in initData and then changed in place here, with notifyDataSetChanged
     * after each change.
     */
    private List<SearchResultBean> list=new ArrayList<>();
    /**
     * Page numbers start at 1. total_page comes from each list reply and stays 0 until the first
     * one arrives.
     */
    private int currentPage=1;
    private int total_page;
    /**
     * Read by onSuccess, onFail and onTimeout to decide whether to undo a load-more page
     * increment, and by onComplete to pick which indicator to finish.
     */
    private int state;
    private LinearLayout emptyLine;
    private TextView emptyStr;
    private ImageView emptyImage;
    private ImageView collect;
    /**
     * Remembers the row whose favourite is being removed, so the collectUrl branch of onSuccess
     * can delete that row.
     */
    private int selectPosition;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_refresh_recycler);
    }

    @Override
    public void initViews() {
        titleLinearLayout = findViewById(R.id.titleLinearLayout);
        back=findViewById(R.id.back);
        title=findViewById(R.id.title);
        linearLayout=findViewById(R.id.linearLayout);
        refreshLayout=findViewById(R.id.refreshLayout);
        recyclerView=findViewById(R.id.recyclerView);

        emptyLine=findViewById(R.id.emptyLine);
        emptyStr=findViewById(R.id.emptyStr);
        emptyImage=findViewById(R.id.emptyImage);
        // The empty-state image and text are set once here. onSuccess only toggles emptyLine's
        // visibility.
        emptyImage.setImageResource(R.mipmap.collect_empty);
        emptyStr.setText("暂时没有收藏内容哦～");
    }

    @Override
    public void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs only when ClickUtils.isFastClick returns true for this view.
                if(!ClickUtils.isFastClick(v)){
                    return;
                }
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 makes onSuccess clear the list before adding rows, so a
                // refresh replaces the content instead of appending to it.
                currentPage=1;
                state=1;
                getMyCollect();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Stops once currentPage reaches total_page, also when total_page is 0.
                if(currentPage>=total_page){
                    ToastUtils.shortToast(context,"没有更多数据");
                    refreshLayout.finishLoadMore();
                }else{
                    // The page is increased before the request. If the reply fails, times out or
                    // has a non-success code, state 2 makes the handler decrease it again: 2
                    // becomes 3 and then falls back to 2, so the next pull asks for page 3 again.
                    currentPage++;
                    state=2;
                    getMyCollect();
                }
            }
        });
        // adapter is created in initData, so initData has to run before this method or this line
        // has nothing to attach to.
        adapter.setOnItemClickListener(new CollectsListAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                    if(ClickUtils.isFastClick(null)){
                        // Types 0 to 3 open a video, a live room, a strategy or a spot, and any
                        // other value does nothing. Each screen is started with request code 1, so
                        // coming back reloads the list.
                        switch (list.get(position).getResourceType()) {
                        case  0://视频
                            if (list.get(position).getVideoStatus() == 0) {
                                ToastUtils.shortToast(context, "该资源已被隐藏···");
                            } else {
                                startActivityForResult(new Intent(context, PlayVideoActivity.class).putExtra("videoId", list.get(position).getResourceId()), 1);
                            }
                            break;
                        case  1://直播
                            // A live entry needs its detail fetched first. The live-detail branch
                            // of onSuccess picks the player screen.
                            getLiveDetailUrl(list.get(position).getResourceId());
                            break;
                        case  2://攻略
                            startActivityForResult(new Intent(context, ScenicSpotStrategyDetailActivity.class).putExtra("strategyId", list.get(position).getResourceId()), 1);
                            break;
                        case  3://景点
                            startActivityForResult(new Intent(context, ScenicSpotDetailActivity.class).putExtra("scenicId", list.get(position).getResourceId()), 1);
                            break;
                    }
                }

            }
            @Override
            public void cancleColleat(int position, ImageView collect) {
                if (ClickUtils.isFastClick(collect)) {
                    selectPosition = position;
                    CollectsListActivity.this.collect = collect;
                    collect(list.get(position).getResourceType(), list.get(position).getResourceId());
                }
            }
        });
    }

    /**
     * Posts token, type and valueId as a JSON body. On success, the row at selectPosition is
     * removed.
     */
    private void collect(int type, String resourceId) {
        DialogUtil.showMyDialog(context,"取消收藏···");
        HashMap<String,String> params = new HashMap<>();
        params.put("token", OKHttp.token);
        params.put("type",type+"");
        params.put("valueId",resourceId);
        OKHttp.post(Urls.collectUrl, gson.toJson(params), this, context);

    }

    /**
     * Sends token, page size and currentPage as query parameters. The reply is handled in the
     * getMyCollectUrl branch of onSuccess.
     */
    private void getMyCollect(){
        DialogUtil.showMyDialog(context,"正在获取收藏列表···");
        HashMap<String,String> map=new HashMap<>();
        map.put("token",OKHttp.token);
        map.put("pageSize",Constants.pageSize+"");
        map.put("currentPage",""+currentPage);
        OKHttp.get(Urls.getMyCollectUrl,map,this,context);
    }

    private void getLiveDetailUrl(String id){
        DialogUtil.showMyDialog(context,"正在加载···");
        HashMap<String,String> params=new HashMap<>();
        params.put("liveId",id);
        OKHttp.get(Urls.liveDetailUrl,params,this,context);
    }

    @Override
    public void initData() {
        title.setText("我的收藏");
        LinearLayoutManager manager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter=new CollectsListAdapter(context,list);
        recyclerView.setAdapter(adapter);
        state=1;
        // autoRefresh fires the OnRefreshListener set in initListeners, which loads page 1 with
        // state 1.
        refreshLayout.autoRefresh();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen started here uses request code 1, so any return reloads page 1 and shows
        // changes made on those screens.
        if (requestCode == 1) {
            currentPage = 1;
            state = 1;
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onBeforeRequest(Object request) {

    }

    @Override
    public void onSuccess(Object result) {
        try {
            JSONObject jsonObject=new JSONObject(result.toString());
            int code=jsonObject.optInt("code");
            // Each branch below uses a prefix test, so a reported URL with extra text after the
            // base address, such as a query string, still matches.
            String url= OKHttp.getCurReqUrl();
            if(code==Constants.SUCCESS_CODE){
                if(url.startsWith(Urls.getMyCollectUrl)){
                    total_page=jsonObject.optInt("total_page");
                    // Page 1 replaces the list and later pages append to it. For example, page 2
                    // with 10 items added to 10 existing rows gives 20.
                    if(currentPage==1){
                        list.clear();
                    }
                    JSONArray data=jsonObject.optJSONArray("data");
                    // A reply without a "data" array leaves the list unchanged, but the
                    // empty-state check below still runs.
                    if(data!=null){
                        for (int i=0;i<data.length();i++){
                            JSONObject obj=data.optJSONObject(i);
                            SearchResultBean bean=gson.fromJson(obj.toString(),SearchResultBean.class);
                            list.add(bean);
                        }
                    }
                    if(list.size()==0){
                        emptyLine.setVisibility(View.VISIBLE);
                    }else{
                        // INVISIBLE hides the empty view but keeps its layout space, unlike GONE.
                        emptyLine.setVisibility(View.INVISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }else if(url.startsWith(Urls.liveDetailUrl)){
                    JSONObject data=jsonObject.optJSONObject("data");
                    LivePlayDetailBean mLivePlayDetailBean=gson.fromJson(data.toString(),LivePlayDetailBean.class);
                    // liveStatus 1 leads to a player. liveType 0 opens PanoramicLivePlay3Activity.
                    // Any other liveType opens PanoramicLivePlayActivity when displayType is 1 and
                    // PanoramicLivePlay2Activity otherwise. Any other liveStatus shows the stopped
                    // toast.
                    if (mLivePlayDetailBean.getLiveStatus() == 1) {
                        if (mLivePlayDetailBean.getLiveType() == 0) {
                            startActivityForResult(new Intent(context, PanoramicLivePlay3Activity.class).putExtra("detailBean", mLivePlayDetailBean), 1);
                        } else {
                            if (mLivePlayDetailBean.getDisplayType() == 1) {
                                startActivityForResult(new Intent(context, PanoramicLivePlayActivity.class).putExtra("detailBean", mLivePlayDetailBean), 1);
                            } else {
                                startActivityForResult(new Intent(context, PanoramicLivePlay2Activity.class).putExtra("detailBean", mLivePlayDetailBean), 1);
                            }
                        }
                    } else {
                        ToastUtils.shortToast(context, "该直播间已停播");
                    }
                }else if(url.startsWith(Urls.collectUrl)){
                    ToastUtils.shortToast(context, "取消收藏成功");
                        // Removes the remembered row. notifyDataSetChanged redraws every row, so
                        // later rows shift their positions correctly.
                        list.remove(selectPosition);
                        adapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        emptyLine.setVisibility(View.VISIBLE);
                    } else {
                        emptyLine.setVisibility(View.INVISIBLE);
                    }
                }
            }else{
                // A non-success reply during load-more undoes the page increment, so the same page
                // is asked for next time.
                if(state==2){
                    currentPage--;
                }
                ToastUtils.shortToast(context,jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object error) {
        if(error!=null){
            System.out.println(error.toString());
        }
        // Undoes the load-more page increment, as on a non-success reply.
        if(state==2){
            currentPage--;
        }
        ToastUtils.shortToast(context, "请求失败");
    }

    @Override
    public void onComplete(Object request) {
        // onComplete resets state to 0, so a later failed live-detail or remove request, made
        // while idle, leaves currentPage alone.
        DialogUtil.closeMyDialog();
        if(state==1){
            refreshLayout.finishRefresh();
        }else if(state==2){
            refreshLayout.finishLoadMore();
        }
        state=0;
    }

    @Override
    public void onTimeout(Object request) {
        if(request!=null){
            System.out.println(request.toString());
        }
        // A timeout handles paging the same way as onFail and differs only in its toast text.
        if(state==2){
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载超时");

    }
}
