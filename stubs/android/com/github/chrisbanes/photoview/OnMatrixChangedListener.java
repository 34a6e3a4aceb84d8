/* Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), which Maven Central does not serve: called members only. */
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    /** The displayed image's rectangle after each zoom, pan or layout. */
    void onMatrixChanged(RectF rect);
}
