/*
 * Plays a barrage. Views passed to addBarrageItem are queued so that each launch comes at least
 * options.interval ms after the one before. Each view is then measured, given a row's top margin,
 * added as a child and slid from the right edge until it is fully past the left edge, and removed
 * when the slide ends. Rows are handed out in rotation across barrageLines and spread over the
 * vertical thirds that options.gravity allows.
 */
package com.quavonex.panoramiclive.danmu.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.quavonex.panoramiclive.danmu.adapter.BarrageAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 弹幕视图：弹幕分几行，从右向左飘过后移除
 */
public class BarrageView extends FrameLayout {
    private Context context;
    private Options options = new Options();
    /**
     * Stays at least 1 because setBarrageLines clamps it, which keeps the modulo and division in
     * launch defined.
     */
    private int barrageLines = 1;
    private int lastLine = -1;
    /**
     * The uptime in ms when the next item may start. It is 0 at first, so the first item starts at
     * once, and lastLine starts at -1 so that item takes row 0.
     */
    private long nextLaunch;
    private final Random random = new Random();

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public void setBarrageLines(int barrageLines) {
        this.barrageLines = Math.max(1, barrageLines);
    }

    public void setAdapter(BarrageAdapter<?> adapter) {
        adapter.setBarrageView(this);
    }

    /**
     * 相邻两条弹幕至少间隔 interval 毫秒出发
     */
    public void addBarrageItem(final View item) {
        // With interval 500, three items added at uptime 1000 launch at 1000, 1500 and 2000,
        // posted with delays 0, 500 and 1000. uptimeMillis is the same clock that postDelayed
        // uses.
        long now = SystemClock.uptimeMillis();
        long at = Math.max(now, nextLaunch);
        nextLaunch = at + options.interval;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                launch(item);
            }
        }, at - now);
    }

    private void launch(final View item) {
        item.setClickable(options.click);
        // Measuring with UNSPECIFIED gives the item its natural width before layout, and the
        // animator needs that width as its end value.
        item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        lastLine = (lastLine + 1) % barrageLines;
        // gravity 的 1/2/4 位分别允许上/中/下三分之一的区域，各行均分允许的区域
        List<Integer> bands = new ArrayList<>();
        for (int b = 0; b < 3; b++) {
            if ((options.gravity & (1 << b)) != 0) {
                bands.add(b);
            }
        }
        if (bands.isEmpty()) {
            bands.add(0);
        }
        // With height 300 (bandHeight 100), gravity TOP|BOTTOM (so bands are [0, 2]) and 4 lines,
        // rows 0 to 3 get offsets 0, 50, 100 and 150. That gives top margins of 0, 50, 200 and
        // 250.
        float bandHeight = getHeight() / 3f;
        float offset = lastLine * bandHeight * bands.size() / barrageLines;
        int band = bands.get(Math.min((int) (offset / bandHeight), bands.size() - 1));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (band * bandHeight + offset % bandHeight);
        addView(item, params);
        // MODEL_RANDOM gives each item 4000 to 7999 ms, and any other model gives 6000 ms. In that
        // time the item travels getWidth() plus its own width.
        long duration = options.model == Options.MODEL_RANDOM ? 4000 + random.nextInt(4000) : 6000;
        ObjectAnimator animator = ObjectAnimator.ofFloat(item, "translationX", getWidth(), -item.getMeasuredWidth());
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing each item when its slide ends keeps finished items from piling up as
                // children.
                removeView(item);
            }
        });
        animator.start();
    }

    public static class Options {
        public static final int GRAVITY_TOP = 1, GRAVITY_CENTER = 2, GRAVITY_BOTTOM = 4;
        /** 每条弹幕随机速度 */
        public static final int MODEL_RANDOM = 1;
        /** 所有弹幕同一速度 */
        public static final int MODEL_SAME_SPEED = 2;

        int gravity = GRAVITY_TOP | GRAVITY_CENTER | GRAVITY_BOTTOM;
        long interval = 500;
        int model = MODEL_RANDOM;
        boolean click = true;

        public Options setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Options setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Options setModel(int model) {
            this.model = model;
            return this;
        }

        public Options setClick(boolean click) {
            this.click = click;
            return this;
        }
    }
}
