/*
 * Holds only a callback type for clicks on a global menu header.
 */
package com.solsanex.rainphotovideomaker.base.ui;

import android.view.View;

public class ErrorReporter {
    public interface GlobalMenuListener {
        void onGlobalMenuHeaderClick(View v);
    }
}
