/*
 * Lets the user pick the seconds each picture is shown, and reports the choice to the activity
 * together with the whole show's length. Each choice computes the total from the selection's size
 * and passes the effect mode last set by setEffectMode. The panel title and checked button are
 * then refreshed through setDuration.
 */
package com.solsanex.rainphotovideomaker.images.panels;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;
import com.veltefen.maker.SlideShowMakerActivity;

import java.util.Locale;

/**
 * Seconds per picture.
 */
public class DurationPanel {
    /**
     * Parallel to SECONDS: the label at index i names the value at index i.
     */
    static final String[] NAMES = {"1 s", "2 s", "3 s", "5 s"};
    static final float[] SECONDS = {1, 2, 3, 5};
    SlideShowMakerActivity activity;
    View view;
    int effectMode;

    public DurationPanel(SlideShowMakerActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        // Nothing starts checked; setDuration checks the matching button later.
        view = Choices.inflate(activity, NAMES, -1, new Choices.Listener() {
            @Override
            public void onChoice(int index) {
                float seconds = SECONDS[index];
                // The total is the per-picture time multiplied by the number of pictures: 3 s
                // times 8 pictures gives 24 s.
                float total = seconds * AlbumData.selectedImages.size();
                activity.setSlideTiming(seconds, total, effectMode);
                setDuration(seconds, total);
            }
        });
        return view;
    }

    /**
     * Needs the view from getView. The value is compared exactly, so 2.5 s leaves every button
     * unchecked.
     */
    public void setDuration(float secondsPerImage, float totalDuration) {
        ((TextView) view.findViewById(R.id.tvPanelTitle)).setText(String.format(Locale.US,
                "%.1f s per photo, %.1f s in all", secondsPerImage, totalDuration));
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rgChoices);
        for (int i = 0; i < SECONDS.length; i++) {
            ((RadioButton) group.getChildAt(i)).setChecked(SECONDS[i] == secondsPerImage);
        }
    }

    /**
     * Passed with the next duration choice.
     */
    public void setEffectMode(int effectMode) {
        this.effectMode = effectMode;
    }
}
