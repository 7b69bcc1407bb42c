/*
 * Shows every picture in MediaStore's external images, newest added first, and a tap toggles its
 * selection. Where the picks go depends on how the screen was started. Started for a result, picks
 * collect in a private list and are appended to AlbumData.selectedImages on next. Started plainly,
 * picks go straight into AlbumData.selectedImages, editStates are cleared, and SelectImageActivity
 * opens with the "instaidx" extra. In both cases next renumbers every selected item, saves the
 * selection through ImageStore and finishes; both static starters first record the reveal point in
 * AlbumData.
 */
package com.solsanex.rainphotovideomaker.tovideo.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solsanex.rainphotovideomaker.ExceptionLogger;
import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.images.tovideo.data.ImageStore;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The photo picker: the device's pictures, a tap selects or unselects one. Started for a result
 * (the photo grid's insert button), the picks are added to the selection and it just finishes.
 */
public class PvsAlbumViewActivity extends Activity {
    /**
     * Every row from the MediaStore query, in DATE_ADDED descending order; grid positions index
     * into it.
     */
    ArrayList<PhotoItem> photos = new ArrayList<>();
    /**
     * Either a fresh list or the shared AlbumData.selectedImages itself; next tests which
     * reference it holds to choose its flow.
     */
    ArrayList<PhotoItem> picked;
    /**
     * Kept so a tap can call notifyDataSetChanged and redraw the selection frames.
     */
    BaseAdapter adapter;

    /**
     * A plain start, so the picks become the shared selection directly.
     */
    public static void startFromLocation(int[] startingLocation, Activity startingActivity, int instaIndex) {
        AlbumData.setRevealPoint(startingLocation);
        Intent intent = new Intent(startingActivity, PvsAlbumViewActivity.class);
        intent.putExtra("instaidx", instaIndex);
        startingActivity.startActivity(intent);
    }

    /**
     * A result start, which makes getCallingActivity non-null in onCreate, so picks are kept apart
     * until next.
     */
    public static void startForResult(int[] startingLocation, Activity startingActivity, int requestCode, int instaIndex) {
        AlbumData.setRevealPoint(startingLocation);
        Intent intent = new Intent(startingActivity, PvsAlbumViewActivity.class);
        intent.putExtra("instaidx", instaIndex);
        startingActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_view);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // getCallingActivity is non-null only when the screen was launched with
        // startActivityForResult.
        picked = getCallingActivity() != null ? new ArrayList<PhotoItem>() : AlbumData.selectedImages;
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (cursor.moveToNext()) {
            PhotoItem item = new PhotoItem();
            item.id = cursor.getInt(0);
            item.path = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.id).toString();
            photos.add(item);
        }
        cursor.close();

        GridView grid = (GridView) findViewById(R.id.gvPhotos);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                // New cells are sized once: column width, a height of one third of the screen
                // width, and 4 dp padding. setCropToPadding keeps the picture inside that padding,
                // so the background shows as a frame around it.
                if (view == null) {
                    view = new ImageView(PvsAlbumViewActivity.this);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setCropToPadding(true);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, AlbumData.getScreenWidth() / 3));
                    view.setPadding(AlbumData.dpToPx(4), AlbumData.dpToPx(4), AlbumData.dpToPx(4), AlbumData.dpToPx(4));
                }
                // A picked picture is framed in the accent colour.
                view.setBackgroundColor(picked.contains(photos.get(position))
                        ? getResources().getColor(R.color.accent) : Color.TRANSPARENT);
                ImageLoader.getInstance().displayImage(photos.get(position).path, view);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // remove returns true only if the item was picked, so one call both unselects and
                // detects; otherwise the item is added. PhotoItem declares no equals, so matching
                // is by identity, and only items created by this screen's query are recognised.
                if (!picked.remove(photos.get(position))) {
                    picked.add(photos.get(position));
                }
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing next with nothing picked only shows a toast and stays on the screen.
                if (picked.isEmpty()) {
                    Toast.makeText(PvsAlbumViewActivity.this, "Select at least one photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                // After a result start, the picks are appended after the existing selection.
                if (picked != AlbumData.selectedImages) {
                    AlbumData.selectedImages.addAll(picked);
                } else {
                    // A new project starts without the edits of the last one.
                    AlbumData.editStates.clear();
                }
                // Positions are rewritten to list order, so appended picks continue the numbering:
                // with 3 already selected and 2 added, the new ones get 3 and 4.
                for (int i = 0; i < AlbumData.selectedImages.size(); i++) {
                    AlbumData.selectedImages.get(i).position = i;
                }
                // A failed save is logged and next still continues.
                try {
                    ImageStore store = new ImageStore(PvsAlbumViewActivity.this);
                    store.saveImages(AlbumData.selectedImages);
                    store.close();
                } catch (IOException e) {
                    ExceptionLogger.log(e);
                }
                // Only a plain start opens the grid; a result start ends with finish alone.
                if (picked == AlbumData.selectedImages) {
                    Intent intent = new Intent(PvsAlbumViewActivity.this, SelectImageActivity.class);
                    intent.putExtra("instaidx", getIntent().getIntExtra("instaidx", 0));
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
