/*
 * Loads a URL through Glide into this view, cropped to a circle. The default image shows while
 * loading and again if loading fails. Only the XML-inflation constructor exists.
 */
package com.quavonex.panoramiclive.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.quavonex.panoramiclive.R;

/**
 * 圆形网络图片（头像）
 */
public class MyCircleImageView extends AppCompatImageView {

    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(String url) {
        Glide.with(getContext()).load(url).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).circleCrop().into(this);
    }
}
