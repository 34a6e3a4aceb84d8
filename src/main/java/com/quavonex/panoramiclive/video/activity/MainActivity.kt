/*
 * Runs a full-screen, vertically paged video feed in which one clip plays at a time. Clips come
 * either from the launching intent or from the video list endpoint, one page per request. A single
 * FullScreenVideoView is moved into whichever page is selected. The buttons on each page send
 * praise, collect and live-detail requests through OKHttp. Every response returns to onSuccess,
 * onFail or onTimeout, which pick their branch from OKHttp.getCurReqUrl(). curPlayPos and
 * curControllerView record the selected page, and those handlers use them to update the matching
 * list entry and its icons.
 */
package com.quavonex.panoramiclive.video.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.quavonex.panoramiclive.Constants
import com.quavonex.panoramiclive.R
import com.quavonex.panoramiclive.activity.PanoramicLivePlay2Activity
import com.quavonex.panoramiclive.activity.PanoramicLivePlay3Activity
import com.quavonex.panoramiclive.activity.PanoramicLivePlayActivity
import com.quavonex.panoramiclive.activity.ScenicSpotDetailActivity
import com.quavonex.panoramiclive.bean.LivePlayDetailBean
import com.quavonex.panoramiclive.bean.ScenicDetailBean
import com.quavonex.panoramiclive.dialog.CommentDialog
import com.quavonex.panoramiclive.dialog.LiveShareDialog
import com.quavonex.panoramiclive.http.OKHttp
import com.quavonex.panoramiclive.http.RequestCallback
import com.quavonex.panoramiclive.util.ClickUtils
import com.quavonex.panoramiclive.util.DialogUtil
import com.quavonex.panoramiclive.util.ToastUtils
import com.quavonex.panoramiclive.util.Urls
import com.quavonex.panoramiclive.video.adapter.VideoAdapter
import com.quavonex.panoramiclive.video.base.BaseActivity
import com.quavonex.panoramiclive.video.bean.PauseVideoEvent
import com.quavonex.panoramiclive.video.utils.NumUtils
import com.quavonex.panoramiclive.video.utils.OnVideoControllerListener
import com.quavonex.panoramiclive.video.utils.RxBus
import com.quavonex.panoramiclive.video.view.CircleImageView
import com.quavonex.panoramiclive.video.view.ControllerView
import com.quavonex.panoramiclive.video.view.FullScreenVideoView
import com.quavonex.panoramiclive.video.view.LikeView
import com.quavonex.panoramiclive.video.view.viewpagerlayoutmanager.OnViewPagerListener
import com.quavonex.panoramiclive.video.view.viewpagerlayoutmanager.ViewPagerLayoutManager

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity passes itself as the RequestCallback for every OKHttp call it makes. The handlers
 * therefore tell the replies apart by the current request URL, not by anything in the data
 * argument.
 */
@SuppressLint("SetTextI18n")
class MainActivity: BaseActivity(),RequestCallback {

