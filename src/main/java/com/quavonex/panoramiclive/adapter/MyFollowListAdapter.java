/*
 * RecyclerView adapter for followed scenic spots: each row shows a MyFollowBean's head image, name
 * and address. Row taps call click and follow button taps call onFollowBtnClick, each with the
 * bound position, through one optional OnItemClickListener.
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
import com.quavonex.panoramiclive.bean.MyFollowBean;

import java.util.List;

/**
 * 我的关注（景区）
 */
public class MyFollowListAdapter extends RecyclerView.Adapter<MyFollowListAdapter.ViewHolder> {
    private List<MyFollowBean> list;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public MyFollowListAdapter(Context context, List<MyFollowBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_follow, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        MyFollowBean bean = list.get(position);
        // The default image is shown while the head image loads and when it fails.
        Glide.with(context).load(bean.getHeadImage()).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).into(holder.headImage);
        holder.name.setText(bean.getName());
        holder.address.setText(bean.getAddress());
        // The listeners are set again on every bind, so a recycled row reports the position it was
        // last bound to.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.click(position);
                }
            }
        });
        holder.followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Only the position is reported; any change to the follow state or to the list
                    // is left to the listener.
                    onItemClickListener.onFollowBtnClick(position);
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
     * Caches the row's views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView headImage;
        TextView name;
        TextView address;
        TextView followBtn;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            headImage = itemView.findViewById(R.id.headImage);
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
            followBtn = itemView.findViewById(R.id.followBtn);
        }
    }

    /**
     * Both callbacks get a position that indexes the list passed to the constructor.
     */
    public interface OnItemClickListener {
        void click(int position);

        void onFollowBtnClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
