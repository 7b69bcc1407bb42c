package com.solsanex.rainphotovideomaker.tovideo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class StoryPagerAdapter extends FragmentPagerAdapter {
    int pageCount;

    public StoryPagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader imageLoader) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
