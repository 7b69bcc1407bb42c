// Stand-in for the ffmpeg-binary loader library's "not supported" exception (not served): thrown
// where ffmpeg can't run on this machine.
package com.e.a.a;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
