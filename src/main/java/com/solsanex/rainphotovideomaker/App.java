package com.solsanex.rainphotovideomaker;

import android.app.Application;

import com.solsanex.rainphotovideomaker.tovideo.utils.FrameLists;
import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;

/**
 * Gives PreferenceManager its Context before any screen starts, and sizes the frames for the
 * chosen orientation.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.init(this);
        FrameLists.setFrameSize();
    }
}
