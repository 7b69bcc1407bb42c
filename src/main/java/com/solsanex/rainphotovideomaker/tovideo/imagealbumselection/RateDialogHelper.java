/*
 * Builds a titleless dialog from dlg_rate_us and fills its header with the rating message. It
 * relabels the cancel and save views as NO and YES, then shows the dialog. NO only dismisses; YES
 * dismisses and opens a VIEW intent for the store details page of this app's package name.
 */
package com.solsanex.rainphotovideomaker.tovideo.imagealbumselection;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.view.CustomTextView;

/**
 * Asks for a rating: yes opens this app's store page, no closes.
 */
public class RateDialogHelper {
    /**
     * The dialog and the store intent are both tied to the activity passed in.
     */
    public static void show(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.AppDialogTheme);
        // requestWindowFeature must come before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_rate_us);
        ((CustomTextView) dialog.findViewById(R.id.tvHeader)).setText(R.string.rate_message);
        CustomTextView tvNo = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        tvNo.setText("NO");
        CustomTextView tvYes = (CustomTextView) dialog.findViewById(R.id.tvSave);
        tvYes.setText("YES");
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is gone when the user comes back from the store.
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        });
        dialog.show();
    }
}
