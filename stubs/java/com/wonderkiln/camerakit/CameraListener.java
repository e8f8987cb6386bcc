// Stand-in for the CameraKit library's CameraListener: subclassed to receive the captured JPEG.
package com.wonderkiln.camerakit;

public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }
}
