package com.solsanex.rainphotovideomaker.images.tovideo.data;

import android.content.Context;

import java.io.IOException;

public class ImageStore {
    public ImageStore(Context context) throws IOException {
    }

    public void loadImages() {
    }

    public void updatePosition(int id, int position) {
    }

    public void close() {
    }
}
