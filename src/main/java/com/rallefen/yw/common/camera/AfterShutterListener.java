package com.rallefen.yw.common.camera;

/**
 * Listen for the moment after the shutter has closed.
 */
public interface AfterShutterListener{
    /**
     * Called once the picture has been taken.
     */
    void afterShutter();
}
