/*
 * Adapter for share options. Each row's icon text, label and background come from one ShareBean.
 */
package com.quavonex.panoramiclive.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.video.base.BaseRvAdapter;
import com.quavonex.panoramiclive.video.base.BaseRvViewHolder;
import com.quavonex.panoramiclive.video.bean.ShareBean;

import java.util.List;

public class ShareAdapter extends BaseRvAdapter<ShareBean, ShareAdapter.ShareViewHolder> {

    public ShareAdapter(Context context, List<ShareBean> datas) {
        super(context, datas);
    }

    @Override
    protected void onBindData(ShareViewHolder holder, ShareBean data, int position) {
        // The icon is set through setText, not as an image drawable.
        holder.tvIcon.setText(data.getIconRes());
        holder.tvText.setText(data.getText());
        holder.viewBg.setBackgroundResource(data.getBgRes());
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout params apply.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_share, parent, false);
        return new ShareViewHolder(view);
    }

    /**
     * Its three fields are filled by the generated ShareViewHolder binding, which looks up the
     * same ids.
     */
    public class ShareViewHolder extends BaseRvViewHolder {

        @BindView(R.id.tv_icon)
        TextView tvIcon;
        @BindView(R.id.tv_text)
        TextView tvText;
        @BindView(R.id.view_bg)
        View viewBg;

        public ShareViewHolder(View itemView) {
            super(itemView);
        }
    }
}
