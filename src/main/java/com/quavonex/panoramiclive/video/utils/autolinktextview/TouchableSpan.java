/*
 * Clickable span that draws in one of two colours depending on a pressed flag set from outside,
 * and never underlines.
 */
package com.quavonex.panoramiclive.video.utils.autolinktextview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 按下时变色的可点击文字
 */
abstract class TouchableSpan extends ClickableSpan {
    private boolean isPressed;
    private final int normalTextColor;
    private final int pressedTextColor;

    TouchableSpan(int normalTextColor, int pressedTextColor) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
    }

    void setPressed(boolean pressed) {
        // Only changes the flag. The new colour shows after the text is next redrawn.
        isPressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The super call applies ClickableSpan's default link colour and underline first. The two
        // lines after it override both.
        super.updateDrawState(textPaint);
        textPaint.setColor(isPressed ? pressedTextColor : normalTextColor);
        textPaint.setUnderlineText(false);
    }
}
