/*
 * Shows one video's overlay, handles its clicks and sends two network requests. setVideoData binds
 * a ScenicDetailBean.Videos to the child views and keeps the list, position and adapter for later
 * use. Most clicks go to OnVideoControllerListener with the stored position, but a follow click
 * and like() post requests through OKHttp with this view as the RequestCallback. The responses are
 * told apart by OKHttp.getCurReqUrl(). setVideoData must run before a follow click or any
 * response, because those paths dereference videoData with !!.
 */
package com.quavonex.panoramiclive.video.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import butterknife.ButterKnife

import com.quavonex.panoramiclive.Constants
import com.quavonex.panoramiclive.R
import com.quavonex.panoramiclive.bean.ScenicDetailBean
import com.quavonex.panoramiclive.http.OKHttp
import com.quavonex.panoramiclive.http.RequestCallback
import com.quavonex.panoramiclive.util.DialogUtil
import com.quavonex.panoramiclive.util.ToastUtils
import com.quavonex.panoramiclive.util.Urls
import com.quavonex.panoramiclive.video.adapter.PlayVideoAdapter
import com.quavonex.panoramiclive.video.utils.AutoLinkHrefManager
import com.quavonex.panoramiclive.video.utils.NumUtils
import com.quavonex.panoramiclive.video.utils.OnVideoControllerListener

import kotlinx.android.synthetic.main.view_controller.view.*

import org.json.JSONException
import org.json.JSONObject

class ControllerView : RelativeLayout, View.OnClickListener, RequestCallback {

    private var position: Int? = 0
    private var listener: OnVideoControllerListener? = null
    private var videoData: ScenicDetailBean.Videos? = null
    private var playVideoAdapter: PlayVideoAdapter?=null
    private var datas: List<ScenicDetailBean.Videos>? = null
    /**
     * Only the (Context, AttributeSet) constructor exists, so the view is built with attributes,
     * for example inflated from XML.
     */
    constructor(context: Context?,attrs: AttributeSet?):super(context,attrs) {
        init()
    }


    private fun init() {
        // Inflating with this as the root attaches the layout's children to this RelativeLayout,
        // and the synthetic properties such as ivHead look them up inside it.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_controller, this))
        ivHead.setOnClickListener(this)
        ivComment.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        rlLike.setOnClickListener(this)
        ivFocus.setOnClickListener(this)
        ivCollect.setOnClickListener(this)
        live.setOnClickListener(this)
        tvNickname.setOnClickListener(this)
    }


    /**
     * The references stored here are read later by onClick and onSuccess. datas and
     * playVideoAdapter are kept only so that a successful follow can update every other video of
     * the same scenic spot.
     */
    fun setVideoData(videoData: ScenicDetailBean.Videos,datas:List<ScenicDetailBean.Videos> ,position:Int,playVideoAdapter:PlayVideoAdapter?) {
        this.videoData=videoData
        this.position=position
        this.datas=datas
        this.playVideoAdapter=playVideoAdapter
        ivHead.setImageResource(videoData.scenicAvatar)
        tvNickname.text=videoData.scenicName
        // Each tag becomes " #tag ", so tags ["a","b"] give " #a  #b ", which goes in front of the
        // description.
        var tags:String=""
        for(tag in videoData.videoTags){
            tags +=" #" + tag +" "
        }
        AutoLinkHrefManager.setContent(tags+videoData.videoDesc,autoLinkTextView)
        tvLikecount.text= NumUtils.numberFilter(videoData.praiseCount)
        tvCommentcount.text=""+ NumUtils.numberFilter(videoData.commentCount)
        tvSharecount.text="分享"
        collect.text="收藏"
        if (videoData.isPraiseStatus) {
            ivLike.setBackgroundResource(R.drawable.like_24)
        }else{
            ivLike.setBackgroundResource(R.drawable.like_00)
        }

        // living is hidden in both cases. INVISIBLE, unlike GONE, keeps live's space in the layout
        // when the spot is not live.
        if (videoData.isLiveStatus) {
            living.visibility=View.GONE
            live.visibility=View.VISIBLE
        }else{
            living.visibility=View.GONE
            live.visibility=View.INVISIBLE
        }
        if (videoData.isFollowScenicStatus) {
            ivFocus.visibility=View.INVISIBLE
        }else{
            ivFocus.visibility=View.VISIBLE

        }
        if (videoData.isCollectStatus) {
            ivCollect.setBackgroundResource(R.drawable.colleat_23)
        }else{
            ivCollect.setBackgroundResource(R.drawable.colleat_00)
        }
    }


