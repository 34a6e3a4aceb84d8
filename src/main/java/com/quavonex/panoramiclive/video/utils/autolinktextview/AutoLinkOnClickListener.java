/*
 * Callback that receives the mode and matched text of a tapped auto-link.
 */
package com.quavonex.panoramiclive.video.utils.autolinktextview;

public interface AutoLinkOnClickListener {

    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);

}