    private var videoViewLinearLayout: LinearLayout?=null
    /**
     * One player instance serves every page. detachParentView moves it into the selected page, and
     * the lifecycle methods and the RxBus events control it.
     */
    private var videoView: FullScreenVideoView?=null
    /**
     * Starts at -1 so that the first playCurVideo(0) is not skipped by the same-position check.
     * After that it indexes videos for every click handler and response handler.
     */
    private var curPlayPos = -1
    private var viewPagerLayoutManager: ViewPagerLayoutManager?=null
    /**
     * currentPage is raised before a later page is requested and lowered again if that request
     * fails or times out. total_page is replaced by each list response.
     */
    private var currentPage:Int=1
    private var total_page:Int=1
    private var videoId: String? =null//视频ID
    private var scenicId: String? =null//景区ID
    /**
     * The play icon and cover of the selected page, which onResume resets.
     */
    private var ivCurPlay:ImageView?=null
    private var ivCurPageCover:ImageView?=null
    /**
     * The controller of the selected page. The praise and collect responses swap the icons inside
     * it.
     */
    private var curControllerView: ControllerView?=null
    private var adapter: VideoAdapter?=null
    private var back: ImageView? = null
    private var commentDialog: CommentDialog? = null
    /**
     * The list handed to VideoAdapter. List responses append to it and then call
     * notifyDataSetChanged.
     */
    private var videos: MutableList<ScenicDetailBean.Videos> = ArrayList()
    /**
     * Kept so that onDestroy can unsubscribe it.
     */
    private var pauseEvents: RxBus.Observable<PauseVideoEvent>? = null
    /**
     * The order of steps matters: extras are read first, the first page is requested only if no
     * list arrived, and the player is created before setViewPagerLayoutManager, so it already
     * exists when onInitComplete calls playCurVideo.
     */
    override fun init() {

        videoId = intent.getStringExtra("videoId")
        scenicId = intent.getStringExtra("scenicId")
        if(intent.getSerializableExtra("videos")!=null){//视频集合
            // total_page defaults to 1, so a list passed in without a total_page extra never
            // requests more pages on a bottom swipe.
            videos= intent.getSerializableExtra("videos") as MutableList<ScenicDetailBean.Videos>
            total_page = intent.getIntExtra("total_page", 1)//页码
        }
        // With no passed list, the feed stays empty until onSuccess appends the first page and
        // notifies the adapter.
        if(videos.isEmpty()){//没有视频列表数据，则请求
            getVideoList()
        }
        adapter = VideoAdapter(this, videos)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        videoView = FullScreenVideoView(this)
        setViewPagerLayoutManager()

        // The event's flag picks the action: true starts playback and false pauses it. The
        // subscription is dropped in onDestroy.
        pauseEvents = RxBus.getDefault().toObservable(PauseVideoEvent::class.java).subscribe {
            when {
                it.isPlayOrPause -> {
                    videoView!!.start()
                }
                else -> {
                    videoView!!.pause()
                }
            }
        }
        // The layout may have no back view, so the click listener is attached only when the view
        // is found.
        back  =findViewById(R.id.back);
        if(back!=null)
        back!!.setOnClickListener (object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
    }
    /**
     * Restarts the shared player, hides the current page's play icon and shows its cover again.
     */
    override fun onResume() {
        super.onResume()
        videoView!!.start()
        if(ivCurPlay!=null)
        ivCurPlay!!.visibility = View.INVISIBLE
        if(ivCurPageCover!=null)
            ivCurPageCover!!.visibility = View.VISIBLE
    }


    /**
     * videoId takes precedence over scenicId, and if both are null only the paging fields are
     * sent. For example, with scenicId "s" and currentPage 2, the request carries scenicId,
     * pageSize and currentPage=2.
     */
    private fun getVideoList() {
        val map = HashMap<String, String>()
        if (videoId != null) {
            map.put("videoId", videoId!!)
        } else if (scenicId != null) {
            map.put("scenicId", scenicId!!)
        }
        map.put("pageSize", Constants.pageSize.toString() + "")
        map.put("currentPage", currentPage.toString() + "")
        OKHttp.get(Urls.getVideosUrl, map, this, context)
    }

    override fun onPause() {
        super.onPause()
        // Pauses only, so the clip can resume from onResume.
        videoView!!.pause()

    }
    override fun onStop() {
        super.onStop()
        // stopPlayback runs when the screen is no longer visible.
        videoView!!.stopPlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the PauseVideoEvent subscription so that later events no longer reach this
        // activity's player.
        RxBus.getDefault().unsubscribe(pauseEvents)
    }
    /**
     * 设置滑动listener
     */
    private fun setViewPagerLayoutManager() {
        // Installs the one-page-at-a-time layout manager. Its listener plays the first page once
        // layout is done, and then plays each selected page.
        viewPagerLayoutManager = ViewPagerLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = viewPagerLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(0)
        viewPagerLayoutManager!!.setOnViewPagerListener(object : OnViewPagerListener {
            override fun onInitComplete() {
                //视频自动播放
                playCurVideo(0)
            }

            // ivCurCover holds the cover most recently hidden by autoPlayVideo's timer, and it is
            // kept hidden when a page is released.
            override fun onPageRelease(isNext: Boolean, position: Int) {
                if (ivCurCover != null)
                    ivCurCover!!.visibility = View.GONE

            }

            override fun onPageSelected(position: Int, bottom: Boolean, up:Boolean) {
                // This is computed before playCurVideo updates curPlayPos. It is true when the
                // selected page is the one already playing, as when a swipe past the last page
                // settles back on it.
                val isFirst = curPlayPos == position

                playCurVideo(position)
                // At the bottom on an upward swipe: if the same page stayed selected, a scenic
                // feed gets a "no more data" toast. Otherwise the next page is fetched while pages
                // remain, so currentPage 1 with total_page 3 becomes 2 and triggers a request.
                if (up&&bottom){
                    if (isFirst) {
                        if (scenicId != null) {
                            ToastUtils.shortToast(context, "没有更多数据···")

                        }
                    } else {
                        //获取新的视频
                        if(currentPage<total_page){
                            currentPage++
                            getVideoList()
                        }
                    }
                }
            }
        })

    }
    /**
     * 播放当前
     */
    private fun playCurVideo(position: Int) {
        // Replaying the same position would reset the clip it is already playing.
        if (position == curPlayPos) {
            //判断如果是同一个视频在播放，会卡顿
            return
        }
        // findViewByPosition returns null when the page is not laid out. In that case nothing
        // changes, curPlayPos keeps its old value, and a later selection of this position tries
        // again.
        val itemView = viewPagerLayoutManager!!.findViewByPosition(position)
        if(itemView!=null){
            val rl_container = itemView.findViewById<View>(R.id.rl_container) as ViewGroup
            val likeView = rl_container.findViewById<View>(R.id.likeview) as LikeView
            likeView.removeAllViews()
            val controllerView = rl_container.findViewById<View>(R.id.controller) as ControllerView
            curControllerView=controllerView
            val ivPlay = rl_container.findViewById<View>(R.id.iv_play) as ImageView
            ivCurPlay=ivPlay
            val ivCover = rl_container.findViewById<View>(R.id.iv_cover) as ImageView
            ivCurPageCover=ivCover

            // The follow button is shown only for scenic areas the user does not already follow.
            if (videos[position].isFollowScenicStatus()){
                val ivFocus = controllerView.findViewById<ImageView>(R.id.ivFocus)
                ivFocus.visibility = View.INVISIBLE
            }else{
                val ivFocus = controllerView.findViewById<ImageView>(R.id.ivFocus)
                ivFocus.visibility = View.VISIBLE
            }
            // The cover stays up until the player is prepared and a further 200 ms has passed,
            // when autoPlayVideo hides it.
            ivCover.visibility = View.VISIBLE

            // The play icon is dimmed to 40% and hidden during playback. The tap handler below
            // shows it when a tap pauses the clip.
            ivPlay.alpha = 0.4f
            ivPlay.visibility = View.INVISIBLE
            // A tap on the LikeView toggles the shared player between playing and paused.
            likeView.setOnPlayPauseListener(object : LikeView.OnPlayPauseListener {
                override fun onPlayOrPause() {
                    if (videoView!!.isPlaying) {
                        videoView!!.pause()
                        ivPlay.visibility = View.VISIBLE
                    } else {
                        videoView!!.start()
                        ivPlay.visibility = View.GONE
                    }
                }
            })

            // The controller listener is bound again every time a page starts playing, so each
            // handler captures this page's controllerView.
            likeShareEvent(controllerView)
            // curPlayPos has to be set before detachParentView, because that method picks the
            // layout from videos[curPlayPos].
            curPlayPos = position
            detachParentView(rl_container)
            autoPlayVideo(curPlayPos,ivCover)
        }

    }
    /**
     * 这里将视频从原来的container里 脱离出来添加到父类container中
     */
    private fun detachParentView(rootView: ViewGroup) {
        // displayType 1 gets a full-width box 800 pixels tall, centered vertically. Any other
        // value fills the container.
        videoViewLinearLayout = LinearLayout(context)
        val layoutParams: RelativeLayout.LayoutParams
        if (videos[curPlayPos].getDisplayType() == 1) {
            layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    800)
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        } else {
            layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT)
        }
        videoView!!.layoutParams = layoutParams
        if (videoView != null) {
            // A View can have only one parent, so the player is removed from the previous page
            // before it is added here. Otherwise addView would throw.
            if (videoView!!.parent != null) {//如果已有父布局
                (videoView!!.parent as ViewGroup).removeView(videoView)//从原父布局中移除
            }
        }

