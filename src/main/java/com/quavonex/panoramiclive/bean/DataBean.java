/*
 * Describes one marker that cannot change: the constructor sets its position, size and label once
 * and only getters follow, so any change needs a new instance.
 */
package com.quavonex.panoramiclive.bean;

/**
 * 图片上的标注：x、y 为在图片上的相对位置（0-1），viewWidth、viewHeight 为标注大小
 */
public class DataBean {
    private float x;
    private float y;
    private int viewWidth;
    private int viewHeight;
    /**
     * Typed as CharSequence rather than String, so styled text with spans can be passed through.
     */
    private CharSequence text;

    public DataBean(float x, float y, int viewWidth, int viewHeight, CharSequence text) {
        this.x = x;
        this.y = y;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.text = text;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public int getViewWidth() { return viewWidth; }
    public int getViewHeight() { return viewHeight; }
    public CharSequence getText() { return text; }
}
