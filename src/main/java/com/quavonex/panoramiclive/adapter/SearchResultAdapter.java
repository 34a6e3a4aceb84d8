package com.quavonex.panoramiclive.adapter;

import android.content.Context;

import com.quavonex.panoramiclive.bean.SearchResultBean;

import java.util.List;

/**
 * 分类列表（视频/直播/攻略/景区）的搜索结果适配器：与搜索页的 SearchResultList1Adapter 同样按 resourceType 分四种布局
 */
public class SearchResultAdapter extends SearchResultList1Adapter {
    public SearchResultAdapter(Context context, List<SearchResultBean> list) {
        super(context, list);
    }
}
