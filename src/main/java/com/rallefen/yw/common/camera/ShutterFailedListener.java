package com.rallefen.yw.common.camera;

/**
 * Listen for the event of failed taking picture.
 */
public interface ShutterFailedListener{
    /**
     * failMessage describes why taking the picture failed.
     */
    void onFailed(String failMessage);
}
