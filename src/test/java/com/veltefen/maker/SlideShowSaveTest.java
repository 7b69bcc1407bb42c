/*
 * End-to-end checks of saving a slideshow as an MP4 from SlideShowMakerActivity. The @Before step
 * puts the static state where the photo grid leaves it; maker() builds the activity and writes 60
 * gradient frames in place of the frame service. nextAndName() presses Next and fills in the name
 * dialog. encode() then pumps the main looper until a toast appears, and encodeToExit() waits for
 * the System.exit that ends a successful save. The resulting file is inspected with the external
 * ffprobe program, so that tool must be on the PATH.
 */
package com.veltefen.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.activity.PvsAlbumViewActivity;
import com.solsanex.rainphotovideomaker.tovideo.activity.SlideShowViewActivity;
import com.solsanex.rainphotovideomaker.tovideo.imagealbumselection.MainActivity;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;
import com.solsanex.rainphotovideomaker.tovideo.utils.FrameLists;
import com.solsanex.rainphotovideomaker.tovideo.utils.ImageCreatorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideShowSaveTest {
    File app = new File(Environment.getExternalStorageDirectory(), "RainPhotoVideoMaker");

    /** Two pictures as the photo grid leaves them: three frame paths, the first one twice. */
    @Before
    public void pictures() throws Exception {
        // The frame paths list red twice and then blue (two gaps), and the preview list is a copy;
        // selectedImages holds one item per distinct picture.
        AlbumData.selectedImages.clear();
        FrameLists.framePaths.clear();
        FrameLists.previewFramePaths.clear();
        ImageCreatorService.isFinished = true;
        String red = SlideShowMakerActivityTest.writePicture(new File(app, "QyzxcTmp/frame_00001.jpg"), Color.RED);
        String blue = SlideShowMakerActivityTest.writePicture(new File(app, "QyzxcTmp/frame_00002.jpg"), Color.BLUE);
        FrameLists.framePaths.addAll(Arrays.asList(red, red, blue));
        FrameLists.previewFramePaths.addAll(FrameLists.framePaths);
        for (String path : new String[]{red, blue}) {
            PhotoItem item = new PhotoItem();
            item.path = path;
            item.isLocal = true;
            AlbumData.selectedImages.add(item);
        }
    }

    /** Starts the maker, then writes the 60 transition frames as ImageCreatorService would. */
    SlideShowMakerActivity maker() throws Exception {
        SlideShowMakerActivity maker = Robolectric.buildActivity(SlideShowMakerActivity.class).setup().get();
        for (int i = 0; i < 60; i++) {
            // A red-blue gradient: frame i has colour (4i, 0, 255 - 4i), so frame 0 is (0, 0, 255)
            // and frame 59 is (236, 0, 19).
            FrameLists.getInstance().frames.add(SlideShowMakerActivityTest.writePicture(new File(app, ".tmp/f" + i + ".jpg"), Color.rgb(4 * i, 0, 255 - 4 * i)));
        }
        return maker;
    }

    static Dialog nextAndName(SlideShowMakerActivity maker, String name) {
        // Next opens the name dialog through the main looper, so 100 ms are run before the latest
        // dialog is fetched.
        maker.findViewById(R.id.pvsimgviwBtnNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return save(name);
    }

    static Dialog save(String name) {
        // Fills in the most recently shown dialog's name field and presses its save button; the
        // caller gets the dialog back to check whether it stayed open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText(name);
        dialog.findViewById(R.id.tvSave).performClick();
        return dialog;
    }

    /** Runs FfmpegTask and the encode posted 2 s later, until a toast (or the exit) comes. */
    static void encode() throws Exception {
        // Each of up to 100 rounds sleeps 50 ms for the encoder thread and runs 100 ms of looper
        // time. The loop stops at the first toast of any kind.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Encodes until the save's System.exit(0), which a SecurityManager turns into an exception. */
    static void encodeToExit() throws Exception {
        SecurityManager old = System.getSecurityManager();
        // Only exitVM permission checks throw; every other check passes, because the override does
        // not call the default check. The old manager is put back in finally so later code can
        // exit normally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            encode();
            // Returning from encode without the exception means the save never called exit, which
            // fails the check.
            fail("no System.exit after the encode");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
    }

    /** The MP4's stream types, then its length in seconds. */
    static List<String> probe(File mp4) throws Exception {
        // With csv=p=0, ffprobe prints one line per stream's codec type and then the container
        // duration; the output is read to its end before it is split.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type:format=duration", "-of", "csv=p=0", mp4.getPath()).start();
        return Arrays.asList(new String(probe.getInputStream().readAllBytes()).trim().split("\n"));
    }

    /**
     * Name, encode with music, the temp files go, the viewer plays the MP4, and create more
     * opens one picker. The next slideshow, whose music is not chosen, saves without sound.
     */
    @Test
    public void savesTheSlideshowWithMusicAsMp4AndPlaysIt() throws Exception {
        SlideShowMakerActivity maker = maker();
        // The real bundled track is used so the encoder has actual audio; the player is told it
        // lasts 3030 ms.
        String music = new File("src/main/assets/music/Happy.mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(3030, 0));
        maker.playAudio(music, "Happy");
        nextAndName(maker, "Trip");
        encodeToExit();
        File mp4 = new File(app, "Square/Trip.mp4");
        List<String> lines = probe(mp4);
        assertEquals(Arrays.asList("video", "audio"), lines.subList(0, 2));
        // Three paths give (3 - 1) gaps at 2 s, so 4 s. The length follows the frames, not the
        // 3.03 s track.
        assertEquals((3 - 1) * 2, Double.parseDouble(lines.get(2)), 0.1);
        for (String temp : new String[]{".tmp", "QyzxcTmp", ".video.txt"}) {
            assertEquals(temp, false, new File(app, temp).exists());
        }

        Intent view = shadowOf(maker).getNextStartedActivity();
        SlideShowViewActivity viewer = Robolectric.buildActivity(SlideShowViewActivity.class, view).setup().get();
        assertEquals(mp4.getPath(), shadowOf((android.widget.VideoView) viewer.findViewById(R.id.videoView)).getVideoPath());
        viewer.findViewById(R.id.ivBtnCreateMore).performClick();
        Intent more = shadowOf(viewer).getNextStartedActivity();
        // "Create more" sends the extra 1; a home screen built from that intent must start the
        // album picker exactly once, with no second start recorded.
        assertEquals(1, more.getIntExtra("createmore", 0));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, more).setup().get();
        assertEquals(PvsAlbumViewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        viewer.onBackPressed();
        Intent home = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Back from the viewer returns to the home screen with CLEAR_TASK set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The save emptied the static lists, so the @Before step is run again by hand. This second
        // maker gets no music, so ffprobe reports only a video stream followed by the duration.
        pictures();
        nextAndName(maker(), "Trip2");
        encodeToExit();
        lines = probe(new File(app, "Square/Trip2.mp4"));
        assertEquals("video", lines.get(0));
        assertEquals((3 - 1) * 2, Double.parseDouble(lines.get(1)), 0.1);
    }

    @Test
    public void emptyAndTakenNamesAreRefused() throws Exception {
        // An existing Square/Trip.mp4 makes "Trip" a taken name; both refusals must leave the
        // dialog open.
        File taken = new File(app, "Square/Trip.mp4");
        taken.getParentFile().mkdirs();
        taken.createNewFile();
        Dialog dialog = nextAndName(maker(), "");
        assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
        save("Trip");
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withoutMusicOneInputAndAFailedEncodeKeepsTheTempFiles() throws Exception {
        SlideShowMakerActivity maker = maker();
        // Pointing the first frame at a file that does not exist makes the encode fail. The
        // recorded arguments then show one input (no audio) and a length of 4 s, and the temp
        // files are left in place.
        FrameLists.getInstance().frames.set(0, new File(app, ".tmp/missing.jpg").getPath());
        nextAndName(maker, "Trip");
        encode();
        assertEquals("Video Liberary Not Support on your Device", ShadowToast.getTextOfLatestToast());
        List<String> args = Arrays.asList(FrameLists.ffmpegArgs);
        assertEquals(1, Collections.frequency(args, "-i"));
        assertEquals("4", args.get(args.indexOf("-t") + 1));
        for (String temp : new String[]{".tmp/f1.jpg", "QyzxcTmp/frame_00001.jpg", ".video.txt"}) {
            assertTrue(temp, new File(app, temp).exists());
        }
    }
}
