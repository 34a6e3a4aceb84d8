/*
 * Shows a scenic spot's travel guides in a RecyclerView, with one cell per guide holding its image
 * and title. Each bind loads the image through Glide, which uses the same default picture while
 * loading and on failure. The bind also attaches a click listener that opens
 * ScenicSpotStrategyDetailActivity with the guide's id under the extra key "strategyId".
 */
package com.quavonex.panoramiclive.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.activity.ScenicSpotStrategyDetailActivity;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.util.ClickUtils;

import java.util.List;

/**
 * 景区详情页的攻略（两列）：图片和标题，点击打开攻略详情
 */
public class ScenicSpotStrategyAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference from the caller; a null list reports zero items.
     */
    private List<ScenicDetailBean.Strategys> list;

    public ScenicSpotStrategyAdapter(Context context, List<ScenicDetailBean.Strategys> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scenic_spot_strategy, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ScenicDetailBean.Strategys bean = list.get(position);
        Glide.with(context).load(bean.getImg()).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).into(viewHolder.imageView);
        viewHolder.title.setText(bean.getTitle());
        // The listener is replaced on every bind and captures this position's bean, so a recycled
        // cell opens the guide it currently shows.
        viewHolder.itemView.setOnClickListener(view -> {
            // The activity starts only when ClickUtils.isFastClick returns true for this view; any
            // other tap is ignored.
            if (ClickUtils.isFastClick(view)) {
                context.startActivity(new Intent(context, ScenicSpotStrategyDetailActivity.class).putExtra("strategyId", bean.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Finds the two child views once per inflated cell, so later binds skip findViewById.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
