/*
 * Bottom-anchored dialog that pages through a video's comments and posts new ones, answering both
 * kinds of request through one RequestCallback. loadData sends a GET and comment a POST, each with
 * this dialog as the callback; onSuccess, onFail and onTimeout use OKHttp.getCurReqUrl() to tell
 * which request answered. currentPage, loadedPage, total_page and state are shared between the
 * refresh listeners and the callbacks: a listener sets the page and the gesture before calling
 * loadData, and the reply either accepts that page or rolls it back through loadFailed. When the
 * dialog is dismissed or cancelled, the listener set through setOnDialogDismissListener receives
 * commentCount, which grows by one for each post that succeeds.
 */
package com.quavonex.panoramiclive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.CommentBean;
import com.quavonex.panoramiclive.bean.UserInfo;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DataCache;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.video.adapter.CommentAdapter;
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

public class CommentDialog extends Dialog implements RequestCallback {
    private SmartRefreshLayout refreshLayout;
private Context context;
/**
 * The 1-based page the next list request asks for; a refresh resets it to 1 and load-more advances
 * it before sending.
 */
private int currentPage=1;
/**
 * Page count from the last list reply; it stays 0 until a reply arrives.
 */
private int total_page;
private Gson gson = new Gson();
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private List<CommentBean> list = new ArrayList<>();
    /**
     * Marks which refresh gesture is in flight: 1 pull-to-refresh, 2 load-more, 0 none, so
     * onSuccess and loadFailed know which spinner to finish.
     */
    private int state;
    /** The page of the last list reply that arrived; a failed list request takes currentPage back to it. */
    private int loadedPage=1;

    private TextView emptyView;
private LinearLayout linearLayout;
private EditText editText;
   private String videoId;
    private ImageView sendBtn;
    private TextView tvTitle;
    OnDialogDismissListener onDialogDismissListener;
    /**
     * Starts from the caller's value and is shown in the title; the list reply never changes it.
     */
    private int commentCount;

