package com.solsanex.rainphotovideomaker.images.editpack;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The edits of one picture of the selection.
 */
public class EditState {
    public String effect;
    public ArrayList<DrawPath> drawPaths;
    public int brightness;
    public int contrast;
    public int saturation;
    public ArrayList<TextItem> textItems;
    public Bitmap editedImage;
    public Bitmap originalImage;
    public int rotation;
    public int flip;
    public int level;

    public static class TextItem {
        public String text;
        public int textColor;
        /** An asset path, or "" for the default typeface. */
        public String fontPath;
        public int x;
        public int y;
    }
}
