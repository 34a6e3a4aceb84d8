package com.quavonex.panoramiclive.video.bean

/**
 * Description:暂停视频事件
 */
class PauseVideoEvent(
    /**
     * 播放或暂停
     */
    val isPlayOrPause: Boolean
)
