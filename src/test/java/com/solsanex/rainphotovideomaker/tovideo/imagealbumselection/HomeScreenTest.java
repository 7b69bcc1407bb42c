/*
 * Robolectric checks of the launcher (PermisionActivity) and the home screen (MainActivity).
 * Helpers write solid-colour PNGs into external storage, and a media store provider is registered
 * so the home screen can query them. The first check follows the start path: the storage
 * permission request, the Start button leading to MainActivity, a screenshot of the home window
 * saved under target/, and back returning to the launcher. The second shows what MainActivity's
 * setup deletes, keeps and copies in the app folder, and that the copy does not repeat. The third
 * drives every menu entry, the rate dialog and the create button, and shows that setup empties the
 * static AlbumData lists.
 */
package com.solsanex.rainphotovideomaker.tovideo.imagealbumselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.activity.DraftActivity;
import com.solsanex.rainphotovideomaker.tovideo.activity.PvsAlbumViewActivity;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Root of the app's files on external storage; every path in these checks is built under it.
     */
    static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), "RainPhotoVideoMaker");
    }

    /**
     * Writes a 64 x 48 PNG filled with one colour, making parent folders first so it can be used
     * on any fresh path.
     */
    static void writePng(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The README's start: the launcher, over a few pictures in the media store. */
    @Test
    public void launcherAsksForStorageThenStartOpensHomeAndBackReturns() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        writePng(new File(camera, "red.png"), Color.RED);
        writePng(new File(camera, "blue.png"), Color.BLUE);
        // Registers the media package's MediaStoreProvider for the "media" authority, so the home
        // screen's media store queries reach it and can list the two camera pictures.
        ShadowContentResolver.registerProviderInternal("media",
                Robolectric.setupContentProvider(MediaStoreProvider.class, "media"));
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the cast also shows that the
        // manifest's launcher activity is PermisionActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PermisionActivity launcher = (PermisionActivity) Robolectric.buildActivity(
                PermisionActivity.class, launch).setup().get();
        // Robolectric records the last requestPermissions call; storage write access must be among
        // the permissions asked for.
        assertTrue(Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        launcher.findViewById(R.id.btnStart).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started intents, so the home screen is built from the recorded
        // intent to reach it the way the app would.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView();
        // createBitmap fails on a zero width or height, so this relies on setup having laid out
        // the decor view. The PNG is kept under target/ to be looked at and is not asserted.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Back on the home screen starts the launcher again and finishes itself instead of only
        // closing.
        home.onBackPressed();
        assertEquals(PermisionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** Leftovers are removed and the bundled music and themes are copied once. */
    @Test
    public void startClearsLeftoversAndCopiesAssetsOnce() throws Exception {
        File app = appFolder();
        // Leftovers planted: a loose picture in the app folder, the QyzxcTmp frame folder and an
        // external temp folder, all expected to go, next to a Square video that must survive.
        writePng(new File(app, "left.png"), Color.RED);
        writePng(new File(app, "QyzxcTmp/frame_00001.jpg"), Color.RED);
        writePng(new File(Environment.getExternalStorageDirectory(), "temp/t.png"), Color.RED);
        File keep = new File(app, "Square/keep.mp4");
        keep.getParentFile().mkdirs();
        keep.createNewFile();

        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(new File(app, "left.png").exists());
        assertFalse(new File(app, "QyzxcTmp").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "temp").exists());
        assertTrue(keep.exists());
        // A length over 1000 bytes shows that the bundled track was copied with its content and
        // not just created empty; the Themes folder must then hold exactly three files.
        assertTrue(new File(app, "music/Happy.mp3").length() > 1000);
        String[] themes = new File(app, "Themes").list();
        assertEquals(3, themes.length);

        // After a theme is deleted and the track's time is set to 1000, a second setup neither
        // restores the one nor rewrites the other, so the copy runs only once.
        new File(app, "Themes/theme_gold.png").delete();
        new File(app, "music/Happy.mp3").setLastModified(1000);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(new File(app, "Themes/theme_gold.png").exists());
        assertEquals(1000, new File(app, "music/Happy.mp3").lastModified());
    }

    /** The home menu, the create button, the banner and the reset on resume. */
    @Test
    public void homeMenuEntriesAndCreateButton() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the view with id linerdata must stay GONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        PhotoItem item = new PhotoItem();
        // Static selections are seeded beforehand to prove that setting up the home screen clears
        // both lists.
        AlbumData.selectedImages.add(item);
        AlbumData.albumNames.add("Camera");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        assertTrue(AlbumData.selectedImages.isEmpty());
        assertTrue(AlbumData.albumNames.isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.linerdata).getVisibility());

        // The settings entry shares plain text ending in the package name through a chooser, whose
        // real intent sits in EXTRA_INTENT.
        click(home, R.id.action_settings);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getPackageName()));

        click(home, R.id.action_moreapps);
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        click(home, R.id.action_draft);
        assertEquals(DraftActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.action_mystory);
        assertEquals(Mystory.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The review entry opens a dialog; its save button opens a store page whose URI ends in
        // id=<package> and dismisses the dialog.
        click(home, R.id.action_review);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        rate.findViewById(R.id.tvSave).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + home.getPackageName()));
        assertFalse(rate.isShowing());

        home.findViewById(R.id.ivBtnCreate).performClick();
        assertEquals(PvsAlbumViewActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Calls the activity's onOptionClick with the menu view directly, the same handler the
     * layout's entries use.
     */
    private static void click(MainActivity home, int id) {
        home.onOptionClick(home.findViewById(id));
    }
}
