/*
 * Lists the comments on a travel guide in a RecyclerView. Each CommentBean fills one inflated cell
 * with the avatar, the username, the creation time formatted by DateUtil.formatDate3 and the
 * comment text. Glide loads the avatar and falls back to a default image while loading or on
 * error. The list is held by reference, so a caller that changes it must notify the adapter before
 * the rows refresh.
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
import com.quavonex.panoramiclive.bean.CommentBean;
import com.quavonex.panoramiclive.util.DateUtil;

import java.util.List;

/**
 * 攻略评论：头像、昵称、时间、内容
 */
public class ScenicSpotStrategyCommentAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * A null list yields zero items.
     */
    private List<CommentBean> list;

    public ScenicSpotStrategyCommentAdapter(Context context, List<CommentBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scenic_spot_strategy_comment, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        CommentBean bean = list.get(position);
        Glide.with(context).load(bean.getAvatar()).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).into(viewHolder.avatar);
        viewHolder.username.setText(bean.getUsername());
        // createTime is passed on as the raw string, and DateUtil decides how it is formatted.
        viewHolder.time.setText(DateUtil.formatDate3(bean.getCreateTime()));
        viewHolder.content.setText(bean.getContent());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the four child views once when the cell is created and reuses them on every rebind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView username, time, content;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            username = itemView.findViewById(R.id.username);
            time = itemView.findViewById(R.id.time);
            content = itemView.findViewById(R.id.content);
        }
    }
}
