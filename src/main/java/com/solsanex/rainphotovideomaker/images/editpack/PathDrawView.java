/*
 * Draws a list of freehand strokes and, in draw mode, records new strokes from touch. The list is
 * held by reference, so a stroke that a finger adds goes straight into the caller's list. Each
 * stroke is rebuilt as a Path on every draw, and the shared paint takes that stroke's own colour
 * and width. Outside MODE_DRAW the view does not consume touches, so they reach the views beneath
 * it.
 */
package com.solsanex.rainphotovideomaker.images.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;

import java.util.ArrayList;

/**
 * Draws the given freehand paths. In MODE_DRAW a finger adds new paths to that list; mode 0 only
 * shows them.
 */
public class PathDrawView extends View {
    public static final int MODE_DRAW = 1;
    int mode;
    int color = Color.RED;
    /**
     * The caller's own list, not a copy: onTouchEvent appends to it, and onDraw reads it.
     */
    ArrayList<DrawPath> paths;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The view is sized at construction, so the caller sets its size once here.
     */
    public PathDrawView(Context context, int mode, int width, int height) {
        super(context);
        this.mode = mode;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPathArr(ArrayList<DrawPath> paths) {
        this.paths = paths;
        invalidate();
    }

    /** The colour of the paths drawn from now on. */
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setPathArr has supplied a list.
        if (paths == null)
            return;
        for (DrawPath drawPath : paths) {
            // A stroke with no points gives an empty Path, which draws nothing.
            Path path = new Path();
            for (int i = 0; i < drawPath.points.size(); i++) {
                PointF point = drawPath.points.get(i);
                if (i == 0)
                    path.moveTo(point.x, point.y);
                else
                    path.lineTo(point.x, point.y);
            }
            paint.setColor(drawPath.color);
            paint.setStrokeWidth(drawPath.width);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch for other views.
        if (mode != MODE_DRAW)
            return false;
        // Each ACTION_DOWN starts a new stroke in the current colour, 4 dp wide. In draw mode
        // setPathArr must come before the first touch, because the list is used here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            DrawPath drawPath = new DrawPath();
            drawPath.color = color;
            drawPath.width = AlbumData.dpToPx(4);
            paths.add(drawPath);
        }
        // Every event adds its point to the newest stroke, including DOWN, MOVE and UP. A down at
        // (10, 20) followed by a move to (30, 20) gives a stroke with two points.
        paths.get(paths.size() - 1).points.add(new PointF(event.getX(), event.getY()));
        invalidate();
        return true;
    }
}
