/*
 * Vertical LinearLayoutManager paired with a PagerSnapHelper so each scroll settles on one page.
 * Attach, detach and idle events become page callbacks: onInitComplete when a child attaches to an
 * empty layout, onPageRelease whenever a child detaches, and onPageSelected when scrolling goes
 * idle with one child on screen. The sign of the last scroll delta, kept in drift, supplies the
 * direction for both release and selection.
 */
package com.quavonex.panoramiclive.video.view.viewpagerlayoutmanager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖直整页翻动的 LayoutManager：PagerSnapHelper 让每次停在一整页上，停下时回调 onPageSelected
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener onViewPagerListener;
    /** 最近一次滚动的位移，大于等于0为向上拖动（翻向下一页） */
    private int drift;

    public ViewPagerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper and the child attach listener are bound here, so none of the callbacks
        // fire until the manager is attached to a RecyclerView in a window.
        pagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(childAttachStateChangeListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View viewIdle = pagerSnapHelper.findSnapView(this);
            if (viewIdle == null) {
                return;
            }
            int positionIdle = getPosition(viewIdle);
            // Selection is reported only when exactly one child is laid out, so items are expected
            // to fill the RecyclerView.
            if (onViewPagerListener != null && getChildCount() == 1) {
                // isBottom is true for the last adapter position. drift >= 0 means the last scroll
                // moved content up, toward the next page.
                onViewPagerListener.onPageSelected(positionIdle, positionIdle == getItemCount() - 1, drift >= 0);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // dy is positive when scrolling toward later items. Only the last delta is kept, so a
        // final delta of 0 also counts as forward.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    public void setOnViewPagerListener(OnViewPagerListener onViewPagerListener) {
        this.onViewPagerListener = onViewPagerListener;
    }

    private final RecyclerView.OnChildAttachStateChangeListener childAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Fires whenever a child attaches to an otherwise empty layout, which on first display
            // is the first page.
            if (onViewPagerListener != null && getChildCount() == 1) {
                onViewPagerListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (onViewPagerListener != null) {
                // Reports the leaving page's adapter position together with the direction of the
                // last scroll.
                onViewPagerListener.onPageRelease(drift >= 0, getPosition(view));
            }
        }
    };
}
