/*
 * RecyclerView adapter shared by activity and strategy lists: the list holds
 * ScenicDetailBean.Activitys or ScenicDetailBean.Strategys items, and onBindViewHolder picks the
 * fields by runtime type. An activity shows its image, title, a start-to-end time range and its
 * address. A strategy shows its image, title and a publish time, with the address cleared. Row
 * taps report the position to the optional OnItemClickListener.
 */
package com.quavonex.panoramiclive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.util.DateUtil;

import java.util.List;

/**
 * 景区活动列表（攻略列表也用它）：图片、标题，活动显示时间和地址，攻略显示发布时间
 */
public class ScenicSpotActivityListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Wildcard type because one adapter serves both item types.
     */
    private List<?> list;

    public ScenicSpotActivityListAdapter(Context context, List<?> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scenic_spot_activity_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Object item = list.get(position);
        String img;
        // Any item that is not an Activitys is cast to Strategys, so the list may hold only these
        // two types.
        if (item instanceof ScenicDetailBean.Activitys) {
            ScenicDetailBean.Activitys bean = (ScenicDetailBean.Activitys) item;
            img = bean.getImg();
            viewHolder.title.setText(bean.getTitle());
            // startTime and endTime are strings that must parse as longs, or parseLong throws
            // NumberFormatException. Both ends are formatted with formatDate4 and joined with a
            // dash.
            viewHolder.time.setText(DateUtil.formatDate4(Long.parseLong(bean.getStartTime())) + " - " + DateUtil.formatDate4(Long.parseLong(bean.getEndTime())));
            viewHolder.address.setText(bean.getAddress());
        } else {
            ScenicDetailBean.Strategys bean = (ScenicDetailBean.Strategys) item;
            img = bean.getImg();
            viewHolder.title.setText(bean.getTitle());
            viewHolder.time.setText("发布时间：" + DateUtil.formatDateToMOU_DAY(bean.getCreateTime()));
            // Cleared explicitly because a recycled row may still show an activity's address.
            viewHolder.address.setText("");
        }
        Glide.with(context).load(img).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).into(viewHolder.imageView);
        // The listener field is read when the tap happens, so a listener set after binding still
        // takes effect.
        viewHolder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) onItemClickListener.click(position);
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title, time, address;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            address = itemView.findViewById(R.id.address);
        }
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void click(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
