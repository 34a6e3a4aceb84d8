/*
 * A ListView that lays out all of its rows at once instead of scrolling on its own, by replacing
 * the parent's height limit with a very large AT_MOST bound before measuring.
 */
package com.quavonex.panoramiclive.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {
    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure at full height so every item is shown inside a scrolling parent
        int heightSpec =  MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        // The shifted value is the largest size a MeasureSpec can hold, since its top two bits
        // store the mode.
        super.onMeasure( widthMeasureSpec, heightSpec);
    }
}
