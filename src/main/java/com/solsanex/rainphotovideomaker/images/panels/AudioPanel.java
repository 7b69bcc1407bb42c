package com.solsanex.rainphotovideomaker.images.panels;

import android.view.View;

import com.veltefen.maker.SlideShowMakerActivity;

public class AudioPanel {
    SlideShowMakerActivity activity;

    public AudioPanel(SlideShowMakerActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        return new View(activity);
    }

    public void setAudio(String path, String name, int position, int duration) {
    }
}
