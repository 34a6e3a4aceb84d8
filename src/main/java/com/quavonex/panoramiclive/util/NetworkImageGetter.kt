/*
 * Supplies images for Html-parsed text in a TextView. getDrawable returns an empty CenterDrawable
 * at once, and Glide loads the source as a bitmap in the background, requested at a 600 by 600
 * target size. When the bitmap arrives, the callback shrinks it to the TextView's width if it is
 * wider, stores it and its bounds in that same drawable, and reassigns the text so the layout
 * picks up the real size.
 */
package com.quavonex.panoramiclive.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * @描述 图片获取
 */
class NetworkImageGetter(
    textView: TextView, //动态显示图片的TextView
    mContext: Context //上下文
) : Html.ImageGetter {
    private var mTextView: TextView = textView
    private var context: Context? = mContext

    override fun getDrawable(source: String): Drawable {
        val drawable =
            CenterDrawable(context) //先获取一个带有默认图片的Drawable，由于涉及到异步任务，这儿先返回
        Glide.with(context!!)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .load(source)
            .into(object : SimpleTarget<Bitmap?>(600, 600) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) { //当大于控件宽度的时候（未布局、宽度为0时按原图大小）
                    // This only ever scales down. A TextView that is not laid out yet (width 0),
                    // or a bitmap no wider than the view, keeps the bitmap's own size. Example:
                    // view width 300 and bitmap 600x400 give scale 0.5 and bounds of 300x200.
                    if (mTextView.width > 0 && resource.width > mTextView.width) {
                        val scale = mTextView.width.toFloat() / resource.width
                        val afterWidth: Int = (resource.width * scale).toInt()
                        val afterHeight: Int = (resource.height * scale).toInt()
                        //设置缩放后的大小
                        drawable.setBounds(0, 0, afterWidth, afterHeight)
                        //处理后的bitmap
                        drawable.bitmap = resizeBitmap(resource, afterWidth, afterHeight)
                    } else {
                        drawable.setBounds(0, 0, resource.width, resource.height)
                        drawable.bitmap = resource
                    }
                    //刷新
                    mTextView.invalidate()
                    // Setting the same text again makes the TextView lay out again with the new
                    // drawable bounds; invalidate alone only redraws.
                    mTextView.text = mTextView.text
                }
            })
        return drawable
    }

    //图片缩放
    private fun resizeBitmap(resource: Bitmap, afterWidth: Int, afterHeight: Int): Bitmap {
        val orgWidth = resource.width
        val orgHeigth = resource.height
        val matrix = Matrix()
        // X and y use separate factors, each the target size over the original, so the filtered
        // createBitmap comes out at afterWidth by afterHeight, up to rounding.
        val scale = afterWidth / orgWidth.toFloat()
        matrix.postScale(scale, afterHeight / orgHeigth.toFloat())
        return Bitmap.createBitmap(resource, 0, 0, orgWidth, orgHeigth, matrix, true)
    }
}
