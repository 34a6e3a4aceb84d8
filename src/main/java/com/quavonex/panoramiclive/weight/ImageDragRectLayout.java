/*
 * Shows a zoomable image with clickable markers pinned to spots on it. Child 0 is the PhotoView,
 * and each later child is the marker for the DataBean at the same position in data, offset by one.
 * setData rebuilds the markers through addMarker, and addMarker saves the current zoom matrix so
 * that onLayout can restore it. On every pan or zoom, the matrix listener moves and resizes each
 * marker from its bean's x and y, the displayed image rectangle and the zoom factor. Taps on a
 * marker go to OnMarkerClickListener with that marker's bean.
 */
package com.quavonex.panoramiclive.weight;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.DataBean;

import java.util.ArrayList;
import java.util.List;

public class ImageDragRectLayout extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "ImageDragRectLayout";
    private Context context;
    PhotoView photoView;
    private Matrix photoViewMatrix;
    /**
     * A value of -1 means not yet captured; the size is read once from the first matrix change and
     * kept afterwards.
     */
    int imageViewWidth = -1;
    int imageViewHeight = -1;
    /**
     * The last displayed image rectangle and its width divided by the captured view width.
     */
    RectF tempRectF;
    float tempScale;
    /**
     * When false, taps on the photo are ignored.
     */
    private boolean isCanAdd = true;
    OnMarkerClickListener onMarkerClickListener;

    /**
     * The list passed to setData is held by reference, so it is the list that removeAllMarkers
     * clears.
     */
    private List<DataBean> data = new ArrayList<>();

    public ImageDragRectLayout(Context context) {
        this(context, null);
    }

    public ImageDragRectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageDragRectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }


    void initView(Context context) {
        photoView = new PhotoView(context);
        // Zoom is limited to 2x.
        photoView.setMaximumScale(2);
        LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(photoView, params);
        photoView.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rf) {
                if (imageViewWidth == -1) {
                    imageViewWidth = photoView.getMeasuredWidth();
                    imageViewHeight = photoView.getMeasuredHeight();
                    Log.i(TAG, "imageViewWidth=" + imageViewWidth + ",rf.right - rf.left=" + (rf.right - rf.left));
                }
                tempRectF = rf;
                // Example: the image is shown 1000 px wide in a 500 px view, so tempScale is 2 and
                // markers are drawn at twice their bean size.
                tempScale = (rf.right - rf.left) / imageViewWidth;
                // Child 0 is the photo view; each further child is the marker for data[i - 1]
                if (data.size() > 0) {
                    for (int i = 1; i < getChildCount(); i++) {
                        // Example: x = 0.5, viewWidth = 100 and a 1000 px wide rectangle give posX
                        // = 0.5 × (1000 − 100 × 2 / 2) = 450.
                        float posX = (data.get(i - 1).getX() * (rf.right - rf.left - data.get(i - 1).getViewWidth() * tempScale / 2f));
                        float posY = (data.get(i - 1).getY() * (rf.bottom - rf.top));
                        View view = getChildAt(i);
                        int left = (int) (tempRectF.left + posX);
                        int top = (int) (tempRectF.top + posY);
                        // The marker is sized by viewWidth and viewHeight times the zoom, so it
                        // grows and shrinks with the image.
                        view.layout(left, top, (int) (left + data.get(i - 1).getViewWidth() * tempScale), (int) (top + data.get(i - 1).getViewHeight() * tempScale));
                        view.invalidate();
                    }
                }
            }
        });
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (!isCanAdd) return;
                System.out.println(x + "------" + y);
            }
        });

    }


    public void setData(List<DataBean> data) {
        // Null becomes an empty list; the old markers (children after the photo view) give way
        // to the new ones.
        removeViews(1, getChildCount() - 1);
        this.data = data == null ? new ArrayList<DataBean>() : data;
        for (DataBean d : this.data) {
            addMarker(d);
        }
    }


    public void removeAllMarkers() {
        // This also removes and rebuilds the photo view, so its image and listeners are lost and
        // the image must be set again; the saved matrix and captured size stay.
        removeAllViews();
        initView(context);
        data.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplies the zoom saved by addMarker, since adding a child triggers a new layout.
        if (photoViewMatrix != null) {
            photoView.setDisplayMatrix(photoViewMatrix);
        }
    }

    public void addMarker(DataBean dataBean) {
        // The matrix is created once and reused for every marker.
        if (photoViewMatrix == null) {
            photoViewMatrix = new Matrix();
        }
        // Copies the current pan and zoom into the saved matrix, which onLayout reapplies after
        // this child is added.
        photoView.getSuppMatrix(photoViewMatrix);
        final LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(dataBean.getViewWidth(), dataBean.getViewHeight()));
        ImageView imageView = new ImageView(getContext());
        // The icon has a fixed size of 60 by 60 pixels, whatever the zoom.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(60, 60);
        imageView.setImageResource(R.mipmap.main_img1);
        imageView.setLayoutParams(imgParams);
        linearLayout.addView(imageView);
        TextView tv_title = new TextView(getContext());
        tv_title.setText(dataBean.getText());
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextSize(11);
        tv_title.setTextColor(getResources().getColor(R.color.white));
        tv_title.setBackgroundResource(R.drawable.drawable_feedback_bg);
        // An alpha of 160 out of 255 keeps the label background partly see-through.
        tv_title.getBackground().setAlpha(160);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_title.setPadding(12, 7, 12, 7);
        tv_title.setLayoutParams(titleParams);
        linearLayout.addView(tv_title);
        // The marker is appended last; the matrix listener pairs each child with a data entry by
        // index.
        addView(linearLayout);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.click(dataBean, linearLayout);
                }
            }
        });
    }

    /**
     * 设置图片地址
     * @param imgUrl
     */
    public void setImage(String imgUrl) {
        // FIT_XY stretches the image to fill the whole view.
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Glide loads the image asynchronously into the photo view.
        Glide.with(getContext()).load(imgUrl).into(photoView);
    }

    /**
     * 设置图片资源
     * @param imgSource
     */
    public void setImageResource(int imgSource) {
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(getContext()).load(imgSource).into(photoView);
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnMarkerClickListener {
        void click(DataBean dataBean, View v);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }


}
