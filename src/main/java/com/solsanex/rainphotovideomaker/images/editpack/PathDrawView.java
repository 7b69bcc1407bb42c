package com.solsanex.rainphotovideomaker.images.editpack;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class PathDrawView extends View {
    public PathDrawView(Context context, int mode, int width, int height) {
        super(context);
    }

    public void setPathArr(ArrayList<DrawPath> paths) {
    }
}
