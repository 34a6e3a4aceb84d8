/*
 * Shows search results a page at a time in a pull-to-refresh list, and opens the matching screen
 * when a result is tapped. UpdateMsg stores the search criteria, resets to page 1 and calls
 * search, which posts a JSON body; the refresh and load-more listeners call search again with a
 * new page number. Every response, whether from a search or a live-detail lookup, arrives in the
 * same RequestCallback methods, which tell the two apart by OKHttp.getCurReqUrl(). The state field
 * is set before each search and reset to 0 in onComplete; it picks which refresh-layout animation
 * to finish and whether a failed load-more gives back its page. The adapter is created in
 * initData, and initListeners and UpdateMsg both call methods on it, so initData has to run before
 * either of them.
 */
package com.quavonex.panoramiclive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavonex.panoramiclive.BaseFragment;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay2Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay3Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlayActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotDetailActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotStrategyDetailActivity;
import com.quavonex.panoramiclive.adapter.SearchResultAdapter;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.SearchResultBean;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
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

public class SearchResultListFragment extends BaseFragment implements RequestCallback {
    private RecyclerView recyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private View view;
    private SearchResultAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initData, so the code changes it in place
     * and then calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<SearchResultBean> list = new ArrayList<>();
    private int currentPage = 1, total_page;//总页码
    private int state;//0正常操作  1 刷新中 2 加载中
    private LinearLayout linearLayout,emptyLine;
    private ImageView emptyImage;
    private TextView emptyStr;
    /**
     * Any value other than 0, 1 or 2 sends none of key, valueId or city, only type and the paging
     * fields.
     */
    private int fix;//0 key 1 valueId 2 city
    private int type;//查看类型
    private String city;
    private List<String> valueId;
    private String key;

