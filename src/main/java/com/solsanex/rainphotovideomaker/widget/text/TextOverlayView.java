package com.solsanex.rainphotovideomaker.widget.text;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.FrameLayout;

public class TextOverlayView extends FrameLayout {
    public TextOverlayView(Context context, String text) {
        super(context);
    }

    public void setControlImages(int zoomRes, int deleteRes, int borderRes, int controlSize) {
    }

    public void setText(String text) {
    }

    public void setTextColor(int color) {
    }

    public void setTypeface(Typeface typeface, String fontPath) {
    }

    public void setPosition(int x, int y) {
    }

    public void applyLayout() {
    }
}
