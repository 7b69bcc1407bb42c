// Stand-in for Android's media store (a device's content, which Robolectric lacks): answers the
// image queries of the "media" authority from the picture files under external storage. Only runs
// and tests register it (ShadowContentResolver.registerProviderInternal("media", ...)).
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each query by walking external storage for .jpg, .jpeg and .png files, newest first, and
 * building a cursor of the asked columns, kept to one row when the URI ends in a numeric id;
 * openFile finds the path through query.
 */
public class MediaStoreProvider extends ContentProvider {
    /** Ids stay the same for a file as long as the process runs. */
    private static final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Unlike Android's media provider, this ignores selection, its arguments and sortOrder.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> images = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), images);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        String last = uri.getLastPathSegment();
        Long wanted = last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
        if (projection == null) {
            projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : images) {
            long id = idOf(file);
            if (wanted != null && wanted != id) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = column(projection[i], file, id);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object column(String name, File file, long id) {
        switch (name) {
            case MediaStore.Images.Media._ID:
                return id;
            case MediaStore.Images.Media.DATA:
                return file.getAbsolutePath();
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                return file.getParentFile().getName();
            case MediaStore.Images.Media.DATE_ADDED:
            case MediaStore.Images.Media.DATE_MODIFIED:
                return file.lastModified() / 1000;
            case MediaStore.Images.Media.DATE_TAKEN:
                return file.lastModified();
            default:
                return null;
        }
    }

    private static synchronized long idOf(File file) {
        Long id = ids.get(file.getAbsolutePath());
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(file.getAbsolutePath(), id);
        }
        return id;
    }

    /** Picture files, leaving out hidden folders and those that hold a .nomedia file. */
    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(file);
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (!cursor.moveToFirst()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    /**
     * Inserts nothing and returns null, unlike the real provider, which adds a row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
