package com.solsanex.rainphotovideomaker.tovideo.activity;

import android.app.Activity;
import android.content.Intent;

import com.solsanex.rainphotovideomaker.tovideo.utils.AlbumData;

public class PvsAlbumViewActivity extends Activity {
    public static void startFromLocation(int[] startingLocation, Activity startingActivity, int instaIndex) {
        AlbumData.setRevealPoint(startingLocation);
        Intent intent = new Intent(startingActivity, PvsAlbumViewActivity.class);
        intent.putExtra("instaidx", instaIndex);
        startingActivity.startActivity(intent);
    }

    public static void startForResult(int[] startingLocation, Activity startingActivity, int requestCode, int instaIndex) {
        AlbumData.setRevealPoint(startingLocation);
        Intent intent = new Intent(startingActivity, PvsAlbumViewActivity.class);
        intent.putExtra("instaidx", instaIndex);
        startingActivity.startActivityForResult(intent, requestCode);
    }
}
