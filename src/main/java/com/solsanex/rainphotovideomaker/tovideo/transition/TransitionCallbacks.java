/*
 * The interface extends Serializable, so a listener can travel in a Bundle or Intent extra.
 */
package com.solsanex.rainphotovideomaker.tovideo.transition;

import java.io.Serializable;

public class TransitionCallbacks {
    public interface OnTransitionChangedListener extends Serializable {
        void onTransitionChanged();
    }
}