    public CommentDialog(Context context, String videoId,int commentCount) {
        super(context, R.style.dialog);
        this.context = context;
        this.commentCount=commentCount;
        this.videoId=videoId;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      setContentView(R.layout.dialog_comment);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        // Called after setContentView so the window sits at the bottom, spans the full width and
        // is as tall as its content.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        initViews();
        initData();
    }
    private void initData() {
        LinearLayoutManager manager =new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        // The adapter works on the same list object, so every change to list must be followed by
        // notifyDataSetChanged.
        adapter = new CommentAdapter(context,list);
        recyclerView.setAdapter(adapter);
        // The first page is fetched with state 0, so its reply finishes no spinner.
        loadData();
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send goes ahead only when ClickUtils.isFastClick returns true, and input
                // that is blank after trimming sends nothing.
                if(ClickUtils.isFastClick(v)){
                    String content=editText.getText().toString().trim();
                    if(content.length()==0){
                        return;
                    }
                    comment(content);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Page 1 makes onSuccess clear the list before adding, so a refresh replaces the
                // rows instead of appending to them.
                currentPage=1;
                state=1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Also stops at once with total_page 0, when the list came back empty.
                if (currentPage>=total_page){
                    ToastUtils.shortToast(context,"没有更多数据");
                    refreshLayout.finishLoadMore();
                }else{
                    // The page is advanced before the request goes out; if the request fails,
                    // loadFailed sets it back, e.g. with loadedPage 2, currentPage becomes 3 and a
                    // timeout returns it to 2.
                    currentPage++;
                    state=2;
                    loadData();
                }
            }
        });

        // Both the dismiss and the cancel path report commentCount, so the caller hears the count
        // however the dialog closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(onDialogDismissListener!=null){
                    onDialogDismissListener.onDismiss(commentCount);
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(onDialogDismissListener!=null){
                    onDialogDismissListener.onDismiss(commentCount);
                }
            }
        });
    }
    private void loadData() {
        // The progress dialog opened here is closed in onComplete.
        DialogUtil.showMyDialog(context,"正在获取评论···");
        Map<String,String> map=new HashMap<>();
        // valueId is left out of the request when videoId is null.
        if(videoId!=null){
            map.put("valueId",videoId);
        }
        map.put("type","0");
        map.put("pageSize",Constants.pageSize+"");
        map.put("currentPage",currentPage+"");
        OKHttp.get(Urls.getCommentUrl,map,this,context);
    }
    private void comment(String content) {
        DialogUtil.showMyDialog(context,"正在发表评论···");
        Map<String,String> map=new HashMap<>();
        if(videoId!=null){
            map.put("valueId",videoId);
        }
        map.put("type","0");
        // The post carries OKHttp.token and goes through OKHttp.post as a JSON body, while the
        // list fetch passes its map to OKHttp.get.
        map.put("token",OKHttp.token);
        map.put("content",content);
        OKHttp.post(Urls.commentUrl,gson.toJson(map),this,context);
    }
    private void initViews() {
        tvTitle=findViewById(R.id.tv_title);
    recyclerView=findViewById(R.id.recyclerView);
        emptyView=findViewById(R.id.emptyView);
        linearLayout=findViewById(R.id.linearLayout);
        editText=findViewById(R.id.editText);
        refreshLayout=findViewById(R.id.refreshLayout);
        sendBtn=findViewById(R.id.sendBtn);
    }

    @Override
    public void onBeforeRequest(Object object) {
    }


    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    @Override
    public void onSuccess(Object object) {
        try {
            // A reply that is not JSON lands in the catch, which only prints the stack trace.
            JSONObject jsonObject=new JSONObject(object.toString());
            int code=jsonObject.optInt("code");
            // OKHttp.getCurReqUrl() names the request this reply answers, which tells the list
            // fetch from the post.
            String reqUrl = OKHttp.getCurReqUrl();
            if(code==Constants.SUCCESS_CODE){
                if(reqUrl.startsWith(Urls.getCommentUrl)){
                    JSONArray jsonArray=jsonObject.optJSONArray("data");
                    total_page=jsonObject.optInt("total_page");
                    // Recorded only when a list reply succeeds, so loadFailed can roll currentPage
                    // back to it.
                    loadedPage=currentPage;
                    // Page 1 replaces the list and later pages append, e.g. page 1 with 10 items
                    // followed by page 2 with 10 gives 20 rows.
                    if(currentPage==1){
                        list.clear();
                    }
                    if(jsonArray!=null){
                        for (int i = 0; i <jsonArray.length() ; i++) {
                            JSONObject data=jsonArray.optJSONObject(i);
                            CommentBean commentBean=gson.fromJson(data.toString(),CommentBean.class);
                            list.add(commentBean);
                        }
                    }else{
                        ToastUtils.shortToast(context, "获取评论出错");
                    }
                    tvTitle.setText(commentCount+"条评论");
                    // An empty list swaps the refresh layout for emptyView; after that, only a
                    // successful post in the branch below makes the refresh layout visible again.
                    if(list.size()==0){
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.INVISIBLE);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    // state names the gesture whose spinner to finish; state 0, used for the first
                    // load, finishes none.
                    if(state==1){
                        refreshLayout.finishRefresh();
                    }else if(state==2){
                        refreshLayout.finishLoadMore();
                    }
                    state=0;
                }
                else if(reqUrl.startsWith(Urls.commentUrl)){
                    // The new comment is built locally from the cached user info and the text
                    // still in editText, then put at index 0 so it shows on top without a reload.
                    CommentBean bean=new CommentBean();
                    UserInfo userInfo= (UserInfo) DataCache.get("userInfo",new UserInfo());
                    bean.setAvatar(userInfo.getAvatar());
                    bean.setContent(editText.getText().toString().trim());
                    bean.setCreateTime(System.currentTimeMillis() + "");
                    bean.setPraiseCount(0);
                    bean.setUserId(userInfo.getUserId());
                    bean.setUsername(userInfo.getUserName());
                    list.add(0,bean);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.INVISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Cleared only after its text was copied into bean above.
                    editText.setText("");
                    // Incremented here and later reported to the dismiss listener.
                    commentCount+=1;
                    tvTitle.setText(commentCount+"条评论");
                }
            }else{
                // Only a refused list request touches paging; a refused post leaves currentPage as
                // it is.
                if(reqUrl.startsWith(Urls.getCommentUrl)){
                    loadFailed();
                }
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object object) {
if(object!=null){
    System.out.println(object.toString());
}
        // As in onSuccess, only a failed list request rolls back the page and finishes its
        // spinner.
        if(OKHttp.getCurReqUrl().startsWith(Urls.getCommentUrl)){
            loadFailed();
        }
        ToastUtils.shortToast(context, "访问失败");
    }

    /**
     * A list request that failed or was refused: its spinner is finished and currentPage goes
     * back to the last page that arrived, so the next refresh or load-more asks for the right page.
     */
    private void loadFailed() {
        currentPage=loadedPage;
        if(state==1){
            refreshLayout.finishRefresh();
        }else if(state==2){
            refreshLayout.finishLoadMore();
        }
        state=0;
    }

    @Override
    public void onComplete(Object object) {
        // Closes the progress dialog opened by loadData or comment.
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onTimeout(Object object) {
        if(object!=null){
            System.out.println(object.toString());
        }
        if(OKHttp.getCurReqUrl().startsWith(Urls.getCommentUrl)){
            loadFailed();
        }
        ToastUtils.shortToast(context,"访问超时");
    }
    /**
     * Receives the comment count when the dialog closes.
     */
    public interface OnDialogDismissListener{
        void onDismiss(int count);
    }
}
