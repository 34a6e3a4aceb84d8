/*
 * Shows a list of scenic videos as swipeable pages, each with its own AliPlayer drawing into the
 * page's TextureView and looping. instantiateItem builds a page by reusing a cached view or
 * inflating a new one, creating and preparing the player, and wiring the tap, like, comment, share
 * and collect callbacks. destroyItem releases that page's player and keeps its view for reuse.
 * Click handlers record the tapped page and views in fields, then start a request with this
 * adapter as the callback. onSuccess reads those fields to update the list entry and animate the
 * views. mOnDestroy releases every player still held.
 */
package com.quavonex.panoramiclive.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay2Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay3Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlayActivity;
import com.quavonex.panoramiclive.activity.ScenicSpotDetailActivity;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.dialog.CommentDialog;
import com.quavonex.panoramiclive.dialog.LiveShareDialog;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.video.utils.NumUtils;
import com.quavonex.panoramiclive.video.utils.OnVideoControllerListener;
import com.quavonex.panoramiclive.video.utils.PlayerInfo;
import com.quavonex.panoramiclive.video.view.ControllerView;
import com.quavonex.panoramiclive.video.view.LikeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One callback object serves the live-detail, praise and collect requests, so onSuccess tells the
 * responses apart by the URL of the current request rather than by the object it receives.
 */
public class PlayVideoAdapter extends PagerAdapter implements RequestCallback {

    /**
     * Holds one entry per page currently instantiated. Entries are added in instantiatePlayerInfo,
     * removed in destroyPlayerInfo and all cleared in mOnDestroy.
     */
    ArrayList<PlayerInfo> playerInfoList = new ArrayList<>();
    /**
     * Views taken out of the pager in destroyItem are queued here and reused oldest first, so a
     * layout is inflated only when the queue is empty.
     */
    private LinkedList<View> mViewCache = new LinkedList<>();
    private Context context;
    private List<ScenicDetailBean.Videos> list;
    private CommentDialog commentDialog;
    /**
     * ivLike, tvLikecount and ivCollect are the views of the page whose button was last tapped.
     * They are stored because onSuccess only receives the response and still has to animate them.
     */
    private ImageView ivLike;
    private TextView tvLikecount;
    private ImageView ivCollect;
    /**
     * Index into list of the page last tapped. The praise and collect branches of onSuccess apply
     * their result to list.get(currentPage).
     */
    private int currentPage;
    /**
     * Set by the host through setOnNeedGetPermission and may stay null; the share handler checks
     * for null before forwarding.
     */
    OnNeedGetPermission onNeedGetPermission;

    public PlayVideoAdapter(Context context, List<ScenicDetailBean.Videos> list) {
        this.context = context;
        this.list = list;
    }

    //新建一个播放器对象
    protected PlayerInfo instantiatePlayerInfo(final int position) {
        // A fresh player is made on every call and is never taken over from another page. The list
        // entry added below is the only handle destroyPlayerInfo and mOnDestroy use to release it.
        final AliPlayer aliPlayer = AliPlayerFactory.createAliPlayer(context);
        final PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setPlayURL(list.get(position).getVideoUrl());
        playerInfo.setAliPlayer(aliPlayer);
        playerInfo.setPosition(position);
        playerInfoList.add(playerInfo);
        return playerInfo;
    }


    /**
     * 找出position位置的PlayerInfo
     */
    public PlayerInfo findPlayerInfo(int position) {
        // Linear scan that returns the first entry with a matching position, or null when that
        // page has no player, for example after destroyItem.
        for (int i = 0; i < playerInfoList.size(); i++) {
            PlayerInfo playerInfo = playerInfoList.get(i);
            if (playerInfo.getPosition() == position) {
                return playerInfo;
            }
        }
        return null;
    }

    /**
     * 释放所有播放器资源
     */
    public void mOnDestroy() {
        // Releases each non-null player and then empties the list, so findPlayerInfo returns null
        // for every position afterwards.
        for (PlayerInfo playerInfo : playerInfoList) {
            if (playerInfo.getAliPlayer() != null) {
                playerInfo.getAliPlayer().release();
            }
        }
        playerInfoList.clear();
    }

