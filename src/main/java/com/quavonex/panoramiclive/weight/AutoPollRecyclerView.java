/*
 * RecyclerView that, after start() is called, jumps to its last item whenever the adapter reports
 * a general data change.
 */
package com.quavonex.panoramiclive.weight;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自动滚动的聊天列表：start() 之后每次数据变化都滚到最新一条
 */
public class AutoPollRecyclerView extends RecyclerView {

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // An adapter must already be set. Each call registers one more observer on the current
        // adapter.
        getAdapter().registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (getAdapter().getItemCount() > 0) {
                    scrollToPosition(getAdapter().getItemCount() - 1);
                }
            }
        });
    }
}
