package com.solsanex.rainphotovideomaker.animato.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class DraggableGridView extends ViewGroup {
    OnRearrangeListener onRearrangeListener;

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        onRearrangeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
