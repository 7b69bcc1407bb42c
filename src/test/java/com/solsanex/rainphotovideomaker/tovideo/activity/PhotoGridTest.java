/*
 * Robolectric tests of the path from the home screen through the photo picker to the tile grid and
 * drafts: picking, the import hint, corner edit and delete, drag reordering, colour edits,
 * unreadable files, inserting, reloading the stored selection and saving and reopening drafts.
 * Each test starts from three solid-colour PNGs in DCIM and a MediaStoreProvider under the media
 * authority. AlbumData and SelectImageActivity.gridView are static, tiles appear asynchronously,
 * and await alternates looper time with real sleeps until a condition holds.
 */
package com.solsanex.rainphotovideomaker.tovideo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.images.editpack.PhotoEditorActivity;
import com.solsanex.rainphotovideomaker.images.tovideo.data.ImageStore;
import com.solsanex.rainphotovideomaker.tovideo.imagealbumselection.MainActivity;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;
import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridTest {
    /**
     * Picture i is filled with COLORS[i], so a tile's sampled colour tells which picture it shows.
     */
    static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN};

    @Before
    public void pictures() throws Exception {
        AlbumData.selectedImages.clear();
        AlbumData.editStates.clear();
        for (int i = 0; i < 3; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".png");
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // p0 is newest and each next file a second older; the picker lists them in the order
            // p0, p1, p2, as the colour asserts confirm.
            file.setLastModified(10000000L - i * 1000);
        }
        // Content queries to the media authority are served by MediaStoreProvider, which the
        // picker reads and whose content URIs the stored paths use.
        ShadowContentResolver.registerProviderInternal("media",
                Robolectric.setupContentProvider(MediaStoreProvider.class, "media"));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks up to 100 times, each time running 200 ms of looper time and sleeping 20 ms of real
     * time so other threads can post; then asserts, so a condition still false after about 20 s of
     * looper time fails the test.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            idle(200);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    static void awaitTiles(final int tiles) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SelectImageActivity.gridView.getChildCount() == tiles;
            }
        });
    }

    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Takes the next started activity off the queue, so each call consumes one start and a second
     * call sees a later one.
     */
    static Intent started(Activity from, Class<?> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Position and id are both the tap index and the clicked view is null; a repeated tap
     * deselects, as the first test shows.
     */
    static void tapAndNext(Activity picker, int... taps) {
        for (int tap : taps) {
            ((GridView) picker.findViewById(R.id.gvPhotos)).performItemClick(null, tap, tap);
        }
        picker.findViewById(R.id.btnNext).performClick();
    }

    static PvsAlbumViewActivity picker(Intent intent) {
        return Robolectric.buildActivity(PvsAlbumViewActivity.class, intent).setup().get();
    }

    static File app() {
        return new File(Environment.getExternalStorageDirectory(), "RainPhotoVideoMaker");
    }

    static SelectImageActivity grid(Intent intent, int tiles) throws Exception {
        SelectImageActivity grid = Robolectric.buildActivity(SelectImageActivity.class, intent).setup().get();
        awaitTiles(tiles);
        return grid;
    }

    static SelectImageActivity pickedGrid(int... taps) throws Exception {
        PvsAlbumViewActivity picker = picker(null);
        tapAndNext(picker, taps);
        return grid(started(picker, SelectImageActivity.class), taps.length);
    }

    static View tile(int i) {
        return SelectImageActivity.gridView.getChildAt(i);
    }

    /**
     * Reads the point (160, 160) of a tile's background bitmap; a solid picture gives its colour
     * at any point.
     */
    static int pixel(int i) {
        return ((BitmapDrawable) tile(i).getBackground()).getBitmap().getPixel(160, 160);
    }

    /**
     * Coordinates are relative to the grid view; the drags place tile columns 106 px apart,
     * starting at x 50 for the first.
     */
    static void touch(int action, float x, float y) {
        SelectImageActivity.gridView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Home's create opens the picker; Next stores the picks and opens the grid. */
    @Test
    public void createPicksPhotosAndNextStoresThem() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ivBtnCreate).performClick();
        PvsAlbumViewActivity picker = picker(started(home, PvsAlbumViewActivity.class));
        assertEquals(3, ((GridView) picker.findViewById(R.id.gvPhotos)).getAdapter().getCount());
        tapAndNext(picker);
        assertEquals("Select at least one photo", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // 0 is tapped twice and only two items are stored, so the second tap removed it, leaving
        // the picks of 2 and 1.
        tapAndNext(picker, 2, 0, 1, 0);
        assertEquals(0, started(picker, SelectImageActivity.class).getIntExtra("instaidx", -1));
        assertTrue(picker.isFinishing());
        AlbumData.selectedImages.clear();
        new ImageStore(picker).loadImages();
        PhotoItem first = AlbumData.selectedImages.get(0);
        assertEquals("content://media/external/images/media/" + first.id, first.path);
        assertEquals(first.id - 1, AlbumData.selectedImages.get(1).id);
        assertEquals(2, AlbumData.selectedImages.size());
    }

    /** The pictures as tiles, the hint until OK, the corners edit and delete. */
    @Test
    public void gridShowsTilesHintAndCorners() throws Exception {
        SelectImageActivity grid = pickedGrid(0, 1, 2);
        assertEquals(Color.RED, pixel(0));
        assertEquals(Color.BLUE, pixel(1));
        // OK hides the import panel and moves the hint state from its starting 1 to 2.
        grid.findViewById(R.id.ivBtnOk).performClick();
        assertEquals(View.GONE, grid.findViewById(R.id.panel_import).getVisibility());
        assertEquals(2, PreferenceManager.getImportHintState());

        // x 4 on tile 0 opens the editor for that position; x 100 on the same row opens the delete
        // dialog.
        touch(MotionEvent.ACTION_DOWN, 4, 100);
        assertEquals(0, started(grid, PhotoEditorActivity.class).getIntExtra("position", -1));
        // The negative button comes first, so the tile count checked on the second pass proves it
        // deleted nothing; the positive button then removes tile 0, and the tags are renumbered
        // from 0.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertEquals(3, SelectImageActivity.gridView.getChildCount());
            touch(MotionEvent.ACTION_DOWN, 100, 100);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle(0);
        }
        assertEquals(2, AlbumData.selectedImages.size());
        assertEquals(2, AlbumData.editStates.size());
        assertEquals(Color.BLUE, pixel(0));
        assertEquals("0", tile(0).getTag().toString());
        assertEquals("1", tile(1).getTag().toString());
    }

    /** A tile dragged forward, then one backward: list, states, tiles, tags and store agree. */
    @Test
    public void dragReordersListStatesTagsAndStore() throws Exception {
        SelectImageActivity grid = pickedGrid(0, 1, 2);
        ArrayList<PhotoItem> order = new ArrayList<PhotoItem>(AlbumData.selectedImages);
        for (int i = 0; i < 3; i++) {
            // Each state's brightness records its original index, so the asserts can tell whether
            // states moved with their pictures.
            AlbumData.editStates.get(i).brightness = i;
        }
        int[][] drags = {{0, 2}, {2, 1}};
        // Moving tile 0 to slot 2 shifts 1 and 2 left, giving 1, 2, 0; moving slot 2, which then
        // holds original 0, to slot 1 shifts original 2 right, giving 1, 0, 2.
        int[][] expect = {{1, 2, 0}, {1, 0, 2}};
        for (int d = 0; d < 2; d++) {
            touch(MotionEvent.ACTION_DOWN, 50 + drags[d][0] * 106, 50);
            // The press is held for 1000 ms of looper time before the move, and the reorder
            // depends on that hold.
            idle(1000);
            touch(MotionEvent.ACTION_MOVE, 50 + drags[d][1] * 106, 60);
            touch(MotionEvent.ACTION_UP, 50 + drags[d][1] * 106, 60);
            for (int i = 0; i < 3; i++) {
                assertTrue(order.get(expect[d][i]) == AlbumData.selectedImages.get(i));
                assertEquals(expect[d][i], AlbumData.editStates.get(i).brightness);
                assertEquals(COLORS[expect[d][i]], pixel(i));
                assertEquals("" + i, tile(i).getTag().toString());
            }
        }
        // The reloaded store must list the ids in the final order, so the drag was saved as well.
        AlbumData.selectedImages.clear();
        new ImageStore(grid).loadImages();
        for (int i = 0; i < 3; i++) {
            assertEquals(order.get(expect[1][i]).id, AlbumData.selectedImages.get(i).id);
        }
    }

    /** The editor's result redraws the tiles with the edit state's colour matrix. */
    @Test
    public void colourMatrixReachesTheTile() throws Exception {
        SelectImageActivity grid = pickedGrid(0, 1);
        // Saturation 0 must turn tile 0 grey, its channels within 1 of each other, while tile 1
        // stays pure blue.
        AlbumData.editStates.get(0).saturation = 0;
        touch(MotionEvent.ACTION_DOWN, 4, 100);
        // A RESULT_OK with no data is enough for the grid to rebuild its tiles from the edit
        // states.
        shadowOf(grid).receiveResult(started(grid, PhotoEditorActivity.class), Activity.RESULT_OK, null);
        awaitTiles(2);
        int grey = pixel(0);
        assertEquals(Color.red(grey), Color.green(grey), 1);
        assertEquals(Color.red(grey), Color.blue(grey), 1);
        assertEquals(Color.BLUE, pixel(1));
    }

    /** A picture that no longer decodes gets a blank tile of its own. */
    @Test
    public void unreadablePictureGetsABlankTile() throws Exception {
        PvsAlbumViewActivity picker = picker(null);
        // Picks p1 then p0, so tile order follows tap order: tile 0 blue, tile 1 from p0.
        tapAndNext(picker, 1, 0);
        // Overwrites p0 with a single byte after it was picked, so it no longer decodes when the
        // grid loads, yet it still gets its own transparent tile.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "DCIM/p0.png"))) {
            out.write(1);
        }
        grid(started(picker, SelectImageActivity.class), 2);
        assertEquals(Color.BLUE, pixel(0));
        assertEquals(Color.TRANSPARENT, pixel(1));
    }

    /** Insert: the picker for a result adds to the selection and finishes; the grid is rebuilt. */
    @Test
    public void insertAddsPicturesToTheGrid() throws Exception {
        SelectImageActivity grid = pickedGrid(0);
        grid.insertButton.performClick();
        assertEquals(0, SelectImageActivity.gridView.getChildCount());
        Intent request = started(grid, PvsAlbumViewActivity.class);
        ActivityController<PvsAlbumViewActivity> controller = Robolectric.buildActivity(PvsAlbumViewActivity.class, request);
        // The calling activity is set before setup, so the picker already sees at creation that it
        // was started for a result.
        shadowOf(controller.get()).setCallingActivity(grid.getComponentName());
        PvsAlbumViewActivity picker = controller.setup().get();
        tapAndNext(picker, 2);
        assertTrue(picker.isFinishing());
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
        // The picker's result code goes back to the grid, which rebuilds two tiles with the added
        // p2 second; the picker started nothing itself.
        shadowOf(grid).receiveResult(request, shadowOf(picker).getResultCode(), null);
        awaitTiles(2);
        assertEquals(2, AlbumData.editStates.size());
        assertEquals(Color.GREEN, pixel(1));
    }

    /** An empty selection is reloaded from the store; an empty store sends the user home. */
    @Test
    public void emptySelectionReloadsFromStoreOrGoesHome() throws Exception {
        // Next saves the two picks to the store; the in-memory lists are then emptied so the grid
        // must reload them.
        tapAndNext(picker(null), 1, 0);
        AlbumData.selectedImages.clear();
        AlbumData.editStates.clear();
        SelectImageActivity grid = grid(null, 2);
        assertEquals(Color.BLUE, pixel(0));

        // With an empty stored list and empty memory the grid gets no tiles, finishes and starts
        // the home screen.
        new ImageStore(grid).saveImages(new ArrayList<PhotoItem>());
        AlbumData.selectedImages.clear();
        SelectImageActivity empty = grid(null, 0);
        await(finishing(empty));
        started(empty, MainActivity.class);
    }

    /**
     * Back opens the draft dialog; the name shown there is returned before being replaced, then
     * Save must finish the grid and start home.
     */
    static String saveDraft(SelectImageActivity grid, String name) throws Exception {
        grid.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edDraftName);
        String shown = field.getText().toString();
        field.setText(name);
        dialog.findViewById(R.id.tvSave).performClick();
        await(finishing(grid));
        started(grid, MainActivity.class);
        return shown;
    }

    /**
     * Expects exactly one listed draft with the empty text hidden; the selection is cleared so the
     * opened grid's tiles come from the draft.
     */
    static SelectImageActivity openDraft(int tiles) throws Exception {
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        ListView list = drafts.findViewById(R.id.lvDrafts);
        assertEquals(View.GONE, drafts.findViewById(R.id.tvNoDrafts).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        AlbumData.selectedImages.clear();
        list.performItemClick(null, 0, 0);
        Intent open = started(drafts, SelectImageActivity.class);
        assertEquals("Trip", open.getStringExtra("foldername"));
        return grid(open, tiles);
    }

    /**
     * Draft frames are JPEG files, which are lossy, so each channel is compared within 8.
     */
    static void assertTileColours(int... colours) {
        for (int i = 0; i < colours.length; i++) {
            assertEquals(Color.red(colours[i]), Color.red(pixel(i)), 8);
            assertEquals(Color.green(colours[i]), Color.green(pixel(i)), 8);
            assertEquals(Color.blue(colours[i]), Color.blue(pixel(i)), 8);
        }
    }

    /**
     * A grid saved as a draft is listed and opens as tiles; after a drag and a delete it saves
     * again into its folder, and reopens as exactly the grid that was saved.
     */
    @Test
    public void saveDraftListOpenEditAndSaveAgain() throws Exception {
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.tvNoDrafts).getVisibility());
        // A first save offers a default name starting with Draft; three pictures leave four frame
        // files numbered from 00000.
        assertTrue(saveDraft(pickedGrid(0, 1, 2), "Trip").startsWith("Draft "));
        String[] files = new File(app(), "Trip").list();
        Arrays.sort(files);
        assertArrayEquals(new String[]{"frame_00000.jpg", "frame_00001.jpg", "frame_00002.jpg",
                "frame_00003.jpg"}, files);

        SelectImageActivity grid = openDraft(3);
        assertTileColours(Color.RED, Color.BLUE, Color.GREEN);
        // Dragging tile 0 to slot 2 turns red, blue, green into blue, green, red; the delete on
        // tile 0 then drops blue, leaving green, red.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        idle(1000);
        touch(MotionEvent.ACTION_MOVE, 50 + 2 * 106, 60);
        touch(MotionEvent.ACTION_UP, 50 + 2 * 106, 60);
        idle(0);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The dialog now offers the draft's own name, and saving keeps one folder, holding three
        // files for two pictures.
        assertEquals("Trip", saveDraft(grid, "Trip"));
        assertArrayEquals(new String[]{"Trip"}, app().list());
        assertEquals(3, new File(app(), "Trip").list().length);
        openDraft(2);
        assertTileColours(Color.GREEN, Color.RED);
    }

    /** Back offers to save a draft; Discard goes home and writes nothing. */
    @Test
    public void discardGoesHomeWritingNothing() throws Exception {
        SelectImageActivity grid = pickedGrid(0);
        grid.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiscard).performClick();
        started(grid, MainActivity.class);
        // Two seconds of looper time let any pending work run before the folder is checked to be
        // empty.
        idle(2000);
        assertEquals(0, app().list().length);
    }
}
