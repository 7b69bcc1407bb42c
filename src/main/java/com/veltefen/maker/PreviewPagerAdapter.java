/*
 * Pages through AlbumData.selectedImages with one ImageView per picture, loaded by Universal Image
 * Loader from a file URI for local items and from the stored path otherwise. A tap on a page calls
 * the activity's openPhotoEditor with that page's position. Each page object is the view itself,
 * so isViewFromObject compares by identity and destroyItem removes the object directly from the
 * container.
 */
package com.veltefen.maker;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsanex.rainphotovideomaker.tovideo.model.PhotoItem;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;

/**
 * One page per chosen picture; a tap opens the photo editor on it.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    public boolean noSelection = false;
    SlideShowMakerActivity activity;
    ImageLoader imageLoader;

    public PreviewPagerAdapter(SlideShowMakerActivity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // The count is read from the shared static list on each call, so the pager must be told
        // when that list changes.
        return AlbumData.selectedImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(activity);
        PhotoItem item = AlbumData.selectedImages.get(position);
        imageLoader.displayImage(item.isLocal ? "file://" + item.path : item.path, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openPhotoEditor(position);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
