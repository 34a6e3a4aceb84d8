/*
 * Fills an AutoLinkTextView with text, turns on hashtag, mention and URL detection, and attaches a
 * click listener that logs hashtag and mention taps.
 */
package com.quavonex.panoramiclive.video.utils

import android.text.TextUtils
import android.util.Log
import android.view.View
import com.quavonex.panoramiclive.video.utils.autolinktextview.AutoLinkMode
import com.quavonex.panoramiclive.video.utils.autolinktextview.AutoLinkTextView

object AutoLinkHrefManager {
    fun setContent(content: String?, autoLinkTextView: AutoLinkTextView) {

        // Null or empty content returns before anything changes, so the view keeps its previous
        // visibility and text.
        if (TextUtils.isEmpty(content))
            return
        autoLinkTextView.visibility = View.VISIBLE
        // 开启的Mode
        autoLinkTextView.addAutoLinkMode(
            AutoLinkMode.MODE_HASHTAG,
            AutoLinkMode.MODE_MENTION,
            AutoLinkMode.MODE_URL
        )
        autoLinkTextView.setText(content)
        // 添加点击事件
        autoLinkTextView.setAutoLinkOnClickListener { autoLinkMode, matchedText ->
            when (autoLinkMode) {
                // Only hashtag and mention taps are logged; URL taps reach the empty else branch.
                AutoLinkMode.MODE_HASHTAG -> Log.i("minfo", "话题 " + matchedText)
                AutoLinkMode.MODE_MENTION -> Log.i("minfo", "at " + matchedText)
                else -> {}
            }
        }
    }
}
