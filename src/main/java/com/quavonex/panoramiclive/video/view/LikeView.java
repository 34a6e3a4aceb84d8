/*
 * Gesture layer for a video page that feeds every touch to a GestureDetector. A confirmed single
 * tap calls the play/pause listener. A double tap adds a heart image at the touch point, animates
 * it, and calls the like listener. Each heart is a temporary child removed after its animation
 * ends, so quick repeated double taps can show several hearts at once.
 */
package com.quavonex.panoramiclive.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.video.utils.AnimUtils;

/**
 * 视频页面的手势层：单击暂停/播放，双击在点击处飘出一颗红心并点赞
 */
public class LikeView extends RelativeLayout {
    /**
     * Heart width and height in pixels. The heart is centred horizontally on the touch, with its
     * bottom edge at the touch point.
     */
    private static final int HEART_SIZE = 240;
    private final GestureDetector gestureDetector;
    private OnLikeListener onLikeListener;
    private OnPlayPauseListener onPlayPauseListener;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes the detector receive the rest of the
                // gesture. Without it, taps and double taps would never be recognised.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes with no second tap, so a double
                // tap never also toggles playback.
                if (onPlayPauseListener != null) {
                    onPlayPauseListener.onPlayOrPause();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The heart is added before the like callback, so it appears even when no like
                // listener is set.
                addLikeView(e);
                if (onLikeListener != null) {
                    onLikeListener.onLike();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown always returns true, so this view takes every touch sequence that starts on it.
        // Views behind it do not receive those touches.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 在点击处加一颗心：放大后上移淡出，结束后移除
     */
    private void addLikeView(MotionEvent e) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.like_24);
        LayoutParams params = new LayoutParams(HEART_SIZE, HEART_SIZE);
        // Example: a tap at (500, 800) places the 240-pixel heart from x 380 to 620 and from y 560
        // to 800.
        params.leftMargin = (int) e.getX() - HEART_SIZE / 2;
        params.topMargin = (int) e.getY() - HEART_SIZE;
        addView(heart, params);

        // Passing true makes every animation added below use the set's shared interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(AnimUtils.INSTANCE.scaleAnim(100, 2f, 1f, 0));
        animationSet.addAnimation(AnimUtils.INSTANCE.alphaAnim(0f, 1f, 100, 0));
        animationSet.addAnimation(AnimUtils.INSTANCE.scaleAnim(500, 1f, 1.8f, 300));
        animationSet.addAnimation(AnimUtils.INSTANCE.alphaAnim(1f, 0f, 500, 300));
        animationSet.addAnimation(AnimUtils.INSTANCE.translationAnim(500, 0, 0, 0, -400, 300));
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the removal until the current animation and draw pass have
                // finished with the view.
                post(() -> removeView(heart));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        heart.startAnimation(animationSet);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener onPlayPauseListener) {
        this.onPlayPauseListener = onPlayPauseListener;
    }

    public interface OnLikeListener {
        void onLike();
    }

    public interface OnPlayPauseListener {
        void onPlayOrPause();
    }
}
