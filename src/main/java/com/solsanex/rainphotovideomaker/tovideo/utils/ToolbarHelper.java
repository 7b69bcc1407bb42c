/*
 * Stores an action bar size by handing it to PreferenceManager.
 */
package com.solsanex.rainphotovideomaker.tovideo.utils;

public class ToolbarHelper {
    public static void setActionBarSize(int size) {
        PreferenceManager.setActionBarSize(size);
    }
}
