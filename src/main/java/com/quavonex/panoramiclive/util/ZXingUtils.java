/*
 * Encodes a string into a 400×400 black-and-white QR bitmap and, when a logo is given, paints it
 * stretched over the centre. The encoder's module matrix is copied pixel by pixel into an ARGB
 * array first, and the logo is drawn on top afterwards. Returns null when encoding fails.
 */
package com.quavonex.panoramiclive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码，中间放置 logo
 */
public class ZXingUtils {
    private static final int SIZE = 400;

    public static Bitmap createQRImage(Context context, String url, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 高容错，中间盖上 logo 仍可识别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A margin of 1 keeps only a one-module white border inside the 400-pixel square.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // ZXing throws WriterException when the text cannot be encoded, for example when it is
            // too long for level H, and callers then get null.
            matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Row-major fill: pixel (x, y) goes to index y * SIZE + x, which matches the
                // stride of SIZE passed to setPixels.
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        if (logo != null) {
            // logo 占二维码边长的 1/5
            int half = SIZE / 10;
            // With SIZE 400, half is 40, so the destination rect spans 160 to 240 on both axes, an
            // 80-pixel square. The logo is stretched to it whatever its own aspect ratio.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(SIZE / 2 - half, SIZE / 2 - half, SIZE / 2 + half, SIZE / 2 + half), null);
        }
        return bitmap;
    }
}
