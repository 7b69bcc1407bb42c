/*
 * Lists the transitions, checks the one saved in preferences, and reacts to a choice. A choice
 * saves the index, tells the listener passed in through setArguments, and then restarts video
 * creation.
 */
package com.solsanex.rainphotovideomaker.images.panels;

import android.os.Bundle;
import android.view.View;

import com.solsanex.rainphotovideomaker.tovideo.transition.TransitionCallbacks;
import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;
import com.veltefen.maker.SlideShowMakerActivity;

/**
 * The transitions between pictures; ImageCreatorService draws them in this order.
 */
public class TransitionPanel {
    static final String[] NAMES = {"Fade", "Slide", "Wipe"};
    SlideShowMakerActivity activity;
    /**
     * Null until setArguments runs, and every choice calls it.
     */
    TransitionCallbacks.OnTransitionChangedListener listener;

    public TransitionPanel(SlideShowMakerActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        return Choices.inflate(activity, NAMES, PreferenceManager.getTransition(), new Choices.Listener() {
            @Override
            public void onChoice(int index) {
                PreferenceManager.setTransition(index);
                listener.onTransitionChanged();
                activity.startVideoCreation();
            }
        });
    }

    /**
     * Reads the listener stored under "listener" as a Serializable.
     */
    public void setArguments(Bundle arguments) {
        listener = (TransitionCallbacks.OnTransitionChangedListener) arguments.getSerializable("listener");
    }
}
