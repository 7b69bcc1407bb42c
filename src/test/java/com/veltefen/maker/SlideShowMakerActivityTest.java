/*
 * Robolectric checks of SlideShowMakerActivity, the slideshow editor. A @Before step resets the
 * static album and frame state; start() then writes solid JPEGs as the photo grid would and builds
 * the activity. runService() then runs ImageCreatorService until its static isFinished flag turns
 * true, filling the FrameLists frame list that the other helpers sample. The checks cover frame
 * creation and playback, the three-level back behaviour, the filter, theme and transition panels
 * reaching the frames, and the duration and music panels. idle() advances the main looper between
 * a panel choice and the next service run, so the activity's rebuild request has been made before
 * it is run.
 */
package com.veltefen.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.images.editpack.PhotoEditorActivity;
import com.solsanex.rainphotovideomaker.tovideo.activity.AudioSelectActivity;
import com.solsanex.rainphotovideomaker.tovideo.activity.SelectImageActivity;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;
import com.solsanex.rainphotovideomaker.tovideo.utils.FrameLists;
import com.solsanex.rainphotovideomaker.tovideo.utils.ImageCreatorService;
import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlideShowMakerActivityTest {
    /**
     * The app's external folder; frames, themes, music and temp folders are all resolved under it.
     */
    final File APP = new File(Environment.getExternalStorageDirectory(), "RainPhotoVideoMaker");
    FrameLists lists = FrameLists.getInstance();
    SlideShowMakerActivity maker;

    @Before
    public void reset() {
        AlbumData.selectedImages.clear();
        AlbumData.editStates.clear();
        AlbumData.selectedPath = null;
        FrameLists.framePaths.clear();
        ImageCreatorService.isFinished = true;
    }

    /**
     * Writes a 32 x 32 JPEG in one colour and returns its path; public and static because
     * ImageCreatorServiceTest and SlideShowSaveTest reuse it.
     */
    public static String writePicture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /** What the grid's Next leaves: one JPEG per picture, the first path listed twice. */
    void start(int... colors) throws Exception {
        for (int i = 0; i < colors.length; i++) {
            File file = new File(APP, "QyzxcTmp/frame_0000" + (i + 1) + ".jpg");
            writePicture(file, colors[i]);
            PhotoItem item = new PhotoItem();
            item.path = file.getPath();
            item.isLocal = true;
            AlbumData.selectedImages.add(item);
            FrameLists.framePaths.add(file.getPath());
        }
        // Putting the first path in front again makes [red, blue] into [red, red, blue]: three
        // paths and two gaps.
        FrameLists.framePaths.add(0, FrameLists.framePaths.get(0));
        maker = Robolectric.buildActivity(SlideShowMakerActivity.class).setup().get();
    }

    /** Runs the service that the activity started, or a new one; isFinished turns true only at the end. */
    public static void runService(boolean started) throws Exception {
        Robolectric.buildService(ImageCreatorService.class, started
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() : null).create().startCommand(0, 1);
        assertFalse(ImageCreatorService.isFinished);
        for (int i = 0; i < 500 && !ImageCreatorService.isFinished; i++) {
            Thread.sleep(20);
        }
        assertTrue(ImageCreatorService.isFinished);
    }

    static void idle(long millis) {
        // Advances Robolectric's main-looper clock by the given time, running every task that
        // falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Samples (100, 100), so frames must be over 100 px in both dimensions or getPixel throws; the
     * 32 px pictures therefore come back larger.
     */
    int pixel(int frame) {
        return BitmapFactory.decodeFile(lists.frames.get(frame)).getPixel(100, 100);
    }

    /**
     * Sums the absolute red, green and blue differences and accepts under 40, which leaves room
     * for JPEG loss.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    String text(int id) {
        return ((TextView) maker.findViewById(id)).getText().toString();
    }

    void click(int id) {
        maker.findViewById(id).performClick();
    }

    /**
     * Every panel fills the same rgChoices radio group, so a choice is a click on its child at
     * that index.
     */
    void choose(int index) {
        ((RadioGroup) maker.findViewById(R.id.rgChoices)).getChildAt(index).performClick();
    }

    /** The frames are made and listed, a page tap edits, play runs the frames. */
    @Test
    public void previewMakesTheFramesAndPlaysThem() throws Exception {
        start(Color.RED, Color.BLUE);
        runService(true);
        // Two pictures list three paths: the first picture stands still for one gap, then fades.
        assertEquals(60, lists.frames.size());
        SeekBar seekBar = (SeekBar) maker.findViewById(R.id.pvsseekbr_player);
        // Sixty frames at the default two seconds per gap (two gaps) give a seek bar of 60 and a
        // time of 00:04.
        assertEquals(60, seekBar.getMax());
        assertEquals("00:04", text(R.id.pvstxtviw_seek_player));
        // Frames are numbered from 1 in .tmp, so img_00060 is the last of the sixty.
        assertTrue(new File(APP, ".tmp/img_00060.jpg").exists());
        assertTrue(near(Color.RED, pixel(0)));

        // Runs pending layout so the pager has its pages; tapping one opens the photo editor for a
        // result.
        idle(0);
        ((android.view.ViewGroup) maker.findViewById(R.id.pager)).getChildAt(0).performClick();
        Intent edit = shadowOf(maker).getNextStartedActivityForResult().intent;
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());

        click(R.id.pvsimgviwbtn_preview);
        ImageView preview = (ImageView) maker.findViewById(R.id.pvsimgviw_preview);
        // Playback advances on its own timing, so each round moves the looper clock 100 ms and
        // lets real time pass. It gives up after 100 rounds if the seek bar never reaches 3 or no
        // frame is shown.
        for (int i = 0; i < 100 && (seekBar.getProgress() < 3 || preview.getDrawable() == null); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertTrue(seekBar.getProgress() >= 3);
        assertNotNull(preview.getDrawable());
    }

    /** Back stops a preview, then closes a panel, then deletes the temp data and goes to the grid. */
    @Test
    public void backHasThreeLevels() throws Exception {
        // Each back press undoes one level: the first stops the preview, the second closes the
        // open panel, and the third leaves.
        start(Color.RED, Color.BLUE);
        click(R.id.pvsimgviwbtn_preview);
        maker.onBackPressed();
        assertEquals(View.GONE, maker.findViewById(R.id.pvsfrmly_preview).getVisibility());
        click(R.id.pvsimgviwbtn_preview_time);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.pvslly_sub_menu).getVisibility());
        maker.onBackPressed();
        assertEquals(View.GONE, maker.findViewById(R.id.pvslly_sub_menu).getVisibility());
        assertFalse(maker.isFinishing());
        // The pictures stay for the frames made again and the video.
        assertEquals(3, FrameLists.framePaths.size());

        // .tmp is created so that its deletion by the third back press can be observed.
        new File(APP, ".tmp").mkdirs();
        maker.onBackPressed();
        assertEquals(SelectImageActivity.class.getName(),
                shadowOf(maker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(maker.isFinishing());
        assertFalse(new File(APP, ".tmp").exists());
        assertFalse(new File(APP, "QyzxcTmp").exists());
        assertTrue(FrameLists.framePaths.isEmpty());
    }

    /** A filter, a theme and a transition chosen in their panels reach the frames. */
    @Test
    public void filterThemeAndTransitionReachTheFrames() throws Exception {
        start(Color.RED, Color.BLUE);
        runService(true);
        // Each panel choice makes the activity restart the service after a short delay; idle(100)
        // lets that start happen so runService(true) can take its intent. Filter choice 1 turns
        // the red first frame into a dark grey near (54, 54, 54).
        click(R.id.pvsimgviwbtn_preview_filter);
        choose(1);
        idle(100);
        runService(true);
        assertTrue(near(Color.rgb(54, 54, 54), pixel(0)));

        // Two children for one picture file show that .nomedia is not listed as a theme.
        writePicture(new File(APP, "Themes/green.jpg"), Color.GREEN);
        new File(APP, "Themes/.nomedia").createNewFile();
        click(R.id.pvsimgviwbtn_preview_theme);
        assertEquals(2, ((RadioGroup) maker.findViewById(R.id.rgChoices)).getChildCount());
        choose(1);
        assertTrue(AlbumData.selectedPath.endsWith("green.jpg"));
        assertNotNull(((ImageView) maker.findViewById(R.id.pvsimgviw_preview_theme)).getDrawable());
        idle(100);
        runService(true);
        assertTrue(near(Color.GREEN, pixel(0)));

        // Choosing a transition stores its index and empties the frame list at once; the frames
        // come back only after the service runs again.
        click(R.id.pvsimgviwbtn_preview_transition);
        choose(2);
        assertEquals(2, PreferenceManager.getTransition());
        assertTrue(lists.frames.isEmpty());
        idle(100);
        runService(true);
        assertEquals(60, lists.frames.size());
    }

    /** The duration sets the timing; the music panel plays, trims, swaps and drops the track. */
    @Test
    public void durationAndMusicPanels() throws Exception {
        // Three colours give four paths and three gaps, so 90 frames. Duration choice 3 makes the
        // total 15 s, 5 s per gap.
        start(Color.RED, Color.BLUE, Color.GREEN);
        click(R.id.pvsimgviwbtn_preview_time);
        choose(3);
        assertEquals(90, ((SeekBar) maker.findViewById(R.id.pvsseekbr_player)).getMax());
        assertEquals("00:15", text(R.id.pvstxtviw_seek_player));
        assertEquals(15f, maker.totalDuration, 0f);

        File happy = new File(APP, "music/Happy.mp3");
        File rain = new File(APP, "music/rain.mp3");
        // Robolectric's media player knows only registered sources, so each file, even .nomedia,
        // gets a 60000 ms entry; the files themselves stay empty.
        for (File file : new File[]{happy, rain, new File(APP, "music/.nomedia")}) {
            file.getParentFile().mkdirs();
            file.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        click(R.id.pvsimgviwbtn_preview_music);
        idle(0);
        assertEquals("birthday-1", text(R.id.tvAudioName));
        SeekBar trim = (SeekBar) maker.findViewById(R.id.sbAudioStart);
        // setProgress alone fires no touch event, so the stop-tracking callback is invoked by hand
        // to make the activity store the 5000 ms start.
        trim.setProgress(5000);
        shadowOf(trim).getOnSeekBarChangeListener().onStopTrackingTouch(trim);
        assertEquals(5000, maker.audioPosition);

        click(R.id.btnAudioChoose);
        Intent pick = shadowOf(maker).getNextStartedActivityForResult().intent;
        AudioSelectActivity select = Robolectric.buildActivity(AudioSelectActivity.class, pick).setup().get();
        // The picker lists two tracks, so .nomedia is left out, and it marks the first one as
        // checked.
        assertEquals(2, select.getListAdapter().getCount());
        assertEquals(0, select.getListView().getCheckedItemPosition());
        // Tapping row 1 sets RESULT_OK with the chosen track; that result is fed back to the maker
        // as the answer to its request.
        select.getListView().performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(maker).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        idle(0);
        assertEquals(rain.getPath(), maker.audioPath);
        assertEquals("rain", text(R.id.tvAudioName));

        // Removing the track clears both the activity's path and the stored audio preference.
        click(R.id.btnAudioRemove);
        assertNull(maker.audioPath);
        assertFalse(PreferenceManager.hasAudio());
    }
}
