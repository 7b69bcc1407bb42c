package com.solsanex.rainphotovideomaker.widget.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A text placed at x, y of its parent FrameLayout. With an EditViewListener it is editable: it
 * shows its border and delete control, moves when dragged, and reports to the listener. Without
 * one (the photo grid's tiles) it shows the text alone.
 */
public class TextOverlayView extends FrameLayout {
    public int x;
    public int y;
    TextView textView;
    ImageView deleteView;
    int borderRes;
    int gap;
    EditViewListener listener;
    float lastX;
    float lastY;

    public TextOverlayView(Context context, String text) {
        super(context);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        deleteView = new ImageView(context);
        deleteView.setVisibility(INVISIBLE);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(TextOverlayView.this);
                listener.onViewRemoved();
            }
        });
        addView(deleteView);
        setText(text);
    }

    /** The zoom image is not used: a text item keeps no size. */
    public void setControlImages(int zoomRes, int deleteRes, int borderRes, int controlSize) {
        this.borderRes = borderRes;
        deleteView.setImageResource(deleteRes);
        deleteView.setLayoutParams(new LayoutParams(controlSize, controlSize, Gravity.TOP | Gravity.RIGHT));
        gap = controlSize / 2;
        ((LayoutParams) textView.getLayoutParams()).setMargins(gap, gap, gap, gap);
        textView.setPadding(gap, gap, gap, gap);
    }

    public void setEditViewListener(EditViewListener listener) {
        this.listener = listener;
        textView.setBackgroundResource(listener == null ? 0 : borderRes);
        // The nine-patch border brings its own padding: the text stays where it shows without it.
        textView.setPadding(gap, gap, gap, gap);
        deleteView.setVisibility(listener == null ? INVISIBLE : VISIBLE);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public int getTextColor() {
        return textView.getCurrentTextColor();
    }

    public void setTypeface(Typeface typeface, String fontPath) {
        textView.setTypeface(typeface);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Places the view at its position in its parent FrameLayout. */
    public void applyLayout() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null)
            return false;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            listener.onTextViewSelected(this);
            break;
        case MotionEvent.ACTION_MOVE:
            setPosition(x + (int) (event.getRawX() - lastX), y + (int) (event.getRawY() - lastY));
            applyLayout();
            listener.onLayoutChanged((LayoutParams) getLayoutParams());
            break;
        case MotionEvent.ACTION_UP:
            listener.onEditEnd();
            break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}
