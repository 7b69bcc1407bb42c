package com.solsanex.rainphotovideomaker.animato.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its children out as square tiles, three to a row. Long-press a tile and drag it: on the
 * drop the listener hears (old, new) while the children are still in the old order, then the
 * tile moves to its new place.
 */
public class DraggableGridView extends ViewGroup {
    static final int COLUMNS = 3;
    OnRearrangeListener onRearrangeListener;
    int dragged = -1;
    int pressed = -1;
    float downX, downY;

    Runnable longPress = new Runnable() {
        @Override
        public void run() {
            dragged = pressed;
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
        }
    };

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        onRearrangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int tile = width / COLUMNS;
        int spec = MeasureSpec.makeMeasureSpec(tile, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, (getChildCount() + COLUMNS - 1) / COLUMNS * tile);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int tile = (r - l) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            int x = i % COLUMNS * tile;
            int y = i / COLUMNS * tile;
            getChildAt(i).layout(x, y, x + tile, y + tile);
        }
    }

    /** The dragged tile is drawn last, over the others. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (dragged < 0 || dragged >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return dragged;
        }
        return i < dragged ? i : i + 1;
    }

    /** The place under the point in the grid; it may lie past the last tile. */
    int indexAt(float x, float y) {
        int tile = getWidth() / COLUMNS;
        int column = Math.max(0, Math.min(COLUMNS - 1, (int) x / tile));
        return Math.max(0, (int) y / tile) * COLUMNS + column;
    }

    /** Gets the touches that no tile took (a tile's corners are its own). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressed = indexAt(downX, downY) < getChildCount() ? indexAt(downX, downY) : -1;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    View child = getChildAt(dragged);
                    child.setTranslationX(event.getX() - downX);
                    child.setTranslationY(event.getY() - downY);
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragged >= 0) {
                    View child = getChildAt(dragged);
                    child.setTranslationX(0);
                    child.setTranslationY(0);
                    // A drop past the last tile puts it last.
                    int target = Math.min(indexAt(event.getX(), event.getY()), getChildCount() - 1);
                    if (event.getAction() == MotionEvent.ACTION_UP && target != dragged) {
                        onRearrangeListener.onRearrange(dragged, target);
                        removeViewAt(dragged);
                        addView(child, target);
                    }
                    dragged = -1;
                    invalidate();
                }
        }
        return true;
    }
}
