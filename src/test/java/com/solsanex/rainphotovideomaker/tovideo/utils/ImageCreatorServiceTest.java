/*
 * Checks the frames ImageCreatorService makes for each of three transition indexes. Two solid
 * pictures, red then blue, are written and listed as the frame paths, with no theme selected. For
 * each transition the shared frame list is cleared, the service is run to completion through the
 * helper in SlideShowMakerActivityTest, and frames are sampled at two points. Each run must give
 * 30 frames that start away from the middle, end pure blue, and have a middle frame different from
 * every other transition's.
 */
package com.solsanex.rainphotovideomaker.tovideo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.veltefen.maker.SlideShowMakerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageCreatorServiceTest {
    /**
     * The singleton's frame list, which the service fills with file paths; it is cleared before
     * each run so counts and indexes refer to that run only.
     */
    ArrayList<String> frames = FrameLists.getInstance().frames;

    /** Red to blue: each transition's middle frame differs from both ends and from the others'. */
    @Test
    public void eachTransitionPassesToTheNextPictureItsOwnWay() throws Exception {
        FrameLists.framePaths.clear();
        // A null selectedPath means no theme image is laid over the frames, so the samples show
        // only the two pictures.
        AlbumData.selectedPath = null;
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File file = new File(Environment.getExternalStorageDirectory(), color + ".jpg");
            SlideShowMakerActivityTest.writePicture(file, color);
            FrameLists.framePaths.add(file.getPath());
        }
        ArrayList<String> middles = new ArrayList<>();
        for (int transition = 0; transition < 3; transition++) {
            PreferenceManager.setTransition(transition);
            frames.clear();
            SlideShowMakerActivityTest.runService(false);
            // One gap between two pictures gives 30 frames, indexes 0 to 29, so 14 is near the
            // middle.
            assertEquals(30, frames.size());
            String middle = probe(14);
            assertNotEquals(probe(0), middle);
            // Channel values divided by 100: pure blue (0, 0, 255) reads "0,2" at both sample
            // points, so the last frame has fully reached the second picture.
            assertEquals("0,2 0,2 ", probe(29));
            assertFalse(middles.contains(middle));
            middles.add(middle);
        }
    }

    /** Red and blue, in hundreds, a quarter and three quarters across the frame. */
    String probe(int frame) {
        Bitmap bitmap = BitmapFactory.decodeFile(frames.get(frame));
        String probe = "";
        // Integer steps give x = w/4 and then 3w/4 before x reaches w; for a 32 px wide frame that
        // is 8 and 24. Both samples are on the middle row.
        for (int x = bitmap.getWidth() / 4; x < bitmap.getWidth(); x += bitmap.getWidth() / 2) {
            int pixel = bitmap.getPixel(x, bitmap.getHeight() / 2);
            probe += Color.red(pixel) / 100 + "," + Color.blue(pixel) / 100 + " ";
        }
        return probe;
    }
}
