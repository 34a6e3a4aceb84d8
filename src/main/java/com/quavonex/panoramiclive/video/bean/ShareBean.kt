/*
 * Holds one share option: the icon resource, the text under the icon, and the background image
 * resource.
 */
package com.quavonex.panoramiclive.video.bean

class ShareBean {
    /**
     * 分享的图标
     */
    var iconRes: Int
    /**
     * 图标下的文字
     */
    var text: String
    /**
     * 背景的图片
     */
    var bgRes: Int

    constructor(iconRes: Int, text: String, bgRes: Int) {
        this.iconRes = iconRes
        this.text = text
        this.bgRes = bgRes
    }
}
