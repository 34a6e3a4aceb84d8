/*
 * RecyclerView adapter for the favourites list: each row shows a SearchResultBean's image, name
 * and a type label. Two kinds of taps go by position to one OnItemClickListener: row taps go to
 * click, and taps on the collect icon go to cancleColleat together with that icon view.
 */
package com.quavonex.panoramiclive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.SearchResultBean;

import java.util.List;

/**
 * 我的收藏
 */
public class CollectsListAdapter extends RecyclerView.Adapter<CollectsListAdapter.ViewHolder> {
    /**
     * Label table indexed by resourceType: values 0 to 3 map to the four labels in order.
     */
    private String[] types = {"视频", "直播", "攻略", "景点"};
    private List<SearchResultBean> list;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public CollectsListAdapter(Context context, List<SearchResultBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collect, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        SearchResultBean bean = list.get(position);
        // The default image is shown both while loading and when loading fails.
        Glide.with(context).load(bean.getResourceImage()).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).into(holder.resourceImage);
        holder.resourceName.setText(bean.getResourceName());
        int type = bean.getResourceType();
        // An out-of-range type shows an empty label instead of throwing; for example, 2 shows the
        // third label, while -1 or 4 show nothing.
        holder.resourceType.setText(type >= 0 && type < types.length ? types[type] : "");
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The listener is optional, and taps are ignored until setOnItemClickListener
                    // is called.
                    onItemClickListener.click(position);
                }
            }
        });
        holder.collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The icon view is passed along with the position, so the listener gets the
                    // tapped view directly.
                    onItemClickListener.cancleColleat(position, holder.collect);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView resourceImage;
        TextView resourceName;
        TextView resourceType;
        ImageView collect;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            resourceImage = itemView.findViewById(R.id.resourceImage);
            resourceName = itemView.findViewById(R.id.resourceName);
            resourceType = itemView.findViewById(R.id.resourceType);
            collect = itemView.findViewById(R.id.collect);
        }
    }

    public interface OnItemClickListener {
        void click(int position);

        void cancleColleat(int position, ImageView collect);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
