package br.com.meldarel.android.betocarrerroworld.ui;

import android.graphics.Bitmap;

import com.wonderkiln.camerakit.Size;

/**
 * Keeps the last capture: its bitmap, the camera's capture size and the time to the callback.
 */
public class ResultHolder {

    private static Bitmap image;
    private static Size nativeCaptureSize;
    private static long timeToCallback;

    public static void setImage(Bitmap image) {
        ResultHolder.image = image;
    }

    public static void setNativeCaptureSize(Size nativeCaptureSize) {
        ResultHolder.nativeCaptureSize = nativeCaptureSize;
    }

    public static void setTimeToCallback(long timeToCallback) {
        ResultHolder.timeToCallback = timeToCallback;
    }

    public static void dispose() {
        image = null;
        nativeCaptureSize = null;
        timeToCallback = 0;
    }
}
