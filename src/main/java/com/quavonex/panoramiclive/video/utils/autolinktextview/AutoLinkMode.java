/*
 * Kinds of clickable text, each with the regex that finds it: # or @ followed by letters, digits
 * or underscores, and web URLs matched by Android's Patterns.WEB_URL.
 */
package com.quavonex.panoramiclive.video.utils.autolinktextview;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * 可点击文字的种类及其匹配规则
 */
public enum AutoLinkMode {
    MODE_HASHTAG(Pattern.compile("#[\\p{L}0-9_]+")),
    MODE_MENTION(Pattern.compile("@[\\p{L}0-9_]+")),
    MODE_URL(Patterns.WEB_URL);

    final Pattern pattern;

    AutoLinkMode(Pattern pattern) {
        this.pattern = pattern;
    }
}
