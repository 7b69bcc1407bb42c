package com.solsanex.rainphotovideomaker.images.editpack;

import android.app.Activity;

public class PhotoEditorActivity extends Activity {
}
