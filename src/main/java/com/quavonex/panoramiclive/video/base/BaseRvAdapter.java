/*
 * Generic RecyclerView adapter that keeps the context and item list it was given and routes each
 * bind to onBindData with that position's item. Subclasses still supply onCreateViewHolder.
 */
package com.quavonex.panoramiclive.video.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView Adapter基类：子类只需创建 ViewHolder 并在 onBindData 里填数据
 */
public abstract class BaseRvAdapter<T, VH extends BaseRvViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context context;
    /**
     * Held by reference, not copied. Edits to the caller's list appear only after the adapter is
     * notified.
     */
    private final List<T> datas;

    public BaseRvAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindData(holder, datas.get(position), position);
    }

    protected abstract void onBindData(VH holder, T data, int position);

    @Override
    public int getItemCount() {
        // A null list is reported as zero items, so nothing is ever bound from it.
        return datas == null ? 0 : datas.size();
    }
}
