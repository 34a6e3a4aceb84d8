/*
 * Turns a count into short display text, using the 万 (ten-thousand) and 亿 (hundred-million) units
 * for large values.
 */
package com.quavonex.panoramiclive.video.utils;

import java.text.DecimalFormat;

public class NumUtils {

    public static String numberFilter(int number) {
        DecimalFormat decimalFormat = new DecimalFormat("##.#");
        // For example, 12345 gives 1.2万, and 1500000 uses integer division to give 150万. Any
        // number up to 10000, including negatives, stays as plain digits.
        if (number > 10000 && number <= 999999) {
            return decimalFormat.format((float) number / 10000) + "万";
        } else if (number >= 1000000 && number <= 99999999) {
            return number / 10000 + "万";
        } else if (number > 99999999) {
            return decimalFormat.format((float) number / 1E08) + "亿";
        } else {
            return "" + number;
        }
    }
}
