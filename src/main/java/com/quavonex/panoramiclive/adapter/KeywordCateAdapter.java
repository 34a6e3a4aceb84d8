/*
 * ListView adapter for the search page's keyword categories: each row shows a category name above
 * a TagFlowLayout of that category's keywords. getView sets a fresh TagAdapter and tag listener on
 * every call, so a recycled row never keeps the previous category's tags. A tag tap is turned into
 * its Keywords object and passed to the optional OnTagClickListener.
 */
package com.quavonex.panoramiclive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.KeywordCateBean;
import com.quavonex.panoramiclive.weight.flowLayout.FlowLayout;
import com.quavonex.panoramiclive.weight.flowLayout.TagAdapter;
import com.quavonex.panoramiclive.weight.flowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的关键词分类：每行一个分类名和它的关键词标签，点击标签回调 OnTagClickListener
 */
public class KeywordCateAdapter extends BaseAdapter {
    private Context context;
    private List<KeywordCateBean> list;
    private OnTagClickListener onTagClickListener;

    public KeywordCateAdapter(Context context, List<KeywordCateBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        // Reuses the recycled row when there is one; the lookups below run on every call because
        // no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_keyword_cate, parent, false);
        }
        TextView name = convertView.findViewById(R.id.name);
        TagFlowLayout tagFlowLayout = convertView.findViewById(R.id.tagFlowLayout);
        KeywordCateBean bean = list.get(position);
        name.setText(bean.getName());
        // A category with null keywords gets an empty list, so its tag layout shows no tags
        // instead of failing.
        final List<KeywordCateBean.Keywords> keywords = bean.getKeywords() == null ? new ArrayList<>() : bean.getKeywords();
        // The inner position parameter shadows the row position and indexes the keywords list.
        tagFlowLayout.setAdapter(new TagAdapter<KeywordCateBean.Keywords>(keywords) {
            @Override
            public View getView(FlowLayout parent, int position, KeywordCateBean.Keywords item) {
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_keyword_tag, parent, false);
                textView.setText(item.getName());
                return textView;
            }
        });
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (onTagClickListener != null) {
                    // keywords is the same list given to the TagAdapter, so the tag index maps
                    // directly to its Keywords item.
                    onTagClickListener.click(keywords.get(position));
                }
                // Reports the tap as handled whether or not a listener is set.
                return true;
            }
        });
        return convertView;
    }

    public interface OnTagClickListener {
        void click(KeywordCateBean.Keywords keywords);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }
}
