package com.solsanex.rainphotovideomaker.tovideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings behind static calls; App.init gives it its Context.
 */
public class PreferenceManager {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getActionBarSize() {
        return prefs.getInt("actionBarSize", 0);
    }

    public static void setActionBarSize(int size) {
        prefs.edit().putInt("actionBarSize", size).apply();
    }

    public static void setImageIndex(int index) {
        prefs.edit().putInt("imageIndex", index).apply();
    }

    public static void setFrameIndex(int index) {
        prefs.edit().putInt("frameIndex", index).apply();
    }

    public static void setMusicIndex(int index) {
        prefs.edit().putInt("musicIndex", index).apply();
    }

    /** The track last chosen in AudioSelectActivity. */
    public static int getMusicIndex() {
        return prefs.getInt("musicIndex", 0);
    }

    public static void setEditing(boolean editing) {
        prefs.edit().putBoolean("editing", editing).apply();
    }

    /** 1 shows the import hint over the photo grid; it starts at 1. */
    public static int getImportHintState() {
        return prefs.getInt("importHint", 1);
    }

    public static void setImportHintState(int state) {
        prefs.edit().putInt("importHint", state).apply();
    }

    /** "square", "portrait" or "landscape". */
    public static String getOrientation() {
        return prefs.getString("orientation", "square");
    }

    public static int getSquareSize() {
        return even(AlbumData.getScreenWidth());
    }

    public static int getShortSide() {
        return even(AlbumData.getScreenWidth() * 9 / 16);
    }

    public static int getLongSide() {
        return even(AlbumData.getScreenWidth());
    }

    /** x264 needs even frame sizes. */
    private static int even(int size) {
        return size - size % 2;
    }

    public static void setAudioEnabled(boolean enabled) {
        prefs.edit().putBoolean("audio", enabled).apply();
    }

    public static boolean hasAudio() {
        return prefs.getBoolean("audio", false);
    }

    public static void setSlideIndex(int index) {
        prefs.edit().putInt("slideIndex", index).apply();
    }

    /** The colour filter of the frames, an index of FilterPanel's list; 0 is none. */
    public static int getFilter() {
        return prefs.getInt("filter", 0);
    }

    public static void setFilter(int filter) {
        prefs.edit().putInt("filter", filter).apply();
    }

    /** The transition between pictures, an index of TransitionPanel's list; 0 is the cross-fade. */
    public static int getTransition() {
        return prefs.getInt("transition", 0);
    }

    public static void setTransition(int transition) {
        prefs.edit().putInt("transition", transition).apply();
    }
}
