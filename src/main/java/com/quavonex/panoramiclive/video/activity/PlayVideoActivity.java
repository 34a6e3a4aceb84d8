/*
 * Shows short videos as a vertical pager that pages through a list fetched five at a time, or
 * handed in through the starting intent. List requests go out through OKHttp and come back to this
 * activity's callbacks, which append to the list the adapter also holds. Touch tracking in
 * dispatchTouchEvent and the page listener share currentPage, total_page, isLoading and isBottom
 * to decide when the next page is asked for. The page transformer starts the centred page's player
 * and keeps it in aliPlayer, so page changes, pause, resume and destroy can act on it.
 */
package com.quavonex.panoramiclive.video.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.aliyun.player.AliPlayer;
import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay2Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay3Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlayActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotDetailActivity;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.video.adapter.PlayVideoAdapter;
import com.quavonex.panoramiclive.video.utils.PlayerInfo;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the callback for every OKHttp request it sends.
 */
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private VerticalViewPager verticalViewPager;
    private ImageView back;

    private PlayVideoAdapter playVideoAdapter;
    /**
     * The adapter is given this same list object, so items appended in onSuccess appear after
     * notifyDataSetChanged; an intent list replaces it before the adapter is built.
     */
    private List<ScenicDetailBean.Videos> videos=new ArrayList<>();
    private String videoId;
    private String scenicId;
    private String type;
    /**
     * currentPage counts from 1; total_page is the page count last reported by the server, or the
     * intent value when a list is passed in.
     */
    private int currentPage=1;
    private int total_page=1;
    private int currentFlagPostion;
    /**
     * Set in onPageSelected; read by the page transformer to find the player to start and by
     * onActivityResult to find the current video.
     */
    private int mCurrentPosition;
    /**
     * The player last started by the page transformer: paused and rewound on each page change,
     * paused and restarted with the activity, released in onDestroy.
     */
    private AliPlayer aliPlayer;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_play_video);
    }

    @Override
    public void initViews() {
        verticalViewPager=findViewById(R.id.verticalViewPager);
        back=findViewById(R.id.back);
    }

    @Override
    public void initListeners() {
        back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        videoId=getIntent().getStringExtra("videoId");
        scenicId=getIntent().getStringExtra("scenicId");
        type=getIntent().getStringExtra("type");
        currentPage=getIntent().getIntExtra("currentPage",1);
        currentFlagPostion=getIntent().getIntExtra("currentFlagPostion",0);
        if(getIntent().getSerializableExtra("videos")!=null){
            videos= (List<ScenicDetailBean.Videos>) getIntent().getSerializableExtra("videos");
            // total_page is taken from the intent only together with a passed list; otherwise it
            // stays 1 until the first reply sets it.
            total_page=getIntent().getIntExtra("total_page",1);
        }
        // With no list passed in, the first page is fetched: a null type uses the general video
        // list, any other value the per-tag scenic list.
        if(videos==null||videos.size()==0){
            if(type==null){
                getVideoList();
            }else {
                getScenicVideosByType(type);
            }
        }
        playVideoAdapter=new PlayVideoAdapter(this,videos);
        verticalViewPager.setAdapter(playVideoAdapter);
        playVideoAdapter.setOnNeedGetPermission(new PlayVideoAdapter.OnNeedGetPermission() {
            @Override
            public void get(String[] permissions) {
                getPermission(permissions);
            }
        });
        // Keeps up to three pages on each side of the current one alive, so their players are not
        // rebuilt while swiping nearby.
        verticalViewPager.setOffscreenPageLimit(3);
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pre-fetches while on the second-to-last item during an upward drag. For example,
                // with 5 videos, landing on position 3 with total_page 3 raises currentPage from 1
                // to 2 and requests it.
                if(position==videos.size()-2
                        &&isPullUp()&&currentPage!=total_page){
                    currentPage++;
                    if(type==null){
                        getVideoList();
                    }else {
                        getScenicVideosByType(type);
                    }
                }
                // isBottom feeds canLoad, so a pull-up on the last item can request more on finger
                // release.
                if(position==videos.size()-1){
                    isBottom=true;
                }else {
                    isBottom=false;
                }
                mCurrentPosition=position;
                // Rewinds and pauses the previous page's player before the transformer starts the
                // new one.
                if(aliPlayer!=null){
                    aliPlayer.seekTo(0);
                    aliPlayer.pause();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        verticalViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // transformPage runs for every visible page on each scroll step; only a page at
                // offset exactly 0, fully settled, starts playback, so a player is not started
                // mid-swipe.
                if(position!=0){
                    return;
                }
                PlayerInfo currentInfo=playVideoAdapter.findPlayerInfo(mCurrentPosition);
                if(currentInfo!=null&&currentInfo.getAliPlayer()!=null){
                    currentInfo.getAliPlayer().start();
                    aliPlayer=currentInfo.getAliPlayer();
                }
            }
        });
        // Opens on the video the caller was showing; the pager and listeners must be set first so
        // the selection is handled.
        verticalViewPager.setCurrentItem(currentFlagPostion);
    }

    /**
     * Marks a load in progress before sending, so canLoad refuses another pull-up until a reply,
     * failure or timeout clears it.
     */
    private void getScenicVideosByType(String type) {
        isLoading=true;
        HashMap<String,String> signMap=new HashMap<>();
        signMap.put("scenicId",scenicId);
        signMap.put("videoTags",type);
        signMap.put("currentPage",""+currentPage);
        signMap.put("pageSize","5");
        OKHttp.get(Urls.getScenicVideosByTypeUrl,signMap,this,context);
    }

    /**
     * videoId takes precedence over scenicId; if both are null only the paging parameters are
     * sent.
     */
    private void getVideoList() {
        isLoading=true;
        HashMap<String,String> signMap=new HashMap<>();
        if(videoId!=null){
            signMap.put("videoId",videoId);
        }else if(scenicId!=null){
            signMap.put("scenicId",scenicId);
        }
        signMap.put("pageSize","5");
        signMap.put("currentPage",""+currentPage);
        OKHttp.get(Urls.getVideosUrl,signMap,this,context);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.back){
            // Result code 1 tells the caller this screen was closed by the user, the same as the
            // back key.
            setResult(1);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        setResult(1);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the live player screens started from onSuccess. When the returned
        // follow status differs, every video from the same scenic spot is updated, e.g. three
        // videos of one spot all change to false together.
        if (requestCode == 1 && resultCode == 1) {
            boolean isFollowScenicStatus=data.getBooleanExtra("isFollowScenicStatus",true);
            if(videos.get(mCurrentPosition).isFollowScenicStatus()!=isFollowScenicStatus){
                for(int i=0;i<videos.size();i++){
                    if(videos.get(i).getScenicId().equals(videos.get(mCurrentPosition).getScenicId())){
                        videos.get(i).setFollowScenicStatus(isFollowScenicStatus);
                    }
                }
                playVideoAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onBeforeRequest(Object data) {

    }

    @Override
    public void onSuccess(Object data) {
        try {
            JSONObject jsonObject=new JSONObject(data.toString());
            int code=jsonObject.optInt("code");
            String currReqUrl=OKHttp.getCurReqUrl();
            if(code==Constants.SUCCESS_CODE){
                // The current URL is read from OKHttp rather than from the reply, so a response
                // is routed by whichever request OKHttp recorded last. Both list endpoints share
                // this branch and append to the same list.
                if(currReqUrl.startsWith(Urls.getVideosUrl)||currReqUrl.startsWith(Urls.getScenicVideosByTypeUrl)){
                    JSONArray dataArray=jsonObject.optJSONArray("data");
                    // optInt yields 0 if the field is missing, which makes loadData treat the list
                    // as fully loaded.
                    total_page=jsonObject.optInt("total_page");
                    if(dataArray!=null){
                        for(int i=0;i<dataArray.length();i++){
                            JSONObject dataObject=dataArray.optJSONObject(i);
                            ScenicDetailBean.Videos  video=gson.fromJson(dataObject.toString(),ScenicDetailBean.Videos.class);
                            videos.add(video);
                        }
                    }
                    // An empty list after a reply means nothing can be shown: with a scenicId the
                    // user is sent to that spot's detail screen, otherwise a message is shown, and
                    // the screen closes either way.
                    if(videos.size()==0){
                        if(scenicId!=null){
                            startActivity(new Intent(context,ScenicSpotDetailActivity.class)
                                    .putExtra("scenicId",scenicId));
                        }else {
                            ToastUtils.shortToast(context,"没有可播放的视频···");
                        }

                        finish();
                    }
                    // isLoading is cleared here and, with the requested page taken back, on a failure
                    // or timeout, so canLoad() allows the next pull-up.
                    isLoading=false;
                    playVideoAdapter.notifyDataSetChanged();
                }else if(currReqUrl.startsWith(Urls.liveDetailUrl)){
                    // The detail JSON is turned into a bean that is passed whole to whichever
                    // player screen is chosen below.
                    JSONObject dataObject=jsonObject.optJSONObject("data");
                    LivePlayDetailBean detailBean=gson.fromJson(dataObject.toString(),LivePlayDetailBean.class);
                    // A live status of 1 opens the live player; a live type of 0 opens the flat player,
                    // otherwise the display type picks one of the two 360° player screens. All use
                    // request code 1, which onActivityResult checks.
                    if(detailBean.getLiveStatus()==1){
                        if(detailBean.getLiveType()==0){
                            startActivityForResult(new Intent(context, PanoramicLivePlay3Activity.class)
                                            .putExtra("detailBean",detailBean),1);
                        }else if(detailBean.getDisplayType()==1){
                            startActivityForResult(new Intent(context, PanoramicLivePlayActivity.class)
                                            .putExtra("detailBean",detailBean),1);
                        }else {
                            startActivityForResult(new Intent(context, PanoramicLivePlay2Activity.class)
                                            .putExtra("detailBean",detailBean),1);
                        }
                    }else {
                        ToastUtils.shortToast(context,"该直播间已停播");
                    }
                }
            }else {
                // Any non-success code shows the server's message and leaves the list unchanged.
                ToastUtils.shortToast(context,jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object data) {
        if(data!=null){
            System.out.println(data.toString());
        }
        // A failed list request (either endpoint) closes the screen only when nothing is there to
        // play; a failed later page is taken back so the next pull-up asks for it again.
        if(OKHttp.getCurReqUrl().startsWith(Urls.getVideosUrl)||OKHttp.getCurReqUrl().startsWith(Urls.getScenicVideosByTypeUrl)){
            ToastUtils.shortToast(context,"获取视频列表失败");
            isLoading=false;
            if(videos.size()==0){
                finish();
            }else{
                currentPage--;
            }
        }else if(OKHttp.getCurReqUrl().equals(Urls.praiseUrl)){
            ToastUtils.shortToast(context,"操作失败");
        }
    }

    @Override
    public void onComplete(Object data) {
        // Runs after every request and closes the shared dialog from DialogUtil.
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onTimeout(Object data) {
        if(data!=null){
            System.out.println(data.toString());
        }
        // Timeouts are handled like failures.
        if(OKHttp.getCurReqUrl().startsWith(Urls.getVideosUrl)||OKHttp.getCurReqUrl().startsWith(Urls.getScenicVideosByTypeUrl)){
            ToastUtils.shortToast(context,"获取视频列表超时");
            isLoading=false;
            if(videos.size()==0){
                finish();
            }else{
                currentPage--;
            }
        }else if(OKHttp.getCurReqUrl().equals(Urls.praiseUrl)){
            ToastUtils.shortToast(context,"操作超时");
        }
    }
    private int mLastY;  //上次滑动到的Y坐标
    private int mYDown; //手指点击的Y坐标

    private int mTouchSlop; //判定为拖动的Y偏移量阙值
    private boolean isBottom; //是否位于最后一个
    private boolean isLoading = false; //是否正在加载数据

    // 记录按下与移动的Y坐标，抬起时判断是否需要加载更多
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used so the pager's own scrolling does not shift the measured
        // drag. The event is always passed on to super, so the pager still swipes.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = (int) ev.getRawY();
                mLastY = mYDown;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // 判断是否滑到了最底部，并且是向上拉动
                if (canLoad()) {
                    loadData();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断是否满足加载更多条件
    private boolean canLoad() {
        // All three must hold: on the last item, no request pending, and a pull-up. E.g. down at
        // y=900, last move at y=820 gives 80, which counts; a finger ending at y=870 gives 30,
        // which does not.
        return isBottom() && !isLoading && isPullUp();
    }

    // 判断是否到了最底部
    private boolean isBottom() {
        return isBottom;
    }

    // 判断是否是上拉操作
    private boolean isPullUp() {
        // A finger moving up by at least 50 px counts as a pull-up. DOWN resets mLastY, so a tap
        // with no movement is never one.
        return (mYDown - mLastY) >= 50;
    }

    /**
     * Sends the next page request for the list type in use, the same choice made in initData and
     * onPageSelected.
     */
    private void loadData() {
        // At the last page (or with none) only a message is shown; no further request is sent.
        if(currentPage>=total_page){
            ToastUtils.shortToast(context,"没有更多数据了···");
        }else {
            currentPage++;
            if(type==null){
                getVideoList();
            }else {
                getScenicVideosByType(type);
            }
        }
        System.out.println("加载更多");
    }

    @Override
    protected void onDestroy() {
        // Releases the last started player and lets the adapter clean up the pages it created.
        super.onDestroy();
        if(aliPlayer!=null){
            aliPlayer.release();
        }
        if (playVideoAdapter != null) {
            playVideoAdapter.mOnDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the current page's player is paused here and restarted in onResume; players on
        // other pages are left to the adapter.
        if(aliPlayer!=null){
            aliPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(aliPlayer!=null){
            aliPlayer.start();
        }
    }
}
