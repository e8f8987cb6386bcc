// Stand-in for the CameraKit library's CameraKit: the facing constants that CameraView.toggleFacing returns.
package com.wonderkiln.camerakit;

public class CameraKit {

    public static class Constants {
        public static final int FACING_BACK = 0;
        public static final int FACING_FRONT = 1;
    }
}
