/*
 * ListView adapter for the other live streams of the same scenic spot: each row shows a cover
 * image and a live name. The row whose index equals selectPosition gets the selection background.
 */
package com.quavonex.panoramiclive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;

import java.util.List;

/**
 * 同一景区的其他直播（切换直播流），选中的一项高亮
 */
public class LiveScenicSpotListAdapter extends BaseAdapter {
    private Context context;
    private List<LivePlayDetailBean> list;
    /**
     * -1 means no row is highlighted; rows already drawn only pick up a new value after the list
     * is refreshed, because the setter does not redraw them.
     */
    private int selectPosition = -1;

    public LiveScenicSpotListAdapter(Context context, List<LivePlayDetailBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_scenic_spot, parent, false);
        }
        LivePlayDetailBean bean = list.get(position);
        ImageView coverImage = convertView.findViewById(R.id.coverImage);
        TextView liveName = convertView.findViewById(R.id.liveName);
        Glide.with(context).load(bean.getCoverImage()).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).into(coverImage);
        // A liveStatus of 0 adds a stopped marker to the name, and any other status shows the name
        // alone.
        liveName.setText(bean.getLiveStatus() == 0 ? bean.getLiveName() + "（已停播）" : bean.getLiveName());
        // Resource 0 clears the background, which a recycled row needs so it does not keep an
        // earlier highlight.
        convertView.setBackgroundResource(position == selectPosition ? R.drawable.drawable_live_select_bg : 0);
        return convertView;
    }
}
