package com.rallefen.yw.common.camera;

/**
 * Listen for the event of failed camera open.
 */
public interface CameraFailedListener{
    /**
     * failMessage describes why the camera could not be opened.
     */
    void onFailed(String failMessage);
}
