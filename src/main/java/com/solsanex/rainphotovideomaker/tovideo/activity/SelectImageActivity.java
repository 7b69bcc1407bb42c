/*
 * Shows the user's selected photos as draggable tiles and renders each photo with its saved edits
 * into one bitmap, for display, for a slideshow or for a saved draft. A FrameRenderer works
 * through AlbumData.selectedImages one image at a time: it loads the image, draws it in
 * processFrame, then a delayed drawRunnable finishes the frame. drawRunnable picks one of three
 * paths from the savingFrames and makingSlideshow flags: add a grid tile, write a slideshow frame
 * and finally open SlideShowMakerActivity, or write draft frames and then run FirstFrameSaver and
 * onFramesSaved. AlbumData.selectedImages and AlbumData.editStates are parallel lists that
 * swapPhotos, deletePhoto and the edit-state initializers keep aligned by index. Each tile's tag
 * holds that index.
 */
package com.solsanex.rainphotovideomaker.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.veltefen.maker.SlideShowMakerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.widget.text.EditViewListener;
import com.solsanex.rainphotovideomaker.widget.text.TextOverlayView;
import com.solsanex.rainphotovideomaker.animato.android.views.DraggableGridView;
import com.solsanex.rainphotovideomaker.animato.android.views.OnRearrangeListener;
import com.solsanex.rainphotovideomaker.images.editpack.DrawPath;
import com.solsanex.rainphotovideomaker.images.editpack.EditState;
import com.solsanex.rainphotovideomaker.images.editpack.PathDrawView;
import com.solsanex.rainphotovideomaker.images.editpack.PhotoEditorActivity;
import com.solsanex.rainphotovideomaker.images.tovideo.data.ImageStore;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.imagealbumselection.MainActivity;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;
import com.solsanex.rainphotovideomaker.tovideo.utils.BitmapUtils;
import com.solsanex.rainphotovideomaker.tovideo.utils.FrameLists;
import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;
import com.solsanex.rainphotovideomaker.tovideo.view.CustomTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SelectImageActivity extends Activity implements OnTouchListener, EditViewListener {
	/**
	 * Static, so the grid view outlives this instance. Each child is a photo tile whose tag is its
	 * index in the parallel AlbumData lists.
	 */
	public static DraggableGridView gridView;
	CustomTextView titleView;
	FrameLayout frameContainer;
	FrameLayout viewContainer;
	FrameLayout canvasContainer;
	ImageButton nextButton;
	ImageButton backButton;

	InterstitialAd interstitialAd;

	/**
	 * totalImages and currentIndex belong to the activity but are driven by FrameRenderer. Each
	 * new renderer resets them to the list size and to 0.
	 */
	int totalImages;
	int currentIndex = 0;
	/**
	 * Set by confirmDelete and read later by deletePhoto when the user confirms the dialog.
	 */
	int pendingDeleteIndex = 0;
	/**
	 * Number used in the next frame file name. It starts at 1 for draft saving, and launchPreview
	 * resets it to 0 for slideshow frames.
	 */
	int frameCounter = 1;
	/**
	 * Created lazily in onResume. It stays null if the ImageStore constructor throws IOException.
	 */
	ImageStore dbHelper = null;

	/**
	 * Folder that frames are written to. The FrameRenderer constructor sets it to the draft
	 * folder, and launchPreview then replaces it with the temporary folder.
	 */
	String videoFolder;
	ImageLoader imageLoader = null;
	ImageView matrixView;
	ImageButton insertButton;
	Context context;
	/**
	 * Taken from the "instaidx" extra. A value of 0 makes Back offer the save-draft dialog; any
	 * other value shows the rate dialog instead. The value 11 keeps AlbumData.instaSelection when
	 * the preview starts.
	 */
	int instaIndex = 0;
	/**
	 * savingFrames is checked before makingSlideshow in drawRunnable. With neither flag set,
	 * frames only become grid tiles.
	 */
	boolean savingFrames = false;
	boolean makingSlideshow = false;
	/**
	 * Pixel size of the overlay containers and overlay snapshot, filled in by the FrameRenderer
	 * constructor from the orientation preference.
	 */
	int canvasHeight = 0;
	int canvasWidth = 0;
	private static String outputFolderPath = null;
	Toolbar toolbar;

	/**
	 * Builds the screen in order: ad, image loader, intent extras, toolbar insert button, view
	 * binding, edit states, import hint, and finally the first rendering pass into grid tiles.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.edit_photo_activity);
		initInterstitialAd();
		context = this;
		initImageLoader();
		// Resets the shared album position before anything reads it.
		AlbumData.currentPosition = 0;
		if (getIntent() != null && getIntent().getExtras() != null) {
			folderName = getIntent().getStringExtra("foldername");
			instaIndex = getIntent().getIntExtra("instaidx", 0);
		}
		outputFolderPath = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.app_folder_name);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		insertButton = new ImageButton(context);
		// The insert button is 24dp square, sits at the right of the toolbar and has an 8dp right
		// margin.
		int buttonSize = AlbumData.dpToPx(24);
		Toolbar.LayoutParams rparam = new Toolbar.LayoutParams(buttonSize, buttonSize);
		rparam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		rparam.setMargins(0, 0, AlbumData.dpToPx(8), 0);
		insertButton.setLayoutParams(rparam);
		insertButton.setBackgroundResource(R.drawable.pvs_insert_photo);
		insertButton.setOnClickListener(insertClickListener);
		toolbar.addView(insertButton);

		bindViews();
		initEditStates();
		showImportHint();
		startRendering();
	}

	/**
	 * Builds a new interstitial and starts loading it. The Next handler calls this again after an
	 * ad closes, so a fresh ad is loading for the next tap.
	 */
	final void initInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen2));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Loads the stored image list off the UI thread. Any exception, including one from a null
	 * dbHelper, is reported as false.
	 */
	class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isLoaded = false;
			try {

				dbHelper.loadImages();
				isLoaded = true;
			} catch (Exception e) {
				isLoaded = false;
			}

			return isLoaded;
		}

		protected void onPostExecute(Boolean result) {
			handleLoadResult(result);
		}

		/**
		 * On failure, or when loading succeeds but leaves no selected images, the app returns to
		 * MainActivity with the task cleared. Otherwise missing edit states are created and tiles
		 * are rendered.
		 */
		protected void handleLoadResult(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				Intent homeIntent = new Intent(SelectImageActivity.this,
						MainActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
				finish();
			} else if (AlbumData.selectedImages.size() > 0) {
				if (AlbumData.editStates.size() <= 0) {
					initEditStates();
				}
				startRendering();
			} else {
				Intent homeIntent = new Intent(SelectImageActivity.this,
						MainActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
				finish();

			}
		}
	}

	/**
	 * Reloads the image list only when the shared selection is empty, so photos already in memory
	 * are not read again from the store.
	 */
	protected void onResume() {
		super.onResume();

		try {
			if (dbHelper == null) {
				dbHelper = new ImageStore(getApplicationContext());
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		if (AlbumData.selectedImages.size() <= 0) {
			new LoadImagesTask().execute();
		}

		if (AlbumData.editStates.size() <= 0) {
			initEditStates();
		}

		// The path is static, so it is rebuilt here if it was never set.
		if (outputFolderPath == null)
			outputFolderPath = Environment
					.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
		// Removes .jpg files left at the top level of the app folder before any new work starts.
		prepareOutputFolder();
	}

	/**
	 * Binds the layout views and sends grid rearrangement events to swapPhotos. Old tiles are
	 * removed because a static grid can still hold children from an earlier instance.
	 */
	private void bindViews() {
		gridView = (DraggableGridView) findViewById(R.id.dragView);
		gridView.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				swapPhotos(oldIndex, newIndex);
			}
		});
		if (gridView.getChildCount() > 0)
			gridView.removeAllViews();
		titleView = (CustomTextView) findViewById(R.id.toolbar_title);
		updateTitle();

		backButton = (ImageButton) findViewById(R.id.pvsimgviwBtnBack);
		backButton.setOnClickListener(backClickListener);
		// The back button is hidden; Back is reached through the system key, which calls
		// onBackPressed.
		backButton.setVisibility(View.GONE);

		nextButton = (ImageButton) findViewById(R.id.pvsimgviwBtnNext);
		nextButton.setOnClickListener(nextClickListener);

		canvasContainer = (FrameLayout) findViewById(R.id.fl_tmanager);
		frameContainer = (FrameLayout) findViewById(R.id.flcontainer);
		viewContainer = (FrameLayout) findViewById(R.id.fl_view);
		matrixView = (ImageView) findViewById(R.id.iv_matrix);
	}

	/**
	 * Shows the title followed by the photo count, for example " (5)" for five selected images,
	 * with 16dp of left padding.
	 */
	void updateTitle() {
		titleView.setPadding(AlbumData.dpToPx(16), 0, 0, 0);
		titleView.setText(getResources().getString(R.string.editphoto_title) + " (" + AlbumData.selectedImages.size()
				+ ")");
	}

	OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * If an ad is loaded, the preview starts only after the ad is closed. Otherwise the preview
	 * starts at once.
	 */
	OnClickListener nextClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						initInterstitialAd();
						launchPreview();
					}
				});
				interstitialAd.show();
			}else
				launchPreview();
		}

		// Starts slideshow mode: it clears the draft name and the selection index, shows a
		// blocking progress dialog, empties the image caches, clears old frames from the temporary
		// folder, then renders every photo to a numbered JPEG there.
		void launchPreview() {
			folderName = null;
			AlbumData.selectedIndex = -1;
			// Only instaIndex 11 keeps the shared instaSelection.
			if (instaIndex != 11) {
				AlbumData.instaSelection = null;
			}
			if (AlbumData.editStates.size() <= 0) {
				initEditStates();
			}
			progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
			progressDialog.setMessage("Preparing Preview.. ");
			progressDialog.setCancelable(false);
			progressDialog.show();
			if (imageLoader != null) {
				imageLoader.clearMemoryCache();
				imageLoader.clearDiskCache();
			}
			FrameRenderer frameRenderer = new FrameRenderer();
			// Assigned after the FrameRenderer is built, because its constructor sets videoFolder
			// to the draft path, and this value has to win.
			videoFolder = Environment.getExternalStorageDirectory().getPath()
					+ "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
			deleteOldFrames(videoFolder);
			makingSlideshow = true;
			// Slideshow frames are numbered from frameCounter + 1, so resetting it to 0 makes the
			// first file frame_00001.jpg.
			frameCounter = 0;
			File outputDir = new File(videoFolder);
			if (!outputDir.exists())
				outputDir.mkdirs();
			try {
				// An empty .nomedia file tells the Android media scanner to skip this folder, so
				// frames do not show up in galleries.
				new File(outputDir, ".nomedia").createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			frameRenderer.loadNextFrame();
		}
	};

	// Bottom-left corner of a tile opens the editor, bottom-right corner deletes it
	public boolean onTouch(View v, MotionEvent event) {
		// tagThreshold is 32dp. The same width-based value is compared with both x and y. For
		// example, with a 300px tile and 96px threshold, tagStart is 204: a touch at (50, 250)
		// opens the editor, and one at (250, 250) asks to delete.
		boolean consumed = false;
		int tagThreshold = AlbumData.dpToPx(32);
		int tagStart = v.getWidth() - tagThreshold;
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Only ACTION_DOWN acts, but every event inside a corner is consumed, so a tap there does
		// not start a grid drag.
		if (x < tagThreshold && y > tagStart) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The tag is read with toString and parseInt, which works for both the String tags
				// from addPhotoView and the Integer tags set by swapPhotos and deletePhoto.
				openEditor(Integer.parseInt(v.getTag().toString()));
				break;
			}
			consumed = true;
		} else if (x > tagStart && y > tagStart) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				confirmDelete(Integer.parseInt(v.getTag().toString()));
				break;
			}

			consumed = true;
		}
		return consumed;
	}

	OnClickListener hintOkListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			findViewById(R.id.panel_import).setVisibility(View.GONE);
			// Hint state 2 means dismissed. showImportHint only inflates the hint when the state
			// is 1.
			PreferenceManager.setImportHintState(2);

		}
	};

	/**
	 * Renders all selected images into grid tiles. The progress dialog stays up until advanceFrame
	 * passes the last image, and nothing happens when the selection is empty.
	 */
	private void startRendering() {
		updateTitle();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
		if (AlbumData.selectedImages.size() > 0) {
			progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);

			progressDialog.setMessage("Loading images.. ");
			progressDialog.setCancelable(false);
			progressDialog.show();
			FrameRenderer frameRenderer = new FrameRenderer();
			frameRenderer.loadNextFrame();

		}
	}

	/**
	 * Renders one image at a time. loadNextFrame starts the image at currentIndex, processFrame
	 * draws it, drawRunnable finishes it, and the chosen finishing method advances currentIndex
	 * and calls loadNextFrame again. This chaining keeps the images strictly in order.
	 */
	class FrameRenderer {
		Handler handler = new Handler();
		Bitmap frameBitmap;
		Canvas canvas;

		/**
		 * If the orientation preference matches none of the three values, the canvas keeps its
		 * earlier size, which is 0 before the first match.
		 */
		public FrameRenderer() {
			totalImages = AlbumData.selectedImages.size();
			currentIndex = 0;
			if (PreferenceManager.getOrientation().equals("square")) {
				canvasWidth = PreferenceManager.getSquareSize();
				canvasHeight = PreferenceManager.getSquareSize();
			} else if (PreferenceManager.getOrientation().equals("portrait")) {
				canvasWidth = PreferenceManager.getShortSide();
				canvasHeight = PreferenceManager.getLongSide();
			} else if (PreferenceManager.getOrientation().equals("landscape")) {
				canvasWidth = PreferenceManager.getLongSide();
				canvasHeight = PreferenceManager.getShortSide();
			}

			canvasContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					canvasWidth, canvasHeight));
			frameContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					canvasWidth, canvasHeight));
			viewContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					canvasWidth, canvasHeight));

			// Draft frames go to outputFolderPath/folderName, so folderName must already be set
			// when a renderer is built for saving.
			videoFolder = outputFolderPath + "/" + folderName;
		}

		public void loadFrameImage(final int index) {

			String frameUrl = AlbumData.selectedImages.get(index).path;
			if (AlbumData.selectedImages.get(index).isLocal) {
				frameUrl = "file://" + AlbumData.selectedImages.get(index).path;
			}
			imageLoader.loadImage(frameUrl, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// processFrame decodes the file itself from the URI; the bitmap passed here is
					// not the one that gets drawn.
					processFrame(imageUri, loadedImage, index);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					processFrame(imageUri, null, index);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					processFrame(imageUri, null, index);
				}
			});
		}

		void loadNextFrame() {
			loadFrameImage(currentIndex);
		}

		/**
		 * Draws the photo, scaled to FrameLists.frameWidth by FrameLists.frameHeight, through the
		 * combined color matrix. It then rebuilds the overlay views so drawRunnable can draw them
		 * on top.
		 */
		public void processFrame(String imageUrl, Bitmap loadedImage, int index) {
			String path = getPathFromUri(Uri.parse(imageUrl));
			Bitmap photo = BitmapUtils.loadBitmap(path);
			Bitmap scaledPhoto = BitmapUtils.scaleBitmap(
					photo,
					BitmapUtils.calculateScale(photo, FrameLists.frameWidth,
							FrameLists.frameHeight),
					FrameLists.frameWidth, FrameLists.frameHeight);
			// A picture that does not load gets a blank frame of its own
			if (scaledPhoto == null)
				scaledPhoto = Bitmap.createBitmap(FrameLists.frameWidth, FrameLists.frameHeight, Bitmap.Config.ARGB_8888);
			matrixView.setImageBitmap(scaledPhoto);
			// The container is cleared first so overlays from the previous image do not stack.
			frameBitmap = Bitmap.createBitmap(scaledPhoto.getWidth(),
					scaledPhoto.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			ColorMatrix completeEffectMatrix = buildColorMatrix(index);
			ColorFilter filter = new ColorMatrixColorFilter(
					completeEffectMatrix);
			paint.setColorFilter(filter);
			canvas = new Canvas(frameBitmap);
			canvas.drawBitmap(scaledPhoto, 0, 0, paint);

			if (canvasContainer != null)
				canvasContainer.removeAllViews();

			// The overlays are laid out at the canvas size, while frameBitmap has the scaled
			// photo's size.
			addOverlays(index,canvasWidth, canvasHeight,
					AlbumData.editStates.get(index).drawPaths);
			// Give the overlay views time to lay out before they are drawn onto the frame
			handler.postDelayed(drawRunnable, 120);
		}

		/**
		 * Draws a snapshot of the overlay container over the colored photo, then finishes the
		 * frame. The draft-save path has priority, then the slideshow path, then tile display.
		 */
		Runnable drawRunnable = new Runnable() {
			@Override
			public void run() {
				canvas.drawBitmap(
						createCanvasBitmap(canvasWidth, canvasHeight), 0, 0,
						null);
				// Drops any pending copy of this runnable, so each processed frame is finished
				// only once.
				handler.removeCallbacks(drawRunnable);
				if (savingFrames) {
					saveFrameToFile();
				} else if (makingSlideshow) {
					saveFrameForSlideshow();
				} else
					advanceFrame();

			}
		};

		/**
		 * Applies brightness, then contrast, then saturation, in postConcat order. The defaults
		 * from initEditStates (0, 0, 256) give the identity matrix. Contrast is divided by 20 in
		 * integer math: 40 becomes 2, and 19 becomes 0.
		 */
		private ColorMatrix buildColorMatrix(int index) {
			ColorMatrix brightnessMatrix = brightnessMatrix(AlbumData.editStates
					.get(index).brightness);
			ColorMatrix contrastMatrix = contrastMatrix(AlbumData.editStates
					.get(index).contrast / 20);
			ColorMatrix saturationMatrix = saturationMatrix(AlbumData.editStates
					.get(index).saturation);

			ColorMatrix finalMatrix = new ColorMatrix();
			finalMatrix.postConcat(brightnessMatrix);
			finalMatrix.postConcat(contrastMatrix);
			finalMatrix.postConcat(saturationMatrix);
			return finalMatrix;
		}

		/**
		 * Renders the current overlay views into a new ARGB bitmap of the given size by drawing
		 * the container directly.
		 */
		private Bitmap createCanvasBitmap(int width, int height) {
			Bitmap canvasBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(canvasBitmap);
			canvasContainer.draw(c);

			return canvasBitmap;
		}

		/**
		 * Adds the path drawing view first and the text layer second, so text is drawn above the
		 * strokes. One TextOverlayView is built for each saved text item, with its text, color,
		 * font and position.
		 */
		private void addOverlays(int index, int width, int height,
				ArrayList<DrawPath> paths) {
			PathDrawView drawView = new PathDrawView(context, 0, width, height);
			drawView.setDrawingCacheEnabled(true);
			canvasContainer.addView(drawView);
			drawView.setPathArr(paths);

			FrameLayout texts = new FrameLayout(context);
			texts.setLayoutParams(new FrameLayout.LayoutParams(width, height));

			canvasContainer.addView(texts);
			if (texts != null) {
				texts.removeAllViews();
				if (AlbumData.editStates.get(index).textItems != null) {
					int count = AlbumData.editStates.get(index).textItems.size();

					for (int i = 0; i < count; i++) {
						TextOverlayView tview = new TextOverlayView(context,
								"Some Text Here...");
						tview.setControlImages(R.drawable.pvs_photo_tview_zoom,
								R.drawable.pvs_photo_tview_delete,
								R.drawable.bord_txtview, AlbumData.dpToPx(24));
						tview.setText(AlbumData.editStates.get(index).textItems.get(i).text);
						tview.setTextColor(AlbumData.editStates.get(index).textItems.get(i).textColor);
						String str = AlbumData.editStates.get(index).textItems.get(i).fontPath;
						// An empty font path keeps the default typeface. A font asset that fails
						// to load is skipped without error.
						if (!str.equals("")) {
							try {
								tview.setTypeface(
										Typeface.createFromAsset(
												getAssets(), str), str);
							} catch (Exception e) {
							}
						}
						tview.setPosition(AlbumData.editStates.get(index).textItems.get(i).x,
								AlbumData.editStates.get(index).textItems.get(i).y);
						texts.addView(tview);
						tview.applyLayout();
					}
				}
			}

		}

		/**
		 * Tile mode: adds the frame as a tile tagged with its index and moves to the next image.
		 * The progress dialog is dismissed after the last image.
		 */
		private void advanceFrame() {
			if (frameBitmap == null) {
				currentIndex++;
				if (currentIndex < totalImages) {
					loadNextFrame();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} else {
				addPhotoView(frameBitmap, currentIndex);
				currentIndex++;
				if (currentIndex < totalImages) {
					loadNextFrame();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

		/**
		 * Writes the frame as a JPEG at quality 70 and records its path. The first frame is listed
		 * twice in both FrameLists lists. For three images, frame_00001 to frame_00003 give lists
		 * of four entries. After the last image it opens SlideShowMakerActivity and clears the
		 * task.
		 */
		private void saveFrameForSlideshow() {
			if (frameBitmap == null) {
				currentIndex++;
				if (currentIndex < totalImages) {
					loadNextFrame();
				} else {
					if (progressDialog != null)
						progressDialog.dismiss();
					Intent slideshowIntent = new Intent(SelectImageActivity.this,SlideShowMakerActivity.class);
					slideshowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					slideshowIntent.putExtra("instaidx", instaIndex);
					startActivity(slideshowIntent);
					finish();
				}
			} else {
				// The file number is frameCounter + 1, padded to five digits; for example, a
				// counter of 0 gives frame_00001.jpg.
				File output = new File(videoFolder, "frame_"
						+ String.format(Locale.US, "%05d", (frameCounter + 1)) + ".jpg");
				if (frameCounter == 0) {

					FrameLists.framePaths.add(output.getAbsolutePath());
					FrameLists.previewFramePaths.add(output.getAbsolutePath());
					FrameLists.framePaths.add(output.getAbsolutePath());
					FrameLists.previewFramePaths.add(output.getAbsolutePath());
				} else {
					FrameLists.framePaths.add(output.getAbsolutePath());
					FrameLists.previewFramePaths.add(output.getAbsolutePath());
				}
				frameCounter++;

				try {
					FileOutputStream out = new FileOutputStream(output);
					try {
						frameBitmap.compress(
								Bitmap.CompressFormat.JPEG, 70,
								out);
						out.flush();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						currentIndex++;
						if (currentIndex >= totalImages) {
							if (progressDialog != null)
								progressDialog.dismiss();

							Intent slideshowIntent = new Intent(SelectImageActivity.this,SlideShowMakerActivity.class);
							slideshowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							slideshowIntent.putExtra("instaidx", instaIndex);
							startActivity(slideshowIntent);
							finish();
						} else {
							loadNextFrame();
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					currentIndex++;
					if (currentIndex < totalImages) {
						loadNextFrame();
					} else {
						if (progressDialog != null)
							progressDialog.dismiss();
						Intent slideshowIntent = new Intent(SelectImageActivity.this,SlideShowMakerActivity.class);
						slideshowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						slideshowIntent.putExtra("instaidx", instaIndex);
						startActivity(slideshowIntent);
						finish();
					}
					return;
				}

				currentIndex++;
				if (currentIndex < totalImages) {
					loadNextFrame();
				} else {
					if (progressDialog != null)
						progressDialog.dismiss();
					Intent slideshowIntent = new Intent(SelectImageActivity.this,SlideShowMakerActivity.class);
					slideshowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					slideshowIntent.putExtra("instaidx", instaIndex);
					startActivity(slideshowIntent);
					finish();

				}
			}
		}

		// Save the Frame as picture
		private void saveFrameToFile() {
			if (frameBitmap == null) {
				currentIndex++;
				if (currentIndex < totalImages) {
					loadNextFrame();
				} else {
					new FirstFrameSaver().execute();
				}

			} else {
				File output = new File(videoFolder, "frame_"
						+ String.format(Locale.US, "%05d", frameCounter) + ".jpg");
				frameCounter++;

				try {
					FileOutputStream out = new FileOutputStream(output);
					try {
						frameBitmap.compress(Bitmap.CompressFormat.JPEG, 70,
								out);
						out.flush();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						currentIndex++;
						if (currentIndex < totalImages) {
							new FirstFrameSaver().execute();
						} else {
							loadNextFrame();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					currentIndex++;
					if (currentIndex < totalImages) {
						loadNextFrame();
					} else {
						new FirstFrameSaver().execute();
					}
				}

				currentIndex++;
				if (currentIndex < totalImages) {
					loadNextFrame();
				} else {
					new FirstFrameSaver().execute();

				}

			}
		}

		// Copies the second frame into the first frame slot
		class FirstFrameSaver extends AsyncTask<Void, Void, Boolean> {

			/**
			 * Re-encodes frame_00001.jpg as frame_00000.jpg at JPEG quality 70. Inner failures
			 * return true and only an unexpected outer exception returns false. onFirstFrameSaved
			 * calls onFramesSaved() whatever the result.
			 */
			@Override
			protected Boolean doInBackground(Void... params) {
				File folder = null, firstFrame = null;
				FileOutputStream out = null;
				Bitmap srcBitmap = null;
				try {
					folder = new File(videoFolder);

					// If the folder does not exist, firstFrame stays null, the stream constructor
					// throws, and the task still returns true.
					if (folder.exists()) {
						firstFrame = new File(folder, "frame_"
								+ String.format(Locale.US, "%05d", 0) + ".jpg");
					}

					try {
						out = new FileOutputStream(firstFrame);
					} catch (Exception e) {
						e.printStackTrace();
						return true;
					}
					try {
						srcBitmap = BitmapFactory.decodeFile(videoFolder
								+ "/frame_00001.jpg");
						srcBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

						out.flush();
						out.close();
					} catch (Exception e2) {
						e2.printStackTrace();
						return true;
					}

					return true;
				} catch (Exception e) {

				}
				return false;

			}

			protected void onPostExecute(Boolean result) {
				onFirstFrameSaved(result);
			}

			/**
			 * Runs on the UI thread after the background copy and always moves on to
			 * onFramesSaved.
			 */
			protected void onFirstFrameSaved(Boolean result) {
				super.onPostExecute(result);
				onFramesSaved();
			}
		}

		// Filters for image editing

		public ColorMatrix brightnessMatrix(int val) {
			float b = val;

			ColorMatrix mat = new ColorMatrix(new float[] { 1, 0, 0, 0, b, 0,
					1, 0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0 });
			return mat;
		}

		/**
		 * Scales each color channel by c = val + 1 around mid-gray. With val 1, c is 2 and the
		 * offset is -127.5, so 100 becomes 72.5 and 200 becomes 272.5, which is clamped to 255.
		 * With val 0 the matrix is the identity.
		 */
		public ColorMatrix contrastMatrix(int val) {

			float c = val + 1.f;
			float o = (-.5f * c + .5f) * 255.f;
			ColorMatrix mat = new ColorMatrix(new float[] { c, 0, 0, 0, o, 0,
					c, 0, 0, o, 0, 0, c, 0, o, 0, 0, 0, 1, 0 });
			return mat;

		}

		/**
		 * 256 maps to a saturation of 1 (unchanged), 0 gives grayscale, and 512 doubles the
		 * saturation.
		 */
		public ColorMatrix saturationMatrix(int val) {

			ColorMatrix mat = new ColorMatrix();
			mat.setSaturation(val / 256.0f);
			return mat;

		}
	}

	/**
	 * Returns the DATA column of the first row, or null when the query has no rows. A file URL's
	 * path is its own path.
	 */
	public String getPathFromUri(Uri contentUri) {
		if ("file".equals(contentUri.getScheme()))
			return contentUri.getPath();
		String res = null;
		// Only the file-path column is requested from the content resolver.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	/**
	 * The rendered frame becomes the tile background, with the frame drawable drawn over it. This
	 * activity handles the tile's touches, and the tag stores the index as a string.
	 */
	private void addPhotoView(Bitmap bitmap, int index) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.FIT_XY);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		imageView.setBackground(drawable);
		imageView.setImageResource(R.drawable.image_drager_frame);
		imageView.setOnTouchListener(this);
		imageView.setTag("" + index);
		gridView.addView(imageView);
		gridView.invalidate();

	}

	/**
	 * Same as startRendering, but without refreshing the title. It is used after the editor
	 * returns and the old tiles are gone.
	 */
	private void restartRendering() {

		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
		if (AlbumData.selectedImages.size() > 0) {
			progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);

			progressDialog.setMessage("Loading images.. ");
			progressDialog.setCancelable(false);
			progressDialog.show();
			FrameRenderer frameRenderer = new FrameRenderer();
			frameRenderer.loadNextFrame();
		}
	}

	/**
	 * Moves one entry from oldIndex to newIndex and shifts the entries between them by one place.
	 * It updates the in-memory position, the stored position and the tile tag for each. For
	 * example, moving 4 to 1 shifts entries 1 to 3 into 2 to 4; moving 1 to 4 shifts 2 to 4 into 1
	 * to 3.
	 */
	void swapPhotos(int oldIndex, int newIndex) {
		if (oldIndex != newIndex) {
			if (oldIndex > newIndex) {
				PhotoItem movedImage = AlbumData.selectedImages.get(oldIndex);
				EditState movedState = AlbumData.editStates.get(oldIndex);
				gridView.getChildAt(oldIndex).setTag(newIndex);

				for (int i = oldIndex; i > newIndex; i--) {
					AlbumData.selectedImages.get(i - 1).position = i;
					dbHelper.updatePosition(AlbumData.selectedImages.get(i - 1).id,
							i);
					AlbumData.selectedImages.set(i, AlbumData.selectedImages.get(i - 1));
					AlbumData.editStates.set(i, AlbumData.editStates.get(i - 1));
					gridView.getChildAt(i - 1).setTag(i);
				}

				movedImage.position = newIndex;

				dbHelper.updatePosition(movedImage.id,
						newIndex);
				AlbumData.selectedImages.set(newIndex,
						movedImage);
				AlbumData.editStates.set(newIndex,
						movedState);

			} else {
				PhotoItem movedImage = AlbumData.selectedImages.get(oldIndex);
				EditState movedState = AlbumData.editStates.get(oldIndex);
				gridView.getChildAt(oldIndex).setTag(newIndex);

				for (int i = oldIndex; i < newIndex; i++) {
					AlbumData.selectedImages.get(i + 1).position = i;
					dbHelper.updatePosition(AlbumData.selectedImages.get(i + 1).id, i);
					AlbumData.selectedImages.set(i, AlbumData.selectedImages.get(i + 1));
					AlbumData.editStates.set(i, AlbumData.editStates.get(i + 1));
					gridView.getChildAt(i + 1).setTag(i);
				}

				movedImage.position = newIndex;
				dbHelper.updatePosition(movedImage.id,
						newIndex);
				AlbumData.selectedImages.set(newIndex,
						movedImage);

				AlbumData.editStates.set(newIndex,
						movedState);
			}

		}
	}

	/**
	 * Removes all tiles before opening the album picker with request code 98. onActivityResult
	 * rebuilds them when no tiles remain. The picker gets the horizontal center of the insert
	 * button on screen.
	 */
	OnClickListener insertClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (gridView.getChildCount() > 0)
				gridView.removeAllViews();
			int[] location = new int[2];
			insertButton.getLocationOnScreen(location);
			location[0] += insertButton.getWidth() / 2;
			PvsAlbumViewActivity.startForResult(location, SelectImageActivity.this, 98, instaIndex);
			overridePendingTransition(0, 0);
		}
	};

	/**
	 * Request code 99 makes onActivityResult re-render every tile when the editor returns,
	 * whatever its result.
	 */
	public void openEditor(int position) {
		Intent editIntent = new Intent(this, PhotoEditorActivity.class);
		editIntent.putExtra("position", position);
		editIntent.putExtra("viewsave", 0);
		startActivityForResult(editIntent, 99);
	}

	// Delete the Selected photo from gridView
	public void confirmDelete(int index) {
		pendingDeleteIndex = index;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);

		builder.setMessage("Are you sure to delete this photo?");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePhoto();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog alertDialog = builder.create();

		alertDialog.show();
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(alertDialog.getWindow().getAttributes());
		if (AlbumData.getScreenWidth() >= 720) {
			wmlp.width = AlbumData.dpToPx(320);
		}
		else {
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.horizontalMargin = AlbumData.dpToPx(8);
		}
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialog.getWindow().setAttributes(wmlp);
	}

	/**
	 * Removes the entry from both parallel lists and removes its tile. Later tiles are then
	 * retagged to their new indices: deleting index 2 of 5 makes the old tiles 3 and 4 into tiles
	 * 2 and 3.
	 */
	public void deletePhoto() {
		AlbumData.selectedImages.remove(pendingDeleteIndex);
		AlbumData.editStates.remove(pendingDeleteIndex);
		updateTitle();
		gridView.removeViewAt(pendingDeleteIndex);
		gridView.invalidate();
		if (AlbumData.selectedImages.size() > 0) {
			for (int i = pendingDeleteIndex; i < AlbumData.selectedImages.size(); i++) {
				gridView.getChildAt(i).setTag(i);
			}
			gridView.invalidate();
		}
	}

	/**
	 * A non-OK result from the picker re-renders only if the grid is empty, then adds default edit
	 * states for any new images.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK && requestCode == 98) {
			if(gridView.getChildCount()<=0)
				startRendering();
			padEditStates();
		}
		if (requestCode == 99) {
			if (AlbumData.selectedImages.size() > 0) {
				gridView.removeAllViews();
				restartRendering();
			}
		}

	}

	/**
	 * Back marks the import hint as dismissed. With instaIndex 0 it offers to save a draft;
	 * otherwise it shows the rate dialog, whose YES returns to MainActivity.
	 */
	@Override
	public void onBackPressed() {
		PreferenceManager.setImportHintState(2);
		if (instaIndex == 0) {
			showSaveDraftDialog();
		} else {
			showRateDialog();
		}

	}

	/**
	 * Clears the image caches and the keep-screen-on flag, then closes the store and ignores any
	 * error from close.
	 */
	@Override
	protected void onDestroy() {
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		if (dbHelper != null) {
			try {
				dbHelper.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Asks for a draft name. Discard returns home without saving, and Cancel just closes the
	 * dialog. Save sets the name and savingFrames, then renders every image to the draft folder.
	 */
	private void showSaveDraftDialog() {
		final Dialog dialog = new Dialog(context, R.style.AppDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);

		dialog.setContentView(R.layout.dlg_savedrafts);
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		wmlp.copyFrom(window.getAttributes());
		if (AlbumData.getScreenWidth() >= 720) {
			wmlp.width = AlbumData.dpToPx(320);
		}
		else {
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.horizontalMargin = AlbumData.dpToPx(8);
		}
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wmlp);

		EditText edDraftName = (EditText) dialog.findViewById(R.id.edDraftName);
		// An existing draft keeps its name. A new draft gets "Draft " followed by the current date
		// and time in the default locale.
		if (folderName != null) {
			edDraftName.setText(folderName);
		} else {
			long millis = System.currentTimeMillis();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(millis);

			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH mm ss");
			edDraftName.setText("Draft " + sdf.format(c.getTime()));
		}

		edDraftName.requestFocus();
		edDraftName.selectAll();

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		CustomTextView tvDiscard = (CustomTextView) dialog
				.findViewById(R.id.tvDiscard);
		CustomTextView tvSave = (CustomTextView) dialog
				.findViewById(R.id.tvSave);
		CustomTextView tvCancel = (CustomTextView) dialog
				.findViewById(R.id.tvCancel);

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvDiscard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent homeIntent = new Intent(SelectImageActivity.this,
						MainActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
				finish();
				dialog.dismiss();
			}
		});

		tvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				folderName = edDraftName.getText().toString();
				new File(outputFolderPath, folderName).mkdirs();
				// A draft saved again keeps only the frames written now
				for (File frame : new File(outputFolderPath, folderName).listFiles())
					if (frame.getName().startsWith("frame_"))
						frame.delete();
				// The flag has to be set before the renderer starts, so drawRunnable takes the
				// save path. The new renderer reads folderName in its constructor.
				savingFrames = true;
				new FrameRenderer().loadNextFrame();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Deletes only the .jpg files directly inside the app folder; subfolders are not touched. The
	 * static outputFolderPath is not changed here.
	 */
	private String prepareOutputFolder() {
		String appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
		File appFolder = new File(appFolderPath);
		if (appFolder.exists()) {
			File[] files = appFolder.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.getName().endsWith(".jpg")) {
						file.delete();
					}
				}
			}
		}

		// A missing app folder is created after the cleanup step.
		if (!appFolder.exists()) {
			appFolder.mkdirs();
		}
		return appFolderPath;
	}

	/**
	 * Configures the shared ImageLoader singleton once per activity instance. It uses a
	 * weak-reference memory cache, RGB_565 bitmaps and a 400 ms fade-in.
	 */
	private void initImageLoader() {

		if (imageLoader == null) {

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
					.defaultDisplayImageOptions(
							new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400))
									.build())
					.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}

	}

	ProgressDialog progressDialog;

	/**
	 * Closes the progress dialog and empties the caches. If a draft name is set, it returns to
	 * MainActivity with the task cleared. It then calls onDestroy itself.
	 */
	public void onFramesSaved() {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
		if (folderName != null) {
			Intent homeIntent = new Intent(this, MainActivity.class);
			homeIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(homeIntent);
			finish();
		}
		onDestroy();
	}

	/**
	 * Runs only when the hint state is 1. The animations form a loop: the hand zooms out, the
	 * center zooms in, the four edges shake, the center zooms out, and the hand starts again after
	 * a 2-second offset. The loop runs until the OK button hides the panel.
	 */
	private void showImportHint() {
		if (PreferenceManager.getImportHintState() == 1) {
			((ViewStub) findViewById(R.id.stub_import)).inflate();
			ImageView handIV = (ImageView) findViewById(R.id.ivHandImage);
			final ImageView ivCenter = (ImageView) findViewById(R.id.ivCenter);
			final ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
			final ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
			final ImageView ivTop = (ImageView) findViewById(R.id.ivTop);
			final ImageView ivBottom = (ImageView) findViewById(R.id.ivBottom);

			final Animation handZoomOut = AnimationUtils.loadAnimation(this,
					R.anim.scale_zoom_out);
			final Animation centerZoomIn = AnimationUtils.loadAnimation(this,
					R.anim.scale_zoom);
			final Animation shakeleft = AnimationUtils.loadAnimation(this,
					R.anim.shake_left);
			final Animation shaketop = AnimationUtils.loadAnimation(this,
					R.anim.shake_top);
			final Animation centerZoomOut = AnimationUtils.loadAnimation(this,
					R.anim.scale_zoom_out);
			centerZoomOut.setDuration(500);

			handIV.startAnimation(handZoomOut);

			handZoomOut.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ivCenter.startAnimation(centerZoomIn);
				}
			});
			centerZoomIn.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ivLeft.startAnimation(shakeleft);
					ivRight.startAnimation(shakeleft);
					ivTop.startAnimation(shaketop);
					ivBottom.startAnimation(shaketop);
				}
			});
			shakeleft.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The left and right images share one shake animation, and its end restarts
					// the center zoom-out.
					ivCenter.startAnimation(centerZoomOut);
				}
			});
			centerZoomOut.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					handZoomOut.setStartOffset(2000);
					handIV.startAnimation(handZoomOut);
				}
			});

			((ImageButton) findViewById(R.id.ivBtnOk))
					.setOnClickListener(hintOkListener);
		}
	}

	/**
	 * Reuses the draft dialog's button ids with a different header and YES/NO labels. YES returns
	 * to MainActivity with the task cleared; NO only closes the dialog.
	 */
	private void showRateDialog() {
		final Dialog dialog = new Dialog(context, R.style.AppDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);

		dialog.setContentView(R.layout.dlg_rate_us);
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		wmlp.copyFrom(window.getAttributes());
		if (AlbumData.getScreenWidth() >= 720) {
			wmlp.width = AlbumData.dpToPx(320);
		}
		else {
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.horizontalMargin = AlbumData.dpToPx(8);
		}
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wmlp);

		CustomTextView tvHeader = (CustomTextView) dialog
				.findViewById(R.id.tvHeader);
		tvHeader.setText(getResources().getString(R.string.action_again));

		CustomTextView tvNo = (CustomTextView) dialog.findViewById(R.id.tvCancel);
		tvNo.setText("NO");
		CustomTextView tvYes = (CustomTextView) dialog.findViewById(R.id.tvSave);
		tvYes.setText("YES");

		tvNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent homeIntent = new Intent(SelectImageActivity.this,
						MainActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
				finish();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The EditViewListener callbacks do nothing on this screen, and onDeleteRequest always answers
	 * false.
	 */
	@Override
	public void onTextViewSelected(TextOverlayView textOverlayView) {
	}

	@Override
	public void onEditStart() {
	}

	@Override
	public void onLayoutChanged(FrameLayout.LayoutParams currentTextParams) {
	}

	@Override
	public boolean onDeleteRequest(boolean isDeleting) {
		return false;
	}

	@Override
	public void onViewRemoved() {
	}

	@Override
	public void onTapListener(View temp) {
	}

	@Override
	public void onEditEnd() {
	}

	/**
	 * Name of the draft folder. It comes from the "foldername" extra, is set when a draft is
	 * saved, and is cleared by launchPreview.
	 */
	String folderName = null;

	/**
	 * Keeps editStates at least as long as selectedImages, filling gaps with neutral states
	 * (brightness 0, contrast 0, saturation 256). For example, 3 states and 5 images gain 2
	 * states. Extra states are never trimmed.
	 */
	void initEditStates() {
		if (AlbumData.editStates.size() <= 0) {
			AlbumData.editStates = new ArrayList<EditState>();
			int totalCount = AlbumData.selectedImages.size();
			for (int i = 0; i < totalCount; i++) {
				EditState es = new EditState();
				es.effect = null;
				es.drawPaths = null;
				es.brightness = 0;
				es.contrast = 0;
				es.saturation = 256;
				AlbumData.editStates.add(es);
			}
		} else {
			int initialSize = AlbumData.editStates.size();
			int totalCount = AlbumData.selectedImages.size();

			for (int i = initialSize; i < totalCount; i++) {
				EditState es = new EditState();
				es.effect = null;
				es.drawPaths = null;
				es.brightness = 0;
				es.contrast = 0;
				es.saturation = 256;
				AlbumData.editStates.add(es);
			}
		}
	}

	/**
	 * Appends neutral edit states for images added past the current list length. It does nothing
	 * when the lists are already the same length.
	 */
	void padEditStates() {
		int totalCount = AlbumData.selectedImages.size();
		int prevSize = AlbumData.editStates.size();
		for (int i = prevSize; i < totalCount; i++) {
			EditState es = new EditState();
			es.effect = null;
			es.drawPaths = null;
			es.brightness = 0;
			es.contrast = 0;
			es.saturation = 256;
			AlbumData.editStates.add(es);
		}
	}

	/**
	 * Deletes only .jpg and .png files directly inside the folder. A missing folder is left alone.
	 */
	private void deleteOldFrames(String folderPath) {
		File folder = new File(folderPath);
		if (folder.exists()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.getName().endsWith(".jpg")
							|| file.getName().endsWith(".png")) {
						file.delete();
					}
				}
			}
		}
	}
}
