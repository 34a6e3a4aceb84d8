/*
 * Shows one scenic-spot strategy, picked by the "strategyId" intent extra, with two tabs: the
 * article body and a paged comment list with an input box. initData sends the detail request and
 * the favourite-status request. Every response comes back to onSuccess, which picks its branch by
 * the prefix of OKHttp.getCurReqUrl(). The fields currentPage, total_page and state carry paging
 * across the refresh and load-more listeners, onSuccess, onFail, onTimeout and onComplete. The
 * field state is 1 during a pull-to-refresh, 2 during a load-more, and onComplete sets it back to
 * 0. The favourite toggle needs status from the status response first; until then status is false.
 */
package com.quavonex.panoramiclive.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.adapter.ScenicSpotStrategyCommentAdapter;
import com.quavonex.panoramiclive.bean.CommentBean;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.bean.UserInfo;
import com.quavonex.panoramiclive.dialog.LiveShareDialog;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DataCache;
import com.quavonex.panoramiclive.util.DateUtil;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.video.utils.SoftKeyBoardListener;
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

/**
 * Receives its own view clicks and every HTTP callback, so one onSuccess handles the responses of
 * all five request kinds.
 */
public class ScenicSpotStrategyDetailActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    private ImageView back;
    private ImageView collect;
    private ImageView share;
    private TextView textView1;
    private TextView textView2;
    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;
    private LinearLayout linearLayout3;
    private SmartRefreshLayout refreshLayout;
    private TextView title;
    private TextView likeNum;
    private ImageView imageView;
    private ImageView ivLike;
    private TextView time;
    private LinearLayout labelLine;
    private LinearLayout contentLine;
    private View lineView1;
    private View lineView2;
    private ScrollView scrollView;
    private TextView scrollToTop;
    private RecyclerView recyclerView;
    private TextView emptyTextView;
    private LinearLayout editTexTLine;
    private EditText editText;
    private ImageView sendBtn;

    private ScenicSpotStrategyCommentAdapter adapter;
    /**
     * The comment list is shared with the adapter. onSuccess changes it in place and then calls
     * notifyDataSetChanged, so the adapter must keep this same list object.
     */
    private List<CommentBean> list = new ArrayList<>();
    private LinearLayout linearLayout;
    /**
     * Selected tab: 1 is the article body, 2 is comments. Refresh and load-more do work only while
     * this is 2.
     */
    private int index = 1;
    private boolean isLike = false;

    private String strategyId;
    /**
     * Request mode read by the callbacks: 1 finishes a refresh, 2 finishes a load-more and lets a
     * failed load-more give its page back. onComplete resets it to 0, so a plain request never
     * touches the indicators.
     */
    private int state;
    private ScenicDetailBean.Strategys strategys;
    private LinearLayout emptyView;
    /**
     * Set by the soft-keyboard listener, so the body tab hides the keyboard only when it is up.
     */
    private boolean keyBoardIsShow;
    private LinearLayout commentLine;
    private int currentPage = 1;
    /**
     * Page count from the last comment response. It stays 0 until comments load, so load-more
     * stops at once.
     */
    private int total_page;
    /**
     * Whether the strategy is a favourite. The status response sets it, and a collect response
     * flips it after picking the animation.
     */
    private boolean status;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_scenic_spot_strategy_detail);
    }

    @Override
    public void initViews() {
        imageView = findViewById(R.id.imageView);
        scrollView = findViewById(R.id.scrollView);
        back = findViewById(R.id.back);
        collect = findViewById(R.id.collect);
        share = findViewById(R.id.share);
        refreshLayout = findViewById(R.id.refreshLayout);
        linearLayout3 = findViewById(R.id.linearLayout3);
        title = findViewById(R.id.title);
        likeNum = findViewById(R.id.likeNum);
        ivLike = findViewById(R.id.ivLike);
        scrollToTop = findViewById(R.id.scrollToTop);
        time = findViewById(R.id.time);
        labelLine = findViewById(R.id.labelLine);
        contentLine = findViewById(R.id.contentLine);
        linearLayout1 = findViewById(R.id.linearLayout1);
        textView1 = findViewById(R.id.textView1);
        lineView1 = findViewById(R.id.lineView1);
        linearLayout2 = findViewById(R.id.linearLayout2);
        textView2 = findViewById(R.id.textView2);
        lineView2 = findViewById(R.id.lineView2);
        linearLayout = findViewById(R.id.linearLayout);
        recyclerView = findViewById(R.id.recyclerView);
        emptyTextView = findViewById(R.id.emptyTextView);
        editTexTLine = findViewById(R.id.editTexTLine);
        editText = findViewById(R.id.editText);
        sendBtn = findViewById(R.id.sendBtn);
        emptyView = findViewById(R.id.emptyView);
        commentLine = findViewById(R.id.commentLine);
    }

    @Override
    public void initListeners() {
        back.setOnClickListener(this);
        linearLayout1.setOnClickListener(this);
        share.setOnClickListener(this);
        linearLayout2.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        ivLike.setOnClickListener(this);
        collect.setOnClickListener(this);
        scrollToTop.setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        // Any scroll hides the keyboard. The back-to-top button shows only once the page is
        // scrolled more than 1000 px.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                hideKeyboard();
                if (scrollY > 1000) {
                    scrollToTop.setVisibility(View.VISIBLE);
                } else {
                    scrollToTop.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Keeps the spacer view the height of the keyboard while it is shown, so the bottom of the
        // page can scroll above it. The spacer drops back to zero height when the keyboard hides.
        SoftKeyBoardListener.setListener(ScenicSpotStrategyDetailActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            //键盘显示了
            @Override
            public void keyBoardShow(int viewHeight) {
                keyBoardIsShow = true;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setLayoutParams(layoutParams);
            }

            //键盘隐藏了
            @Override
            public void keyBoardHide(int height) {
                keyBoardIsShow = false;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                emptyView.setLayoutParams(layoutParams);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh reloads comments from page 1. onSuccess clears the list when currentPage
                // is 1, so the reload replaces the list instead of adding to it. On the body tab
                // the indicator is just finished.
                if (index == 2) {
                    currentPage = 1;
                    state = 1;
                    getComments();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (index == 2) {
                    // Stops once currentPage reaches total_page from the last response, also when
                    // it is 0.
                    if (currentPage >= total_page) {
                        ToastUtils.shortToast(context, "没有更多数据");
                        refreshLayout.finishLoadMore();
                    } else {
                        // The page is raised before the request. If the request fails, onSuccess,
                        // onFail or onTimeout lower it again because state is 2, so the next
                        // load-more asks for the same page.
                        currentPage++;
                        state = 2;
                        getComments();
                    }
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void initData() {
        strategyId = getIntent().getStringExtra("strategyId");

        // The single-column manager refuses vertical scrolling, so the outer ScrollView scrolls
        // the comments along with the article.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ScenicSpotStrategyCommentAdapter(context, list);
        recyclerView.setAdapter(adapter);

        Map<String, String> map = new HashMap<>();
        map.put("strategyId", strategyId);
        // Asks for the article itself. The response fills strategys and builds the body through
        // setDataToView.
        OKHttp.get(Urls.getScenicStrategyDetailsUrl, map, this, context);

        getCollectStatus();
    }

    /**
     * Requests one page of comments at currentPage with type "2". The caller sets currentPage and
     * state first. The first load from the tab switch leaves state as it is, so no indicator is
     * finished for it.
     */
    private void getComments() {
        DialogUtil.showMyDialog(context, "正在获取评论列表···");
        Map<String, String> map = new HashMap<>();
        map.put("valueId", strategyId);
        map.put("type", "2");
        map.put("pageSize", "" + Constants.pageSize);
        map.put("currentPage", "" + currentPage);
        map.put("valueId", strategyId);
        OKHttp.get(Urls.getCommentUrl, map, this, context);
    }

    /**
     * The answer sets status and the favourite icon. collect() relies on status to choose between
     * the add and remove animations.
     */
    private void getCollectStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        map.put("valueId", strategyId);
        OKHttp.get(Urls.getCollectStatusUrl, map, this, context);
    }

    @Override
    public void onClick(View v) {
        // The switch runs only when ClickUtils.isFastClick returns true for the view.
        if (ClickUtils.isFastClick(v)) {
            switch (v.getId()) {
                case R.id.add:
                    startActivity(new Intent(context, AddScenicSSDActivity.class));
                    break;
                case R.id.back://返回
                    finish();
                    break;
                case R.id.collect:
                    collect();
                    break;
                case R.id.share:
                    // strategys is null until the detail response has arrived: nothing to share yet.
                    if (strategys == null) break;
                    // The share-permission callback hands the permissions the dialog asks for to
                    // the activity's getPermission.
                    LiveShareDialog liveShareDialog = new LiveShareDialog(this, 3,
                            strategys.getId(), strategys.getImg(), strategys.getTitle(),
                            strategys.getTitle());
                    liveShareDialog.show();
                    liveShareDialog.setOnNeedGetPermission(new LiveShareDialog.OnNeedGetPermission() {
                        @Override
                        public void get(String[] permissions) {
                            getPermission(permissions);
                        }
                    });
                    break;
                case R.id.linearLayout1:
                    index = 1;
                    textView1.setAlpha(1);
                    textView1.setTextSize(18);
                    textView2.setTextSize(14);
                    textView2.setAlpha((float) 0.6);
                    lineView1.setBackgroundResource(R.drawable.drawable_34b3ff_3715ff_9_bg);
                    lineView2.setBackgroundResource(0);
                    contentLine.setVisibility(View.VISIBLE);
                    editTexTLine.setVisibility(View.GONE);
                    commentLine.setVisibility(View.GONE);

                    // Leaving the comments tab also hides the input box, so a keyboard still open
                    // for it is closed.
                    if (keyBoardIsShow) hideKeyboard2();
                    break;
                case R.id.linearLayout2:
                    index = 2;
                    textView2.setAlpha(1);
                    textView2.setTextSize(18);
                    textView1.setTextSize(14);
                    textView1.setAlpha((float) 0.6);
                    lineView2.setBackgroundResource(R.drawable.drawable_34b3ff_3715ff_9_bg);
                    lineView1.setBackgroundResource(0);
                    contentLine.setVisibility(View.GONE);
                    commentLine.setVisibility(View.VISIBLE);
                    editTexTLine.setVisibility(View.VISIBLE);

                    // Comments load only the first time the tab opens while the list is empty.
                    // Later switches show the list already held. Pull to refresh is the only way
                    // to reload it.
                    if (list.size() == 0) {
                        getComments();
                    }
                    break;
                case R.id.sendBtn:
                    sendComment();
                    break;
                case R.id.ivLike:
                    // Like is toggled on screen only: the icon and a fixed count change, and no
                    // request is sent.
                    if (isLike) {
                        ivLike.setImageResource(R.mipmap.unlike33);
                        likeNum.setText("95");
                    } else {
                        ivLike.setImageResource(R.mipmap.like33);
                        likeNum.setText("96");
                    }
                    isLike = !isLike;
                    break;
                case R.id.scrollToTop:
                    scrollView.fullScroll(View.FOCUS_UP);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the toggle with the user's token. The response branch reads status, which still holds
     * the old state, to choose the animation and the toast, and then flips status.
     */
    private void collect() {
        Map<String, String> map = new HashMap<>();
        map.put("token", OKHttp.token);
        map.put("type", "2");
        map.put("valueId", strategyId);

        OKHttp.post(Urls.collectUrl, gson.toJson(map), this, context);
    }

    /**
     * Blank or whitespace-only input stops with a toast and no request. The posted comment is
     * built again from the edit box when the success response arrives.
     */
    private void sendComment() {
        String content = editText.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtils.shortToast(context, "请输入评论内容");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("token", OKHttp.token);
        map.put("type", "2");
        map.put("valueId", strategyId);

        OKHttp.post(Urls.commentUrl, gson.toJson(map), this, context);
    }


    @Override
    public void onBeforeRequest(Object tag) {
        // The same loading dialog comes up before every request, whatever its kind. onComplete
        // closes it.
        DialogUtil.showMyDialog(context, "正在获取攻略详情···");
    }

    @Override
    public void onSuccess(Object result) {
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            int code = jsonObject.optInt("code");
            String url = OKHttp.getCurReqUrl();
            // The branches test URL prefixes in order, and the first match wins. A request URL
            // that also starts with an earlier prefix would land in that earlier branch.
            if (code == Constants.SUCCESS_CODE) {
                if (url.startsWith(Urls.getScenicStrategyDetailsUrl)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    strategys = gson.fromJson(data.toString(), ScenicDetailBean.Strategys.class);
                    setDataToView();
                } else if (url.startsWith(Urls.getCommentUrl)) {//评论列表
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    total_page = jsonObject.optInt("total_page");
                    // Page 1 replaces the list, and later pages add to its end. A refresh at page
                    // 1 returning 3 items leaves 3 items; a page-2 load then adds its items after
                    // them.
                    if (currentPage == 1) list.clear();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.optJSONObject(i);
                            CommentBean commentBean = gson.fromJson(data.toString(), CommentBean.class);
                            list.add(commentBean);
                        }
                    }
                    // The empty-state text shows only while the list is empty.
                    if (list.size() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.INVISIBLE);
                    } else {
                        emptyTextView.setVisibility(View.INVISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                } else if (url.startsWith(Urls.commentUrl)) {//评论
                    // The server's reply is not read back. The new comment is built from the
                    // cached user info and the current input, put at position 0 so it shows first,
                    // and the input is then cleared.
                    emptyTextView.setVisibility(View.INVISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);

                    // DataCache is read with a new UserInfo as the fallback, so the avatar and
                    // name come from whatever was cached under "userInfo".
                    userInfo = (UserInfo) DataCache.get("userInfo", new UserInfo());
                    CommentBean commentBean = new CommentBean();
                    commentBean.setAvatar(userInfo.getAvatar());
                    commentBean.setContent(editText.getText().toString().trim());
                    editText.setText("");

                    // The creation time is the device clock in epoch milliseconds, stored as a
                    // string.
                    commentBean.setCreateTime("" + System.currentTimeMillis());
                    commentBean.setPraiseCount(0);
                    commentBean.setUserId(userInfo.getUserId());
                    commentBean.setUsername(userInfo.getUserName());
                    list.add(0, commentBean);
                    adapter.notifyDataSetChanged();
                } else if (url.startsWith(Urls.getCollectStatusUrl)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    status = data.optBoolean("status");
                    if (status) collect.setBackgroundResource(R.drawable.colleat_23);
                    else collect.setBackgroundResource(R.drawable.colleat_00);
                } else if (url.startsWith(Urls.collectUrl)) {
                    AnimationDrawable animationDrawable;
                    if (status) {
                        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_uncolleat);
                        ToastUtils.shortToast(context, "取消收藏成功");
                    } else {
                        ToastUtils.shortToast(context, "收藏成功");
                        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_colleat);
                    }
                    // Clearing the background avoids a static icon showing under the animated
                    // image drawable.
                    collect.setBackgroundResource(0);
                    collect.clearAnimation();
                    collect.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                    status = !status;
                }
            } else {
                // Any non-success code shows the server's message whichever request it came from;
                // a failed load-more gives its page back.
                if (state == 2) currentPage--;
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header image, title, date, article body and tag chips. Each call appends views to
     * contentLine and labelLine without clearing them, and only the one detail response in
     * initData triggers it.
     */
    private void setDataToView() {
        Glide.with(context)
                .load(strategys.getImg())
                .placeholder(R.mipmap.img_default)
                .error(R.mipmap.img_default)
                .into(imageView);
        title.setText(strategys.getTitle());
        time.setText("发布时间：" + DateUtil.formatDateToMOU_DAY(strategys.getCreateTime()));

        addView(strategys.getDetail());

        // Each tag becomes a white 12sp chip with a right margin of 20 px, added to labelLine from
        // left to right.
        if (strategys.getTags() != null) {
            for (int i = 0; i < strategys.getTags().size(); i++) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setText(strategys.getTags().get(i));
                textView.setTextColor(getRequestedOrientation());
                textView.setTextSize(12);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setPadding(20, 10, 20, 10);
                textView.setBackgroundResource(R.drawable.drawable_3c9cff_4_bg);
                layoutParams.rightMargin = 20;
                textView.setLayoutParams(layoutParams);
                labelLine.addView(textView);
            }
        }
    }

    /**
     * Splits the article HTML on "<p>" and adds one view per paragraph to contentLine. For
     * example, "<p>Hi</p><p><img src=\"a.jpg\"/></p>" splits into "", "Hi</p>" and "<img
     * src=\"a.jpg\"/></p>". The empty first piece is skipped, "Hi" becomes a TextView, and a.jpg
     * becomes an ImageView. Only a piece that begins with "<img " becomes an image; an image later
     * in a paragraph goes to Html.fromHtml as text.
     */
    private void addView(String detail) {
        String[] split = detail.split("<p>");
        for (int i = 0; i < split.length; i++) {
            if (split[i].startsWith("<img ")) {
                // The image URL is the quoted value of src. For example,
                // <img alt="x" src="a.jpg"/></p> gives a.jpg. A segment with no src="..." would make
                // substring throw.
                int srcStart = split[i].indexOf("src=\"") + 5;
                String imageUrl = split[i].substring(srcStart, split[i].indexOf("\"", srcStart));
                System.out.println("imageUrl:" + imageUrl);
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                Glide.with(context)
                        .load(imageUrl)
                        .placeholder(R.mipmap.img_default)
                        .error(R.mipmap.img_default)
                        .into(imageView);
                layoutParams.topMargin = 20;
                layoutParams.bottomMargin = 20;
                imageView.setLayoutParams(layoutParams);
                contentLine.addView(imageView);
            } else if (split[i].startsWith("<br/>") || (split[i]).equals("")) {
                // line breaks and empty segments add no view
            } else {
                // Every "</p>" is removed before the text is rendered. Any other inline HTML left
                // in the piece, such as bold tags, is rendered by Html.fromHtml.
                String text = split[i].replaceAll("</p>", "");
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 20;
                layoutParams.bottomMargin = 20;
                textView.setLineSpacing(28, 1);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(14);
                textView.setText(Html.fromHtml(text));
                textView.setLayoutParams(layoutParams);
                contentLine.addView(textView);
            }
        }
    }

    @Override
    public void onFail(Object result) {
        // Failures and timeouts show a toast and give a load-more's page back. onComplete still
        // closes the dialog and the refresh indicators.
        if (result != null) System.out.println(result.toString());
        if (state == 2) currentPage--;
        ToastUtils.shortToast(context, "加载失败");
    }

    /**
     * Runs after each request ends. It closes the dialog, ends the refresh or load-more animation
     * that state names, and resets state. This order lets the failure paths read state before it
     * becomes 0.
     */
    @Override
    public void onComplete(Object result) {
        DialogUtil.closeMyDialog();
        if (state == 1) {
            refreshLayout.finishRefresh();
        } else if (state == 2) {
            refreshLayout.finishLoadMore();
        }
        state = 0;
    }

    @Override
    public void onTimeout(Object result) {
        if (result != null) System.out.println(result.toString());
        // Gives a timed-out load-more its page back in the same way as onFail, so the next
        // load-more asks for that page again.
        if (state == 2) currentPage--;
        ToastUtils.shortToast(context, "加载超时");
    }
}
