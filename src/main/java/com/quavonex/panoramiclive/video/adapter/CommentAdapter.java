/*
 * Adapter for video comments that adds nothing to ScenicSpotStrategyCommentAdapter. Rows are
 * created and bound entirely by that parent from the context and list passed in.
 */
package com.quavonex.panoramiclive.video.adapter;

import android.content.Context;

import com.quavonex.panoramiclive.adapter.ScenicSpotStrategyCommentAdapter;
import com.quavonex.panoramiclive.bean.CommentBean;

import java.util.List;

/**
 * 视频评论列表：与攻略评论同样的一行（头像、昵称、时间、内容）
 */
public class CommentAdapter extends ScenicSpotStrategyCommentAdapter {

    public CommentAdapter(Context context, List<CommentBean> list) {
        super(context, list);
    }
}
