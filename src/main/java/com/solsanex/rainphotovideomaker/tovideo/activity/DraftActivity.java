/*
 * Lists the subfolders of the app folder on external storage that hold frame_00000.jpg, sorted by
 * path, each shown with its name and that image as its cover. A tap clears AlbumData.editStates
 * and copies the folder's numbered frames into the app's private files directory. It then appends
 * one PhotoItem per copy to the shared AlbumData.selectedImages and starts SelectImageActivity
 * with the folder name in "foldername". The drafts list is filled once in onCreate, and both the
 * adapter and the click listener read it by position.
 */
package com.solsanex.rainphotovideomaker.tovideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The drafts: the folders of the app folder that hold a cover (frame_00000.jpg). Opening one
 * makes its frames the selection and opens the photo grid on it.
 */
public class DraftActivity extends Activity {
    /**
     * Filled once in onCreate before the adapter is set; list positions index straight into it, so
     * its order is the order shown.
     */
    ArrayList<File> drafts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        // ImageLoader is a process-wide singleton, so it is initialised here only when no earlier
        // screen has done it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty and the empty view shows instead.
        File[] folders = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_folder_name)).listFiles();
        if (folders != null) {
            // File sorting compares path strings character by character, so a folder named "10"
            // lists before one named "2".
            Arrays.sort(folders);
            for (File folder : folders) {
                // Only folders with a cover frame count as drafts; any other folder is skipped.
                if (new File(folder, "frame_00000.jpg").exists()) {
                    drafts.add(folder);
                }
            }
        }

        ListView list = (ListView) findViewById(R.id.lvDrafts);
        list.setEmptyView(findViewById(R.id.tvNoDrafts));
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return drafts.size();
            }

            @Override
            public Object getItem(int position) {
                return drafts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so a reused row only has its name and cover replaced.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_draft, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tvName)).setText(drafts.get(position).getName());
                ImageLoader.getInstance().displayImage("file://" + drafts.get(position).getPath() + "/frame_00000.jpg",
                        (ImageView) convertView.findViewById(R.id.ivCover));
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDraft(drafts.get(position));
            }
        });
    }

    /**
     * Copies of the draft's frames, frame_00001.jpg onward, become the selection; its edits are in
     * them. Saving the draft again rewrites its folder, so the grid must not read from it.
     */
    void openDraft(File folder) {
        AlbumData.editStates.clear();
        // Walks frame_00001.jpg, frame_00002.jpg and so on, and stops at the first missing number.
        // With 1, 2 and 4 present, only 1 and 2 are taken, and the cover frame_00000 is never
        // copied.
        for (int i = 1; new File(folder, String.format(Locale.US, "frame_%05d.jpg", i)).exists(); i++) {
            File frame = new File(folder, String.format(Locale.US, "frame_%05d.jpg", i));
            // The copy keeps the frame's file name, so copies of the same number from another
            // draft are overwritten.
            File copy = new File(getFilesDir(), frame.getName());
            try {
                FileInputStream input = new FileInputStream(frame);
                FileOutputStream output = new FileOutputStream(copy);
                // transferTo moves the whole frame between channels in one call, using the source
                // file's length.
                input.getChannel().transferTo(0, frame.length(), output.getChannel());
                output.close();
                input.close();
            } catch (IOException e) {
                // A failed copy is only logged; the item below is still added and points at the
                // copy path.
                e.printStackTrace();
            }
            PhotoItem item = new PhotoItem();
            item.path = copy.getPath();
            // Positions are zero-based while frame numbers start at 1, so frame_00003.jpg gets
            // position 2.
            item.position = i - 1;
            item.isLocal = true;
            AlbumData.selectedImages.add(item);
        }
        Intent intent = new Intent(this, SelectImageActivity.class);
        // Only the folder's name is passed, not its full path.
        intent.putExtra("foldername", folder.getName());
        startActivity(intent);
    }
}
