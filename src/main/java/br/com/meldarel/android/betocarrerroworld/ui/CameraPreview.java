package br.com.meldarel.android.betocarrerroworld.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the given camera's preview through this view's surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    // The camera opened again after the screen was paused; with the surface still there no
    // surfaceCreated comes, so its preview starts here.
    public void setCamera(Camera camera) {
        mCamera = camera;
        Surface superficie = getHolder().getSurface();
        if (superficie != null && superficie.isValid())
            surfaceCreated(getHolder());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // Fixed portrait, as TireSuaFotoActivityTablet sets when it switches camera.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (IOException e) {
        }
    }

    // The preview keeps running on the same surface when its size changes.
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    // The activity stops and releases the camera (onPause, capture, camera switch).
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
