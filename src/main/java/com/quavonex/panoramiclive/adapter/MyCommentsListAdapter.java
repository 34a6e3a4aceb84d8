/*
 * RecyclerView adapter for the user's comments: each row shows the comment text, its formatted
 * creation time, and the name and image of the resource the comment was left on. Taps on the row
 * body go to click and taps on the delete view go to delete, both with the row position, through
 * one optional OnItemClickListener.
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
import com.quavonex.panoramiclive.bean.MyCommentsBean;
import com.quavonex.panoramiclive.util.DateUtil;

import java.util.List;

/**
 * 我的评论
 */
public class MyCommentsListAdapter extends RecyclerView.Adapter<MyCommentsListAdapter.ViewHolder> {
    private List<MyCommentsBean> list;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public MyCommentsListAdapter(Context context, List<MyCommentsBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_comment, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // position is fixed when the row is bound, and both listeners below report that value.
        MyCommentsBean bean = list.get(position);
        holder.content.setText(bean.getContent());
        holder.createTime.setText(DateUtil.formatDate3(bean.getCreateTime()));
        holder.resourceName.setText(bean.getResourceName());
        Glide.with(context).load(bean.getResourceImage()).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).into(holder.resourceImage);
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Nothing happens on a tap until a listener is set.
                    onItemClickListener.click(position);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Only the position is passed; removing the item from the list and notifying
                    // the adapter are left to the listener.
                    onItemClickListener.delete(position);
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
     * Holds the six views found once when a row is inflated; each bind reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView content;
        TextView createTime;
        TextView resourceName;
        ImageView resourceImage;
        TextView delete;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            content = itemView.findViewById(R.id.content);
            createTime = itemView.findViewById(R.id.createTime);
            resourceName = itemView.findViewById(R.id.resourceName);
            resourceImage = itemView.findViewById(R.id.resourceImage);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    public interface OnItemClickListener {
        void click(int position);

        void delete(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
