/*
 * Lists the tracks in the app folder's music directory as single-choice rows, with the "mindex"
 * row checked. A tap saves that index as the music index and returns the track's path and its name
 * without the extension.
 */
package com.solsanex.rainphotovideomaker.tovideo.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.utils.PreferenceManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Lists the tracks in <app folder>/music, "mindex" checked; a tap returns the track's path and name.
 */
public class AudioSelectActivity extends ListActivity {
    File[] tracks;
    String[] names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getString(R.string.app_folder_name) + "/music");
        // .nomedia is skipped, so only tracks are listed.
        tracks = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.getName().equals(".nomedia");
            }
        });
        // Sorting keeps the order the same on every visit. The saved index and "mindex" refer to
        // rows in this order.
        Arrays.sort(tracks);
        names = new String[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            // Drops the last extension only: "song.mp3" becomes "song".
            names[i] = tracks[i].getName().replaceFirst("\\.[^.]*$", "");
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A missing "mindex" checks the first row.
        getListView().setItemChecked(getIntent().getIntExtra("mindex", 0), true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The index is saved before returning, so the next visit checks this track.
        PreferenceManager.setMusicIndex(position);
        Intent data = new Intent();
        data.putExtra("audiopath", tracks[position].getPath());
        data.putExtra("audioname", names[position]);
        setResult(RESULT_OK, data);
        finish();
    }
}
