/*
 * Fills video rows. Each bind hands the controller the item, the whole list and the position,
 * loads the cover with Glide, and wires the like and live icon listeners. Tapping the live icon
 * shows a loading dialog and requests the live detail, with the adapter itself as the
 * RequestCallback. onSuccess parses the reply and opens one of three player activities or shows a
 * toast, and onComplete closes the dialog. Because the context is cast to Activity to start
 * activities, it must be an Activity.
 */
package com.quavonex.panoramiclive.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay2Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlay3Activity;
import com.quavonex.panoramiclive.activity.PanoramicLivePlayActivity;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.video.base.BaseRvAdapter;
import com.quavonex.panoramiclive.video.base.BaseRvViewHolder;
import com.quavonex.panoramiclive.video.view.ControllerView;
import com.quavonex.panoramiclive.video.view.LikeView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdapter extends BaseRvAdapter<ScenicDetailBean.Videos, VideoAdapter.VideoViewHolder> implements RequestCallback {

    /**
     * Kept here as well as in the base class because Glide, dialogs, toasts and activity launches
     * all need it.
     */
    private Context context;
    private List<ScenicDetailBean.Videos> datas;

    public VideoAdapter(Context context, List<ScenicDetailBean.Videos> datas) {
        super(context, datas);
        this.context = context;
        this.datas = datas;
    }

    @Override
    protected void onBindData(VideoViewHolder holder, ScenicDetailBean.Videos videoBean, int position) {
        // The controller gets the whole list and the position, not just this item.
        holder.controllerView.setVideoData(videoBean, datas, position,null);
        Glide.with(context).load(videoBean.getCoverImage()).into(holder.ivCover);
        // A recycled row can still hold child views from an earlier bind, so they are cleared
        // before rebinding.
        holder.likeView.removeAllViews();

        // like() runs only while the video is not yet praised, so tapping an already liked video
        // does nothing here.
        holder.likeView.setOnLikeListener(() -> {
            if (!videoBean.isPraiseStatus()) {
                holder.controllerView.like();
            }
        });

        // the live entry stays hidden whether or not the video is live
        if (videoBean.isLiveStatus()){
            holder.live.setVisibility(View.INVISIBLE);
        }else {
            holder.live.setVisibility(View.INVISIBLE);
        }

        // The listener captures this row's videoBean, so the request uses that video's live id.
        holder.live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLiveDetailUrl(videoBean.getLiveId());
            }
        });

    }

    /**
     * The dialog opened here is closed in onComplete once the request ends.
     */
    private void getLiveDetailUrl(String liveId) {
        DialogUtil.showMyDialog(context,"正在加载···");
        HashMap<String, String> params = new HashMap<>();
        params.put("liveId",liveId);
        // Passing this routes the response to the callbacks below.
        OKHttp.get(Urls.liveDetailUrl, params, this, context);

    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    public class VideoViewHolder extends BaseRvViewHolder {
        @BindView(R.id.likeview)
        LikeView likeView;
        @BindView(R.id.controller)
        ControllerView controllerView;
        @BindView(R.id.iv_cover)
        ImageView ivCover;
        @BindView(R.id.live)
        ImageView live;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // This holder binds its own fields from the item view.
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onBeforeRequest(Object tag) {

    }

    @Override
    public void onSuccess(Object data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            int code = json.optInt("code");
            // The request is matched by URL prefix. Any URL that starts with the live detail
            // address, such as one with parameters appended, takes this branch. Other successful
            // replies are ignored.
            String curReqUrl = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                if (curReqUrl.startsWith(Urls.liveDetailUrl)) {
                    JSONObject dataJson = json.optJSONObject("data");
                    LivePlayDetailBean bean = new Gson().fromJson(dataJson.toString(), LivePlayDetailBean.class);
                    // Only liveStatus 1 opens a player, and any other value shows a toast.
                    // liveType 0 opens PanoramicLivePlay3Activity. Otherwise displayType picks the
                    // activity: 1 opens PanoramicLivePlayActivity and anything else opens
                    // PanoramicLivePlay2Activity. For example, liveStatus 1, liveType 2 and
                    // displayType 0 opens PanoramicLivePlay2Activity.
                    if(bean.getLiveStatus()==1) {
                        if(bean.getLiveType() == 0){
                            ((Activity) context).startActivityForResult(new Intent(context, PanoramicLivePlay3Activity.class)
                                    .putExtra("detailBean", bean), 1);
                        }else{
                            if(bean.getDisplayType()==1){
                                ((Activity) context).startActivityForResult(new Intent(context, PanoramicLivePlayActivity.class)
                                        .putExtra("detailBean", bean), 1);
                            }else{
                                ((Activity) context).startActivityForResult(new Intent(context, PanoramicLivePlay2Activity.class)
                                        .putExtra("detailBean", bean), 1);
                            }
                        }
                    }else{
                        ToastUtils.shortToast(context,"该直播间已停播");
                    }
                }
            } else {
                // A code other than SUCCESS_CODE shows the server's message field instead.
                ToastUtils.shortToast(context, json.optString("message"));
            }

        }catch (JSONException e){
            // A reply that is not valid JSON is only printed, and no activity starts.
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object tag) {
        // The tag is printed only when present, and the failure toast is shown either way.
        if (tag != null) {
            System.out.println(tag.toString());
        }
        ToastUtils.shortToast(context,"进入直播间失败");

    }

    @Override
    public void onComplete(Object tag) {
        // Closes the loading dialog opened by getLiveDetailUrl.
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onTimeout(Object tag) {
        // As with onFail, the tag is logged if present before the timeout toast is shown.
        if (tag != null) {
            System.out.println(tag.toString());
        }
        ToastUtils.shortToast(context,"进入直播间超时");
    }
}
