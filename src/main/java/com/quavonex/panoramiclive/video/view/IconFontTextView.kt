/*
 * Shows text in the iconfont.ttf font from assets. Each constructor loads the font into a
 * companion field shared by all instances and applies it right away.
 */
package com.quavonex.panoramiclive.video.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class IconFontTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        Companion.typeface = Typeface.createFromAsset(getContext().assets, "iconfont.ttf")
        setTypeface(Companion.typeface)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        Companion.typeface = Typeface.createFromAsset(getContext().assets, "iconfont.ttf")
        setTypeface(Companion.typeface)
    }

    companion object {
        private var typeface:Typeface?=null
    }
}
