package com.solsanex.rainphotovideomaker.images.editpack;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One freehand stroke.
 */
public class DrawPath {
    public int color;
    public float width;
    /**
     * The touch points in order: the stroke starts at the first point, and lines join the rest.
     */
    public ArrayList<PointF> points = new ArrayList<>();
}
