/*
 * Robolectric checks of the saved-videos page (the Mystory activity). Each check first creates
 * empty video files under the app's folder with set modification times. It then builds the
 * activity and drains the main looper so the list is filled before it is read. One check covers
 * the order of the list, the intent a row tap sends to the player, the content URI passed to a
 * share chooser, and the toast after the share returns. The other shows that with no files the
 * list is empty and the no-story text is visible.
 */
package com.solsanex.rainphotovideomaker.tovideo.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.activity.SlideShowViewActivity;
import com.solsanex.rainphotovideomaker.tovideo.imagealbumselection.Mystory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoryPagerAdapterTest {
    /**
     * Creates an empty file at RainPhotoVideoMaker/<folder>/<name> on external storage; only the
     * path and the last-modified time matter, since the page sorts by that time. The folder is
     * made first because a fresh Robolectric storage holds none of it.
     */
    static File video(String folder, String name, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "RainPhotoVideoMaker/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(time);
        return file;
    }

    static Mystory stories() {
        Mystory activity = Robolectric.buildActivity(Mystory.class).setup().get();
        // Runs whatever the activity posted to the main thread during setup, so the list has its
        // rows before the checks read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The saved videos newest first; a tap plays one, share sends its content URI. */
    @Test
    public void listsPlaysAndSharesTheSavedVideos() throws Exception {
        // Times 1000000 and 2000000 ms make the Portrait file newer, so it must be row 0, shown
        // without its .mp4 extension.
        video("Square", "Old Trip.mp4", 1000000);
        File newest = video("Portrait", "New Trip.mp4", 2000000);
        Mystory activity = stories();
        ListView list = (ListView) activity.findViewById(R.id.lvStories);
        assertEquals(2, list.getCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.tvStoryName);
        assertEquals("New Trip", name.getText().toString());

        shadowOf(list).performItemClick(0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideShowViewActivity.class.getName(), play.getComponent().getClassName());
        // The tapped row hands the player the absolute file path in the "videourl" extra.
        assertEquals(newest.getPath(), play.getStringExtra("videourl"));

        list.getChildAt(1).findViewById(R.id.ivBtnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT; its stream is a content URI under the
        // app's provider authority, with the path relative to external storage and the space
        // encoded as %20.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.solsanex.rainphotovideomaker.provider/external_files/RainPhotoVideoMaker/Square/Old%20Trip.mp4",
                uri.toString());
        // Delivering RESULT_OK for the chooser request is what makes the page show its success
        // toast.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("Share Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutVideosThePageSaysSo() {
        Mystory activity = stories();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvStories)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoStory).getVisibility());
    }
}
