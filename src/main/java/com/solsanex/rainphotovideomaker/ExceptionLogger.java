/*
 * Writes a caught exception, with its stack trace, to the Android error log under one fixed tag.
 */
package com.solsanex.rainphotovideomaker;

import android.util.Log;

public class ExceptionLogger {
    public static void log(Exception e) {
        Log.e("RainPhotoVideoMaker", "error", e);
    }
}
