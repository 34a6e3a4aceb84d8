/* Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), which Maven Central does not serve: called members only. */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** A tap on the image; x and y are fractions (0-1) of the displayed image's width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
