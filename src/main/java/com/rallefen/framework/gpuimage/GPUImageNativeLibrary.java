/*
 * Static native routines that convert a YUV byte frame of a given width and height into a
 * caller-supplied int pixel array.
 */
package com.rallefen.framework.gpuimage;

public class GPUImageNativeLibrary {
    static
    {
        System.loadLibrary("gpuimage-library");
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height,
                                        int[] out);
    
    public static native void YUVtoARBG(byte[] yuv, int width, int height,
            int[] out);
}
