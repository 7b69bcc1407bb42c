/*
 * Receives a finished drag in the grid as the tile's old index and its new index.
 */
package com.solsanex.rainphotovideomaker.animato.android.views;

public interface OnRearrangeListener {
    void onRearrange(int oldIndex, int newIndex);
}
