package com.quavonex.panoramiclive.danmu.adapter;

/**
 * 弹幕适配器 item 的点击监听
 */
public interface AdapterListener<T> {
    /**
     * 开放适配器内容的点击接口,具体点击内容放开发者决定
     */
    void onItemClick(BarrageAdapter.BarrageViewHolder<T> holder, T item);
}
