/*
 * Static, process-wide state shared between screens: the selected PhotoItems and their edit
 * states, assorted path lists, and the point a reveal animation starts from. Nothing here resets
 * it; screens clear or append to these lists themselves.
 */
package com.solsanex.rainphotovideomaker.tovideo.utils;

import android.content.res.Resources;

import com.solsanex.rainphotovideomaker.images.editpack.EditState;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;

import java.util.ArrayList;

/**
 * The selection shared by the screens of one project.
 */
public class AlbumData {
    /**
     * List order is slideshow order; the picker rewrites each item's position to its index.
     */
    public static ArrayList<PhotoItem> selectedImages = new ArrayList<>();
    public static ArrayList<EditState> editStates = new ArrayList<>();
    public static int selectionCount = 0;
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static ArrayList<String> imageUris = new ArrayList<>();
    public static ArrayList<String> albumImages = new ArrayList<>();
    public static ArrayList<String> croppedImages = new ArrayList<>();
    public static ArrayList<String> frameImages = new ArrayList<>();
    public static ArrayList<String> albumNames = new ArrayList<>();
    public static ArrayList<String> allImages = new ArrayList<>();
    public static int currentPosition = 0;
    public static int selectedIndex = -1;
    public static String instaSelection;
    public static String pngName;
    public static String thumbPath;
    /** The chosen theme picture, null for none. */
    public static String selectedPath;
    /**
     * Set only through setRevealPoint; both start at 0.
     */
    static int revealX;
    static int revealY;

    /**
     * point[0] is taken as x and point[1] as y, so an array shorter than two throws.
     */
    public static void setRevealPoint(int[] point) {
        revealX = point[0];
        revealY = point[1];
    }

    public static int getRevealX() {
        return revealX;
    }

    public static int getRevealY() {
        return revealY;
    }

    /**
     * Reads the system resources, so no activity or context is needed.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounds to the nearest pixel: 4 dp at density 2.625 is 10.5, which rounds to 11.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
