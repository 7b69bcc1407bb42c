/*
 * Runs the slideshow screen: it previews the selected photos, lets the user adjust music, filters,
 * themes, timing and transitions, and exports the result as an MP4. On creation it clears the
 * shared FrameLists frame list and starts ImageCreatorService, which fills that list with rendered
 * transition frames. PlaybackController then shows those frames on a handler timer alongside an
 * optional MediaPlayer track. The Next button polls until the service reports it has finished,
 * asks for a story name, writes an ffmpeg concat list of the frames, builds the ffmpeg arguments
 * on an AsyncTask and runs them through FFmpegCmd. Static state in AlbumData, FrameLists and
 * PreferenceManager is shared with other screens, and fields such as previewing, menuState,
 * currentSlide and audioPosition are read by many handlers here.
 */
package com.veltefen.maker;

import Jni.FFmpegCmd;
import VideoHandle.OnEditorListener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.images.editpack.EditState;
import com.solsanex.rainphotovideomaker.images.editpack.PhotoEditorActivity;
import com.solsanex.rainphotovideomaker.images.panels.AudioPanel;
import com.solsanex.rainphotovideomaker.images.panels.DurationPanel;
import com.solsanex.rainphotovideomaker.images.panels.FilterPanel;
import com.solsanex.rainphotovideomaker.images.panels.ThemePanel;
import com.solsanex.rainphotovideomaker.images.panels.TransitionPanel;
import com.solsanex.rainphotovideomaker.tovideo.activity.AudioSelectActivity;
import com.solsanex.rainphotovideomaker.tovideo.activity.SelectImageActivity;
import com.solsanex.rainphotovideomaker.tovideo.activity.SlideShowViewActivity;
import com.solsanex.rainphotovideomaker.tovideo.imagealbumselection.MainActivity;
import com.solsanex.rainphotovideomaker.tovideo.transition.TransitionCallbacks;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;
import com.solsanex.rainphotovideomaker.tovideo.utils.FrameLists;
import com.solsanex.rainphotovideomaker.tovideo.utils.ImageCreatorService;
import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;
import com.solsanex.rainphotovideomaker.tovideo.view.CustomTextView;
import com.solsanex.rainphotovideomaker.video.sticker.StickerItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlideShowMakerActivity extends AppCompatActivity {

    public static long lastTime = 0L;
    public static ArrayList<StickerItem> stickers = new ArrayList<>();

    Toolbar toolbar;
    ImageButton minimizeButton;
    ImageView frameImage;
    FrameLayout previewLayout;
    /**
     * Static, so the reference is shared by every instance of this activity and always points at
     * the view bound most recently by bindViews.
     */
    public static ImageView previewImage;
    ImageView themePreview;
    private RequestManager requestManager;
    /**
     * The FrameLists singleton: frames holds the paths of rendered frames, in playback order, and
     * busy is reset to false each time rendering is restarted from an empty list.
     */
    private FrameLists imageState;
    File concatListFile;
    ImageLoader imageLoader = null;
    /**
     * Created while the activity is being constructed, so every runnable posted here runs on the
     * UI thread. That includes the polling tasks, the playback ticks and the delayed ffmpeg start.
     */
    Handler handler = new Handler();
    int previewStep = 1;
    /**
     * Index of the next frame to show in imageState.frames, and also the seek bar progress;
     * stopPreview and stopPlayback reset it to 0.
     */
    int currentSlide = 0;
    ViewPager pager;
    public static LinearLayout editMenuLayout;
    public static LinearLayout subMenuLayout;
    ImageButton previewButton;
    CustomTextView seekText;
    SeekBar seekBar;
    ProgressDialog progressDialog;
    Context appContext;
    AudioPanel audioPanel;

    /**
     * Start offset into the chosen track, in milliseconds; startPreview, stopPreview, the
     * completion listener and the ffmpeg -ss argument all read it.
     */
    int audioPosition;
    /**
     * Track length in milliseconds, taken from the player when it is prepared; FfmpegTask
     * subtracts audioPosition from it in place to get the length that remains after the offset.
     */
    int audioDuration;

    String audioName = null;
    String audioPath = null;
    InterstitialAd interstitialAd;
    private ArrayList<String> imagePaths;
    /**
     * These three timing values are written together through setSlideTiming; secondsPerImage also
     * sets the preview tick period and the ffmpeg input frame rate.
     */
    float secondsPerImage;
    float totalDuration;
    int effectMode;
    int previewOffset = 0;
    String folderPath;
    /**
     * Passed to TransitionPanel in a Bundle. When the transition changes, the rendered frames and
     * Glide caches are dropped, so the preview cannot keep showing frames made with the old
     * transition.
     */
    TransitionCallbacks.OnTransitionChangedListener transitionListener = new TransitionCallbacks.OnTransitionChangedListener() {
        @Override
        public void onTransitionChanged() {
            clearImageCache();
        }
    };
    /**
     * Drives timed preview playback; its run method posts itself back to handler until paused.
     */
    private PlaybackController playbackController = new PlaybackController();
    MediaPlayer audioPlayer = null;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * If a preview is running it is paused first, then a non-cancelable dialog is shown while
     * waitForCreatorTask polls the render service every 100 ms.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (previewing) {
                playbackController.pausePlayback();
            }

            progressDialog = new ProgressDialog(SlideShowMakerActivity.this,R.style.AppDialogTheme);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
            progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            handler.postDelayed(waitForCreatorTask, 100);

        }
    };
    /**
     * When an interstitial is already loaded, the panel opens only after the ad is closed, and a
     * fresh ad under a different unit id replaces the shown one; otherwise the panel opens at
     * once. The filter, theme and time buttons follow the same pattern.
     */
    View.OnClickListener musicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd1();
                        minimizeButton.setVisibility(View.VISIBLE);
                        minimizeButton.setImageResource(R.drawable.pvs_preview_menuclose);
                        showMusicPanel();
                    }
                });
                interstitialAd.show();
            } else {
                minimizeButton.setVisibility(View.VISIBLE);
                minimizeButton.setImageResource(R.drawable.pvs_preview_menuclose);
                showMusicPanel();
            }

        }
    };
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd2();
                        minimizeButton.setVisibility(View.VISIBLE);
                        minimizeButton.setImageResource(R.drawable.pvs_preview_menuclose);
                        showFilterPanel();
                    }
                });
                interstitialAd.show();
            } else {
                minimizeButton.setVisibility(View.VISIBLE);
                minimizeButton.setImageResource(R.drawable.pvs_preview_menuclose);
                showFilterPanel();
            }
        }
    };
    /**
     * Unlike the music, filter and time buttons, this path leaves minimizeButton untouched.
     */
    View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd3();

                        showThemePanel();
                    }
                });
                interstitialAd.show();
            } else {

                showThemePanel();
            }
        }
    };
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd4();
                        minimizeButton.setVisibility(View.VISIBLE);
                        minimizeButton.setImageResource(R.drawable.pvs_preview_menuclose);
                        showEffectPanel();
                    }
                });
                interstitialAd.show();
            } else {
                minimizeButton.setVisibility(View.VISIBLE);
                minimizeButton.setImageResource(R.drawable.pvs_preview_menuclose);
                showEffectPanel();
            }
        }
    };
    /**
     * The transition button opens its panel directly, with no interstitial check.
     */
    View.OnClickListener transitionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            minimizeButton.setVisibility(View.VISIBLE);
            minimizeButton.setImageResource(R.drawable.pvs_preview_menuclose);
            showTransitionPanel();
        }
    };
    Bitmap previewBitmap;
    /**
     * The last percentage that parseProgress computed; it is returned unchanged for a line that
     * carries no time value.
     */
    int lastProgress = 0;
    int lastPosition = -1;
    /**
     * Copied from totalDuration in setSlideTiming, and used as the divisor when ffmpeg time values
     * are turned into percentages.
     */
    private float videoDuration;
    /**
     * Preview size in pixels, chosen by orientation in setupViewPager; it stays 0 for an
     * orientation value that is not recognised.
     */
    int previewHeight = 0;
    int previewWidth = 0;

    /**
     * Read from the "instaidx" intent extra, default 0. Value 2 forces a 15 second total and the
     * Square output folder; value 11 derives pngName and takes its output folder from that name.
     */
    public static int instaIndex = 0;

    /**
     * Replaces the interstitialAd field with a new ad and starts loading it. The click listeners
     * check isLoaded on whichever instance the field holds at that moment. The four numbered
     * variants differ only in the ad unit string, and each is called from one button's onAdClosed.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    private void loadInterstitialAd1() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen1));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    private void loadInterstitialAd2() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen2));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    private void loadInterstitialAd3() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen3));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    private void loadInterstitialAd4() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen4));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * menuState 1 marks a sub-panel as open, so the back and minimize handlers close the panel
     * instead of leaving the screen or toggling the menu.
     */
    void showThemePanel() {
        menuState = 1;
        editMenuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        ThemePanel themePanel = new ThemePanel(this, this);
        View themeView = themePanel.getView();
        subMenuLayout.addView(themeView);
    }


    /**
     * The order matters. The frame list and busy flag are reset before the service starts so it
     * renders into an empty list, the orientation is requested before setContentView, and
     * bindViews runs before setupViewPager and setSlideTiming because both use the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = Glide.with(this);
        imageState = FrameLists.getInstance();
        imageState.frames.clear();
        imageState.busy = false;
        // Rendering starts here and runs alongside the view setup below.
        startService(new Intent(getApplicationContext(), ImageCreatorService.class));

        if (PreferenceManager.getOrientation().equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_slideshow_creator);
        loadInterstitialAd();
        instaIndex = getIntent().getIntExtra("instaidx", 0);
        appContext = this;

        bindViews();
        initImageLoader();
        setupViewPager();


        // Must be assigned before setSlideTiming, which sizes the seek bar from imagePaths.size().
        imagePaths = imageState.getImagePaths();
        seekBar.setProgress(0);
        if (PreferenceManager.getOrientation().equals("landscape")) {
            minimizeButton.setVisibility(View.GONE);
        }
        if (instaIndex == 11) {
            // String.replace removes every "thumb_" from thumbPath before ".png" is added, so a
            // value like thumb_p1 becomes p1.png; createVideo later picks the output folder from
            // the first character of this name.
            AlbumData.pngName = AlbumData.thumbPath.replace("thumb_", "") + ".png";
        }

        // With instaIndex 2, 15 seconds are spread over the images: 5 images get 3.0 seconds each,
        // and an empty selection gives a float Infinity. The square branch and the default branch
        // both give 2 seconds per image, so 5 images total 10 seconds.
        secondsPerImage = 2.0f;
        if (instaIndex == 2) {
            secondsPerImage = 15.0f / AlbumData.selectedImages.size();
            totalDuration = 15.0f;
            effectMode = 1;
        } else if (PreferenceManager.getOrientation().equals("square")) {
            secondsPerImage = 2.0f;
            totalDuration = secondsPerImage * AlbumData.selectedImages.size();
            effectMode = 0;
        } else {
            totalDuration = secondsPerImage * AlbumData.selectedImages.size();
            effectMode = 0;
        }
        setSlideTiming(secondsPerImage, totalDuration, effectMode);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // pausePlayback also runs stopPreview, which pauses the audio and restores the edit menu.
        if (previewing) {
            playbackController.pausePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Edit states are rebuilt only when none exist, so edits made in PhotoEditorActivity
        // survive a return to this screen.
        if (AlbumData.editStates.size() <= 0) {
            initEditInfos();
        }
        // With no images selected, the user is sent back to MainActivity with the task cleared;
        // the code below still runs before the finish takes effect.
        if (AlbumData.selectedImages.size() <= 0) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
        if (pager != null) {
            // A new adapter makes the pager rebuild its pages from the current AlbumData after
            // returning from another screen.
            pager.setAdapter(new PreviewPagerAdapter(this, imageLoader));
        }


    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageButton backButton = (ImageButton) findViewById(R.id.pvsimgviwBtnBack);
        backButton.setOnClickListener(backClickListener);

        ImageButton nextButton = (ImageButton) findViewById(R.id.pvsimgviwBtnNext);
        nextButton.setImageResource(R.drawable.right_arrow);
        nextButton.setOnClickListener(nextClickListener);

        CustomTextView toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        // The title shows the number of selected images, for example "Preview (7)".
        toolbarTitle.setText("Preview (" + AlbumData.selectedImages.size() + ")");

        frameImage = (ImageView) findViewById(R.id.ivframe);

        previewLayout = (FrameLayout) findViewById(R.id.pvsfrmly_preview);
        previewImage = (ImageView) findViewById(R.id.pvsimgviw_preview);
        themePreview = (ImageView) findViewById(R.id.pvsimgviw_preview_theme);
        seekBar = (SeekBar) findViewById(R.id.pvsseekbr_player);
        // Returning true consumes every touch, so the user cannot drag the seek bar; only code
        // changes its progress.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekText = (CustomTextView) findViewById(R.id.pvstxtviw_seek_player);
        editMenuLayout = (LinearLayout) findViewById(R.id.pvslly_edit_menu);
        subMenuLayout = (LinearLayout) findViewById(R.id.pvslly_sub_menu);
        minimizeButton = (ImageButton) findViewById(R.id.pvsimgviwbtn_minimize);
        minimizeButton.setOnClickListener(minimizeClickListener);

        ImageButton timeButton = (ImageButton) findViewById(R.id.pvsimgviwbtn_preview_time);
        timeButton.setOnClickListener(timeClickListener);

        ImageButton musicButton = (ImageButton) findViewById(R.id.pvsimgviwbtn_preview_music);
        musicButton.setOnClickListener(musicClickListener);

        ImageButton filterButton = (ImageButton) findViewById(R.id.pvsimgviwbtn_preview_filter);
        filterButton.setOnClickListener(filterClickListener);

        ImageButton themeButton = (ImageButton) findViewById(R.id.pvsimgviwbtn_preview_theme);
        themeButton.setOnClickListener(themeClickListener);

        ImageButton transitionButton = (ImageButton) findViewById(R.id.pvsimgviwbtn_preview_transition);
        transitionButton.setOnClickListener(transitionClickListener);

        previewButton = (ImageButton) findViewById(R.id.pvsimgviwbtn_preview);
        previewButton.setOnClickListener(previewClickListener);


    }

    /**
     * Returns the screen to edit mode and rewinds playback state. The audio is paused and moved
     * back to audioPosition so the next preview starts at the chosen offset, and currentSlide and
     * the seek bar go back to 0.
     */
    void stopPreview() {
        toolbar.setVisibility(View.VISIBLE);
        if (!PreferenceManager.getOrientation().equals("landscape")) {
            minimizeButton.setVisibility(View.VISIBLE);
        }
        subMenuLayout.setVisibility(View.GONE);
        editMenuLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        previewButton.setBackgroundResource(R.drawable.preview_slide_play);
        lastPosition = -1;

        if (audioPlayer != null) {
            // The seek happens only if the track was playing; a player that is already paused
            // keeps its position.
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                audioPlayer.seekTo(audioPosition);
            }
        }
        previewing = false;
        currentSlide = 0;
        seekBar.setProgress(currentSlide);
        // A fresh adapter repopulates the pager, whose views startPreview removed.
        pager.setAdapter(new PreviewPagerAdapter(this, imageLoader));
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
    }

    /**
     * Switches to full preview. Seeking to audioPosition only when the player reports position 0
     * means a newly prepared track starts at the chosen offset rather than at its beginning.
     */
    void startPreview() {
        toolbar.setVisibility(View.GONE);
        pager.removeAllViews();
        minimizeButton.setVisibility(View.GONE);
        previewButton.setBackgroundResource(R.drawable.preview_slide_stop);
        previewLayout.setVisibility(View.VISIBLE);
        if (audioPlayer != null) {
            if (audioPlayer.getCurrentPosition() == 0)
                audioPlayer.seekTo(audioPosition);
            audioPlayer.start();
        }
        previewing = true;
    }


    /**
     * Called on every playback tick. When currentSlide reaches the seek bar maximum, playback
     * stops and resets. Otherwise the secondary progress shows how many frames have been rendered,
     * and the slide advances only while progress is below that count. For example, with max 60 and
     * 25 frames rendered, progress stays at 25 until the service adds more.
     */
    private synchronized void showNextPreviewFrame() {
        try {
            if (currentSlide >= seekBar.getMax()) {
                currentSlide = 0;
                playbackController.stopPlayback();

            } else {
                seekBar.setSecondaryProgress(imageState.frames.size());
                // If no frames exist yet, secondary progress is 0 and this test is false, so the
                // modulo below never divides by zero.
                if (seekBar.getProgress() < seekBar.getSecondaryProgress()) {
                    currentSlide %= imageState.frames.size();
                    requestManager
                            .load(imageState.frames.get(currentSlide))
                            .asBitmap()
                            .signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    previewImage.setImageBitmap(resource);
                                }
                            });
                    currentSlide++;
                    // While userSeeking is true, the slide still advances but the seek bar is not
                    // moved.
                    if (!userSeeking) {
                        seekBar.setProgress(currentSlide);
                    }
                }
            }
        }
        catch (Exception e){
            // Any failure just replaces the request manager; the next tick tries again.
            requestManager = Glide.with(this);
        }
    }

    /**
     * The seek bar gets one step per rendered frame between consecutive images: (n - 1) gaps times
     * FRAMES_PER_GAP. The label also counts gaps, so 6 images at 2.5 seconds give 12 seconds and
     * "00:12", and 40 images at 2 seconds give 78 seconds and "01:18". A single image gives max 0
     * and "00:00".
     */
    public void setSlideTiming(float secondsPerSlide, float totalDuration, int effectMode) {
        this.secondsPerImage = secondsPerSlide;
        this.totalDuration = totalDuration;
        this.effectMode = effectMode;
        this.videoDuration = this.totalDuration;
        seekBar.setMax((imagePaths.size() - 1) * ImageCreatorService.FRAMES_PER_GAP);
        int totalSeconds = (int) ((imagePaths.size() - 1) * secondsPerSlide);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String text = String.format("%02d:%02d", minutes, seconds);
        seekText.setText(text);
    }

    /**
     * The panel view gets full-width layout parameters before it is added, and it is then given
     * the current per-image time, total time and effect mode.
     */
    void showEffectPanel() {
        menuState = 1;
        editMenuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        DurationPanel durationPanel = new DurationPanel(this);
        View view = durationPanel.getView();
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subMenuLayout.removeAllViews();
        subMenuLayout.addView(view);
        durationPanel.setDuration(secondsPerImage, totalDuration);
        durationPanel.setEffectMode(effectMode);
    }

    void showFilterPanel() {
        menuState = 1;
        editMenuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        FilterPanel filterPanel = new FilterPanel(this);
        View filterView = filterPanel.getView();
        subMenuLayout.addView(filterView);
    }

    @SuppressLint("ResourceType")
    void showTransitionPanel() {
        menuState = 1;
        editMenuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        TransitionPanel transitionPanel = new TransitionPanel(this);
        Bundle args = new Bundle();
        // putSerializable accepts the listener only because its type is Serializable; the panel
        // reads it under the key "listener".
        args.putSerializable("listener", transitionListener);
        transitionPanel.setArguments(args);
        View transitionView = transitionPanel.getView();
        subMenuLayout.addView(transitionView);
    }

    /**
     * Resets the frame list and busy flag and clears Glide's memory cache on this thread. Glide
     * requires clearDiskCache to run off the main thread, so it runs on a new thread. The service
     * is not restarted here.
     */
    public void clearImageCache() {
        imageState.busy = false;
        imageState.frames.clear();
        Glide.get(this).clearMemory();
        Thread thread = new Thread() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
            }
        };
        thread.start();

        requestManager = Glide.with(this);
    }

    /**
     * Both branches behave the same: a dialog is shown, startServiceTask waits for the current
     * render to finish and then restarts it, and the pager is refreshed.
     */
    public void startVideoCreation() {
        if(AlbumData.selectedIndex!=-1){
            progressDialog = new ProgressDialog(SlideShowMakerActivity.this,R.style.AppDialogTheme);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
            progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            handler.postDelayed(startServiceTask, 100);
            if (pager != null) {
                pager.setAdapter(new PreviewPagerAdapter(this, imageLoader));
            }

        }else {
            progressDialog = new ProgressDialog(SlideShowMakerActivity.this,R.style.AppDialogTheme);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
            progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            handler.postDelayed(startServiceTask, 100);
            if (pager != null) {
                pager.setAdapter(new PreviewPagerAdapter(this, imageLoader));
            }

        }

    }
    /**
     * True until the music panel is first opened; it makes the default track play automatically at
     * most once per activity instance.
     */
    boolean musicPending = true;

    void showMusicPanel() {
        menuState = 1;
        editMenuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        audioPanel = new AudioPanel(this);
        View audioView = audioPanel.getView();
        audioView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A track chosen earlier is handed to the new panel with its offset and length, so the
        // panel reflects the current audio.
        if (audioPath != null) {
            audioPanel.setAudio(audioPath, audioName, audioPosition, audioDuration);
        }

        if (musicPending) {
            musicPending = false;

            // The default track is looked up in the music folder under the app folder on external
            // storage, and is played only if the file exists.
            String defaultPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/Happy.mp3";
            File defaultTrack = new File(defaultPath);
            if (defaultTrack.exists()) {
                playAudio(defaultPath, "birthday-1");
            }
        }

        subMenuLayout.addView(audioView);
    }

    /**
     * Uses request code 97; onActivityResult plays the returned track only when the result is
     * RESULT_OK.
     */
    public void openAudioSelect(int position) {
        Intent i = new Intent(this, AudioSelectActivity.class);
        i.putExtra("mindex", position);
        startActivityForResult(i, 97);
    }

    /**
     * Records the path and name, releases any previous player so only one MediaPlayer is held,
     * then prepares a new one synchronously. If setDataSource or prepare throws, the exception is
     * only printed and audioPlayer still refers to the new player.
     */
    public void playAudio(final String path, final String name) {
        this.audioPath = path;
        this.audioName = name;
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(path);
            audioPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Sets the track length and resets the offset to 0, then updates the panel if one
                // is open.
                audioDuration = audioPlayer.getDuration();
                audioPosition = 0;
                if (audioPanel != null) {
                    audioPanel.setAudio(path, name, audioPosition, audioDuration);
                }
            }
        });
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the track the player is moved back to the chosen offset but not
                // restarted.
                audioPlayer.seekTo(audioPosition);
            }
        });
        // FfmpegTask adds an audio input only when this flag is set and audioPath is non-null.
        PreferenceManager.setAudioEnabled(true);
    }

    /**
     * Sets the start offset in milliseconds that previews and the export use; ffmpeg receives it
     * in whole seconds.
     */
    public void setPreviewPosition(int audioPosition) {
        this.audioPosition = audioPosition;
    }

    /**
     * Clearing audioPath and the preference makes FfmpegTask build a command with no audio input.
     */
    public void clearAudio() {
        audioPath = null;
        audioName = null;
        audioPosition = 0;
        if (audioPlayer != null)
            audioPlayer.release();
        audioPlayer = null;
        PreferenceManager.setAudioEnabled(false);
    }

    /**
     * Does not reset menuState; onBackPressed does that after calling it.
     */
    void hideSubMenu() {
        subMenuLayout.removeAllViews();
        editMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.setVisibility(View.GONE);
    }

    /**
     * With a panel open (menuState 1), the panel closes back to the edit menu. Otherwise the edit
     * menu visibility and the button icon toggle. In landscape the button itself is hidden in both
     * cases.
     */
    View.OnClickListener minimizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // pausePlayback runs stopPreview, which makes the edit menu visible, so when menuState
            // is 0 the toggle below then hides it.
            if (previewing)
                playbackController.pausePlayback();
            if (menuState == 1) {
                menuState = 0;
                subMenuLayout.setVisibility(View.GONE);
                editMenuLayout.setVisibility(View.VISIBLE);
                minimizeButton.setImageResource(R.drawable.pvs_preview_menuminimize);
                if (PreferenceManager.getOrientation().equals("landscape")) {
                    minimizeButton.setVisibility(View.GONE);
                }
            } else {
                if (PreferenceManager.getOrientation().equals("landscape")) {
                    minimizeButton.setVisibility(View.GONE);
                }
                if (editMenuLayout.getVisibility() == View.GONE) {
                    editMenuLayout.setVisibility(View.VISIBLE);
                    minimizeButton.setImageResource(R.drawable.pvs_preview_menuminimize);
                } else {
                    editMenuLayout.setVisibility(View.GONE);
                    minimizeButton.setImageResource(R.drawable.pvs_preview_menumaximize);
                }
            }
        }
    };
    /**
     * Toggles playback: stopping returns to the edit menu, while starting hides both menus during
     * the preview.
     */
    View.OnClickListener previewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (previewing) {
                playbackController.pausePlayback();
                subMenuLayout.setVisibility(View.GONE);
                editMenuLayout.setVisibility(View.VISIBLE);
                minimizeButton.setImageResource(R.drawable.pvs_preview_menuminimize);

            } else {
                playbackController.startPlayback();
                subMenuLayout.setVisibility(View.GONE);
                editMenuLayout.setVisibility(View.GONE);
                minimizeButton.setImageResource(R.drawable.pvs_preview_menuminimize);
            }
        }
    };

    void setupViewPager() {
        // The pager is sized to the output frame: a square side for "square", short by long for
        // "portrait", and long by short for "landscape".
        pager = (ViewPager) findViewById(R.id.pager);
        if (PreferenceManager.getOrientation().equals("square")) {
            previewWidth = PreferenceManager.getSquareSize();
            previewHeight = PreferenceManager.getSquareSize();
        } else if (PreferenceManager.getOrientation().equals("portrait")) {
            previewWidth = PreferenceManager.getShortSide();
            previewHeight = PreferenceManager.getLongSide();

        } else if (PreferenceManager.getOrientation().equals("landscape")) {
            previewWidth = PreferenceManager.getLongSide();
            previewHeight = PreferenceManager.getShortSide();

        }
        // An orientation value other than the three checked leaves the size at 0 by 0.
        FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.CENTER_HORIZONTAL);
        pager.setLayoutParams(pagerParams);
        pager.setAdapter(new PreviewPagerAdapter(this, imageLoader));

        // The preview layout gets the same size, centred, and is then hidden until startPreview
        // shows it.
        FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.CENTER);
        previewLayout.setVisibility(View.VISIBLE);
        previewLayout.setLayoutParams(fparams);
        previewLayout.setVisibility(View.GONE);
    }

    /**
     * 0 while the main edit menu is showing, 1 while one of the sub-panels is open.
     */
    int menuState = 0;

    /**
     * Back works in three levels: it first stops a running preview, then closes an open panel, and
     * only then deletes the temporary files under the app folder, clears the path lists and
     * returns to SelectImageActivity with the task cleared.
     */
    @Override
    public void onBackPressed() {
        if (previewing) {
            playbackController.pausePlayback();
            subMenuLayout.setVisibility(View.GONE);
            subMenuLayout.removeAllViews();
            editMenuLayout.setVisibility(View.VISIBLE);
            if (PreferenceManager.getOrientation().equals("landscape")) {
                minimizeButton.setVisibility(View.GONE);
            }
            minimizeButton.setImageResource(R.drawable.pvs_preview_menuminimize);
        } else if (menuState == 1) {
            hideSubMenu();
            if (PreferenceManager.getOrientation().equals("landscape")) {
                minimizeButton.setVisibility(View.GONE);
            }
            minimizeButton.setImageResource(R.drawable.pvs_preview_menuminimize);
            menuState = 0;
            if (audioPanel != null) {
                audioPanel = null;
            }
        } else {
            AlbumData.pngName = null;
            deleteStoryTemp("QyzxcTmp");
            deleteStoryTemp(".tmp");
            deleteStoryTemp(".video.txt");
            imageState.getImagePaths().clear();
            imageState.getMusicPaths().clear();
            Intent i = new Intent(this, SelectImageActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * ImageLoader is a process-wide singleton, configured here only while this activity's field is
     * null. RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, and the displayer
     * fades images in over 400 ms.
     */
    private void initImageLoader() {
        if (imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400)).build())
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * Uses request code 99 and passes the image index as "position"; the result's "position" extra
     * moves the pager back to that page.
     */
    public void openPhotoEditor(int index) {
        Intent i = new Intent(appContext, PhotoEditorActivity.class);
        i.putExtra("position", index);
        i.putExtra("viewsave", 1);
        startActivityForResult(i, 99);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        // After editing, rendering is restarted through startServiceTask and the pager is rebuilt.
        // This runs for any result code.
        if (requestCode == 99) {
            progressDialog = new ProgressDialog(SlideShowMakerActivity.this,R.style.AppDialogTheme);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
            progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            handler.postDelayed(startServiceTask, 100);
            if (pager != null) {
                pager.setAdapter(new PreviewPagerAdapter(this, imageLoader));
                pager.setCurrentItem(data.getIntExtra("position", 0));
            }

        } else if (requestCode == 98) {
            if (AlbumData.selectedPath != null) {
                progressDialog = new ProgressDialog(SlideShowMakerActivity.this,R.style.AppDialogTheme);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
                progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                handler.postDelayed(startServiceTask, 100);
                if (pager != null) {
                    pager.setAdapter(new PreviewPagerAdapter(this, imageLoader));
                }

            }else {
                progressDialog = new ProgressDialog(SlideShowMakerActivity.this,R.style.AppDialogTheme);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
                progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                handler.postDelayed(startServiceTask, 100);
                if (pager != null) {
                    PreviewPagerAdapter adapter = new PreviewPagerAdapter(this, imageLoader);
                    adapter.noSelection = true;
                    pager.setAdapter(adapter);
                }

            }
        }
        // Only a successful audio pick on request 97 replaces the current track.
        if (resultCode == RESULT_OK && requestCode == 97) {
            playAudio(data.getStringExtra("audiopath"), data.getStringExtra("audioname"));
        }
    }

    /**
     * Re-posts itself every 100 ms until the service reports that it has finished, then dismisses
     * the waiting dialog and asks for the story name.
     */
    Runnable waitForCreatorTask = new Runnable() {
        @Override
        public void run() {
            if (ImageCreatorService.isFinished) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                showStoryNameDialog();
            } else {
                handler.postDelayed(waitForCreatorTask, 100);
            }
        }
    };


    /**
     * Waits for any render in progress to finish, then clears the frames and starts the service
     * again. The restart happens only when a progress dialog exists, and that dialog is dismissed
     * first.
     */
    Runnable startServiceTask = new Runnable() {
        @Override
        public void run() {
            if (!ImageCreatorService.isFinished) {
                handler.postDelayed(startServiceTask, 100);
            } else {
                if (progressDialog !=null) {
                    progressDialog.dismiss();
                    imageState.frames.clear();
                    imageState.busy = false;
                    startService(new Intent(getApplicationContext(), ImageCreatorService.class));
                }

            }
        }
    };


    private void showStoryNameDialog() {

        Dialog nameDialog = new Dialog(this,R.style.AppDialogTheme);
        nameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        nameDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        nameDialog.setContentView(R.layout.dlg_story_name);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = nameDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Screens at least 720 px wide get a fixed 320 dp dialog; narrower screens get full width
        // with an 8 dp margin.
        if (AlbumData.getScreenWidth() >= 720) {
            lp.width = AlbumData.dpToPx(320);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = AlbumData.dpToPx(8);
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final EditText etName = (EditText) nameDialog.findViewById(R.id.edStoryName);
        long systemCurTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(systemCurTime);
        // The default name is "My Video Story " followed by the month abbreviation, day, year,
        // hour, minute and second, separated by spaces, and all of it is selected so typing
        // replaces it.
        SimpleDateFormat nameFormat = new SimpleDateFormat("MMM dd yyyy HH mm ss");
        String storyName = "My Video Story ";
        String date = nameFormat.format(c.getTime());
        etName.setText(storyName + date);
        etName.selectAll();
        etName.requestFocus();
        nameDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ImageView ivThumb = (ImageView) nameDialog.findViewById(R.id.ivStoryThumb);
        String thumbUrl = AlbumData.selectedImages.get(0).isLocal ? "file://" + AlbumData.selectedImages.get(0).path : AlbumData.selectedImages.get(0).path;
        imageLoader.displayImage(thumbUrl, ivThumb);
        CustomTextView tvSave = (CustomTextView) nameDialog.findViewById(R.id.tvSave);
        CustomTextView tvCancel = (CustomTextView) nameDialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nameDialog.dismiss();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Concatenating with "" turns the Editable into a String.
                String name = "" + etName.getText();
                boolean err = true;
                //check if name already exits
                if (name.equals("")) {
                    Toast.makeText(appContext, "Please Enter Story Name.", Toast.LENGTH_SHORT).show();
                    etName.setFocusable(true);
                    etName.setSelected(true);

                } else {
                    // block until the image creator service has finished
                    while (true) {
                        if (ImageCreatorService.isFinished) {
                            break;
                        }
                    }
                    // folderPath is set here, before createVideo runs, because both the output
                    // path and deletePreviewImages depend on it.
                    folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
                    File fd = new File(folderPath);
                    if (!fd.exists()) {
                        fd.mkdir();
                    }
                    concatListFile = new File(fd, ".video.txt");
                    // The old list is deleted first because appendToConcatList only appends. Each
                    // rendered frame then adds one line of the form file '<path>', in frame order,
                    // which is the ffmpeg concat demuxer format.
                    concatListFile.delete();
                    for (int i = 0; i < imageState.frames.size(); i++) {
                        appendToConcatList(String.format("file '%s'", imageState.frames.get(i)));
                    }
                    // With instaIndex 2 the name is not checked against existing files.
                    if (instaIndex == 2) {
                        err = false;
                    } else {
                        File fd2;
                        if (PreferenceManager.getOrientation().equals("square")) {
                            fd2 = new File(folderPath + "/Square");
                        } else if (PreferenceManager.getOrientation().equals("portrait")) {
                            fd2 = new File(folderPath + "/Portrait");
                        } else {
                            fd2 = new File(folderPath + "/Landscape");
                        }

                        // A name whose .mp4 already exists in the orientation folder is rejected,
                        // and the dialog stays open.
                        File f = new File(fd2, name + ".mp4");
                        if (f.exists()) {
                            Toast.makeText(appContext, "Story Name Already Exist.", Toast.LENGTH_SHORT).show();
                            etName.setFocusable(true);
                            etName.setSelected(true);
                        } else {
                            err = false;
                        }

                    }
                }
                // Only an accepted name hides the keyboard, closes the dialog and starts the
                // export.
                if (!err) {
                    nameDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    nameDialog.dismiss();
                    createVideo(name);
                }

            }
        });

        nameDialog.show();
    }

    String outputPath;
    ProgressDialog creatingDialog;

    /**
     * Shows a non-cancelable progress dialog, releases the preview audio player, picks the output
     * folder, creates it with its parents if needed, and starts FfmpegTask.
     */
    private void createVideo(final String name) {
        creatingDialog = new ProgressDialog(appContext,R.style.AppDialogTheme);
        creatingDialog.setMessage("Creating your Video Story...");
        creatingDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
        creatingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        creatingDialog.setCancelable(false);
        creatingDialog.show();
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (instaIndex == 2) {
            outputPath = folderPath + "/Square";
            File fd2 = new File(outputPath);
            if (!fd2.exists()) {
                fd2.mkdirs();
            }
            outputPath = fd2.getAbsolutePath() + "/" + name + ".mp4";
        } else if (instaIndex == 11) {
            // For instaIndex 11 the first character of pngName picks the folder: 'p' gives
            // Portrait, 'n' gives Square, and anything else gives Landscape.
            if (AlbumData.pngName.charAt(0) == 'p') {
                outputPath = folderPath + "/Portrait";
            } else if (AlbumData.pngName.charAt(0) == 'n') {
                outputPath = folderPath + "/Square";
            } else {
                outputPath = folderPath + "/Landscape";
            }
            File fd2 = new File(outputPath);
            if (!fd2.exists()) {
                fd2.mkdirs();
            }
            outputPath = fd2.getAbsolutePath() + "/" + name + ".mp4";
        } else {
            if (PreferenceManager.getOrientation().equals("square")) {
                outputPath = folderPath + "/Square";
                File fd2 = new File(outputPath);
                if (!fd2.exists()) {
                    fd2.mkdirs();
                }
                outputPath = fd2.getAbsolutePath() + "/" + name + ".mp4";
            } else if (PreferenceManager.getOrientation().equals("portrait")) {
                outputPath = folderPath + "/Portrait";
                File fd2 = new File(outputPath);
                if (!fd2.exists()) {
                    fd2.mkdirs();
                }
                outputPath = fd2.getAbsolutePath() + "/" + name + ".mp4";
            } else {
                outputPath = folderPath + "/Landscape";
                File fd2 = new File(outputPath);
                if (!fd2.exists()) {
                    fd2.mkdirs();
                }
                outputPath = fd2.getAbsolutePath() + "/" + name + ".mp4";
            }
        }
        new FfmpegTask().execute();
    }


    /**
     * Deletes only .jpg and .png files directly inside the folder, not in subfolders; listFiles
     * returns null when the path is not a readable directory.
     */
    private void deletePreviewImages(final String imagePath) {
        final String rootPath = imagePath;
        File rf = new File(rootPath);
        if (rf.exists()) {
            File[] files = rf.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        file.delete();
                    }
                }
            }

        }

    }

    /**
     * Opens the file in append mode for each call and writes one line followed by the platform
     * line separator, creating the app folder and the file if they are missing.
     */
    public void appendToConcatList(String line) {
        File fd = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder_name));
        if (!fd.exists()) {
            fd.mkdir();
        }
        File dest = new File(fd, ".video.txt");
        if (!dest.exists()) {
            try {
                dest.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(dest, true));
            buf.append(line);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one EditState per image at the same index, so AlbumData.editStates and
     * AlbumData.selectedImages must stay the same length.
     */
    void initEditInfos() {
        // The list is replaced wholesale, so any earlier edit states are dropped; onResume calls
        // this only when the list is empty.
        AlbumData.editStates = new ArrayList<>();
        int cSize = AlbumData.selectedImages.size();
        for (int n = 0; n < cSize; n++) {
            EditState c = new EditState();
            c.editedImage = null;
            c.originalImage = null;
            c.rotation = 0;
            c.flip = 0;
            c.level = 256;
            AlbumData.editStates.add(c);
        }
    }


    /**
     * True between startPreview and stopPreview; the back, minimize, next and preview handlers
     * branch on it.
     */
    boolean previewing = false;
    boolean userSeeking = false;



    /**
     * The given name is resolved inside the app folder on external storage and deleted with
     * everything under it.
     */
    private void deleteStoryTemp(final String filePath) {
        deleteRecursive(new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + filePath));
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false and leaving the
     * rest in place. A path that does not exist returns false from delete.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    @Override
    protected void onDestroy() {
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            // Both ImageLoader caches are emptied when the screen is destroyed.
            imageLoader.clearDiskCache();
        }
        // Dismissing the dialog before the activity goes away keeps its window from being leaked.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds the ffmpeg arguments on a background thread. onPostExecute runs on the UI thread and
     * schedules ffmpegTask 2 seconds later. The arguments pass between them through the static
     * FrameLists.ffmpegArgs.
     */
    class FfmpegTask extends AsyncTask<Void, Void, Boolean> {
        String[] command = null;
        @Override
        protected Boolean doInBackground(Void... params) {
            return buildFfmpegCommand(params);
        }
        @Override
        protected void onPostExecute(Boolean built) {
            onCommandBuilt(built);
        }
        protected Boolean buildFfmpegCommand(Void... params) {
            if (PreferenceManager.hasAudio() && audioPath != null) {
                // Video length is rounded to whole seconds and converted to milliseconds: a total
                // of 10.4 seconds gives 10000. audioDuration becomes the audio remaining after the
                // offset, so 30000 minus 5000 leaves 25000.
                int vidDuration = Math.round(totalDuration) * 1000;
                audioDuration -= audioPosition;
                // When the remaining audio is shorter than the video, -shortest is left out, so
                // the output runs for the full video and the audio ends early. Otherwise -shortest
                // trims the output to the shorter stream.
                if (audioDuration < vidDuration) {
                    // The input rate FRAMES_PER_GAP / secondsPerImage makes the frames of one gap
                    // last secondsPerImage seconds, and the output is re-timed to 30 fps. Integer
                    // division turns an offset of 5500 ms into -ss 5.
                    command = new String[]{
                            "ffmpeg", "-y", "-r", (ImageCreatorService.FRAMES_PER_GAP / secondsPerImage) + "", "-f", "concat", "-safe",
                            "0", "-i", concatListFile.getAbsolutePath(),
                            "-ss", (audioPosition / 1000) + "", "-i", audioPath,
                            "-map", "0:0",
                            "-map", "1:0",
                            "-vcodec", "libx264",
                            "-acodec", "aac", "-r", "30", "-pix_fmt", "yuv420p",
                            "-strict", "experimental",
                            "-preset", "ultrafast", outputPath
                    };
                } else {
                    command = new String[]{
                            "ffmpeg", "-y", "-r", (ImageCreatorService.FRAMES_PER_GAP / secondsPerImage) + "", "-f", "concat", "-safe",
                            "0", "-i", concatListFile.getAbsolutePath(),
                            "-ss", (audioPosition / 1000) + "", "-i", audioPath,
                            "-map", "0:0",
                            "-map", "1:0",
                            "-vcodec", "libx264",
                            "-acodec", "aac", "-r", "30", "-pix_fmt", "yuv420p",
                            "-strict", "experimental",
                            "-shortest", "-preset", "ultrafast",
                            outputPath
                    };
                }
            } else {
                // With no audio input, the output is cut with -t to the gap count times the
                // per-image time, truncated: 6 images at 2.5 seconds give 12.
                command = new String[]{
                        "ffmpeg", "-r", (ImageCreatorService.FRAMES_PER_GAP / secondsPerImage) + "", "-f", "concat", "-safe",
                        "0", "-i", concatListFile.getAbsolutePath(),
                        "-strict", "experimental", "-r", "30",
                        "-t", ((int) ((imagePaths.size()-1)*secondsPerImage)) + "",
                        "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p","-ac","2",
                        outputPath
                };
            }
            FrameLists.ffmpegArgs = command;
            System.gc();
            return true;
        }
        protected void onCommandBuilt(Boolean built) {
            super.onPostExecute(built);
            handler.postDelayed(ffmpegTask, 2000);
        }
    }

    /**
     * Runs on the UI thread through handler and passes the expected length in whole seconds, (n -
     * 1) times secondsPerImage. Each callback moves its work onto the UI thread with
     * runOnUiThread.
     */
    Runnable ffmpegTask = new Runnable() {
        @Override
        public void run() {
            FFmpegCmd.exec(FrameLists.ffmpegArgs, (long) (secondsPerImage * (imagePaths.size() - 1)), new OnEditorListener() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a successful export, the preview images and temporary files
                            // are removed, the path lists are cleared and the slide index
                            // preference is reset.
                            deletePreviewImages(folderPath);
                            deleteStoryTemp("QyzxcTmp");
                            deleteStoryTemp(".tmp");
                            deleteStoryTemp(".video.txt");
                            imageState.getImagePaths().clear();
                            imageState.getMusicPaths().clear();
                            PreferenceManager.setSlideIndex(0);
                            // The new file is announced to the media scanner in two ways, through
                            // MediaScannerConnection and through a scan broadcast.
                            MediaScannerConnection.scanFile(appContext, new String[]{outputPath},
                                    new String[]{"mp4"},
                                    null);
                            try {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.removeCallbacks(ffmpegTask);
                            Intent viewIntent = new Intent(appContext, SlideShowViewActivity.class);
                            viewIntent.putExtra("videourl", outputPath);
                            viewIntent.putExtra("fromactivity", "vmaker");
                            // The viewer opens in a cleared task with the video path, and then
                            // this activity finishes and the process exits.
                            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(viewIntent);
                            SlideShowMakerActivity.this.finish();
                            System.exit(0);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SlideShowMakerActivity.this, "Video Liberary Not Support on your Device", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onProgress(final float presentationTimeMs) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reported value is multiplied by 100 and cast to int before being
                            // set on the dialog.
                            creatingDialog.setProgress((int) (presentationTimeMs * 100));
                        }
                    });
                }
            });


        }
    };

    /**
     * Finds every time=HH:MM:SS.cc value in an ffmpeg log line, and the last match wins. For
     * example, "time=00:01:05.50" gives 0 × 3600 + 1 × 60 + 5.50 = 65.5 seconds, which is 65
     * percent of a 100 second video. A line without "time=" returns lastProgress.
     */
    private int parseProgress(String frameData) {
        Pattern p = Pattern.compile(timePattern);
        Matcher m = p.matcher(frameData);
        int progress = lastProgress;
        if (!TextUtils.isEmpty(frameData) && frameData.contains("time=")) {
            progress = 0;
            while (m.find()) {
                String tmp = m.group();
                String[] splitedTime = tmp.substring(tmp.lastIndexOf('=') + 1).split(":");
                float time = Float.valueOf(splitedTime[0]) * 3600 + Float.valueOf(splitedTime[1]) * 60 + Float.valueOf(splitedTime[2]);
                float percentage = (time * 100) / videoDuration;
                progress = (int) percentage;
                reportProgress(time);
            }
            lastProgress = progress;
        }
        return progress;
    }

    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    /**
     * The argument is elapsed seconds, despite its name. It becomes a percentage of videoDuration
     * plus 2, capped at 100: 65.5 of 100 seconds gives 67.5 and displays as 68%, while 99 seconds
     * would give 101 and is capped at 100.
     */
    private void reportProgress(final float percentage) {
        // Posts to the main looper because the dialog message may only be changed on the UI
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                progressPercent = (percentage * 100.0) / videoDuration;
                if ((progressPercent + 2) > 100) {
                    progressPercent = 100;
                } else {
                    progressPercent = progressPercent + 2;
                }
                creatingDialog.setMessage("Creating your Video Story..." + String.format("%.0f", progressPercent) + "%");
            }
        };
        mainHandler.post(myRunnable);
    }

    double progressPercent = 0;

    /**
     * Each tick shows one frame and then re-posts itself after round(50 × secondsPerImage) ms,
     * which is 100 ms at 2 seconds per image and 150 ms at 3. Pausing does not remove a tick that
     * is already posted; that tick still shows one frame and then does not re-post.
     */
    class PlaybackController implements Runnable {

        ArrayList<String> pendingFrames = new ArrayList<>();
        boolean paused = true;

        @Override
        public void run() {
            showNextPreviewFrame();
            if (!paused) {
                handler.postDelayed(this, Math.round(50 * secondsPerImage));
            }
        }

        /**
         * startPreview runs first so the preview views and audio are ready; the first tick comes
         * one period later.
         */
        public void startPlayback() {
            paused = false;
            startPreview();
            handler.postDelayed(this, Math.round(50 * secondsPerImage));
        }

        public void pausePlayback() {
            paused = true;
            stopPreview();
        }

        /**
         * Used when currentSlide reaches the seek bar maximum; it adds a plain audio pause and a
         * seek bar reset on top of the pause path.
         */
        public void stopPlayback() {
            pausePlayback();
            currentSlide = 0;
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
            seekBar.setProgress(currentSlide);
        }
    }

}