    @Override
    public View setContentView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_refresh_recycler, null);
        return view;
    }

    @Override
    public void initViews() {
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        emptyLine = (LinearLayout) view.findViewById(R.id.emptyLine);
        emptyStr = (TextView) view.findViewById(R.id.emptyStr);
        emptyImage = (ImageView) view.findViewById(R.id.emptyImage);
    }

    @Override
    public void initListeners() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 makes onSuccess clear the list before adding, so a refresh
                // replaces the results instead of appending to them.
                currentPage = 1;
                state = 1;
                search();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Paging stops once currentPage reaches total_page, also when it is 0. total_page
                // comes from the last search response and is 0 before any search.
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
        // The position indexes the shared list directly. A resource type outside 0 to 3 does
        // nothing, and type 1 needs a network lookup first; that screen is opened later from
        // onSuccess.
        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void click(int position) {
                switch (list.get(position).getResourceType()){
                    case 0://视频
                        context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoId", list.get(position).getResourceId()));
                        break;
                    case 1://直播
                        getLiveDetailUrl(list.get(position).getResourceId());
                        break;
                    case 2://旅行攻略
                        context.startActivity(new Intent(context,ScenicSpotStrategyDetailActivity.class).putExtra("strategyId", list.get(position).getResourceId()));
                        break;
                    case 3://景点
                        context.startActivity(new Intent(context,ScenicSpotDetailActivity.class).putExtra("scenicId", list.get(position).getResourceId()));
                        break;
                }
            }
        });
    }

    /**
     * The state field is not set here, so when this request completes, onComplete finishes no
     * refresh or load-more animation unless one was already marked.
     */
    private void getLiveDetailUrl(String resourceId) {
        DialogUtil.showMyDialog(context, "正在加载");
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", resourceId);
        OKHttp.get(Urls.liveDetailUrl, map, this, context);
    }

    /**
     * With fix 0, key "lake", type 2 and currentPage 3, the body holds key "lake", type 2,
     * page_size from Constants.pageSize and currentPage 3; valueId and city are left out.
     */
    private void search() {
        DialogUtil.showMyDialog(context, "正在搜索···");
        HashMap<String, Object> requestMap = new HashMap<>();
        if (fix==0) {
            requestMap.put("key", key);
        }else if (fix==1){
            requestMap.put("valueId", valueId);
        }else if (fix==2){
            requestMap.put("city", city);
        }
        requestMap.put("type", type);
        requestMap.put("page_size", Constants.pageSize);
        requestMap.put("currentPage", currentPage);
        OKHttp.post(Urls.searchUrl, gson.toJson(requestMap), this, context);
    }

    /**
     * The old results are cleared and drawn empty at once, before the new response arrives. The
     * state field is left as it is, so this search finishes no refresh animation.
     */
    public void UpdateMsg(int fix, int type, String city, List<String> valueId, String key) {
        this.fix = fix;
        this.type = type;
        this.city = city;
        this.valueId = valueId;
        this.key = key;
        currentPage = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        search();

    }

    /**
     * The "key" argument is only printed; the fields used by search are set solely through
     * UpdateMsg.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String key = arguments.getString("key");
            System.out.println(key);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchResultAdapter(context, list);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onBeforeRequest(Object requestObj) {

    }

    @Override
    public void onSuccess(Object responseObj) {
        try {
            // A body that is not valid JSON throws a JSONException that is only logged, so neither
            // the list nor currentPage changes.
            JSONObject jsonObject = new JSONObject(responseObj.toString());
            int code = jsonObject.optInt("code");
            String reqUrl = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                if (reqUrl.equals(Urls.searchUrl)) {
                    // optInt gives 0 when total_page is missing, which makes every later load-more
                    // stop at once.
                    total_page = jsonObject.optInt("total_page");
                    JSONArray jsonArray;
                    // Page 1 replaces the results and later pages append to them: if page 1 brings
                    // 10 items and page 2 brings 8, the list holds 18.
                    if (currentPage == 1) {
                        list.clear();
                    }
                    jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            SearchResultBean searchResultBean = gson.fromJson(obj.toString(), SearchResultBean.class);
                            list.add(searchResultBean);
                        }
                    }
                    // The empty view depends on the whole list, so an empty later page still
                    // leaves the earlier results showing.
                    if (list.size()==0){
                        emptyLine.setVisibility(View.VISIBLE);
                    }else {
                        emptyLine.setVisibility(View.INVISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else if (reqUrl.startsWith(Urls.liveDetailUrl)) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    LivePlayDetailBean detailBean = gson.fromJson(dataObj.toString(), LivePlayDetailBean.class);
                    // Only liveStatus 1 opens a player. Then liveType 0 opens
                    // PanoramicLivePlay3Activity; any other liveType opens
                    // PanoramicLivePlayActivity when displayType is 1, and
                    // PanoramicLivePlay2Activity otherwise.
                    if (detailBean.getLiveStatus() == 1) {
                        if (detailBean.getLiveType()==0) {
                            startActivity(new Intent(context, PanoramicLivePlay3Activity.class).putExtra("detailBean", detailBean));
                        }else {
                            if (detailBean.getDisplayType()==1) {
                                startActivity(new Intent(context, PanoramicLivePlayActivity.class).putExtra("detailBean",detailBean));
                            }else {
                                startActivity(new Intent(context, PanoramicLivePlay2Activity.class).putExtra("detailBean",detailBean));
                            }
                        }
                    } else {
                        ToastUtils.shortToast(context, "该直播间已停播");
                    }
                }
            } else {
                // For any non-success code, the server message is shown, whichever request it came
                // from; a failed load-more gives its page back.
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
    public void onFail(Object errMsg) {
        // When a load-more fails, its page is given back: if currentPage was 3, it becomes 2, so
        // the next load-more asks for page 3 again.
        if (errMsg != null) {
            System.out.println(errMsg.toString());
        }
        if (state == 2) {
            currentPage--;
        }
        ToastUtils.shortToast(context, "加载失败");

    }

    @Override
    public void onComplete(Object requestObj) {
        // The loading dialog opened by search or getLiveDetailUrl is closed here, the animation
        // that matches the state is finished, and the state goes back to 0 so that the next
        // callback is not counted as a load-more.
        DialogUtil.closeMyDialog();
        if (state == 1) {
            mRefreshLayout.finishRefresh();
        } else if (state == 2) {
            mRefreshLayout.finishLoadMore();
        }
        state = 0;

    }

    @Override
    public void onTimeout(Object timoutObj) {
        // A timeout gives back a load-more page in the same way as onFail, so retrying asks for
        // the same page again.
        if (timoutObj != null) {
            System.out.println(timoutObj.toString());
        }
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
