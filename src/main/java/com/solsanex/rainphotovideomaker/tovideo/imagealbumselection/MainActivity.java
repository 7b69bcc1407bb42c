/*
 * Home screen of the video maker. On creation it keeps the screen on, registers a logging callback
 * and loads a banner ad only when a network is connected. It also prepares an interstitial and
 * synchronously clears leftover images and temp folders before copying bundled music and theme
 * assets into the app folder on external storage. Every onResume empties the shared AlbumData
 * selections, resets PreferenceManager indices and replays the toolbar and create-button entrance
 * animation. The create button and the draft and story menu items show the one interstitial field
 * if it is loaded and navigate once it closes, reloading the field with a different ad unit first.
 */
package com.solsanex.rainphotovideomaker.tovideo.imagealbumselection;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.e.a.a.a_2;
import com.e.a.c_2;
import com.e.a.d;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solsanex.rainphotovideomaker.ExceptionLogger;
import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.base.ui.BaseActivity;
import com.solsanex.rainphotovideomaker.base.ui.ErrorReporter;
import com.solsanex.rainphotovideomaker.tovideo.activity.DraftActivity;
import com.solsanex.rainphotovideomaker.tovideo.activity.PvsAlbumViewActivity;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;
import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;
import com.solsanex.rainphotovideomaker.tovideo.utils.ToolbarHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends BaseActivity implements
        ErrorReporter.GlobalMenuListener {
    Toolbar toolbar;
    KenBurnsView kenBurnsView;
    /**
     * Stays null when onCreate found no connected network, which is why onPause, onResume and
     * onDestroy check it before use.
     */
    AdView adView;
    /**
     * Shared by all three ad loaders, and each load replaces the instance. The unit shown next
     * therefore depends on which path last closed an ad: create reloads unit 1, drafts unit 2 and
     * stories unit 3.
     */
    InterstitialAd interstitialAd;
    ImageButton createButton;
    private Context context;

    /**
     * Root of the app folder on external storage. Whichever helper runs first fills it lazily, and
     * every onResume recomputes it.
     */
    String folderPath = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Any exception during setup is logged and shown as a long toast, and every step after the
        // failing one is skipped. For example, if initFFmpeg throws a_2, no view lookup, ad load
        // or asset copy below it runs.
        try {
            // Set here and cleared in onDestroy, so the display stays on for the activity's whole
            // lifetime.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.main_view_activity);
            context = this;
            initFFmpeg();
            kenBurnsView = (KenBurnsView) findViewById(R.id.image);
            kenBurnsView.setTransitionListener(new KenBurnsView.TransitionListener() {

                @Override
                public void onTransitionStart(Transition current) {
                }

                @Override
                public void onTransitionEnd(Transition current) {
                }

            });
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linerdata);
            // The banner is requested only when isNetworkAvailable reports a connected network.
            // Offline, its container is hidden and adView is never assigned.
            if (isNetworkAvailable()) {
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
            }else {
                linearLayout.setVisibility(View.GONE);
            }
            // Unit 1 is loaded up front so the create button has an ad ready to check on its first
            // click.
            loadInterstitialAd1();


            toolbar = (Toolbar) findViewById(R.id.maintoolbar);
            setupCreateButton();

            // When no action bar size is stored, the theme's actionBarSize attribute is read in
            // pixels (-1 if the theme lacks it) and handed to ToolbarHelper. recycle returns the
            // TypedArray to the framework pool.
            if(PreferenceManager.getActionBarSize() == 0){
                TypedArray styledAttributes = this.obtainStyledAttributes(
                        new int[]{android.R.attr.actionBarSize});
                int actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
                styledAttributes.recycle();
                ToolbarHelper.setActionBarSize(actionBarSize);

            }

            // Calling run() directly starts no thread, so these deletions and asset copies run
            // synchronously on the UI thread inside the try. An exception from any of them skips
            // the rest.
            new Runnable() {
                @Override
                public void run() {
                    clearTempImages();
                    deleteImageFiles();
                    deleteTmpFolder();
                    clearTempDirectory();
                    copyMusicAssets();
                    copyThemes();
                }
            }.run();
        } catch (Exception e) {
            ExceptionLogger.log(e);
            Toast.makeText(MainActivity.this, "" + e.toString(),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The anonymous d implementation sends the strings passed to a(String) and b(String) to the
     * error log under the tag "ffmpeg". Its no-argument methods do nothing. A thrown a_2
     * propagates to onCreate's catch block.
     */
    private void initFFmpeg() throws a_2 {
        c_2 ffmpeg = c_2.a(MainActivity.this);
        ffmpeg.a(new d() {
            @Override
            public void a() {

            }

            @Override
            public void a(String s) {
                Log.e("ffmpeg", s);

            }

            @Override
            public void b(String s) {
                Log.e("ffmpeg", s);
            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }
        });
    }

    /**
     * Copies every file in the assets "music" folder into <app folder>/music unless
     * isMusicFolderReady reports it ready. That check creates the folder and its .nomedia file
     * first, so the destination exists before copyMusicFile writes.
     */
    private void copyMusicAssets() {

        if (!isMusicFolderReady()) {
            if (folderPath == null)
                folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
            String albumName = "music";
            String destinationFolder = folderPath + "/" + albumName;
            String[] fileList;
            try {
                fileList = getAssets().list("music");
            } catch (IOException e) {
                e.printStackTrace();
                fileList = null;
            }
            for (String file : fileList) {
                copyMusicFile(file, destinationFolder);
            }
        }
    }

    /**
     * Streams one asset into destinationFolder in 1024-byte chunks and leaves an existing file of
     * the same name untouched; the asset is still opened and closed in that case. Any IOException
     * is swallowed, so a failed copy leaves at most a partial file and reports nothing.
     */
    private void copyMusicFile(String in, String destinationFolder) {
        InputStream input;
        try {
            input = getAssets().open("music/" + in);
            if (!new File(destinationFolder + "/" + in).exists()) {
                OutputStream output = new FileOutputStream(destinationFolder + "/" + in);
                byte[] buf = new byte[1024];
                int len;
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
                output.close();
            }
            input.close();
        } catch (IOException e) {
        }
    }
    /**
     * Same copy routine as copyMusicFile, reading from the assets "themes" folder instead.
     */
    private void copyThemeFile(String in, String destinationFolder) {
        InputStream input;
        try {
            input = getAssets().open("themes/" + in);
            if (!new File(destinationFolder + "/" + in).exists()) {
                OutputStream output = new FileOutputStream(destinationFolder + "/" + in);
                byte[] buf = new byte[1024];
                int len;
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
                output.close();
            }
            input.close();
        } catch (IOException e) {
        }
    }

    /**
     * When the music folder is missing, this creates it with a .nomedia marker and returns false.
     * When the folder exists, it counts as ready only if it holds exactly two entries, the
     * .nomedia file included. For example, .nomedia plus one track returns true, while three or
     * more entries return false and trigger another copy pass, which skips files already present.
     */
    private Boolean isMusicFolderReady() {
        if (folderPath == null)
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File musicFolder = new File(folderPath + "/music");
        Boolean doesExists = false;
        if (!musicFolder.exists()) {
            musicFolder.mkdirs();
            try {
                File noMedia = new File(musicFolder, ".nomedia");
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            String[] fileList = musicFolder.list();

            if (fileList.length == 2) {
                doesExists = true;
            } else
                doesExists = false;
        }
        return doesExists;
    }

    /**
     * Unlike the music check, any non-empty Themes folder counts as ready, so a folder holding
     * only .nomedia stops theme copying. A missing folder is created with .nomedia and reported
     * not ready.
     */
    private Boolean isThemesFolderReady() {
        if (folderPath == null)
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File themesFolder = new File(folderPath + "/Themes");
        Boolean doesExists = false;
        if (!themesFolder.exists()) {
            themesFolder.mkdirs();
            try {
                File noMedia = new File(themesFolder, ".nomedia");
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            String[] fileList = themesFolder.list();

            if (fileList.length > 0) {
                doesExists = true;
            } else
                doesExists = false;
        }
        return doesExists;
    }

    /**
     * Runs only when the Themes folder is not ready. The .nomedia file is recreated here as well,
     * which covers a folder that existed but was empty.
     */
    private void copyThemes() {

        if (!isThemesFolderReady()) {
            if (folderPath == null)
                folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
            String albumName = "Themes";
            String destinationFolder = folderPath + "/" + albumName;
            // create nomedia file
            File themesFolder = new File(destinationFolder);
            File noMedia = new File(themesFolder, ".nomedia");

            try {
                if (!noMedia.exists())
                    noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String[] fileList;
            try {
                fileList = getAssets().list("themes");
            } catch (IOException e) {
                e.printStackTrace();
                fileList = null;
            }
            for (String file : fileList) {
                copyThemeFile(file, destinationFolder);
            }
        }
    }

    /**
     * Deletes only .jpg files directly inside the app folder, not in its subfolders; a missing
     * folder is created instead.
     */
    private void clearTempImages() {
        if (folderPath == null)
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File dir = new File(folderPath);
        if (!dir.exists())
            dir.mkdirs();
        else if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (final File file : files) {
                    if (file.getName().endsWith(".jpg")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Repeats the top-level scan for both .jpg and .png, building the path directly rather than
     * through folderPath.
     */
    private void deleteImageFiles() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name));

        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null)
                return;
            for (final File file : files) {
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Removes the QyzxcTmp subfolder and everything in it. A missing folder just makes
     * deleteRecursive return false, and the result is ignored.
     */
    private void deleteTmpFolder() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp");
        deleteRecursive(dir);
    }

    /**
     * Deletes children depth-first before the directory itself and stops at the first entry that
     * cannot be deleted, returning false and leaving the remaining entries in place. Otherwise it
     * returns the result of the final delete, which is false for a path that does not exist.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;

        return fileOrDirectory.delete();
    }

    /**
     * The three loaders differ only in the ad-unit string resource. Each builds a new
     * InterstitialAd, so any listener set on the previous instance is dropped with it.
     */
    private void loadInterstitialAd1() {
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen1));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadInterstitialAd2() {
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen2));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadInterstitialAd3() {
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen3));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        kenBurnsView.pause();

        super.onPause();

    }

    /**
     * Dispatches on the clicked view's id: share the app as text, open drafts, show the rating
     * dialog, open stories, or open the developer's store page.
     */
    public void onOptionClick(View v) {
        int id = v.getId();
        if (id == R.id.action_settings) {
            try {
                // Any failure while building or starting the share chooser is swallowed.
                Intent sharing_intent = new Intent(
                        Intent.ACTION_SEND);
                sharing_intent.setType("text/plain");
                sharing_intent.putExtra(
                        android.content.Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name2));
                sharing_intent
                        .putExtra(android.content.Intent.EXTRA_TEXT,
                                "2131165285 - https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sharing_intent,
                        "Share Application"));
            } catch (Exception e) {

            }
        } else if (id == R.id.action_draft) {
            if (interstitialAd.isLoaded()) {

                // Navigation happens only inside this listener's onAdClosed(). When an ad is shown,
                // DraftActivity opens from that callback rather than right after show().
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd2();
                        startActivity(new Intent(MainActivity.this, DraftActivity.class));
                    }
                });
                interstitialAd.show();
            } else {
                startActivity(new Intent(MainActivity.this, DraftActivity.class));
            }
        } else if (id == R.id.action_review) {
            RateDialogHelper.show(MainActivity.this);
        } else if (id == R.id.action_mystory) {
            // Same ad-gated pattern as drafts, except that closing the ad reloads unit 3 before
            // Mystory opens. With no loaded ad, Mystory opens at once.
            if (interstitialAd.isLoaded()) {

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd3();
                        startActivity(new Intent(MainActivity.this, Mystory.class));
                    }
                });
                interstitialAd.show();
            } else {
                startActivity(new Intent(MainActivity.this, Mystory.class));
            }

        } else if (id == R.id.action_moreapps) {
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
            } catch (ActivityNotFoundException ex) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
            }
        }
    }

    @Override
    protected void onResume() {
        // The Ken Burns view and banner resume before super.onResume, mirroring onPause, where
        // they pause before super.onPause.
        kenBurnsView.resume();
        context = this;
        if (adView != null)
            adView.resume();
        super.onResume();
        try {
            // Each return to this screen resets the shared selection state. AlbumData's count and
            // lists are emptied, and PreferenceManager's image, frame and music indices go back to
            // 0 with editing off, so a later create starts from nothing.
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
            AlbumData.selectionCount = 0;
            if (AlbumData.selectedImages.size() > 0)
                AlbumData.selectedImages.clear();
            if (AlbumData.selectedPaths.size() > 0)
                AlbumData.selectedPaths.clear();
            if (AlbumData.imageUris.size() > 0)
                AlbumData.imageUris.clear();
            if (AlbumData.albumImages.size() > 0)
                AlbumData.albumImages.clear();
            if (AlbumData.croppedImages.size() > 0)
                AlbumData.croppedImages.clear();
            if (AlbumData.frameImages.size() > 0)
                AlbumData.frameImages.clear();
            if (AlbumData.albumNames.size() > 0)
                AlbumData.albumNames.clear();
            if (AlbumData.allImages.size() > 0)
                AlbumData.allImages.clear();

            PreferenceManager.setImageIndex(0);
            PreferenceManager.setFrameIndex(0);
            PreferenceManager.setMusicIndex(0);
            PreferenceManager.setEditing(false);

            animateToolbarAndButton();
        } catch (Exception e) {
            ExceptionLogger.log(e);
            Toast.makeText(MainActivity.this, "" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void setupCreateButton() {
        createButton = (ImageButton) findViewById(R.id.ivBtnCreate);
        createButton.setOnClickListener(createClickListener);
        // When the launching intent carries createmore=1, the album view opens immediately from
        // the stored reveal point instead of waiting for a click.
        if (getIntent() != null && getIntent().getIntExtra("createmore", 0) == 1)
            launchAlbumView();
    }

    /**
     * Both branches compute the reveal origin the same way: the button's top-left screen
     * coordinates, with x moved to its horizontal centre. For example, a 112 px wide button at
     * (600, 1500) gives (656, 1500). overridePendingTransition(0, 0) suppresses the default window
     * animation.
     */
    View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd1();
                        clearTempDirectory();
                        int[] startingPoint = new int[2];
                        createButton.getLocationOnScreen(startingPoint);
                        startingPoint[0] += createButton.getWidth() / 2;
                        PvsAlbumViewActivity.startFromLocation(startingPoint, MainActivity.this, 0);
                        overridePendingTransition(0, 0);
                    }
                });
                interstitialAd.show();
            } else {
                clearTempDirectory();
                int[] startingPoint = new int[2];
                createButton.getLocationOnScreen(startingPoint);
                startingPoint[0] += createButton.getWidth() / 2;
                PvsAlbumViewActivity.startFromLocation(startingPoint, MainActivity.this, 0);
                overridePendingTransition(0, 0);
            }
        }
    };

    /**
     * Opens the album view from the reveal coordinates stored in AlbumData rather than from the
     * create button's position.
     */
    void launchAlbumView() {
        int[] startingPoint = {AlbumData.getRevealX(),
                AlbumData.getRevealY()};

        PvsAlbumViewActivity.startFromLocation(startingPoint, this, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * Empties <external storage>/temp one level deep and then removes it. File.delete fails on a
     * non-empty directory, so the folder remains if it held subdirectories.
     */
    private void clearTempDirectory() {
        File tempData = new File(Environment.getExternalStorageDirectory() + "/" + "temp");
        if (tempData.exists()) {
            File[] files = tempData.listFiles();
            if (files != null) {
                for (File f : files)
                    f.delete();
            }
            tempData.delete();
        }

    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Starts the create button two FAB sizes below its place and the toolbar 56 dp above it, then
     * slides both back to 0 after a 300 ms delay. The toolbar moves over 300 ms, and the button
     * moves over 400 ms with an overshoot (tension 1) that briefly passes its resting point.
     */
    private void animateToolbarAndButton() {
        createButton
                .setTranslationY(getResources()
                        .getDimensionPixelOffset(R.dimen.btn_fab_size) * 2);
        toolbar.setTranslationY(-AlbumData.dpToPx(56));
        toolbar.animate().translationY(0).setDuration(300).setStartDelay(300);
        createButton.animate().translationY(0)
                .setInterpolator(new OvershootInterpolator(1f))
                .setStartDelay(300).setDuration(400).start();
    }

    @Override
    public void onGlobalMenuHeaderClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11) {
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * <p>
     * Checks whether device is connected to internet or not.
     * </p>
     *
     * @return true when internet is available
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // A network that exists but is not connected, such as one still connecting, counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Back does not simply close this screen: it opens PermisionActivity and then finishes this
     * one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(MainActivity.this, PermisionActivity.class));
        finish();
    }



}
