/*
 * Robolectric tests of PhotoEditorActivity, opened from a grid tile and directly by intent,
 * checking what Done and Back leave in AlbumData, in the result and in the written frame file.
 * setUp writes one 64x64 grey PNG and points two local selected pictures at it, each with its own
 * EditState, and both tests edit position 1. touch sends view-local events, shows scans a bitmap
 * for a colour, and tile waits for the grid's second tile.
 */
package com.solsanex.rainphotovideomaker.images.editpack;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.activity.SelectImageActivity;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;
import com.solsanex.rainphotovideomaker.tovideo.utils.FrameLists;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    File dir = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "grey.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumData.selectedImages.clear();
        AlbumData.editStates.clear();
        for (int i = 0; i < 2; i++) {
            PhotoItem item = new PhotoItem();
            item.isLocal = true;
            item.path = new File(dir, "grey.png").getPath();
            AlbumData.selectedImages.add(item);
            // One state per picture keeps editStates aligned with selectedImages by index, which
            // the editor and the asserts both read at position 1.
            AlbumData.editStates.add(new EditState());
            AlbumData.editStates.get(i).saturation = 256;
        }
        FrameLists.framePaths.clear();
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A pixel matches when the summed absolute difference of its red, green and blue from c is
     * under 150, alpha ignored; grey 136,136,136 against blue 0,0,255 gives 136 + 136 + 119 = 391,
     * no match.
     */
    static boolean shows(Bitmap bitmap, int c) {
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
                        + Math.abs(Color.blue(p) - Color.blue(c)) < 150)
                    return true;
            }
        return false;
    }

    /**
     * Polls up to 100 times, each running 100 ms of main-looper time and sleeping 20 ms so work on
     * other threads can finish, then returns tile 1's background bitmap; fewer than two tiles
     * makes the cast fail.
     */
    static Bitmap tile() throws Exception {
        for (int i = 0; i < 100 && SelectImageActivity.gridView.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return ((BitmapDrawable) SelectImageActivity.gridView.getChildAt(1).getBackground()).getBitmap();
    }

    static void addText(PhotoEditorActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.et_text)).setText(text);
        editor.findViewById(R.id.btn_addtext).performClick();
    }

    /** A tile's corner opens the editor; done's edits show on the rebuilt tile. */
    @Test
    public void editFromTheGridShowsOnTheRebuiltTile() throws Exception {
        SelectImageActivity grid = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        Bitmap before = tile();
        View tileView = SelectImageActivity.gridView.getChildAt(1);
        // Touching 2 px in from tile 1's bottom-left corner starts the editor for a result, and
        // that same intent is later handed back to the grid.
        touch(tileView, ACTION_DOWN, 2, tileView.getHeight() - 2);
        Intent edit = shadowOf(grid).getNextStartedActivityForResult().intent;
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup().get();
        // Brightness 160 is what makes the later assert expect red exactly 60 higher at (10, 300)
        // than before the edit.
        editor.brightnessBar.setProgress(160);
        touch(editor.drawView, ACTION_DOWN, 20, 100);
        touch(editor.drawView, ACTION_UP, 300, 100);
        // The colour button is pressed before the text is added, and the asserts expect that text
        // to be blue.
        editor.findViewById(R.id.btn_color).performClick();
        addText(editor, "Hello");
        View text = editor.textLayer.getChildAt(0);
        // The drag moves the text by -40, 50, so the saved item is expected at a quarter of the
        // frame width and half its height plus that offset; a 640 by 480 frame gives 120, 290.
        touch(text, ACTION_DOWN, 0, 0);
        touch(text, ACTION_MOVE, -40, 50);
        editor.findViewById(R.id.btnDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        EditState.TextItem item = AlbumData.editStates.get(1).textItems.get(0);
        assertEquals(Color.BLUE, item.textColor);
        assertEquals(FrameLists.frameWidth / 4 - 40, item.x);
        assertEquals(FrameLists.frameHeight / 2 + 50, item.y);
        shadowOf(grid).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Bitmap after = tile();
        assertEquals(Color.red(before.getPixel(10, 300)) + 60, Color.red(after.getPixel(10, 300)));
        assertEquals(Color.RED, after.getPixel(160, 100));
        assertTrue(shows(after, Color.BLUE));
    }

    /** Back keeps the state; a deleted text is no item; viewsave writes this picture's frame file. */
    @Test
    public void backKeepsStateDeleteDropsTextViewsaveWritesFrame() throws Exception {
        // first is listed twice and second once, so indices 0 and 1 name frame_00001 and index 2
        // names frame_00002; the asserts expect position 1 to write only frame_00002.
        File first = new File(dir, "frame_00001.jpg");
        File second = new File(dir, "frame_00002.jpg");
        FrameLists.framePaths.add(first.getPath());
        FrameLists.framePaths.add(first.getPath());
        FrameLists.framePaths.add(second.getPath());
        Intent intent = new Intent().putExtra("position", 1).putExtra("viewsave", 1);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        editor.brightnessBar.setProgress(0);
        // Back gives RESULT_CANCELED, yet the asserts expect the position in the result and the
        // brightness already in the state, with no frame written.
        editor.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(1, shadowOf(editor).getResultIntent().getIntExtra("position", -1));
        EditState state = AlbumData.editStates.get(1);
        assertEquals(0, state.brightness);
        assertFalse(second.exists());

        // The state fetched above is asserted on again after this second editor's Done, which
        // relies on the editor changing that same EditState object in place.
        editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        editor.brightnessBar.setProgress(0);
        editor.findViewById(R.id.btn_color).performClick();
        addText(editor, "Gone");
        addText(editor, "Kept");
        ((ViewGroup) editor.textLayer.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnDone).performClick();
        assertEquals(1, state.textItems.size());
        assertEquals("Kept", state.textItems.get(0).text);
        assertFalse(first.exists());
        Bitmap saved = BitmapFactory.decodeFile(second.getPath());
        assertTrue(Color.red(saved.getPixel(10, 10)) < 50);
        assertTrue(shows(saved, Color.BLUE));
        assertFalse(shows(saved, 0xFFFFC107));
    }
}
