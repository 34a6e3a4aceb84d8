/*
 * Draws a loaded bitmap stretched over its bounds or, until one is assigned, the default image
 * centered at its natural size. The shared paint carries alpha and color filter to both cases.
 */
package com.quavonex.panoramiclive.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.quavonex.panoramiclive.R

/**
 * @描述 网络图片占位Drawable：图片未加载时居中显示默认图，加载后绘制 bitmap
 */
class CenterDrawable(context: Context?) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val placeholder: Bitmap? =
        context?.let { BitmapFactory.decodeResource(it.resources, R.mipmap.img_default) }
    var bitmap: Bitmap? = null

    init {
        // Starting the bounds at the placeholder's size gives the drawable a usable area before a
        // host sets its own. Without a context there is no placeholder and the bounds stay as they
        // are.
        placeholder?.let { setBounds(0, 0, it.width, it.height) }
    }

    override fun draw(canvas: Canvas) {
        val b = bitmap
        if (b != null) {
            canvas.drawBitmap(b, null, bounds, paint)
        } else if (placeholder != null) {
            // Example: bounds of 200×100 at the origin with a 40×40 placeholder give left 80 and
            // top 30.
            val left = bounds.exactCenterX() - placeholder.width / 2f
            val top = bounds.exactCenterY() - placeholder.height / 2f
            canvas.drawBitmap(placeholder, left, top, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
