/*
 * Supplies pageCount pages to a pager, each a new StoryFragment, and every page lists the same
 * videos. These are the .mp4 files found directly in the Square, Portrait and Landscape subfolders
 * of the app folder, newest modified first. A row shows the file name without its extension and a
 * share button that calls shareVideo on the hosting Mystory activity. Tapping a row opens
 * SlideShowViewActivity with the file's path as "videourl". The list is rebuilt each time the
 * fragment's view is created.
 */
package com.solsanex.rainphotovideomaker.tovideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.activity.SlideShowViewActivity;
import com.solsanex.rainphotovideomaker.tovideo.imagealbumselection.Mystory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoryPagerAdapter extends FragmentPagerAdapter {
    int pageCount;

    /**
     * Only pageCount is kept; the context and image loader arguments are not stored.
     */
    public StoryPagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader imageLoader) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // position is ignored, so every page is an identical fragment.
        return new StoryFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * The saved videos of the Square, Portrait and Landscape folders, newest first: a tap plays
     * one, its share button hands it to Mystory.shareVideo.
     */
    public static class StoryFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View page = inflater.inflate(R.layout.story_page, container, false);
            String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_folder_name);
            final ArrayList<File> videos = new ArrayList<>();
            for (String folder : new String[]{"Square", "Portrait", "Landscape"}) {
                // A missing subfolder yields null and is skipped.
                File[] files = new File(folderPath, folder).listFiles();
                if (files != null) {
                    for (File file : files) {
                        // endsWith is case-sensitive, so a file named "clip.MP4" is left out.
                        if (file.getName().endsWith(".mp4")) {
                            videos.add(file);
                        }
                    }
                }
            }
            Collections.sort(videos, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped to give descending order, so the file modified
                    // latest sorts first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            ListView listView = (ListView) page.findViewById(R.id.lvStories);
            listView.setEmptyView(page.findViewById(R.id.tvNoStory));
            listView.setAdapter(new ArrayAdapter<File>(getActivity(), R.layout.row_story, videos) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = convertView != null ? convertView
                            : LayoutInflater.from(getContext()).inflate(R.layout.row_story, parent, false);
                    final File video = getItem(position);
                    ((TextView) row.findViewById(R.id.tvStoryName)).setText(video.getName().replace(".mp4", ""));
                    // The listener is set on every bind, so a recycled row shares the video at its
                    // current position; the host activity must be a Mystory for the cast.
                    row.findViewById(R.id.ivBtnShare).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Mystory) getActivity()).shareVideo(video.getPath());
                        }
                    });
                    return row;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(getActivity(), SlideShowViewActivity.class);
                    // Positions match videos because the adapter was built on this same list.
                    i.putExtra("videourl", videos.get(position).getPath());
                    startActivity(i);
                }
            });
            return page;
        }
    }
}
