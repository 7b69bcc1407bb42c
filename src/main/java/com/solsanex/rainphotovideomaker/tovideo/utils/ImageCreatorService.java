package com.solsanex.rainphotovideomaker.tovideo.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ImageCreatorService extends Service {
    public static boolean isFinished = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
