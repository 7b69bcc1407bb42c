/*
 * Callbacks an editable text overlay reports to: selection, the start and end of an edit, new
 * layout params while dragged, delete requests, removal and taps.
 */
package com.solsanex.rainphotovideomaker.widget.text;

import android.view.View;
import android.widget.FrameLayout;

public interface EditViewListener {
    void onTextViewSelected(TextOverlayView textOverlayView);

    void onEditStart();

    void onLayoutChanged(FrameLayout.LayoutParams currentTextParams);

    boolean onDeleteRequest(boolean isDeleting);

    void onViewRemoved();

    void onTapListener(View view);

    void onEditEnd();
}
