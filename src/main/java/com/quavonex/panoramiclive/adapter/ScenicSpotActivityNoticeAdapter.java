/*
 * Binds a scenic spot's activity list to an AdapterView through BaseAdapter. Each row inflates one
 * item layout, or reuses convertView, and shows the activity title plus its start time, which is
 * parsed from text to a long and formatted by DateUtil.formatDate4.
 */
package com.quavonex.panoramiclive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.ScenicDetailBean;
import com.quavonex.panoramiclive.util.DateUtil;

import java.util.List;

/**
 * 景区详情页的活动公告：标题和活动时间
 */
public class ScenicSpotActivityNoticeAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, in which case getCount reports zero rows and no row is built.
     */
    private List<ScenicDetailBean.Activitys> list;

    public ScenicSpotActivityNoticeAdapter(Context context, List<ScenicDetailBean.Activitys> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scenic_spot_activity_notice, parent, false);
        }
        // startTime must be a decimal number string, because Long.parseLong throws
        // NumberFormatException on null or any other text.
        ScenicDetailBean.Activitys bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.time)).setText(DateUtil.formatDate4(Long.parseLong(bean.getStartTime())));
        return convertView;
    }
}
