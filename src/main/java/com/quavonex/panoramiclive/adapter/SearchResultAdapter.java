/*
 * Renders mixed search results in one RecyclerView by using each item's resourceType as the view
 * type. getItemViewType returns that type, and onCreateViewHolder inflates the video layout for 0,
 * the live layout for 1, the guide layout for 2 and the scenic layout for anything else. One
 * shared ViewHolder looks up every possible child id. Binding fills whichever views the chosen
 * layout has, and a tap on the row reaches the listener given to setOnItemClickListener, along
 * with the row position.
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
import com.quavonex.panoramiclive.util.DateUtil;

import java.util.List;

/**
 * 搜索结果适配器（搜索页的结果标签页与视频/直播/攻略/景区分类列表共用）：按 resourceType 分四种布局
 */
public class SearchResultAdapter extends RecyclerView.Adapter {
    private List<SearchResultBean> list;
    private Context context;
    public SearchResultAdapter(Context context, List<SearchResultBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any type outside 0 to 2, including a negative one, falls through to the scenic layout.
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_view_video, null);
            return new ViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_view_live, null);
            return new ViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.item_view_strategy, null);
            return new ViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_view_scenic, null);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The avatar and the main picture use separate Glide defaults: main_img3 for the avatar
        // and img_default for the picture.
        SearchResultBean bean = list.get(position);
        Glide.with(context).load(bean.getResourceAvatar()).placeholder(R.mipmap.main_img3).error(R.mipmap.main_img3).into(viewHolder.resourceAvatar);
        Glide.with(context).load(bean.getResourceImage()).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).into(viewHolder.resourceImage);
        // Live items show the living badge only while resourceStatus is 1; other rows hide it, so
        // a recycled holder never keeps a stale state.
        if (bean.getResourceType() == 1) {
            if (bean.getResourceStatus() == 1) {
                viewHolder.living.setVisibility(View.VISIBLE);
            } else {
                viewHolder.living.setVisibility(View.GONE);
            }
        } else if (viewHolder.living != null) {
            viewHolder.living.setVisibility(View.GONE);
        }
        // viewCount and createTime are null-checked because findViewById returns null when a
        // layout lacks that id. resourceName, resourceIntroduce, both images and linearLayout are
        // used unchecked, so all four layouts must contain them.
        if (viewHolder.viewCount != null) {
            viewHolder.viewCount.setText(bean.getViewCount() + "");
        }
        viewHolder.resourceName.setText(bean.getResourceName());
        // A null or empty introduction hides the view instead of leaving a blank line. The VISIBLE
        // branch is needed because a recycled holder may still be hidden from an earlier row.
        if (bean.getResourceIntroduce() != null && bean.getResourceIntroduce().length() > 0) {
            viewHolder.resourceIntroduce.setVisibility(View.VISIBLE);
            viewHolder.resourceIntroduce.setText(bean.getResourceIntroduce());
        } else {
            viewHolder.resourceIntroduce.setVisibility(View.GONE);
        }
        if (viewHolder.createTime != null) {
            viewHolder.createTime.setText(DateUtil.formatDate3(bean.getCreateTime()));
        }
        viewHolder.linearLayout.setOnClickListener(view -> {
            // Without a listener a tap does nothing, and the count does not change either.
            if (onItemClickListener != null) {
                // For video rows only, the count goes up by one on both the bean and the label
                // before the callback runs, so 41 becomes 42 without a rebind.
                if (viewHolder.viewCount != null && bean.getResourceType() == 0) {
                    bean.setViewCount(bean.getViewCount() + 1);
                    viewHolder.viewCount.setText(bean.getViewCount() + "");
                }
                onItemClickListener.click(position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with onCreateViewHolder, because the value returned here is the
        // viewType that picks the layout.
        return list.get(position).getResourceType();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView resourceAvatar;
        TextView resourceName;
        TextView createTime;
        TextView resourceIntroduce;
        ImageView resourceImage;
        TextView viewCount;
        TextView living;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            resourceAvatar = itemView.findViewById(R.id.resourceAvatar);
            resourceName = itemView.findViewById(R.id.resourceName);
            createTime = itemView.findViewById(R.id.createTime);
            resourceIntroduce = itemView.findViewById(R.id.resourceIntroduce);
            resourceImage = itemView.findViewById(R.id.resourceImage);
            viewCount = itemView.findViewById(R.id.viewCount);
            living = itemView.findViewById(R.id.living);
        }
    }

    /**
     * Null until setOnItemClickListener is called. It is read at tap time, so setting it after
     * binding still takes effect.
     */
    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void click(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
