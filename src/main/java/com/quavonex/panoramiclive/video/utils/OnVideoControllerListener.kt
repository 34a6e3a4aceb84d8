/*
 * Callbacks for taps on a video item's controls. Each one passes the nullable item position and
 * the tapped views, so the handler can update them.
 */
package com.quavonex.panoramiclive.video.utils

import android.widget.ImageView
import android.widget.TextView

/**
 * @描述 事件回调
 */
interface OnVideoControllerListener {
    fun onHeadClick(position: Int?, head: ImageView?)
    fun onNickNameClick(position: Int?, nickName: TextView?)
    fun onLikeClick(position: Int?, like: ImageView?, tvLikecount: TextView?)
    fun onCommentClick(position: Int?, ivComment: ImageView?, textView: TextView?)
    fun onCollectClick(position: Int?, ivCollect: ImageView?)
    fun onShareClick(position: Int?, ivShare: ImageView?)
}
