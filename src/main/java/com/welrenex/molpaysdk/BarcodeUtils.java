package com.welrenex.molpaysdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a barcode (zxing) into a bitmap. Contents the format cannot hold, e.g. an EAN-13 that is not
 * 13 digits with a valid check digit, give FormatException; sizes below zero are taken as zero
 * (the barcode's own minimum size).
 */
public class BarcodeUtils {

    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException, FormatException {
        if (contents == null || contents.isEmpty()) {
            throw FormatException.getFormatInstance();
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, Math.max(width, 0), Math.max(height, 0));
        } catch (IllegalArgumentException e) {
            throw FormatException.getFormatInstance();
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
