package com.rallefen.yw.common.camera;

/**
 * Listen for the moment the shutter closes.
 */
public interface BeforeShutterListener{
    /**
     * Called just before the picture is taken.
     */
    void beforeShutter();
}
