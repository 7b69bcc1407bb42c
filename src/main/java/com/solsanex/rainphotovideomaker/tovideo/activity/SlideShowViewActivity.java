/*
 * Plays the video whose path arrives in the "videourl" extra as soon as the screen opens. The
 * create-more button, and back when "fromactivity" is "vmaker", start MainActivity with NEW_TASK
 * and CLEAR_TASK. That drops the task's other screens and leaves home as the only one; create more
 * also sets "createmore" to 1.
 */
package com.solsanex.rainphotovideomaker.tovideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.imagealbumselection.MainActivity;

/**
 * Plays the video at "videourl". Opened from the maker ("fromactivity" "vmaker") back goes home;
 * create more opens the home screen, which opens the picker at once.
 */
public class SlideShowViewActivity extends Activity {
    /**
     * Read once in onCreate and null when the extra is absent, which the literal-first equals in
     * onBackPressed tolerates.
     */
    String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow_view);
        fromActivity = getIntent().getStringExtra("fromactivity");
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoPath(getIntent().getStringExtra("videourl"));
        videoView.start();
        findViewById(R.id.ivBtnCreateMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SlideShowViewActivity.this, MainActivity.class);
                i.putExtra("createmore", 1);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if ("vmaker".equals(fromActivity)) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else {
            // Any other origin closes only this screen and returns to whichever screen opened it.
            super.onBackPressed();
        }
    }
}
