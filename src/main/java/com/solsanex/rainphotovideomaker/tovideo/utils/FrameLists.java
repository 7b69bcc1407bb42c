package com.solsanex.rainphotovideomaker.tovideo.utils;

import java.util.ArrayList;

/**
 * The pictures and frames of the slideshow being made.
 */
public class FrameLists {
    private static final FrameLists instance = new FrameLists();

    /** The frame size: the canvas size of the current orientation. */
    public static int frameWidth;
    public static int frameHeight;
    /** One JPEG per picture, written by the photo grid (the first one twice). */
    public static ArrayList<String> framePaths = new ArrayList<>();
    public static ArrayList<String> previewFramePaths = new ArrayList<>();
    public static String[] ffmpegArgs;

    /** The preview and transition frames, in order, as ImageCreatorService writes them. */
    public ArrayList<String> frames = new ArrayList<>();
    public boolean busy = false;
    private final ArrayList<String> musicPaths = new ArrayList<>();

    public static FrameLists getInstance() {
        return instance;
    }

    public static void setFrameSize() {
        String orientation = PreferenceManager.getOrientation();
        if (orientation.equals("portrait")) {
            frameWidth = PreferenceManager.getShortSide();
            frameHeight = PreferenceManager.getLongSide();
        } else if (orientation.equals("landscape")) {
            frameWidth = PreferenceManager.getLongSide();
            frameHeight = PreferenceManager.getShortSide();
        } else {
            frameWidth = PreferenceManager.getSquareSize();
            frameHeight = PreferenceManager.getSquareSize();
        }
    }

    public ArrayList<String> getImagePaths() {
        return framePaths;
    }

    public ArrayList<String> getMusicPaths() {
        return musicPaths;
    }
}
