/*
 * Edits one selected picture: freehand strokes, text overlays, and brightness, contrast and
 * saturation, all on a stage set to the frame size. onCreate reads the picture's EditState and
 * copies its strokes into a working list. It also rebuilds the saved texts as overlay views and
 * sets the three bars from the saved values. The controls change only the views. On done,
 * saveState copies the bars, the working list and the text views into the state. Back and done
 * both finish through finishWith, which returns "position" with a cancelled or an OK result.
 */
package com.solsanex.rainphotovideomaker.images.editpack;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.solsanex.rainphotovideomaker.ExceptionLogger;
import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;
import com.solsanex.rainphotovideomaker.tovideo.utils.BitmapUtils;
import com.solsanex.rainphotovideomaker.tovideo.utils.FrameLists;
import com.solsanex.rainphotovideomaker.widget.text.EditViewListener;
import com.solsanex.rainphotovideomaker.widget.text.TextOverlayView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Edits AlbumData.editStates.get("position") over its picture, shown at the frame size so the
 * paths and texts keep the photo grid's coordinates. Only done stores the edits. "viewsave" 1 also
 * writes the edited picture over its frame file.
 */
public class PhotoEditorActivity extends Activity implements EditViewListener {
    /**
     * Both new strokes and new texts use the colour at colorIndex; the button cycles through these
     * colours.
     */
    static final int[] COLORS = { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.WHITE,
            Color.BLACK };
    int position;
    EditState state;
    /**
     * A working list: new strokes go here, and state.drawPaths is replaced by this list only on
     * done. Back therefore leaves the stored stroke list as it was.
     */
    ArrayList<DrawPath> paths = new ArrayList<DrawPath>();
    int colorIndex = 0;
    FrameLayout stage;
    FrameLayout textLayer;
    ImageView photoView;
    PathDrawView drawView;
    SeekBar brightnessBar;
    SeekBar contrastBar;
    SeekBar saturationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_editor_activity);
        position = getIntent().getIntExtra("position", 0);
        // The position extra defaults to 0, and it must be a valid index into both editStates and
        // selectedImages.
        state = AlbumData.editStates.get(position);
        // A null list means the picture has no strokes yet.
        if (state.drawPaths != null)
            paths.addAll(state.drawPaths);

        stage = (FrameLayout) findViewById(R.id.fl_stage);
        // The stage takes the exact frame size, so stroke and text coordinates match the frame
        // pixels that saveFrame writes.
        stage.getLayoutParams().width = FrameLists.frameWidth;
        stage.getLayoutParams().height = FrameLists.frameHeight;
        photoView = (ImageView) findViewById(R.id.iv_photo);
        // The picture is loaded from its file path and scaled to fit the frame size.
        Bitmap bitmap = BitmapUtils.loadBitmap(getPicturePath(AlbumData.selectedImages.get(position)));
        photoView.setImageBitmap(BitmapUtils.scaleBitmap(bitmap,
                BitmapUtils.calculateScale(bitmap, FrameLists.frameWidth, FrameLists.frameHeight),
                FrameLists.frameWidth, FrameLists.frameHeight));
        drawView = new PathDrawView(this, PathDrawView.MODE_DRAW, FrameLists.frameWidth,
                FrameLists.frameHeight);
        drawView.setPathArr(paths);
        // Index 1 places the stroke layer just above the stage's first child, so the stage must
        // already hold at least one child.
        stage.addView(drawView, 1);
        textLayer = (FrameLayout) findViewById(R.id.fl_texts);
        // Saved texts come back as overlay views at their stored positions, in their stored order.
        if (state.textItems != null) {
            for (EditState.TextItem item : state.textItems)
                addText(item.text, item.textColor, item.x, item.y);
        }

        // Brightness is stored from -100 upwards, but the bar starts at 0, so it is offset by 100.
        // A stored -20 shows as 80, and saveState subtracts 100 again.
        brightnessBar = bindBar(R.id.sb_brightness, state.brightness + 100);
        contrastBar = bindBar(R.id.sb_contrast, state.contrast);
        saturationBar = bindBar(R.id.sb_saturation, state.saturation);
        // Applies the stored values once, because bindBar sets each bar's progress before it
        // attaches the listener.
        updateColorFilter();

        final View colorButton = findViewById(R.id.btn_color);
        colorButton.setBackgroundColor(COLORS[colorIndex]);
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps after the last colour: from index 5 the next press returns to index 0,
                // red.
                colorIndex = (colorIndex + 1) % COLORS.length;
                colorButton.setBackgroundColor(COLORS[colorIndex]);
                // Strokes already drawn keep their own colour; only strokes drawn after this
                // change.
                drawView.setColor(COLORS[colorIndex]);
            }
        });
        findViewById(R.id.btn_addtext).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((EditText) findViewById(R.id.et_text)).getText().toString();
                // A new text is placed at a quarter of the frame width and half its height. For a
                // 720x1280 frame that is (180, 640).
                addText(text, COLORS[colorIndex], FrameLists.frameWidth / 4, FrameLists.frameHeight / 2);
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveState runs before saveFrame. The frame is therefore drawn after each text
                // view's listener has been cleared.
                saveState();
                if (getIntent().getIntExtra("viewsave", 0) == 1)
                    saveFrame();
                finishWith(RESULT_OK);
            }
        });
    }

    /** A content:// picture is found through the media store's _data column. */
    String getPicturePath(PhotoItem item) {
        // A local item's path is already a file path.
        if (item.isLocal)
            return item.path;
        String path = null;
        // Other items are content URIs. The file path is read from the first row's DATA column,
        // and the result is null when the query has no rows.
        Cursor cursor = getContentResolver().query(Uri.parse(item.path),
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor.moveToFirst())
            path = cursor.getString(0);
        cursor.close();
        return path;
    }

    /**
     * The progress is set before the listener is attached. Otherwise setting it would call
     * updateColorFilter while bars bound later are still null.
     */
    SeekBar bindBar(int id, int progress) {
        SeekBar bar = (SeekBar) findViewById(id);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateColorFilter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    /**
     * The photo grid's colour matrix: brightness added, then contrast in steps of 20 about
     * mid-grey, then saturation with 256 for none.
     */
    void updateColorFilter() {
        // A progress of 130 adds 30 to each of R, G and B.
        float b = brightnessBar.getProgress() - 100;
        // The division is integer division, so contrast changes only every 20 steps. Progress 45
        // gives 45/20 = 2, so c = 3. Then o = (-1.5 + 0.5) * 255 = -255, and a channel value v
        // becomes 3v - 255, which leaves 127.5 unchanged.
        float c = contrastBar.getProgress() / 20 + 1.f;
        float o = (-.5f * c + .5f) * 255.f;
        ColorMatrix matrix = new ColorMatrix(new float[] { 1, 0, 0, 0, b, 0, 1, 0, 0, b, 0, 0, 1, 0,
                b, 0, 0, 0, 1, 0 });
        // postConcat applies this matrix after the brightness step, and the saturation matrix
        // applies after both.
        matrix.postConcat(new ColorMatrix(new float[] { c, 0, 0, 0, o, 0, c, 0, 0, o, 0, 0, c, 0, o,
                0, 0, 0, 1, 0 }));
        ColorMatrix saturation = new ColorMatrix();
        // Progress 256 gives 1.0, which keeps colours as they are. Progress 128 halves saturation,
        // and progress 0 gives grey.
        saturation.setSaturation(saturationBar.getProgress() / 256.0f);
        matrix.postConcat(saturation);
        photoView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Each text becomes its own overlay view in textLayer, with this activity as its listener.
     * saveState later reads the texts back from textLayer's children in child order.
     */
    void addText(String text, int color, int x, int y) {
        TextOverlayView view = new TextOverlayView(this, text);
        view.setControlImages(R.drawable.pvs_photo_tview_zoom, R.drawable.pvs_photo_tview_delete,
                R.drawable.bord_txtview, AlbumData.dpToPx(24));
        view.setTextColor(color);
        view.setPosition(x, y);
        view.setEditViewListener(this);
        textLayer.addView(view);
        view.applyLayout();
    }

    /** The texts leave editing here, so they show without their controls from now on. */
    void saveState() {
        // Removes the 100 offset added in onCreate, so the stored brightness matches the value the
        // filter uses.
        state.brightness = brightnessBar.getProgress() - 100;
        state.contrast = contrastBar.getProgress();
        state.saturation = saturationBar.getProgress();
        // The state now holds the working list itself, not a copy.
        state.drawPaths = paths;
        state.textItems = new ArrayList<EditState.TextItem>();
        // Every child of textLayer is cast to TextOverlayView, so the layer must hold only text
        // overlays. Each saved text gets "" as its font path.
        for (int i = 0; i < textLayer.getChildCount(); i++) {
            TextOverlayView view = (TextOverlayView) textLayer.getChildAt(i);
            EditState.TextItem item = new EditState.TextItem();
            item.text = view.getText();
            item.textColor = view.getTextColor();
            item.fontPath = "";
            item.x = view.x;
            item.y = view.y;
            state.textItems.add(item);
            view.setEditViewListener(null);
        }
    }

    /** framePaths holds the first picture's file twice, so this picture's file is at position + 1. */
    void saveFrame() {
        // Renders the stage and everything inside it into a bitmap at the frame size.
        Bitmap frame = Bitmap.createBitmap(FrameLists.frameWidth, FrameLists.frameHeight,
                Bitmap.Config.ARGB_8888);
        stage.draw(new Canvas(frame));
        try {
            // Overwrites the picture's frame file with a JPEG at quality 70. An IOException is
            // logged, and the activity still finishes.
            FileOutputStream out = new FileOutputStream(FrameLists.framePaths.get(position + 1));
            frame.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
        } catch (IOException e) {
            ExceptionLogger.log(e);
        }
    }

    /** SlideShowMakerActivity reads "position" on any result. */
    void finishWith(int resultCode) {
        // The result always carries the edited picture's position, whether the result is OK or
        // cancelled.
        Intent data = new Intent();
        data.putExtra("position", position);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED);
    }

    /**
     * The overlay callbacks below take no action on this screen.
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
    public void onTapListener(View view) {
    }

    @Override
    public void onEditEnd() {
    }
}
