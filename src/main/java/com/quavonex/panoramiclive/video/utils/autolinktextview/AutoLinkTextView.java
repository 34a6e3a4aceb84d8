/*
 * TextView that, on every setText, runs each enabled mode's pattern over the text. Each match is
 * wrapped in a TouchableSpan whose click reports the mode and matched text to the listener.
 * LinkTouchMovementMethod is installed in the constructor so touches reach those spans. Modes must
 * be added before the text is set, because text set earlier stays plain.
 */
package com.quavonex.panoramiclive.video.utils.autolinktextview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 话题(#)、@、网址可点击的TextView：setText 时按已开启的 AutoLinkMode 找出文字并加上点击
 */
public class AutoLinkTextView extends TextView {
    private static final int LINK_COLOR = Color.parseColor("#FFD54F");
    /**
     * Insertion order, no duplicates. addAutoLinkMode skips any mode already present.
     */
    private final List<AutoLinkMode> autoLinkModes = new ArrayList<>();
    private AutoLinkOnClickListener autoLinkOnClickListener;

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(new LinkTouchMovementMethod());
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        for (AutoLinkMode mode : autoLinkModes) {
            if (!this.autoLinkModes.contains(mode)) {
                this.autoLinkModes.add(mode);
            }
        }
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener autoLinkOnClickListener) {
        this.autoLinkOnClickListener = autoLinkOnClickListener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's constructor calls setText before this class's field initializers run, so
        // autoLinkModes can still be null here. With no modes, the text is set unchanged.
        if (text == null || autoLinkModes == null || autoLinkModes.isEmpty()) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        for (final AutoLinkMode mode : autoLinkModes) {
            Matcher matcher = mode.pattern.matcher(text);
            // Matches from different modes can overlap, such as a #tag inside a URL, and each
            // match gets its own span.
            while (matcher.find()) {
                final String matchedText = matcher.group();
                // The pressed colour is light grey and the normal colour is LINK_COLOR. The
                // listener is read at click time, so setting it after setText still works.
                spannable.setSpan(new TouchableSpan(LINK_COLOR, Color.LTGRAY) {
                    @Override
                    public void onClick(View widget) {
                        if (autoLinkOnClickListener != null) {
                            autoLinkOnClickListener.onAutoLinkTextClick(mode, matchedText);
                        }
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(spannable, type);
    }
}
