// Stand-in for the ffmpeg-binary loader library's process helper (not served).
package com.e.a;

public class i {
    /** Whether the process has ended. */
    public static boolean b(Process process) {
        return process == null || !process.isAlive();
    }

    /** Ends the process, if any. */
    public static void a(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
