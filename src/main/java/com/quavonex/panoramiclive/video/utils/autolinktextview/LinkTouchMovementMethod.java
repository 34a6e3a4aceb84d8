/*
 * Movement method that tracks which TouchableSpan is under the finger. On press it marks the span
 * pressed and selects its text. Moving onto a different span or off all spans releases it, and any
 * other action clears the state. An up event the superclass did not handle is passed to the parent
 * as a click.
 */
package com.quavonex.panoramiclive.video.utils.autolinktextview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * The span pressed at ACTION_DOWN. It is null when no span was hit or the finger has moved off
     * it.
     */
    private TouchableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // The superclass runs first so a link click still fires, and its result decides whether
        // the parent gets the click.
        boolean handled = super.onTouchEvent(widget, buffer, event);
        if (action == MotionEvent.ACTION_DOWN) {
            TouchableSpan touchableSpan = getPressedSpan(widget, buffer, event);
            pressedSpan = touchableSpan;
            if (touchableSpan != null) {
                touchableSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = getPressedSpan(widget, buffer, event);
            // Staying on the same span keeps it pressed, and moving anywhere else releases it and
            // clears the selection.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                widget.setClickable(false);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
            // The else branch also sees ACTION_CANCEL, so only an unhandled ACTION_UP forwards the
            // tap. Tapping plain text then acts like tapping the enclosing row.
            if (!handled && event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent parent = widget.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).performClick();
                }
            }
        }
        return handled;
    }

    private TouchableSpan getPressedSpan(TextView textView,
                                         Spannable spannable, MotionEvent event) {

        // The touch point becomes layout coordinates by subtracting padding and adding scroll. For
        // example, x=50 with total left padding 10 and scrollX 0 gives 40.
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();
        x += textView.getScrollX();
        y += textView.getScrollY();
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        // A zero-length range at the offset returns the spans covering that character. When spans
        // overlap, the first one returned is used.
        TouchableSpan[] spans = spannable.getSpans(offset, offset, TouchableSpan.class);
        TouchableSpan touchedSpan = null;
        if (spans.length > 0) {
            touchedSpan = spans[0];
        }
        return touchedSpan;
    }
}
