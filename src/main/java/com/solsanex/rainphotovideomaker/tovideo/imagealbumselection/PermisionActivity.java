/*
 * Launcher screen that requests read and write external storage together when either is missing.
 * The start button opens MainActivity and finishes this screen, so back does not return to it.
 */
package com.solsanex.rainphotovideomaker.tovideo.imagealbumselection;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.solsanex.rainphotovideomaker.R;
import com.solsanex.rainphotovideomaker.base.ui.BaseActivity;

/**
 * The launcher: asks for the storage permissions when they are not granted; start opens the home
 * screen.
 */
public class PermisionActivity extends BaseActivity {
    /**
     * onCreate checks index 0 and index 1 separately, so the order here matters.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permision);
        // If either permission is missing, both are requested in one call with request code 11.
        if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 11);
        }
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PermisionActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
