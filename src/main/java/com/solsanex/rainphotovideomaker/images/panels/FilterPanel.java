package com.solsanex.rainphotovideomaker.images.panels;

import android.view.View;

import com.veltefen.maker.SlideShowMakerActivity;

public class FilterPanel {
    SlideShowMakerActivity activity;

    public FilterPanel(SlideShowMakerActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        return new View(activity);
    }
}
