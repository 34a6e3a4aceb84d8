/*
 * The circular image view from the weight package, published under video.view. It adds no
 * behaviour of its own.
 */
package com.quavonex.panoramiclive.video.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像
 */
public class CircleImageView extends com.quavonex.panoramiclive.weight.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
