package com.quavonex.panoramiclive.video.view.viewpagerlayoutmanager;

/**
 * ViewPagerLayoutManager 的翻页回调
 */
public interface OnViewPagerListener {
    /** 第一页已摆好 */
    void onInitComplete();

    /** 页面滑出（isNext：向下一页滑动） */
    void onPageRelease(boolean isNext, int position);

    /** 停在某页（isBottom：最后一页；isUp：向上拖动，即翻向下一页） */
    void onPageSelected(int position, boolean isBottom, boolean isUp);
}