    fun setListener(listener: OnVideoControllerListener?)
    {
        this.listener=listener
    }

    override fun onClick(v: View) {
        // With no listener set, every click is ignored, including the follow click that is handled
        // locally.
        if (listener == null) return
        when (v.id) {
            R.id.ivHead ->listener!!.onHeadClick(position,ivHead)
            R.id.ivComment ->listener!!.onCommentClick(position,ivComment,tvCommentcount)
            // Follow is the only click handled here, and only while the spot is not followed yet.
            R.id.ivFocus ->
                if (!videoData!!.isFollowScenicStatus) {
                followScenic()
            }
            R.id.ivShare ->listener!!.onShareClick(position,ivShare)
            R.id.rlLike ->listener!!.onLikeClick(position,ivLike,tvLikecount)
            R.id.ivCollect ->listener!!.onCollectClick(position,ivCollect)
            R.id.tvNickname ->listener!!.onNickNameClick(position,tvNickname)
            // A tap on the live badge is reported as a head click, but with the live view passed
            // in.
            R.id.live->listener!!.onHeadClick(position,live)
        }
    }


    //关注景点
    private fun followScenic(){
        DialogUtil.showMyDialog(context, "正在操作···")
        var obj = JSONObject()
        try {
            obj.put("token", OKHttp.token)
            obj.put("scenicId",videoData?.scenicId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        OKHttp.post(Urls.followScenicUrl,obj.toString(),this,context)
    }

    //点赞
    fun like(){
        videoData?.let { praise(it.id) }
    }

    private fun praise(valueId:String){
        var obj = JSONObject()
        try {
            obj.put("token", OKHttp.token)
            obj.put("type","0")
            obj.put("valueId",valueId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        OKHttp.post(Urls.praiseUrl,obj.toString(),this,context)
    }



    override fun onSuccess(data: Any?) {
        try {
            // data is read through toString(), so the response is expected as JSON text with a
            // code field.
            val json = JSONObject(data.toString())
            val code = json.optInt("code")

            var currUrl= OKHttp.getCurReqUrl()

            if (code == Constants.SUCCESS_CODE) {
                // The praise and follow branches match by URL prefix, so a URL with a query string
                // still matches.
                if(currUrl.startsWith(Urls.praiseUrl)) {

                    // The animation runs from the current state: the unlike animation if the video
                    // is already praised, otherwise the like animation. The flag is flipped
                    // afterwards.
                    var dra = if(videoData!!.isPraiseStatus) resources.getDrawable(R.drawable.anim_unlike) as AnimationDrawable
                    else resources.getDrawable(R.drawable.anim_like) as AnimationDrawable
                    // Removes the static like_24 or like_00 background set in setVideoData, so the
                    // animated image drawable is not drawn over it.
                    ivLike.setBackgroundResource(0)
                    ivLike.clearAnimation()
                    ivLike.setImageDrawable(dra)
                    dra.start()
                    videoData!!.isPraiseStatus = !videoData!!.isPraiseStatus
                }else if(currUrl.startsWith(Urls.followScenicUrl)){
                    videoData!!.isFollowScenicStatus=true
                    ivFocus.visibility=View.GONE
                   ToastUtils.shortToast(context,"关注成功")
                    // The destructured index t walks datas, and every video with the same scenicId
                    // is marked as followed before the adapter redraws.
                    for ((t) in datas!!.withIndex()){
                          if(datas!![t].scenicId==videoData!!.scenicId){
                              datas!![t].isFollowScenicStatus=true
                          }
                    }
                    playVideoAdapter?.notifyDataSetChanged()
                }
            }else{
                // For any code other than success, the server's message is shown and the local
                // state stays as it was.
                ToastUtils.shortToast(context,json.optString("message"))
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }



    override fun onBeforeRequest(data: Any?) {
    }

    override fun onFail(data: Any?) {
        // Unlike onSuccess, this uses an exact URL match. Only praise failures get a toast; a
        // failed follow shows nothing beyond the dialog closing.
        if(OKHttp.getCurReqUrl()==Urls.praiseUrl) {
            ToastUtils.shortToast(context, "操作失败")
        }
    }

    override fun onComplete(data: Any?) {
        // Closes the progress dialog that followScenic opens.
        DialogUtil.closeMyDialog()
    }

    override fun onTimeout(data: Any?) {
        if(OKHttp.getCurReqUrl()==Urls.praiseUrl) {
            ToastUtils.shortToast(context, "操作超时")
        }
    }
}
