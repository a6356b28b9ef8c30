/*
 * Maps each picture result type to the Bitmap compression format of the same name.
 */
package com.rallefen.yw.common.camera;

import android.graphics.Bitmap;

/**
 * Possible picture result types.
 */
public enum PictureType {
    JPEG, PNG;
    public Bitmap.CompressFormat toFormat() {
        // Both constants have a case, so the returned format is never null.
        Bitmap.CompressFormat result = null;
        switch (this) {
            case JPEG:
                result = Bitmap.CompressFormat.JPEG;
                break;
            case PNG:
                result = Bitmap.CompressFormat.PNG;
                break;
        }
        return result;
    }
}
