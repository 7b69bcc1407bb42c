/*
 * A shared base for the app's screens that adds nothing to AppCompatActivity.
 */
package com.solsanex.rainphotovideomaker.base.ui;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
