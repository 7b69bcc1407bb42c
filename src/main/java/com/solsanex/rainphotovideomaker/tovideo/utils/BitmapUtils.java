package com.solsanex.rainphotovideomaker.tovideo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {
    /** Decodes the file, or null when there is none or it is no picture. */
    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** The scale that fits the bitmap inside width x height. */
    public static float calculateScale(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return 1f;
        }
        return Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
    }

    /** A width x height bitmap with the picture scaled and centred on it. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f,
                (height - bitmap.getHeight() * scale) / 2f);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
