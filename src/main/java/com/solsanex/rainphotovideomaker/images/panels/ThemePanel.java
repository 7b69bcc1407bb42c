/*
 * Lists the theme pictures from the app folder's Themes directory after a None choice, each with a
 * thumbnail. It checks the theme whose path equals AlbumData.selectedPath. A choice stores the
 * path, or null for None, shows the picture in the activity's theme preview, and restarts video
 * creation.
 */
package com.solsanex.rainphotovideomaker.images.panels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;
import com.solsanex.rainphotovideomaker.tovideo.utils.BitmapUtils;
import com.veltefen.maker.SlideShowMakerActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * None and the theme pictures in <app folder>/Themes; the chosen one is drawn over the frames.
 */
public class ThemePanel {
    Context context;
    SlideShowMakerActivity activity;

    public ThemePanel(Context context, SlideShowMakerActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public View getView() {
        // The folder is on external storage, under the app's folder name.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + context.getString(R.string.app_folder_name) + "/Themes");
        // .nomedia is skipped, so only theme pictures are listed.
        final File[] themes = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.getName().equals(".nomedia");
            }
        });
        // Sorting keeps the list in the same order on every visit. Name i + 1 and button i + 1
        // both stand for themes[i].
        Arrays.sort(themes);
        String[] names = new String[themes.length + 1];
        names[0] = "None";
        int checked = 0;
        for (int i = 0; i < themes.length; i++) {
            // Drops the last extension only: "rain.png" becomes "rain" and "a.b.jpg" becomes
            // "a.b".
            names[i + 1] = themes[i].getName().replaceFirst("\\.[^.]*$", "");
            // The check matches the full path. A path that matches no theme leaves None checked.
            if (themes[i].getPath().equals(AlbumData.selectedPath)) {
                checked = i + 1;
            }
        }
        View view = Choices.inflate(context, names, checked, new Choices.Listener() {
            @Override
            public void onChoice(int index) {
                // Index 0 is None. Any other index moves back by one to find its file.
                AlbumData.selectedPath = index == 0 ? null : themes[index - 1].getPath();
                ImageView themePreview = (ImageView) activity.findViewById(R.id.pvsimgviw_preview_theme);
                themePreview.setImageBitmap(BitmapUtils.loadBitmap(AlbumData.selectedPath));
                activity.startVideoCreation();
            }
        });
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rgChoices);
        for (int i = 0; i < themes.length; i++) {
            // Each theme picture is loaded in full and scaled to a 96x96 thumbnail. The thumbnail
            // is shown above button i + 1, so None has no picture.
            Bitmap thumb = Bitmap.createScaledBitmap(BitmapUtils.loadBitmap(themes[i].getPath()), 96, 96, true);
            ((RadioButton) group.getChildAt(i + 1)).setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(context.getResources(), thumb), null, null);
        }
        return view;
    }
}
