package com.solsanex.rainphotovideomaker.images.panels;

import android.view.View;

import com.veltefen.maker.SlideShowMakerActivity;

public class TransitionPanel {
    SlideShowMakerActivity activity;

    public TransitionPanel(SlideShowMakerActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        return new View(activity);
    }

    public void setArguments(android.os.Bundle arguments) {
    }
}
