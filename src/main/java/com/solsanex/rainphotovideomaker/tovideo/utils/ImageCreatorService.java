/*
 * A started service that renders the slideshow frames on a background thread, so onStartCommand
 * returns at once. The worker snapshots FrameLists' image paths and frame size,
 * PreferenceManager's transition and filter, and the AlbumData theme picture. For each pair of
 * neighbouring pictures it draws the frames moving from one to the next and writes them as
 * img_00001.jpg onward. FrameLists.frameWidth and frameHeight must be set before the start, since
 * the reused canvas is created at that size.
 */
package com.solsanex.rainphotovideomaker.tovideo.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.IBinder;

import com.solsanex.rainphotovideomaker.ExceptionLogger;
import com.solsanex.rainphotovideomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Makes the slideshow frames: 30 for each gap between consecutive pictures of
 * FrameLists.getImagePaths(), passing from one picture to the next by the chosen transition, with
 * the chosen filter and theme picture drawn on. They are written as JPEG under <app folder>/.tmp
 * and listed in FrameLists.frames as they are written; isFinished turns true when all are done.
 */
public class ImageCreatorService extends Service {
    /**
     * volatile, so other threads see the worker's write at once; it starts true so nothing looks
     * pending before the first run.
     */
    public static volatile boolean isFinished = true;
    /**
     * n pictures give n - 1 gaps, so 30 * (n - 1) frames: 5 pictures produce 120.
     */
    public static final int FRAMES_PER_GAP = 30;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isFinished = false;
        final File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getString(R.string.app_folder_name) + "/.tmp");
        folder.mkdirs();
        // The flag is set true before stopSelf, so a reader that sees it can already use every
        // listed frame.
        new Thread() {
            @Override
            public void run() {
                createFrames(folder);
                isFinished = true;
                stopSelf();
            }
        }.start();
        // The system does not recreate the service after killing its process.
        return START_NOT_STICKY;
    }

    void createFrames(File folder) {
        // A copy, so changes to the shared list during rendering do not affect this run.
        ArrayList<String> paths = new ArrayList<>(FrameLists.getInstance().getImagePaths());
        int width = FrameLists.frameWidth;
        int height = FrameLists.frameHeight;
        int transition = PreferenceManager.getTransition();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(colorFilter(PreferenceManager.getFilter()));
        // null when no theme is chosen, and the overlay step is then skipped.
        Bitmap theme = BitmapUtils.loadBitmap(AlbumData.selectedPath);
        Rect frameRect = new Rect(0, 0, width, height);
        // One bitmap and canvas are reused for every frame; each frame starts from black.
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        int count = 0;
        // The i + 1 < size test skips the loop for zero or one picture, so no frames are written.
        for (int i = 0; i + 1 < paths.size(); i++) {
            Bitmap from = load(paths.get(i), width, height);
            Bitmap to = load(paths.get(i + 1), width, height);
            for (int k = 1; k <= FRAMES_PER_GAP; k++) {
                // The last frame of a gap is the next picture itself.
                float t = (float) k / FRAMES_PER_GAP;
                // Black shows through the transparent margins that scaleBitmap leaves where a
                // picture does not fill the frame.
                canvas.drawColor(Color.BLACK);
                if (transition == 1) {
                    // Slide: the next picture pushes the last one out to the left.
                    canvas.drawBitmap(from, -t * width, 0, paint);
                    // At t = 0.5 on a 720-wide frame, the old picture sits at x = -360 and the new
                    // one at x = 360.
                    canvas.drawBitmap(to, (1 - t) * width, 0, paint);
                } else if (transition == 2) {
                    // Wipe: the next picture is uncovered from the left edge.
                    canvas.drawBitmap(from, 0, 0, paint);
                    canvas.save();
                    // The clip grows with t, so at k = 15 the left half shows the new picture.
                    canvas.clipRect(0, 0, t * width, height);
                    canvas.drawBitmap(to, 0, 0, paint);
                    canvas.restore();
                } else {
                    canvas.drawBitmap(from, 0, 0, paint);
                    // Any other transition value cross-fades: at k = 15 the new picture is drawn
                    // at alpha round(127.5) = 128 over the old one.
                    paint.setAlpha(Math.round(t * 255));
                    canvas.drawBitmap(to, 0, 0, paint);
                    // Alpha is reset because the same paint, with its filter, draws the next
                    // frame.
                    paint.setAlpha(255);
                }
                if (theme != null) {
                    // The theme is stretched over the whole frame without the paint, so the colour
                    // filter does not touch it.
                    canvas.drawBitmap(theme, null, frameRect, null);
                }
                count++;
                // count runs across gaps, so the names are continuous and the second gap starts at
                // img_00031.jpg.
                File file = new File(folder, String.format(Locale.US, "img_%05d.jpg", count));
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // 90 is the JPEG quality.
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    // A path is listed only after its file is written and closed, so each listed
                    // path names a finished file.
                    FrameLists.getInstance().frames.add(file.getAbsolutePath());
                } catch (IOException e) {
                    // A failed write is logged and the frame left out, but count has already moved
                    // on, so that number is missing.
                    ExceptionLogger.log(e);
                }
            }
        }
    }

    /**
     * Fits the picture inside the frame keeping its aspect and centres it. For example, 1000x500
     * into 720x1280 scales by 0.72 to 720x360, placed 460 from the top.
     */
    private static Bitmap load(String path, int width, int height) {
        Bitmap bitmap = BitmapUtils.loadBitmap(path);
        return BitmapUtils.scaleBitmap(bitmap, BitmapUtils.calculateScale(bitmap, width, height), width, height);
    }

    /** The filters in the order of FilterPanel's list: none, gray, sepia, invert. */
    static ColorMatrixColorFilter colorFilter(int filter) {
        // Starts as the identity; each branch below replaces it.
        ColorMatrix matrix = new ColorMatrix();
        if (filter == 1) {
            // Saturation 0 maps each colour to its gray.
            matrix.setSaturation(0);
        } else if (filter == 2) {
            matrix.set(new float[]{
                    0.393f, 0.769f, 0.189f, 0, 0,
                    0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0,
                    0, 0, 0, 1, 0});
        } else if (filter == 3) {
            // Each colour channel becomes 255 minus its value, while alpha is kept.
            matrix.set(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0});
        } else {
            // Any other value, including 0, gives null, and setColorFilter(null) leaves the paint
            // unfiltered.
            return null;
        }
        return new ColorMatrixColorFilter(matrix);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
