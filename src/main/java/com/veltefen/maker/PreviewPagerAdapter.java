package com.veltefen.maker;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PreviewPagerAdapter extends PagerAdapter {
    public boolean noSelection = false;

    public PreviewPagerAdapter(SlideShowMakerActivity activity, ImageLoader imageLoader) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
