/*
 * Shows saved stories. On creation it asks the media scanner to rescan f.b and configures the
 * shared ImageLoader. It then hands that loader, the static appContext and a page count of one to
 * a StoryPagerAdapter inside a ViewPager. shareVideo sends a video through a chooser as a
 * FileProvider content URI, and the chooser's result returns to onActivityResult under request
 * code 98.
 */
package com.solsanex.rainphotovideomaker.tovideo.imagealbumselection;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.e.a.f;
import com.solsanex.rainphotovideomaker.ExceptionLogger;
import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.base.ui.BaseActivity;
import com.solsanex.rainphotovideomaker.base.ui.ErrorReporter;
import com.solsanex.rainphotovideomaker.tovideo.adapter.StoryPagerAdapter;
import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;
import com.solsanex.rainphotovideomaker.tovideo.utils.ToolbarHelper;

import java.io.File;

/**
 * Lists saved stories in a pager. The static appContext holds this activity; it is set in
 * onCreate and cleared in onDestroy.
 */
public class Mystory extends BaseActivity implements
        ErrorReporter.GlobalMenuListener {
    static Context appContext;
    ViewPager viewPager;
    StoryPagerAdapter pagerAdapter;
    /**
     * Number of pages passed to the adapter; nothing here changes it from 1.
     */
    int pageCount = 1;
    private String videoPath;
    ImageLoader imageLoader;
    Toolbar toolbar;

    String lastPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.mystory);
            // Assigned before setupViewPager, which passes appContext to the adapter.
            appContext = this;

            toolbar = (Toolbar) findViewById(R.id.maintoolbar);
            if (PreferenceManager.getActionBarSize() == 0) {
                TypedArray styledAttributes = this.obtainStyledAttributes(
                        new int[]{android.R.attr.actionBarSize});
                int actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
                styledAttributes.recycle();
                ToolbarHelper.setActionBarSize(actionBarSize);

            }

            // initImageLoader must run first, because setupViewPager passes imageLoader to the
            // adapter and the field is null until then.
            initImageLoader();
            setupViewPager();
        } catch (Exception e) {
            ExceptionLogger.log(e);
            Toast.makeText(Mystory.this, "" + e.toString(),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setupViewPager() {
        try {
            // Failures in the scan broadcast are printed and ignored, so the pager is still built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(f.b);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(f.b)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager(), pageCount, appContext, imageLoader);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    private void initImageLoader() {
        // Weak-reference memory cache, with images cached in memory and on disk, decoded as
        // RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and faded in over 400 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).defaultDisplayImageOptions(
                        new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400))
                                .build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }


    public void shareVideo(final String videoPath) {

        this.videoPath = videoPath;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");

        File videoFile = new File(this.videoPath);
        // The authority string has to match a FileProvider declared for the app. getUriForFile
        // throws IllegalArgumentException if the file lies outside that provider's configured
        // paths.
        Uri contentUri = FileProvider.getUriForFile(Mystory.this, "com.solsanex.rainphotovideomaker.provider", videoFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        startActivityForResult(Intent.createChooser(shareIntent, "Share Video"), 98);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 98:
                // Only RESULT_OK from the chooser produces the success toast; any other code is
                // just logged.
                if (resultCode == RESULT_OK) {
                    Toast.makeText(appContext, "Share Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("Share", "Unsccessfully ");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        appContext = null;
        super.onDestroy();
    }

    @Override
    public void onGlobalMenuHeaderClick(View v) {

    }
}
