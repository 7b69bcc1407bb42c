// Stand-in for the ffmpeg-binary loader library (not served): instead of unpacking a bundled binary
// it hands on to the machine's ffmpeg (Debian's /usr/bin/ffmpeg), checking that it runs.
package com.e.a;

import android.content.Context;

import com.e.a.a.a_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class c_2 {
    private static c_2 instance;

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** Runs "ffmpeg -version" and reports its output and result through the callback. */
    public void a(d callback) throws a_2 {
        Process process;
        try {
            process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new a_2("ffmpeg can't run here: " + e.getMessage());
        }
        callback.a();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                callback.a(line);
            }
            if (process.waitFor() == 0) {
                callback.b();
            } else {
                callback.b("ffmpeg exited with " + process.exitValue());
            }
        } catch (IOException | InterruptedException e) {
            callback.b(e.toString());
        } finally {
            callback.c();
        }
    }
}