        // Index 0 draws the video beneath the page's other children, so the cover and controls
        // stay on top.
        rootView.addView(videoView, 0)
    }

    /**
     * Set only in the prepared timer, so it is null until the first clip has been prepared.
     */
    private var ivCurCover:ImageView ?=null
    /**
     * 自动播放视频
     */
    private fun autoPlayVideo(position: Int,ivCover: ImageView) {
        // The path is set and playback starts before the prepared listener is attached. The
        // listener loops the clip and hides the cover once the player is ready.
        videoView!!.setVideoPath(videos[position].getVideoUrl())
        videoView!!.start()
        videoView!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mediaPlayer: MediaPlayer) {
                mediaPlayer.isLooping=true
                // With a 200 ms total and a 200 ms interval, this acts as a single delay: onTick
                // does nothing, and onFinish hides the cover.
                object : CountDownTimer(200, 200) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        ivCover.visibility = View.GONE
                        ivCurCover=ivCover
                    }

                }.start()
            }
        })
    }
    /**
     * Shows a loading dialog that onComplete closes. The reply is handled in the liveDetailUrl
     * branch of onSuccess.
     */
    internal fun getLiveDetailUrl(liveId:String) {
        DialogUtil.showMyDialog(context, "正在加载···")
        val map = HashMap<String, String>()
        map.put("liveId", liveId)
        OKHttp.get(Urls.liveDetailUrl, map, this, context)
    }
    private fun likeShareEvent(controllerView: ControllerView) {
        controllerView.setListener(object : OnVideoControllerListener {
            override fun onHeadClick(position: Int?, ivHead: ImageView?) {
                // The head button uses the current video, not the position argument. A live video
                // fetches its live detail; any other video opens the scenic detail with request
                // code 1, so that onActivityResult can sync the follow state.
                if(ClickUtils.isFastClick(controllerView.findViewById<View>(R.id.ivHead) as CircleImageView))
                    if (videos[curPlayPos].isLiveStatus()) {
                        val liveId:String=videos[curPlayPos].getLiveId()
                        getLiveDetailUrl(liveId)
                    } else {
                        startActivityForResult(
                                Intent(context, ScenicSpotDetailActivity::class.java)
                                        .putExtra("scenicId", videos[curPlayPos].getScenicId())
                                , 1)
                    }
            }

            override fun onNickNameClick(position: Int?, nickName: TextView ? ) {

                    //进入景区详情界面
                if(ClickUtils.isFastClick(controllerView.findViewById<View>(R.id.tvNickname) as TextView))
                startActivityForResult(Intent(context, ScenicSpotDetailActivity::class.java)
                        .putExtra("scenicId", videos[curPlayPos].getScenicId()),
                        1)
            }

            // The praise count and icon change only in onSuccess, after the server accepts the
            // request.
            override fun onLikeClick(position: Int?, ivLike: ImageView?,count: TextView?) {
                if(ClickUtils.isFastClick(controllerView.findViewById<View>(R.id.ivLike) as ImageView))
                    like(controllerView,position)
            }

            override fun onCommentClick(position: Int?, comment: ImageView?,count: TextView?) {
                 if(ClickUtils.isFastClick(controllerView.findViewById<View>(R.id.ivComment) as ImageView)) {
            // The dialog is built from the position argument. If context or position is null,
            // commentDialog is null when show() is called on the next statement.
            commentDialog = if (context != null && position != null) {
                    CommentDialog(context, videos[position].getId(),
                            videos[position].getCommentCount())
                } else {
                    null
                }

                commentDialog!!.show()
                commentDialog!!.setOnDialogDismissListener(object : CommentDialog.OnDialogDismissListener {
                    // Writes the count returned by the dialog back into the list and into this
                    // page's counter, so the number is right when the page is bound again.
                    override fun onDismiss(newCommentCount: Int) {
                        videos[position!!].setCommentCount(newCommentCount)
                        count?.setText(NumUtils.numberFilter(newCommentCount) + "")
                    }
                })
                 }
            }

            override fun onShareClick(position: Int?, share: ImageView?) {
                if(ClickUtils.isFastClick(controllerView.findViewById<View>(R.id.ivShare) as ImageView)) {
                    val liveShareDialog: LiveShareDialog? = if (context != null) {
                        // Passes 2 together with the current video's id, cover, "@" plus the
                        // scenic name, and the description.
                        LiveShareDialog(this@MainActivity, 2, videos[curPlayPos].getId(),
                                videos[curPlayPos].getCoverImage(), "@" + videos[curPlayPos].getScenicName(),
                                videos[curPlayPos].getVideoDesc())
                    } else {
                        null
                    }
                    if (liveShareDialog != null) {
                        liveShareDialog!!.show()
                    }
                }
            }

            override fun onCollectClick(position: Int?, collect: ImageView?) {
                 // Nothing is sent when position is null or the video has no id.
                 if(ClickUtils.isFastClick(controllerView.findViewById<View>(R.id.ivCollect) as ImageView))
                if (position!=null){
                    val id:String?=videos[position].getId()
                if (id!=null){
                    collect(id)
                }
                }
            }
        })
    }
    /**
     * The body is the map serialized by Gson. The collect state and icon flip only in the
     * collectUrl branch of onSuccess.
     */
    internal fun collect(valueId:String ) {
        val map = HashMap<String, String>()
        map.put("token", OKHttp.token)
        map.put("type", "0")
        map.put("valueId", valueId)
        OKHttp.post(Urls.collectUrl, gson.toJson(map), this, context)
    }

    /**
     * 点赞
     */
    fun like(controllerView: ControllerView,position: Int?) {
        // controllerView is not read. Nothing is sent when position or the id is null.
        if (position != null){
                val id:String?=videos[position].getId()
                if (id!=null){
                    praise(id)
                }
        }

    }

    private fun praise(valueId: String) {
        // Builds the same token, type and valueId fields as collect, with JSONObject instead of
        // Gson. The response is handled in the praiseUrl branch of onSuccess.
        val jsonObject =JSONObject()
        try{
            jsonObject.put("token", OKHttp.token)
            jsonObject.put("type","0" )
            jsonObject.put("valueId",valueId )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        OKHttp.post(Urls.praiseUrl, jsonObject.toString(), this, context)
    }


    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent ?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only results from the screens started here with request code 1, and returned with result
        // code 1, are handled.
        if (requestCode == 1 && resultCode == 1) {
            var isFollowScenicStatus :Boolean?=null;
            // With no intent, isFollowScenicStatus stays null. It then differs from the current
            // value, but the null check inside the loop skips every update, so only
            // notifyDataSetChanged runs.
            if(intent!=null){
                isFollowScenicStatus=intent!!.getBooleanExtra("isFollowScenicStatus",true);
            }
            val video =videos[curPlayPos]
            if (video.isFollowScenicStatus()!=isFollowScenicStatus){
                // Every clip of the same scenic area takes the new follow state. For example,
                // three clips of one area all switch together.
                for (i in 0 until videos.size){
                    if(videos[i].getScenicId().equals(videos[curPlayPos].getScenicId())){
                      if(isFollowScenicStatus!=null)
                       videos[i].setFollowScenicStatus(isFollowScenicStatus!!);
                    }
                }
                if(adapter!=null)
                adapter!!.notifyDataSetChanged()
            }

        }

    }

    /**
     * The response is parsed as JSON and routed by the prefix of the current request URL. Any code
     * other than Constants.SUCCESS_CODE shows the server's message instead.
     */
    override fun onSuccess(data: Any?) {
        try {
            val jsonObject =JSONObject(data.toString())
            val errno =jsonObject.optInt("code")
            val url = OKHttp.getCurReqUrl()
            if (errno == Constants.SUCCESS_CODE){
                if (url.startsWith(Urls.getVideosUrl)) {
                    val dataArray =jsonObject.optJSONArray("data")//视频列表
                    // optInt returns 0 when the field is missing. That makes currentPage <
                    // total_page false and stops further paging.
                    total_page = jsonObject.optInt("total_page")
                    if (dataArray != null) {
                        var i: Int = 0
                        val len = dataArray.length()
                        while (i < len) {
                            val jObj = dataArray.optJSONObject(i)
                            val video:ScenicDetailBean.Videos= gson.fromJson(jObj.toString(), ScenicDetailBean.Videos::class.java)
                            if(videos!=null){
                                videos.add(video)
                            }
                            i++
                        }
                    }
                    // If the list is still empty after a reply, a scenic feed moves on to the
                    // scenic detail screen while any other feed shows a toast. The activity
                    // finishes in both cases.
                    if (videos.size == 0) {
                        if (scenicId != null) {
                            startActivity(Intent(context, ScenicSpotDetailActivity::class.java)
                            .putExtra("scenicId",scenicId))
                        } else {
                            ToastUtils.shortToast(context, "没有可播放的视频···")
                        }
                        finish()
                    }
                    if(adapter!=null)
                    adapter!!.notifyDataSetChanged()
                }else if (url.startsWith(Urls.liveDetailUrl)){
                    val jObj =jsonObject.optJSONObject("data")!!
                    val bean= Gson().fromJson<LivePlayDetailBean>(jObj.toString(), LivePlayDetailBean::class.java)
                    // liveStatus 1 means live. liveType 0 opens PanoramicLivePlay3Activity; otherwise
                    // displayType 1 opens PanoramicLivePlayActivity and other values PanoramicLivePlay2Activity.
                    if (bean!!.getLiveStatus()==1){//直播状态0未直播1直播中
                        if(bean!!.getLiveType()==0){
                            startActivityForResult(Intent(context,PanoramicLivePlay3Activity::class.java)
                                    .putExtra("detailBean",bean as Serializable), 1)
                        }else if(bean!!.getDisplayType()==1){
                            startActivityForResult(Intent(context,PanoramicLivePlayActivity::class.java)
                                    .putExtra("detailBean",bean as Serializable), 1)
                        }else{
                            startActivityForResult(Intent(context,PanoramicLivePlay2Activity::class.java)
                                    .putExtra("detailBean",bean as Serializable), 1)
                        }
                    }else{
                        ToastUtils.shortToast(context,"该直播间已停播")
                    }
                }else if (url.startsWith(Urls.praiseUrl)) {
                    var drawable: AnimationDrawable ? = null
                    // The state is read before it is flipped on the next lines. For example, a
                    // praised video with count 10 plays the unlike animation, drops to 9 and
                    // becomes unpraised.
                    if (videos[curPlayPos].isPraiseStatus()) {
                        drawable=resources.getDrawable(R.drawable.anim_unlike) as AnimationDrawable
                        videos[curPlayPos].setPraiseCount(videos[curPlayPos].getPraiseCount() - 1)
                    } else {
                        drawable=resources.getDrawable(R.drawable.anim_like) as AnimationDrawable
                        videos[curPlayPos].setPraiseCount(videos[curPlayPos].getPraiseCount() + 1)
                    }
                    if (curControllerView != null) {
                        val ivLike = curControllerView!!.findViewById<ImageView>(R.id.ivLike)
                        // The background and any running animation are cleared before the new
                        // animation drawable is set and started.
                        ivLike?.setBackgroundResource(0)
                    }
                    if (curControllerView != null) {
                        val ivLike = curControllerView!!.findViewById<ImageView>(R.id.ivLike)
                        ivLike?.clearAnimation()
                    }

                    if (curControllerView != null) {
                        val ivLike = curControllerView!!.findViewById<ImageView>(R.id.ivLike)
                        ivLike?.setImageDrawable(drawable)
                    }
                    drawable!!.start()
                    videos[curPlayPos].setPraiseStatus(!videos[curPlayPos].isPraiseStatus())
                    val tvLikecount =if (curControllerView != null) {
                        curControllerView!!.findViewById<TextView>(R.id.tvLikecount)
                    } else {
                        null
                    }
                    tvLikecount!!.setText(NumUtils.numberFilter(videos[curPlayPos].getPraiseCount()) + "")
                }else if (url.startsWith(Urls.collectUrl)) {
                    var drawable: AnimationDrawable? = null
                    // Mirrors the praise branch without a counter: the current state picks the
                    // animation, and then the state is flipped.
                    if (videos[curPlayPos].isCollectStatus()) {
                        drawable= resources.getDrawable(R.drawable.anim_uncolleat) as AnimationDrawable

                    } else {
                        drawable=resources.getDrawable(R.drawable.anim_colleat) as AnimationDrawable
                    }
                    if (curControllerView != null) {
                        val ivCollect = curControllerView!!.findViewById<ImageView>(R.id.ivCollect)
                        ivCollect?.clearAnimation()
                    }

                    if (curControllerView != null) {
                        val ivCollect = curControllerView!!.findViewById<ImageView>(R.id.ivCollect)
                        ivCollect?.setBackgroundResource(0)
                    }

                    if (curControllerView != null) {
                        val ivCollect = curControllerView!!.findViewById<ImageView>(R.id.ivCollect)
                        ivCollect?.setImageDrawable(drawable)
                    }
                    drawable!!.start()
                    videos[curPlayPos].setCollectStatus(!videos[curPlayPos].isCollectStatus())
                }
            }else{
                ToastUtils.shortToast(context, jsonObject!!.optString("message"))
            }
        }catch ( e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onFail(data: Any?) {
        // Failures of the video list and praise requests get a toast. Any other request fails
        // silently, apart from the println of the data.
        val url = OKHttp.getCurReqUrl()
        if (data!=null){
            println(data.toString());
        }
        // A failed or timed-out list request closes the screen only when there is nothing to play;
        // a failed later page is taken back so the next swipe at the bottom asks for it again.
        if (url.startsWith(Urls.getVideosUrl)) {
            ToastUtils.shortToast(context, "获取视频列表失败")
            if (videos.isEmpty()) finish() else currentPage--
        }else if (OKHttp.getCurReqUrl().equals(Urls.praiseUrl)) {
            ToastUtils.shortToast(context, "操作失败")
        }
    }

    override fun onComplete(data: Any?) {
        // Closes the loading dialog opened by getLiveDetailUrl.
        DialogUtil.closeMyDialog()
    }

    /**
     * Mirrors onFail with timeout messages, including the same page rollback for the video list.
     */
    override fun onTimeout(data: Any?) {
        val url = OKHttp.getCurReqUrl()
        if (data!=null){
            println(data.toString());
        }
        if (url.startsWith(Urls.getVideosUrl)) {
            ToastUtils.shortToast(context, "获取视频列表超时")
            if (videos.isEmpty()) finish() else currentPage--
        }else if (OKHttp.getCurReqUrl().equals(Urls.praiseUrl)) {
            ToastUtils.shortToast(context, "操作超时")
        }
    }

    override fun onBeforeRequest(data: Any?) {

    }

    override fun setLayoutId(): Int {
        // Supplies the layout that BaseActivity inflates. It must contain recyclerView, and the
        // back view is optional.
        return R.layout.activity_video_main
    }
}
