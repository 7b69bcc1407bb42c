package com.solsanex.rainphotovideomaker.images.panels;

import android.content.Context;
import android.view.View;

import com.veltefen.maker.SlideShowMakerActivity;

public class ThemePanel {
    SlideShowMakerActivity activity;

    public ThemePanel(Context context, SlideShowMakerActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        return new View(activity);
    }
}
