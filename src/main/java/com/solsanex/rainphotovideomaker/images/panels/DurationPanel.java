package com.solsanex.rainphotovideomaker.images.panels;

import android.view.View;

import com.veltefen.maker.SlideShowMakerActivity;

public class DurationPanel {
    SlideShowMakerActivity activity;

    public DurationPanel(SlideShowMakerActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        return new View(activity);
    }

    public void setDuration(float secondsPerImage, float totalDuration) {
    }

    public void setEffectMode(int effectMode) {
    }
}
