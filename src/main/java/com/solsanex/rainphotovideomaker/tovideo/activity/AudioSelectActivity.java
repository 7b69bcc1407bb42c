package com.solsanex.rainphotovideomaker.tovideo.activity;

import android.app.Activity;

public class AudioSelectActivity extends Activity {
}
