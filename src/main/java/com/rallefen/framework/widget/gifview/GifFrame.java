/*
 * Holds one frame's bitmap and delay, plus a link to the next frame that starts as null.
 */
package com.rallefen.framework.widget.gifview;

import android.graphics.Bitmap;

public class GifFrame
{
    public GifFrame(Bitmap im, int del)
    {
        image = im;
        delay = del;
        nextFrame = null;
    }
    public Bitmap image;
    public int delay;
    public GifFrame nextFrame;
}
