package com.quavonex.panoramiclive.weight;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Scales each page by its distance from the centre: 1.1 at position 0, 0.7 at position 1 or
 * beyond, nudging side pages toward the centre.
 */
public class CardTransformer implements ViewPager.PageTransformer {

    private static final float MAX_SCALE = 1.1f;
    private static final float MIN_SCALE = 0.7f;

    @Override
    public void transformPage(View view, float position) {
        Log.e("position", view.getTag()+"*****"+position);
        // Pages at positions above 1 are only shrunk to 0.7, and pages below -1 scale as at -1;
        // every page passed in must carry an Integer tag or the cast throws.
        if (position <= 1) {
            // A tag of 1 marks the first page shown; it starts half scaled once
            if((int)view.getTag()==1){
                view.setTag(-1);
                position=0.5f;
            }
            // Linear blend, e.g. position 0.5 gives 0.7 + 0.5 * 0.4 = 0.9.
            float scale = MIN_SCALE + (1 - Math.min(Math.abs(position), 1)) * (MAX_SCALE - MIN_SCALE);
            view.setScaleX(scale);
            if (position > 0) {
                // Shifts only two pixels or so, toward the centre, and leaves the page at position
                // 0 where it is.
                view.setTranslationX(-scale * 2);
            } else if (position < 0) {
                view.setTranslationX(scale * 2);
            }
            view.setScaleY(scale);
        } else {
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        }
    }

}
