/*
 * Lists the colour filters, checks the one saved in preferences, and saves a new choice before
 * restarting video creation. The choice is saved by its index, so the names must stay in the order
 * the renderer uses.
 */
package com.solsanex.rainphotovideomaker.images.panels;

import android.view.View;

import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;
import com.veltefen.maker.SlideShowMakerActivity;

/**
 * The colour filters; ImageCreatorService draws them in this order.
 */
public class FilterPanel {
    static final String[] NAMES = {"None", "Gray", "Sepia", "Invert"};
    SlideShowMakerActivity activity;

    public FilterPanel(SlideShowMakerActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        return Choices.inflate(activity, NAMES, PreferenceManager.getFilter(), new Choices.Listener() {
            @Override
            public void onChoice(int index) {
                PreferenceManager.setFilter(index);
                // Restarts creation only after saving, so the new frames use the new filter.
                activity.startVideoCreation();
            }
        });
    }
}
