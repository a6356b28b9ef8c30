package com.rallefen.yw.common.camera;

import android.annotation.SuppressLint;
import android.hardware.Camera;

/**
 * This enum defines the camera type you would like to use.
 */
public enum CameraType {
    FRONT, BACK;

    /**
     * Get the camera id of the given type.
     * 
     * @return the camera id, or 0 on Froyo and below.
     */
    @SuppressLint("InlinedApi")
    public int getCameraId() {
        int cameraid = 0;
        // On Froyo and below the camera info APIs are not used, so 0 is returned.
        if (!Util.isFroyo())
            switch (this) {
                case FRONT:
                    cameraid = getCameraIdByInfo(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    break;
                case BACK:
                    cameraid = getCameraIdByInfo(Camera.CameraInfo.CAMERA_FACING_BACK);
                    break;
            }
        return cameraid;
    }

    /**
     * Looks up the id of the last camera with the given facing.
     * On Froyo and below returns 0 since it's the only and default camera.
     * 
     * @param cameraFacing
     * @return the camera id, or 0 if none matches or on Froyo and below.
     */
    @SuppressLint("NewApi")
    private int getCameraIdByInfo(int cameraFacing) {
        int cameraId = 0;
        if (!Util.isFroyo()) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // The loop keeps no break, so with several cameras of one facing the highest id wins.
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, cameraInfo);
                // If no camera matches, 0 is returned, which may be a camera of the other facing.
                if (cameraInfo.facing == cameraFacing) {
                    cameraId = id;
                }
            }
        }
        return cameraId;
    }
}
