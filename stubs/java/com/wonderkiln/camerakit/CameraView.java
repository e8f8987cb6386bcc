// Stand-in for the CameraKit library's CameraView (a camera device): a plain layout view whose
// captureImage() hands the listener, a moment later as a device would, a JPEG of a single-colour
// picture the size of the view.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class CameraView extends FrameLayout {

    // Time a capture takes; longer than Picasso's 200 ms fade-in of the frame shown over the view.
    private static final long TEMPO_DE_CAPTURA_MS = 500;

    private boolean cropOutput;
    private int facing = CameraKit.Constants.FACING_BACK;
    private CameraListener listener;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropOutput(boolean cropOutput) {
        this.cropOutput = cropOutput;
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    public void start() {
    }

    public void stop() {
    }

    public int toggleFacing() {
        facing = facing == CameraKit.Constants.FACING_BACK
                ? CameraKit.Constants.FACING_FRONT : CameraKit.Constants.FACING_BACK;
        return facing;
    }

    // The view's size, square (width x width) when the output is cropped.
    public Size getPreviewSize() {
        return new Size(getWidth(), cropOutput ? getWidth() : getHeight());
    }

    public void captureImage() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Size size = getPreviewSize();
                Bitmap foto = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
                foto.eraseColor(Color.GRAY);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                foto.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                listener.onPictureTaken(jpeg.toByteArray());
            }
        }, TEMPO_DE_CAPTURA_MS);
    }
}
