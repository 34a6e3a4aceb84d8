/*
 * Shows one scenic spot: the detail reply fills the header, cover video, live entry, weather,
 * video tags, activity notices, a wiki body and strategy cards. Every request passes this activity
 * as its callback, so onSuccess, onFail and onTimeout tell replies apart by the prefix of
 * OKHttp.getCurReqUrl(), and onComplete closes the loading dialog. The video section is driven by
 * the tag RadioGroup and a load-more footer. Both share currentPage, typeStr and fix with the
 * reply handler, which uses them to decide whether a page replaces the rows or extends them. The
 * follow state is refreshed on every resume, flipped locally after a follow call, and handed back
 * to the caller as the result when the screen is left.
 */
package com.quavonex.panoramiclive.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.adapter.ScenicSpotActivityNoticeAdapter;
import com.quavonex.panoramiclive.adapter.ScenicSpotStrategyAdapter;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.dialog.NavigationAppListDialog;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.video.activity.PlayVideoActivity;
import com.quavonex.panoramiclive.video.view.FullScreenVideoView;
import com.quavonex.panoramiclive.weight.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenicSpotDetailActivity extends BaseActivity implements View.OnClickListener, RequestCallback{

    private ImageView mBack;
    private TextView mFollow;
    private TextView mWeather;
    private TextView mSeeMoreActivity;
    private TextView mOpenTime;
    private TextView mAddress;
    private ImageView mNavigation;
    private ImageView mCallPhone;
    private RadioGroup mRadioGroup;
    private TextView noVideo;
    private LinearLayout activitysLine;
    private CustomListView mListView;
    private ScenicSpotActivityNoticeAdapter activityNoticeAdapter;
    /**
     * False while the wiki block is collapsed to oldHeight; the openMoreLine click resizes the
     * block and then flips it.
     */
    private boolean isOpenMore;
    private TextView mName;
    private FullScreenVideoView videoView;
    private TextView openMore;
    private LinearLayout openMoreLine;
    private TextView mLivePlay;
    private LinearLayout liveLine;
    private ImageView mLivePlayImageView;
    private TextView mLivePlayAddress;
    private LinearLayout videoLine;
    /**
     * Height of contentLine captured once after the first layout that follows setUpView; it is
     * used as the collapsed height.
     */
    private int oldHeight;
    private LinearLayout contentLine;

    private ScenicDetailBean detailBean;
    private String scenicId;
    /**
     * Holds only the latest page reply (up to five videos) or the embedded list for the all tag;
     * addVideoView builds rows from it.
     */
    private List<ScenicDetailBean.Videos> videos = new ArrayList<>();
    private List<ScenicDetailBean.Videos> allVideos = new ArrayList<>();
    private List<ScenicDetailBean.Activitys> activitys = new ArrayList<>();
    private LinearLayout videoLinearLayout;
    private LinearLayout strategyLine;
    private ImageView coverImage;
    private RecyclerView mRvRecyclerview;
    private ScenicSpotStrategyAdapter strategyAdapter;
    private List<ScenicDetailBean.Strategys> strategys = new ArrayList<>();
    /**
     * 1-based page of the current tag. It is reset to 1 on every tag change, raised by the footer,
     * and lowered again by onFail or onTimeout.
     */
    private int currentPage = 1;
    private int total_page;
    private TextView mSeeMoreStrategy;
    /**
     * Tag sent as videoTags on load-more: empty for the all tag, otherwise the selected tag's
     * text.
     */
    private String typeStr;
    /**
     * 1 means the next addVideoView call replaces every row and 2 means it appends; the tag
     * listener sets 1 and the load-more footer sets 2.
     */
    private int fix;
    /**
     * Follow state shown on the button and returned to the caller under isFollowScenicStatus.
     */
    private boolean status;

    @Override
    public void onClick(View v) {
        // Every branch runs only when ClickUtils.isFastClick returns true for the view.
        if (ClickUtils.isFastClick(v)) {
            switch (v.getId()) {
                case R.id.back:
                    // Result code 1 with the follow flag is the same result onBackPressed sets, so
                    // the caller sees the latest state whichever way the user leaves.
                    Intent intent = new Intent();
                    intent.putExtra("isFollowScenicStatus",status);
                    setResult(1,intent);
                    finish();
                    break;

                case R.id.follow:
                    followScenic();
                    break;
                case R.id.livePlayImageView:
                    // videoView is only assigned in setUpView when the detail has a cover video;
                    // without one the play icon is left invisible.
                    mLivePlayImageView.setVisibility(View.INVISIBLE);
                    coverImage.setVisibility(View.INVISIBLE);
                    videoView.start();
                    break;

                case R.id.video_view:
                    // Tapping the playing video pauses it and brings the play icon back, while the
                    // cover image stays hidden until onStop.
                    videoView.pause();
                    mLivePlayImageView.setVisibility(View.VISIBLE);
                    break;

                case R.id.seeMoreActivity:
                    startActivity(new Intent(context,ScenicSpotActivityListActivity.class).putExtra("scenicId",detailBean.getId()));
                    break;

                case R.id.seeMoreStrategy:
                    startActivity(new Intent(context,ScenicSpotStrategyListActivity.class).putExtra("scenicId",detailBean.getId()));
                    break;

                case R.id.navigation:
                    if(detailBean!=null) {
                        Uri location = Uri.parse("geo:" + detailBean.getLongitude() + "," + detailBean.getLatitude());

                        Intent mapIntent =new Intent(Intent.ACTION_VIEW, location);
                        // The app list dialog is shown only when some installed app can handle a
                        // geo: view intent; otherwise a toast asks the user to install a
                        // navigation app.
                        if (mapIntent.resolveActivity(getPackageManager()) != null){//可以接收地图意图
                            new NavigationAppListDialog(context,detailBean.getAddress(),detailBean.getLongitude(),detailBean.getLatitude()).show();
                        }else{
                            ToastUtils.shortToast(context,"请先安装第三方导航软件");
                        }
                    }
                    break;

                case R.id.callPhone:
                    // Without CALL_PHONE the tap only requests the permission, because ACTION_CALL
                    // needs it; the user taps again once it is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        getPermission(new String[]{Manifest.permission.CALL_PHONE});
                    }else{
                        if(detailBean!=null) {
                            // A null or empty number gives a toast; setUpView also hides this
                            // button in that case.
                            if (detailBean.getContactMobile() == null || detailBean.getContactMobile().equals("")) {
                                ToastUtils.shortToast(context, "没有联系方式");
                            } else {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + detailBean.getContactMobile());
                                callIntent.setData(data);
                                startActivity(callIntent);
                            }
                        }
                    }
                    break;

                case R.id.openMoreLine:
                    Drawable drawable;
                    // Collapsing restores the measured oldHeight, and expanding switches to
                    // WRAP_CONTENT so every wiki view fits. For example, with oldHeight 600 px and
                    // a body 1500 px tall, the block toggles between 600 and 1500. isOpenMore
                    // starts false, so the first tap expands.
                    if(isOpenMore) {
                        drawable = getResources().getDrawable(R.mipmap.open_more);
                        openMore.setText("点击查看更多");
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, oldHeight);
                        contentLine.setLayoutParams(layoutParams);
                    }else {
                        drawable = getResources().getDrawable(R.mipmap.close_more);
                        openMore.setText("收起");
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        contentLine.setLayoutParams(layoutParams);
                    }
                    // setCompoundDrawables draws nothing for a drawable without bounds, so they
                    // are set from its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    openMore.setCompoundDrawables(drawable,null,null,null);
                    isOpenMore = !isOpenMore;
                    break;
                case R.id.liveLine:
                    // setUpView hides liveLine when the detail has no live, so getLive() is set
                    // whenever this branch is clicked after the detail has arrived.
                    if(detailBean!=null) {
                        getLiveDetailUrl(detailBean.getLive().getId());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used for the three live play screens started from onSuccess. Their
        // result code 1 (1<<0) carries a follow flag, which replaces the local one and restyles
        // the button.
        if(requestCode==1){
            if(resultCode==1<<0){
                status = data.getBooleanExtra("isFollowScenicStatus", false);
                if(status){
                    mFollow.setBackgroundResource(R.mipmap.follow_btn);
                    mFollow.setText("已关注");
                }else {
                    mFollow.setBackgroundResource(R.drawable.drawable_34b3ff_3715ff_9_bg);
                    mFollow.setText("关注");
                }
            }
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_scrnic_spot_detail);
    }

    @Override
    public void initViews() {
        mBack = findViewById(R.id.back);
        contentLine = findViewById(R.id.contentLine);
        coverImage = findViewById(R.id.coverImage);
        mLivePlayImageView = findViewById(R.id.livePlayImageView);
        mLivePlayAddress = findViewById(R.id.livePlayAddress);
        mLivePlay = findViewById(R.id.livePlay);
        liveLine = findViewById(R.id.liveLine);
        openMoreLine = findViewById(R.id.openMoreLine);
        mName = findViewById(R.id.name);
        videoLine = findViewById(R.id.videoLine);
        mFollow = findViewById(R.id.follow);
        mWeather = findViewById(R.id.weather);
        mSeeMoreActivity = findViewById(R.id.seeMoreActivity);
        mOpenTime = findViewById(R.id.openTime);
        mAddress = findViewById(R.id.address);
        mNavigation = findViewById(R.id.navigation);
        mCallPhone = findViewById(R.id.callPhone);
        mRadioGroup = findViewById(R.id.radioGroup);
        noVideo = findViewById(R.id.noVideo);
        activitysLine = findViewById(R.id.activitysLine);
        strategyLine = findViewById(R.id.strategyLine);
        mListView =  findViewById(R.id.listView);
        openMore =findViewById(R.id.openMore);
        videoLinearLayout=findViewById(R.id.videoLinearLayout);
        mRvRecyclerview=findViewById(R.id.rv_recyclerview);
        mSeeMoreStrategy=findViewById(R.id.seeMoreStrategy);
    }

    @Override
    public void initListeners() {
        mBack.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        mNavigation.setOnClickListener(this);
        mSeeMoreActivity.setOnClickListener(this);
        openMoreLine.setOnClickListener(this);
        mSeeMoreStrategy.setOnClickListener(this);
        mCallPhone.setOnClickListener(this);
        liveLine.setOnClickListener(this);
        mLivePlayImageView.setOnClickListener(this);
        coverImage.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes activitys, the list the notice adapter was built on, which
                // holds at most five items.
                if (ClickUtils.isFastClick(view)) {
                    startActivity(new Intent(context, ScenicSpotActivityNoticeDetailActivity.class).putExtra("activityId", activitys.get(position).getId()));
                }
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 666 is the id of the all button, which shows the videos that came in the detail
                // reply without a request. Other ids are positions in getVideoTagsList, as set by
                // addVideoTag, so get(checkedId) yields the tag text.
                if(checkedId==666){
                    videos.clear();
                    allVideos.clear();
                    // An empty typeStr makes a later load-more send an empty videoTags value.
                    typeStr="";
                    allVideos.addAll(detailBean.getVideos());
                    videos.addAll(detailBean.getVideos());

                    if(videos.size()==0){
                        noVideo.setVisibility(View.VISIBLE);
                        videoLinearLayout.setVisibility(View.GONE);
                    }else {
                        fix=1;//1/2为点击按钮得到的视频区域
                        currentPage=1;
                        addVideoView(videos);
                        noVideo.setVisibility(View.GONE);
                    }
                }else {
                    // For a real tag, the rows are rebuilt only when the first page arrives; fix 1
                    // makes addVideoView clear the old rows at that point.
                    fix=1;//1/2为点击按钮得到的视频区域
                    currentPage=1;
                    allVideos.clear();
                    typeStr = detailBean.getVideoTagsList().get(checkedId);
                    getScenicVideosByType(detailBean.getVideoTagsList().get(checkedId));
                }
            }
        });
    }

    private void addVideoView(List<ScenicDetailBean.Videos> videos) {
        // In replace mode every child goes, footer included; in append mode the existing rows
        // stay.
        if(fix==1){//fix为1的时候说明是点击更换标签后的视频列表加载
            videoLine.removeAllViews();
        }
        // Drops the last child when it is a RelativeLayout, so that view does not end up between
        // the old rows and those appended below.
        if(videoLine.getChildCount()>0&&videoLine.getChildAt(videoLine.getChildCount()-1) instanceof RelativeLayout){
            videoLine.removeViewAt(videoLine.getChildCount()-1);
        }
        for (int i = 0; i < videos.size(); i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_scenic_spot_video, null);
            ImageView imageView = itemView.findViewById(R.id.imageView);
            TextView name = itemView.findViewById(R.id.name);
            TextView viewCount = itemView.findViewById(R.id.viewCount);

            Glide.with(context)
                    .load(videos.get(i).getCoverImage())
                    .placeholder(R.mipmap.img_default)
                    .error(R.mipmap.img_default)
                    .into(imageView);

            name.setText(videos.get(i).getVideoName());
            viewCount.setText(videos.get(i).getViewCount()+"次播放");
            videoLine.addView(itemView);
            // This row's own video; videos is refilled with each new page and allVideos is cleared
            // on a tag change while the old rows stay until the reply, so neither is read at click
            // time.
            ScenicDetailBean.Videos video = videos.get(i);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick(v)) {
                        startActivityForResult(new Intent(context, PlayVideoActivity.class).putExtra("videoId",video.getId()),2);
                        video.setViewCount(video.getViewCount()+1);
                        viewCount.setText(video.getViewCount()+"次播放");
                    }
                }
            });
        }

        // Only a full page of five (the pageSize in getScenicVideosByType) gets a load-more
        // footer, so a short page ends paging. For example, pages of 5, 5 and 3 give footers after
        // the first two only. The all tag applies the same test to the embedded list.
        if(videos.size()>4){
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_load_more, null);
            videoLine.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets append mode before the request, so the reply adds rows rather than
                    // replacing them. The page number grows even if the next page turns out empty;
                    // a failed request gives it back.
                    fix=2;
                    currentPage++;
                    getScenicVideosByType(typeStr);
                }
            });
        }
    }

    @Override
    public void initData() {
        scenicId = getIntent().getStringExtra("scenicId");

        // Without an id nothing can be requested, so the screen closes at once.
        if(scenicId==null){
            ToastUtils.shortToast(context,"景区ID为空.");
            finish();
            return;
        }
        // setUpView refills activitys and strategys in place and then notifies these adapters.
        activityNoticeAdapter = new ScenicSpotActivityNoticeAdapter(context, activitys);
        mListView.setAdapter(activityNoticeAdapter);
        // Strategy cards are laid out in two staggered vertical columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRvRecyclerview.setLayoutManager(layoutManager);
        strategyAdapter = new ScenicSpotStrategyAdapter(context, strategys);
        mRvRecyclerview.setAdapter(strategyAdapter);

        getScenicDetail();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the button shows the server's follow state after
        // coming back from other screens.
        getFollowStatus();
    }

    private void getFollowStatus() {
        HashMap<String,String> map = new HashMap<>();
        map.put("scenicId",scenicId);
        map.put("token", OKHttp.token);
        OKHttp.get(Urls.getFollowStatusUrl,map,this,context);
    }

    private void getScenicDetail() {
        // The loading dialog opened here is closed by onComplete.
        DialogUtil.showMyDialog(context,"正在获取景区详情···");
        HashMap<String,String> map = new HashMap<>();
        map.put("scenicId",scenicId);

        OKHttp.get(Urls.getScenicDetailsUrl,map,this,context);
    }

    private void getScenicVideosByType(String type) {
        DialogUtil.showMyDialog(context,"正在获取精彩视频···");
        HashMap<String,String> map = new HashMap<>();
        map.put("scenicId",scenicId);
        map.put("videoTags",type);
        map.put("currentPage",currentPage+"");
        // Page size 5 matches the size>4 test in addVideoView that decides whether to show the
        // load-more footer.
        map.put("pageSize","5");

        OKHttp.get(Urls.getScenicVideosByTypeUrl,map,this,context);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isFollowScenicStatus",status);
        setResult(1,intent);
        super.onBackPressed();
    }

    private void followScenic() {
        DialogUtil.showMyDialog(context,"正在操作···");
        HashMap<String,String> map = new HashMap<>();
        map.put("scenicId",scenicId);
        map.put("token", OKHttp.token);
        // Unlike the GET calls, follow sends scenicId and token as a JSON body via POST. Its reply
        // carries no state, so onSuccess just flips status.
        String json = gson.toJson(map);
        OKHttp.post(Urls.followScenicUrl,json, this,context);
    }

    private void getLiveDetailUrl(String liveId){
        DialogUtil.showMyDialog(context,"正在加载···");
        HashMap<String,String> map = new HashMap<>();
        map.put("liveId",liveId);
        OKHttp.get(Urls.liveDetailUrl,map,this,context);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses the cover video and shows the cover and play icon again, so
        // playback restarts from the cover state.
        if(videoView!=null){
            videoView.pause();
            coverImage.setVisibility(View.VISIBLE);
            mLivePlayImageView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBeforeRequest(Object url) {
    }

    @Override
    public void onSuccess(Object result) {
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            // code is 0 when absent; any value other than SUCCESS_CODE shows the server message.
            int code = jsonObject.optInt("code");
            // Replies carry no type of their own, so the branch is picked by the prefix of the URL
            // OKHttp reports as current.
            String url = OKHttp.getCurReqUrl();
            if(code==Constants.SUCCESS_CODE){
                if(url.startsWith(Urls.getScenicDetailsUrl)){
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    detailBean = gson.fromJson(jsonObject1.toString(), ScenicDetailBean.class);
                    setUpView();
                }else if(url.startsWith(Urls.getScenicVideosByTypeUrl)){
                    total_page= jsonObject.optInt("total_page");
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // videos keeps only this page, so addVideoView builds rows for the new items
                    // alone, and fix decides whether they replace the old rows or follow them.
                    videos.clear();
                    if(jsonArray!=null){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            ScenicDetailBean.Videos video = gson.fromJson(jsonObject1.toString(), ScenicDetailBean.Videos.class);
                            videos.add(video);
                            allVideos.add(video);
                        }
                    }
                    // On page 1 an empty reply shows the no-video label; on later pages it only
                    // toasts. An empty page is not over four, so addVideoView adds no new footer.
                    if(currentPage==1) {
                        if (videos.size() == 0) {
                            noVideo.setVisibility(View.VISIBLE);
                        } else {
                            noVideo.setVisibility(View.GONE);
                        }
                    }else {
                        if (videos.size() == 0) {
                            ToastUtils.shortToast(context,"没有更多视频···");
                        }
                    }
                    addVideoView(videos);
                }else if(url.startsWith(Urls.liveDetailUrl)){
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    LivePlayDetailBean livePlayDetailBean = gson.fromJson(jsonObject1.toString(), LivePlayDetailBean.class);
                    // Only a liveStatus of 1 opens a player, and the cover video is paused first
                    // so both don't play. liveType 0 picks PanoramicLivePlay3Activity; other types
                    // pick PanoramicLivePlayActivity for displayType 1 and
                    // PanoramicLivePlay2Activity otherwise. All use request code 1, whose result
                    // onActivityResult reads.
                    if(livePlayDetailBean.getLiveStatus()==1){
                        if(videoView!=null && videoView.isPlaying()){
                            videoView.pause();
                            mLivePlayImageView.setVisibility(View.VISIBLE);
                        }
                        if(livePlayDetailBean.getLiveType()==0){
                            startActivityForResult(new Intent(context,PanoramicLivePlay3Activity.class).putExtra("detailBean",livePlayDetailBean),1);
                        }else {
                              if(livePlayDetailBean.getDisplayType()==1){
                                    startActivityForResult(new Intent(context,PanoramicLivePlayActivity.class).putExtra("detailBean",livePlayDetailBean),1);
                              }else {
                                  startActivityForResult(new Intent(context,PanoramicLivePlay2Activity.class).putExtra("detailBean",livePlayDetailBean),1);
                              }
                        }
                    }else {
                        ToastUtils.shortToast(context,"该直播间已停播");
                    }


                }else if(url.startsWith(Urls.getFollowStatusUrl)){
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    boolean status = jsonObject1.optBoolean("status");

                    // The server's flag overrides the local one, and the button is restyled to
                    // match.
                    this.status = status;
                    if(this.status){
                        mFollow.setBackgroundResource(R.mipmap.follow_btn);
                        mFollow.setText("已关注");
                    }else {
                        mFollow.setBackgroundResource(R.drawable.drawable_34b3ff_3715ff_9_bg);
                        mFollow.setText("关注");
                    }

                } else if(url.startsWith(Urls.followScenicUrl)){
                   // The reply is taken as a toggle: success flips the local flag, and the button
                   // text and toast follow the new value.
                   this.status = !this.status;
                    if(this.status){
                        mFollow.setBackgroundResource(R.mipmap.follow_btn);
                        mFollow.setText("已关注");
                        ToastUtils.shortToast(context,"关注成功");
                    }else {
                        mFollow.setBackgroundResource(R.drawable.drawable_34b3ff_3715ff_9_bg);
                        mFollow.setText("关注");
                        ToastUtils.shortToast(context,"取消关注成功");
                    }

                }
            }else {
                ToastUtils.shortToast(context,jsonObject.optString("message"));

            }
        } catch (JSONException e) {
            // A reply that cannot be parsed is only logged and no view changes.
            e.printStackTrace();
        }
    }

    private void setUpView() {
        // Returns without changes if the detail reply did not produce a bean.
        if(detailBean==null)return;

        Glide.with(context)
                .load(detailBean.getCoverImage())
                .placeholder(R.mipmap.img_default)
                .error(R.mipmap.img_default)
                .into(coverImage);

        // Without a live the whole live entry is hidden, which also keeps its click from running.
        if(detailBean.getLive()!=null) {

            mLivePlayAddress.setText("当前：" + detailBean.getLive().getLiveName());
        }else {
            liveLine.setVisibility(View.GONE);
        }
        if(detailBean.getCoverVideo()!=null&&!detailBean.getCoverVideo().equals("")){
            // videoView is looked up only when there is a cover video and stays null otherwise;
            // onStop and the live branch check for null before using it.
            videoView = (FullScreenVideoView) findViewById(R.id.video_view);
            mLivePlayImageView.setVisibility(View.VISIBLE);
            videoView.setOnClickListener(this);
            videoView.setVideoPath(detailBean.getCoverVideo());
        }else {
            mLivePlayImageView.setVisibility(View.INVISIBLE);
        }
        if(detailBean.getContactMobile()==null||detailBean.getContactMobile().equals("")){
            mCallPhone.setVisibility(View.GONE);
        }

        mName.setText(detailBean.getName());
        if(detailBean.getWeatherInfo()==null){
            mWeather.setVisibility(View.GONE);
        }else {
            // Weather shows as condition and temperature; for example, a condition of Sunny with
            // temp 25 gives Sunny 25℃.
            mWeather.setText(detailBean.getWeatherInfo().getCondition()+" "+detailBean.getWeatherInfo().getTemp()+"℃");
        }
        mOpenTime.setText("开放时间："+detailBean.getOpenTime());
        mAddress.setText(detailBean.getAddress());

        // Builds the tag buttons, with the all button created checked under id 666.
        addVideoTag(detailBean.getVideoTagsList());
        activitys.clear();
        // At most five notices are shown. For example, 7 gives the first five plus a visible
        // see-more link; 3 gives all three with the link invisible but still taking its space; 0
        // hides the section.
        if(detailBean.getActivitys().size()>5){
            for (int i=0;i<5;i++){
                activitys.add(detailBean.getActivitys().get(i));
            }
            mSeeMoreActivity.setVisibility(View.VISIBLE);
        }else {
            activitys.addAll(detailBean.getActivitys());
            mSeeMoreActivity.setVisibility(View.INVISIBLE);
        }
        if(activitys.size()==0){
            activitysLine.setVisibility(View.GONE);
        }
        activityNoticeAdapter.notifyDataSetChanged();

        // The wiki HTML becomes child views of contentLine before its height is measured below.
        addView(detailBean.getScenicWiki());

        strategys.clear();
        // Strategies are capped at four in the same way as the notices.
        if(detailBean.getStrategys().size()>4){
            for (int i=0;i<4;i++){
                strategys.add(detailBean.getStrategys().get(i));
            }
            mSeeMoreStrategy.setVisibility(View.VISIBLE);
        }else {
            strategys.addAll(detailBean.getStrategys());
            mSeeMoreStrategy.setVisibility(View.INVISIBLE);
        }
        if(strategys.size()==0){
            strategyLine.setVisibility(View.GONE);
        }
        strategyAdapter.notifyDataSetChanged();

        // Posting waits until contentLine has been laid out with the wiki views, since getHeight()
        // returns 0 before layout; the value becomes the collapsed height used by openMoreLine.
        contentLine.post(new Runnable() {
            @Override
            public void run() {
                oldHeight= contentLine.getHeight();
            }
        });
    }

    /**
     * Turns wiki HTML into views by splitting on <p>. A piece starting with <img becomes an
     * ImageView, a piece starting with <br/> or an empty piece is skipped, and anything else
     * becomes a TextView. For example, <p>Hi</p><p><img src="a.jpg"/></p> splits into an empty
     * piece, Hi</p> and the img piece, giving one text view and one image.
     */
    private void addView(String string){
        String[] split = string.split("<p>");
        for(int i=0;i<split.length;i++){
            if(split[i].startsWith("<img ")){
                // The URL is the quoted value of src. For example, <img alt="x" src="a.jpg"/> gives
                // a.jpg.
                int srcStart = split[i].indexOf("src=\"")+5;
                String imageUrl = split[i].substring(srcStart,split[i].indexOf("\"",srcStart));

                System.out.println("imageUrl:"+imageUrl);
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                Glide.with(context)
                        .load(imageUrl)
                        .placeholder(R.mipmap.img_default)
                        .error(R.mipmap.img_default)
                        .into(imageView);
                // Images keep their own size, with 20 px above and below.
                layoutParams1.topMargin=20;
                layoutParams1.bottomMargin=20;
                imageView.setLayoutParams(layoutParams1);
                contentLine.addView(imageView);
            }else if(split[i].startsWith("<br/>")||split[i].equals("")){

            }else {
                // The closing tag is stripped so only inline markup reaches Html.fromHtml.
                String text = split[i].replaceAll("</p>","");
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin=20;
                layoutParams.bottomMargin=20;
                // Adds 28 px between lines with a multiplier of 1.
                textView.setLineSpacing(28, 1f);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(14);
                textView.setText(Html.fromHtml(text));
                textView.setLayoutParams(layoutParams);
                contentLine.addView(textView);
            }
        }
    }




    private void addVideoTag(List<String> list){
        // The all button always comes first and is checked; its id 666 is what the group listener
        // tests for.
        addVideoTag("全部",666,true);
        if(list==null){
            return;
        }
        for (int i=0;i<list.size();i++){
            // Each tag's id is its index in the list, which the listener uses to read the tag text
            // back.
            addVideoTag(list.get(i),i,false);
        }
    }

    private void addVideoTag(String name,int id,boolean isChecked){
        RadioButton radioButton = new RadioButton(this);
        radioButton.setBackgroundResource(R.drawable.scrnic_radio_bg);
        radioButton.setTextColor(getResources().getColorStateList(R.drawable.scrnic_radio_textcolor));
        // A transparent ColorDrawable replaces the radio circle, so only the styled background
        // shows.
        radioButton.setButtonDrawable(new ColorDrawable(0));
        radioButton.setId(id);
        radioButton.setText(name);
        radioButton.setPadding(25,10,25,10);
        radioButton.setTextSize(14);
        radioButton.setChecked(isChecked);
        radioButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams radioButtonParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        radioButtonParams.rightMargin=15;
        radioButton.setLayoutParams(radioButtonParams);
        radioButton.setMinWidth(180);

        mRadioGroup.addView(radioButton);
    }



    @Override
    public void onFail(Object error) {
        if(error!=null){
            System.out.println(error.toString());
        }
        // A failed load-more gives back the page it claimed, so the next tap asks for the same
        // page again. fix is 2 only after the footer has been tapped, and the URL check limits
        // this to video requests.
        if(fix==2&&OKHttp.getCurReqUrl().startsWith(Urls.getScenicVideosByTypeUrl)){
            currentPage--;
        }
        ToastUtils.shortToast(context,"加载失败");
    }

    @Override
    public void onComplete(Object result) {
        // Runs after every request and closes the loading dialog, including for getFollowStatus,
        // which never opened one.
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onTimeout(Object time) {
        if(time!=null){
            System.out.println(time.toString());
        }
        // Same page rollback as onFail, here for a load-more that timed out.
        if(fix==2&&OKHttp.getCurReqUrl().startsWith(Urls.getScenicVideosByTypeUrl)){
            currentPage--;
        }
        ToastUtils.shortToast(context,"加载超时");
    }
}
