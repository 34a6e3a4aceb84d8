/*
 * Loads a URL into this view through Glide with both the memory and disk caches bypassed. Only the
 * XML-inflation constructor exists, so the view is created from layouts.
 */
package com.quavonex.panoramiclive.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 加载网络图片的 ImageView（图形验证码：同一地址每次重新请求）
 */
public class MyImageView extends AppCompatImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(String url) {
        Glide.with(getContext()).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(this);
    }
}
