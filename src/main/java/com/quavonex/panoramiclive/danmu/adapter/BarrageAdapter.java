/*
 * Turns data items into barrage views. add() gets a layout id from getItemLayout, inflates it,
 * builds and binds a holder through onCreateViewHolder, and wires a click listener. It then hands
 * the view to the attached BarrageView, which schedules and animates it. BarrageView.setAdapter
 * must run first, because it links the view through setBarrageView.
 */
package com.quavonex.panoramiclive.danmu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quavonex.panoramiclive.danmu.ui.BarrageView;

/**
 * 弹幕适配器：add() 的每条数据按 getItemLayout 的布局生成一个弹幕，交给 BarrageView 飘过
 */
public abstract class BarrageAdapter<T> {
    private AdapterListener<T> adapterListener;
    private BarrageView barrageView;
    protected Context mContext;

    public BarrageAdapter(AdapterListener<T> adapterListener, Context context) {
        this.adapterListener = adapterListener;
        this.mContext = context;
    }

    /**
     * @param viewType 即 getItemLayout 返回的布局 id
     */
    public abstract BarrageViewHolder<T> onCreateViewHolder(View root, int viewType);

    public abstract int getItemLayout(T t);

    public void setAdapterListener(AdapterListener<T> adapterListener) {
        this.adapterListener = adapterListener;
    }

    public void setBarrageView(BarrageView barrageView) {
        this.barrageView = barrageView;
    }

    public void add(final T item) {
        // Items added before a view is attached are dropped, not queued.
        if (barrageView == null) {
            return;
        }
        int layout = getItemLayout(item);
        // Inflating against barrageView with attachToRoot false resolves the layout's size
        // attributes without adding the view, and BarrageView adds it later on its own schedule.
        View root = LayoutInflater.from(mContext).inflate(layout, barrageView, false);
        final BarrageViewHolder<T> holder = onCreateViewHolder(root, layout);
        holder.onBind(item);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so setAdapterListener also affects
                // items already shown, and null ignores clicks. BarrageView later sets clickable
                // from its options, which can switch these clicks off.
                if (adapterListener != null) {
                    adapterListener.onItemClick(holder, item);
                }
            }
        });
        barrageView.addBarrageItem(root);
    }

    public abstract static class BarrageViewHolder<T> {
        public View itemView;

        public BarrageViewHolder(View itemView) {
            this.itemView = itemView;
        }

        protected abstract void onBind(T data);
    }
}
