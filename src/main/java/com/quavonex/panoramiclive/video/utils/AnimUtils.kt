package com.quavonex.panoramiclive.video.utils

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object AnimUtils {
    /**
     * 缩放动画
     *
     * @param time       动画时间
     * @param from       开始时的比例
     * @param to         结束时的比例
     * @param offsetTime 延迟
     * @return ScaleAnimation
     */
    fun scaleAnim(time: Long, from: Float, to: Float, offsetTime: Long): ScaleAnimation {
        // Both axes use the same from/to values and pivot on the view's center, so the view scales
        // uniformly around its middle.
        val animation = ScaleAnimation(
            from, to, from, to,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        // The start offset delays the start after start() is called; the duration does not include
        // it.
        animation.startOffset = offsetTime
        animation.interpolator = DecelerateInterpolator()
        animation.duration = time
        return animation
    }

    /**
     * 旋转动画
     *
     * @param time        动画时间
     * @param fromDegrees 开始角度
     * @param toDegrees   结束角度
     * @return RotateAnimation
     */
    fun rotateAnim(time: Long, fromDegrees: Int, toDegrees: Float): RotateAnimation {
        // Rotation pivots on the view's center; no interpolator is set, so the platform default
        // applies.
        val animation = RotateAnimation(
            fromDegrees.toFloat(), toDegrees,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = time
        return animation
    }

    /**
     * 位移动画
     *
     * @param time       动画时间
     * @param fromX      开始X偏移
     * @param toX        结束X偏移
     * @param fromY      开始Y偏移
     * @param toY        结束Y偏移
     * @param offsetTime 延迟
     * @return TranslateAnimation
     */
    fun translationAnim(
        time: Long,
        fromX: Float,
        toX: Float,
        fromY: Float,
        toY: Float,
        offsetTime: Long
    ): TranslateAnimation {
        // The offsets are absolute pixel deltas from the view's position, not fractions of its
        // size.
        val animation = TranslateAnimation(fromX, toX, fromY, toY)
        animation.duration = time
        animation.interpolator = DecelerateInterpolator()
        animation.startOffset = offsetTime
        return animation
    }

    /**
     * 透明度变换
     *
     * @param fromAlpha  开始透明度
     * @param toAlpha    结束透明度
     * @param duration   动画时间
     * @param offsetTime 延迟
     */
    fun alphaAnim(fromAlpha: Float, toAlpha: Float, duration: Long, offsetTime: Long): AlphaAnimation {
        // No interpolator is set here, unlike the scale and translate helpers.
        val animation = AlphaAnimation(fromAlpha, toAlpha)
        animation.duration = duration
        animation.startOffset = offsetTime
        return animation
    }
}
