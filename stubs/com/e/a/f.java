// Stand-in for the ffmpeg-binary loader library's file helper (not served): b is the external
// storage root that the media scanner is asked to index.
package com.e.a;

import android.os.Environment;

import java.io.File;

public class f {
    public static final File b = Environment.getExternalStorageDirectory();
}
