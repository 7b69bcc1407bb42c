// Stand-in for the ffmpeg JNI library (not served): runs the command with the machine's ffmpeg
// (Debian's /usr/bin/ffmpeg; cmd[0] is "ffmpeg") instead of a bundled native one.
package Jni;

import VideoHandle.OnEditorListener;

import java.io.File;
import java.io.IOException;

public class FFmpegCmd {
    /** Runs cmd and blocks until it ends: onSuccess() on exit 0, else onFailure(). */
    public static void exec(String[] cmd, long duration, OnEditorListener listener) {
        int exit;
        try {
            // No stdin, as with the JNI library: a question (overwrite?) gets "no" instead of a wait.
            exit = new ProcessBuilder(cmd).redirectErrorStream(true).redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        } catch (IOException | InterruptedException e) {
            exit = -1;
        }
        if (exit == 0) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}
