/*
 * Keeps the current selection of pictures in a one-table SQLite database. saveImages replaces
 * every row with the given items. loadImages refills AlbumData.selectedImages from the rows sorted
 * by position. updatePosition changes the position stored for an id.
 */
package com.solsanex.rainphotovideomaker.images.tovideo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;

import java.io.IOException;
import java.util.List;

/**
 * The selection of the current project, kept in SQLite so the photo grid can reload it.
 */
public class ImageStore extends SQLiteOpenHelper {
    public ImageStore(Context context) throws IOException {
        super(context, "images.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key, so nothing stops two rows from sharing an id.
        db.execSQL("CREATE TABLE images (id INTEGER, path TEXT, position INTEGER, isLocal INTEGER)");
    }

    /**
     * Empty because the database stays at version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the stored selection with these items. */
    public void saveImages(List<PhotoItem> images) {
        // Deletes every row, then inserts one row per item. An empty list leaves the table empty.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("images", null, null);
        for (int i = 0; i < images.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("id", images.get(i).id);
            values.put("path", images.get(i).path);
            values.put("position", images.get(i).position);
            // The boolean is stored as 1 or 0.
            values.put("isLocal", images.get(i).isLocal ? 1 : 0);
            db.insert("images", null, values);
        }
    }

    /** Fills AlbumData.selectedImages with the stored selection in position order. */
    public void loadImages() {
        Cursor cursor = getReadableDatabase().query("images", new String[]{"id", "path", "position", "isLocal"},
                null, null, null, null, "position");
        // The list is cleared before filling. An empty table therefore leaves the selection empty.
        AlbumData.selectedImages.clear();
        while (cursor.moveToNext()) {
            PhotoItem item = new PhotoItem();
            item.id = cursor.getInt(0);
            item.path = cursor.getString(1);
            item.position = cursor.getInt(2);
            // Any value other than 1 reads back as false.
            item.isLocal = cursor.getInt(3) == 1;
            AlbumData.selectedImages.add(item);
        }
        cursor.close();
    }

    public void updatePosition(int id, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        // Updates every row with this id.
        getWritableDatabase().update("images", values, "id = ?", new String[]{String.valueOf(id)});
    }
}
