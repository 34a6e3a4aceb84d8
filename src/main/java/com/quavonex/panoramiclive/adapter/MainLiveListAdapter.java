/*
 * ListView adapter for the home live list: each row is a scenic spot with its head image and name,
 * followed by one tappable text view for each live stream it holds. A tap on a stream passes that
 * stream's id to the optional OnItemItemClickListener.
 */
package com.quavonex.panoramiclive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.LivesScenicBean;

import java.util.List;

/**
 * 首页直播列表：每个景区一行，下面是它正在直播的各路直播，点一路直播回调它的 id
 */
public class MainLiveListAdapter extends BaseAdapter {
    private Context context;
    private List<LivesScenicBean> list;
    private OnItemItemClickListener onItemItemClickListener;

    public MainLiveListAdapter(Context context, List<LivesScenicBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemItemClickListener(OnItemItemClickListener onItemItemClickListener) {
        this.onItemItemClickListener = onItemItemClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_live_list, parent, false);
        }
        LivesScenicBean bean = list.get(position);
        ImageView headImage = convertView.findViewById(R.id.headImage);
        TextView scenicName = convertView.findViewById(R.id.scenicName);
        LinearLayout liveLine = convertView.findViewById(R.id.liveLine);
        // main_img3 is used both as the placeholder and as the error image for the spot's head
        // image.
        Glide.with(context).load(bean.getHeadImage()).placeholder(R.mipmap.main_img3).error(R.mipmap.main_img3).into(headImage);
        scenicName.setText(bean.getScenicName());
        // Clears the stream views left in a recycled row before adding this spot's, so streams
        // from two spots never pile up in one row.
        liveLine.removeAllViews();
        // A spot with null lives shows only its image and name.
        if (bean.getLives() != null) {
            // live is final, so each listener keeps its own stream; a spot with three streams gets
            // three views, each reporting its own id.
            for (final LivePlayDetailBean live : bean.getLives()) {
                // Inflated with liveLine as parent but not attached, so layout params come from
                // liveLine and addView attaches it below.
                TextView liveName = (TextView) LayoutInflater.from(context).inflate(R.layout.item_main_live, liveLine, false);
                liveName.setText(live.getLiveName());
                liveName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemItemClickListener != null) {
                            onItemItemClickListener.onClick(live.getId());
                        }
                    }
                });
                liveLine.addView(liveName);
            }
        }
        return convertView;
    }

    public interface OnItemItemClickListener {
        void onClick(String liveId);
    }
}