    //销毁指定position播放器对象
    protected void destroyPlayerInfo(final int position) {
        // Loops because the same position can have more than one entry if its page was
        // instantiated again before being destroyed. Each pass releases and removes one entry
        // until findPlayerInfo finds none.
        while (true) {
            PlayerInfo playerInfo = findPlayerInfo(position);
            if (playerInfo == null || playerInfo.getAliPlayer() == null) {
                return;
            }
            playerInfo.getAliPlayer().release();
            playerInfoList.remove(playerInfo);
        }
    }

    @Override
    public int getCount() {
        // One page per list entry. The list is held by reference, so a change made by the caller
        // reaches the pager once it is notified of a data change.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its root view, which is exactly the object instantiateItem
        // returns.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // Only inflates when no recycled view is waiting. Otherwise the oldest cached view is
        // reused and every listener and image below overwrites its old state.
        if (mViewCache.size() == 0) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_video_play, null, false);
        } else {
            view = mViewCache.removeFirst();
        }
        // The id is rewritten on every reuse, so it always equals the position of the page the
        // view now shows, which getItemPosition depends on.
        view.setId(position);


        //新建一个播放器
        final PlayerInfo playerInfo = instantiatePlayerInfo(position);
        RelativeLayout rlContainer = view.findViewById(R.id.rl_container);
        TextureView textureView = view.findViewById(R.id.textureView);
        final ImageView ivCover = view.findViewById(R.id.iv_cover);
        LikeView likeView = view.findViewById(R.id.likeview);
        ControllerView controllerView = view.findViewById(R.id.controller);
        final ImageView ivPlay = view.findViewById(R.id.iv_play);
        ivPlay.setAlpha(0.4f);
        final ScenicDetailBean.Videos videoBean = list.get(position);
        // The controller receives the whole list, this page's index and this adapter.
        controllerView.setVideoData(videoBean, list, position,this);

        // Clears any child views left over from the page this recycled view showed before.
        likeView.removeAllViews();
        likeView.setOnLikeListener(() -> {
            //解决双击屏幕取消点赞
            if (!videoBean.isPraiseStatus()) {
                controllerView.like();
            }
        });
        // Play state is tracked by the PlayerInfo flag rather than by asking the player. Each call
        // flips the flag, starts or pauses the player, and shows the play icon only while paused.
        likeView.setOnPlayPauseListener(new LikeView.OnPlayPauseListener() {
            @Override
            public void onPlayOrPause() {
                if (playerInfo.isPlaying()) {
                    playerInfo.getAliPlayer().pause();
                    playerInfo.setPlaying(false);
                    ivPlay.setVisibility(View.VISIBLE);
                } else {
                    playerInfo.getAliPlayer().start();
                    playerInfo.setPlaying(true);
                    ivPlay.setVisibility(View.GONE);
                }
            }
        });

        // The cover is shown only when the entry has a cover URL, and it stays until onPrepared
        // hides it.
        if (!TextUtils.isEmpty(list.get(position).getCoverImage())) {
            ivCover.setVisibility(View.VISIBLE);
            Glide.with(context).load(list.get(position).getCoverImage()).into(ivCover);
        }

        // Toggles playback through the same PlayerInfo flag as the LikeView listener, but leaves
        // the ivPlay icon as it is.
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerInfo.isPlaying()) {
                    playerInfo.getAliPlayer().pause();
                    playerInfo.setPlaying(false);
                } else {
                    playerInfo.getAliPlayer().start();
                    playerInfo.setPlaying(true);
                }
            }
        });


        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            // Each page's listener keeps its own Surface, created from the texture when it becomes
            // available and released when the texture is destroyed.
            private Surface playerSurface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The player can only draw into a Surface, so the SurfaceTexture is wrapped.
                // Redraw then repaints the current frame into the new surface.
                playerSurface = new Surface(surface);
                if (playerInfo.getAliPlayer() != null) {
                    playerInfo.getAliPlayer().setSurface(playerSurface);
                    playerInfo.getAliPlayer().redraw();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Repaints the frame at the new size.
                if (playerInfo.getAliPlayer() != null) {
                    playerInfo.getAliPlayer().redraw();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The wrapping Surface is released here; returning true lets the TextureView
                // release the SurfaceTexture.
                if (playerSurface != null) {
                    playerSurface.release();
                    playerSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        UrlSource urlSource = new UrlSource();
        // The same URL stored in PlayerInfo is given to the player, and prepare starts loading it
        // for this page.
        urlSource.setUri(list.get(position).getVideoUrl());
        playerInfo.getAliPlayer().setDataSource(urlSource);
        playerInfo.getAliPlayer().prepare();
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mEnable = true;
        // Caches up to 300 seconds of a video and 1024 MB in total under a directory named "hbw".
        cacheConfig.mMaxDurationS = 300;
        cacheConfig.mDir = "hbw";
        cacheConfig.mMaxSizeMB = 1024;
        playerInfo.getAliPlayer().setCacheConfig(cacheConfig);
        playerInfo.getAliPlayer().setLoop(true);
        // A displayType of 1 keeps the aspect ratio. Any other value stretches the video to fill
        // the view.
        if (videoBean.getDisplayType() == 1) {
            playerInfo.getAliPlayer().setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        } else {
            playerInfo.getAliPlayer().setScaleMode(IPlayer.ScaleMode.SCALE_TO_FILL);
        }
        playerInfo.getAliPlayer().setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Hides the cover once the player is prepared, checked with the same condition
                // that showed it.
                if (!TextUtils.isEmpty(list.get(position).getCoverImage())) {
                    ivCover.setVisibility(View.GONE);
                }
            }
        });

        container.addView(view);


        // Each handler acts only when ClickUtils.isFastClick passes for the tapped view. It then
        // stores the page index in currentPage before doing anything else.
        controllerView.setListener(new OnVideoControllerListener() {
            @Override
            public void onHeadClick(Integer page, ImageView iv_head) {
                if (ClickUtils.isFastClick(iv_head)) {
                    currentPage = page;
                    // A live entry first fetches the live detail and opens a live player from
                    // onSuccess. Other entries open the scenic detail page directly with request
                    // code 1. The cast requires the context to be an Activity.
                    if (list.get(page).isLiveStatus()) {
                        getLiveDetailUrl(list.get(page).getLiveId());
                    } else {
                        ((Activity) context).startActivityForResult(new Intent(context, ScenicSpotDetailActivity.class)
                                .putExtra("scenicId",list.get(page).getScenicId()), 1);
                    }
                }
            }

            @Override
            public void onNickNameClick(Integer page, TextView tv_username) {
                if (ClickUtils.isFastClick(tv_username)) {
                    currentPage = page;
                    ((Activity) context).startActivityForResult(new Intent(context, ScenicSpotDetailActivity.class).putExtra("scenicId", list.get(page).getScenicId()), 1);
                }
            }

            @Override
            public void onLikeClick(Integer page, ImageView ivLike, TextView tv_likecount) {
                if (ClickUtils.isFastClick(ivLike)) {
                    // Keeps the tapped views so the praise response can animate the icon and
                    // rewrite the count.
                    PlayVideoAdapter.this.ivLike = ivLike;
                    PlayVideoAdapter.this.tvLikecount = tv_likecount;
                    currentPage = page;
                    like(controllerView, page);
                }
            }


            @Override
            public void onCommentClick(Integer page, ImageView ivComment, TextView tv_commentcount) {
                if (ClickUtils.isFastClick(ivComment)) {
                    currentPage = page;
                    // A new dialog is made on each tap, seeded with this page's id and comment
                    // count. When it is dismissed, the count it returns is written back to the
                    // list entry and shown on the label.
                    commentDialog = new CommentDialog(context, videoBean.getId(), videoBean.getCommentCount());
                    commentDialog.show();
                    commentDialog.setOnDialogDismissListener(new CommentDialog.OnDialogDismissListener() {
                        @Override
                        public void onDismiss(int commentCount) {
                            list.get(page).setCommentCount(commentCount);
                            tv_commentcount.setText(NumUtils.numberFilter(commentCount));

                        }
                    });
                }
            }

            @Override
            public void onShareClick(Integer page, ImageView ivShare) {
                if (ClickUtils.isFastClick(ivShare)) {
                    currentPage = page;
                    // Type 2 share dialog. The scenic name is prefixed with "@" and the video
                    // description is passed alongside it.
                    LiveShareDialog dialog = new LiveShareDialog(context,2,
                            list.get(page).getId(), list.get(page).getCoverImage(),
                            "@" + list.get(page).getScenicName(), list.get(page).getVideoDesc());
                    dialog.show();
                    dialog.setOnNeedGetPermission(new LiveShareDialog.OnNeedGetPermission() {
                        @Override
                        public void get(String[] permiss) {
                            // Passes the dialog's permission request to the host only when a
                            // listener has been set.
                            if (onNeedGetPermission != null) {
                                onNeedGetPermission.get(permiss);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCollectClick(Integer page, ImageView ivCollect) {
                // Stores the tapped view so the collect branch of onSuccess can animate it, then
                // posts the request for this entry's id.
                if (ClickUtils.isFastClick(PlayVideoAdapter.this.ivCollect)) {
                    PlayVideoAdapter.this.ivCollect = ivCollect;
                    currentPage = page;
                    collect(list.get(page).getId());
                }
            }
        });


        return view;
    }
    
    /**
     * Lets the host handle permission requests raised by the share dialog.
     */
    public interface OnNeedGetPermission {
        void get(String[] permiss);
    }

    public void setOnNeedGetPermission(OnNeedGetPermission onNeedGetPermission) {
        this.onNeedGetPermission = onNeedGetPermission;
    }

    /**
     * 获得直播信息
     */
    private void getLiveDetailUrl(String liveId) {
        // The loading dialog is closed in onComplete once the request finishes.
        DialogUtil.showMyDialog(context, "正在加载···");
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        // Response handling is in onSuccess, in the branch matching Urls.liveDetailUrl.
        OKHttp.get(Urls.liveDetailUrl, map, PlayVideoAdapter.this, context);//直播详情接口
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The player is released before the view is detached. The view then goes to the cache, so
        // it stays reusable even though its player is gone.
        destroyPlayerInfo(position);
        View view = (View) object;
        container.removeView(view);
        mViewCache.add(view);
    }

    /**
     * 收藏接口
     */
    private void collect(String valueId) {
        HashMap<String, String> map = new HashMap<>();
        // The body is JSON built by Gson from token, type "0" and the entry id.
        map.put("token", OKHttp.token);
        map.put("type", "0");
        map.put("valueId", valueId);
        OKHttp.post(Urls.collectUrl, new Gson().toJson(map), PlayVideoAdapter.this, context);//收藏接口
    }


    @Override
    public int getItemPosition(Object object) {
        // The cast assumes the page's root view is a RelativeLayout.
        RelativeLayout view = (RelativeLayout) object;
        ImageView iv_script = view.findViewById(R.id.iv_script);
        // The page's view id is its position (set in instantiateItem), so the mark is read from
        // that page's own list entry.
        if (list.get(view.getId()).isFollowScenicStatus()) {
            //已关注
            iv_script.setVisibility(View.INVISIBLE);
        } else {
            //未关注
            iv_script.setVisibility(View.VISIBLE);
        }

        // The base PagerAdapter returns POSITION_UNCHANGED, so a data-change notification only
        // refreshes the follow mark above and never rebuilds or moves a page.
        return super.getItemPosition(object);
    }

    /**
     * 点赞接口
     */
    private void like(ControllerView view, int page) {
        // The view argument is not used; only the entry's id is sent.
        praise(list.get(page).getId());
    }

    /**
     * 点赞接口
     */
    private void praise(String valueId) {
        // Same fields as the collect body (token, type "0", valueId), but built with JSONObject
        // instead of Gson.
        JSONObject object = new JSONObject();
        try {
            object.put("token", OKHttp.token);
            object.put("type", "0");
            object.put("valueId", valueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttp.post(Urls.praiseUrl, object.toString(), PlayVideoAdapter.this, context);
    }

    @Override
    public void onSuccess(Object o) {
        try {
            // The request URL comes from OKHttp rather than from the response. Branches match by
            // prefix, so a stored URL with extra trailing text still selects its branch.
            JSONObject object = new JSONObject(o.toString());
            int code = object.optInt("code");
            String reqUrl = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                if (reqUrl.startsWith(Urls.liveDetailUrl)) {
                    JSONObject data = object.optJSONObject("data");
                    LivePlayDetailBean livePlayDetailBean = new Gson().fromJson(data.toString(), LivePlayDetailBean.class);
                    // Per the comments, liveStatus 1 means live. liveType 0 opens
                    // PanoramicLivePlay3Activity. Any other type opens PanoramicLivePlayActivity
                    // when displayType is 1 and PanoramicLivePlay2Activity otherwise. Any other
                    // liveStatus shows a stopped-broadcast toast instead.
                    if (livePlayDetailBean.getLiveStatus() == 1) {//正在直播
                        if (livePlayDetailBean.getLiveType() == 0) {
                            ((Activity) context).startActivityForResult(new Intent(context, PanoramicLivePlay3Activity.class).putExtra("detailBean", livePlayDetailBean), 1);//全景直播
                        } else {
                            if (livePlayDetailBean.getDisplayType() == 1) {
                                ((Activity) context).startActivityForResult(new Intent(context, PanoramicLivePlayActivity.class).putExtra("detailBean", livePlayDetailBean), 1);//全景直播
                            } else {
                                ((Activity) context).startActivityForResult(new Intent(context, PanoramicLivePlay2Activity.class).putExtra("detailBean", livePlayDetailBean), 1);//全景直播
                            }
                        }
                    } else {
                        ToastUtils.shortToast(context, "该直播间已停播");
                    }
                } else if (reqUrl.startsWith(Urls.praiseUrl)) {
                    AnimationDrawable animationDrawable;
                    // The animation and count change follow the status before this response, and
                    // the status is flipped afterwards. For example, a liked entry with 10 likes
                    // plays the unlike animation, drops to 9, becomes unliked, and the label shows
                    // 9.
                    if (list.get(currentPage).isPraiseStatus()) {
                        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.anim_unlike);
                        list.get(currentPage).setPraiseCount(list.get(currentPage).getPraiseCount() - 1);
                    } else {
                        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.anim_like);
                        list.get(currentPage).setPraiseCount(list.get(currentPage).getPraiseCount() + 1);
                    }
                    ivLike.setBackgroundResource(0);
                    ivLike.clearAnimation();
                    ivLike.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                    list.get(currentPage).setPraiseStatus(list.get(currentPage).isPraiseStatus() ? false : true);

                    tvLikecount.setText(NumUtils.numberFilter(list.get(currentPage).getPraiseCount()));
                } else if (reqUrl.startsWith(Urls.collectUrl)) {
                    AnimationDrawable animationDrawable;
                    // Same flip as praise, with the animation picked from the old collect status,
                    // but no count is kept.
                    if (list.get(currentPage).isCollectStatus()) {
                        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.anim_uncolleat);
                    } else {
                        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.anim_colleat);
                    }
                    ivCollect.clearAnimation();
                    ivCollect.setBackgroundResource(0);
                    ivCollect.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                    list.get(currentPage).setCollectStatus(list.get(currentPage).isCollectStatus() ? false : true);
                }
            } else {
                // Any code other than the success code shows the server's message as a toast.
                ToastUtils.shortToast(context, object.optString("message"));
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    @Override
    public void onFail(Object o) {
        // The same failure toast is shown whichever of the three requests failed.
        if (o != null) {
            System.out.println(o.toString());
        }
        ToastUtils.shortToast(context, "进入直播间失败");
    }

    @Override
    public void onComplete(Object o) {
        // Runs after each request, closing the loading dialog even for praise and collect, which
        // never opened it.
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onBeforeRequest(Object o) {

    }

    @Override
    public void onTimeout(Object o) {
        if (o != null) {
            System.out.println(o.toString());
        }
        ToastUtils.shortToast(context, "进入直播间超时");
    }


}
