/*
 * Builds the music panel of the slideshow screen and passes its controls to the activity. getView
 * inflates the layout and connects the start bar and the choose and remove buttons to
 * SlideShowMakerActivity. setAudio later fills in the track's name and range. The text and bar
 * fields are set only in getView, so setAudio and the remove button work only after getView has
 * run.
 */
package com.solsanex.rainphotovideomaker.images.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;
import com.veltefen.maker.SlideShowMakerActivity;

/**
 * The music: the track's name, where it starts, choose another, or none.
 */
public class AudioPanel {
    SlideShowMakerActivity activity;
    TextView nameText;
    SeekBar startBar;

    public AudioPanel(SlideShowMakerActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        // Inflated with no parent; the caller attaches the returned view.
        View view = LayoutInflater.from(activity).inflate(R.layout.panel_audio, null);
        nameText = (TextView) view.findViewById(R.id.tvAudioName);
        startBar = (SeekBar) view.findViewById(R.id.sbAudioStart);
        // The activity seeks only when the thumb is released, not on every step of a drag.
        startBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                activity.setPreviewPosition(seekBar.getProgress());
            }
        });
        view.findViewById(R.id.btnAudioChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored track index, so the list can check the current track.
                activity.openAudioSelect(PreferenceManager.getMusicIndex());
            }
        });
        view.findViewById(R.id.btnAudioRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the activity's audio first, then resets the panel's name and start
                // position to match.
                activity.clearAudio();
                nameText.setText("No music");
                startBar.setProgress(0);
            }
        });
        return view;
    }

    /** Shows the track; the start bar runs over its length in milliseconds. */
    public void setAudio(String path, String name, int position, int duration) {
        nameText.setText(name);
        // The max is set before the progress. With the old max, a position of 30000 would be
        // clamped to that old max.
        startBar.setMax(duration);
        startBar.setProgress(position);
    }
}
