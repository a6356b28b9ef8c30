/*
 * Shared base for image loaders. It copies streams, decodes image files with a power-of-two
 * down-sampling chosen from a size limit, and passes file cache deletions on to mFileCache.
 * decodeFile reads the file twice, first for its dimensions only and then for pixels, and turns
 * every failure into a null result. Subclasses must assign mFileCache before any delete method is
 * called.
 */
package com.rallefen.framework.app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallefen.framework.util.EvtLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * 图片载入器的基类：文件缓存管理及图片解码
 *
 */
public abstract class ImageLoaderBase {
    
    private static final String TAG = "ImageLoaderBase";

    // 内存不足时等待垃圾回收的时间
    private static final int SLEEP_TIME_FOR_GC_MS = 1000; 
    
    // 文件缓存
    protected FileCache mFileCache;
    
    /**
     * Copies in 1 KB chunks until read returns -1. A read or write error is passed on, so the
     * caller can drop a partial copy. Neither stream is closed here.
     */
    protected void copyStream(InputStream is, OutputStream os) throws IOException {
        try {
            byte[] bytes = new byte[1024];
            int count;
            while ((count = (is.read(bytes, 0, 1024))) != -1) {
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            EvtLog.w(TAG, ex);
            throw ex;
        }
    }
    
    /**
     * 解码图像并缩放以减少内存消耗。
     * @param requiredSizeW 与requiredSizeH都>0时，读取以后会根据这两个值进行缩放。
     * @param requiredSizeH 与requiredSizeW都>0时，读取以后会根据这两个值进行缩放。
     */
    protected Bitmap decodeFile(File f, int requiredSizeW, int requiredSizeH) {
        // Returns null when the file cannot be opened or decoded, or when decoding throws,
        // including OutOfMemoryError.
        Bitmap bitmap = null;
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
            // memory is allocated.
            o.inJustDecodeBounds = true;
            FileInputStream boundsIn = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(boundsIn, null, o);
            } finally {
                closeQuietly(boundsIn);
            }
            
            // 计算一个合适的压缩比例
            int scale = 1;
            // Example: for a 1000 by 600 file and a 192 by 128 limit, scale 1 gives 1000x600, 2
            // gives 500x300, 4 gives 250x150, and 8 gives 125x75, which fits, so scale is 8. If
            // either limit is 0 or below, scale stays 1.
            if (requiredSizeW > 0 && requiredSizeH > 0) {
                while (true) {
                    // 根据压缩比scale 计算缩放以后的宽高，为的是判断是否缩放已经满足条件
                    int scaleSizeW = o.outWidth / scale;
                    int scaleSizeH = o.outHeight / scale;
                    
                    if (scaleSizeW <= requiredSizeW && scaleSizeH <= requiredSizeH) {
                        break;
                    }
                    // Doubling keeps scale a power of two, the values inSampleSize applies
                    // exactly.
                    scale += scale;
                }
            }
            
            EvtLog.d(TAG, "decodeFile, w: " + o.outWidth 
                    + ", h: " + o.outHeight 
                    + ", scale: " + scale 
                    + ", requiredSizeW: " + requiredSizeW 
                    + ", requiredSizeH: " + requiredSizeH);
            
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inPurgeable = true;
            // RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
            o2.inPreferredConfig = Bitmap.Config.RGB_565;
            
            // 根据读取的图片配置和压缩比，在内存中划分相应的空间。
            FileInputStream decodeIn = new FileInputStream(f);
            try {
                // A second stream is needed because the first one was read for bounds and is
                // already closed.
                bitmap = BitmapFactory.decodeStream(decodeIn, null, o2);
            } finally {
                closeQuietly(decodeIn);
            }
            
            if (null != bitmap) {
                EvtLog.d(TAG, "decodeFile, w: " + bitmap.getWidth()
                        + ", h: " + bitmap.getHeight() 
                        + ", size: " + BitmapCachePool.getBitmapSize(bitmap) 
                        + ", requiredSizeW: " + requiredSizeW 
                        + ", requiredSizeH: " + requiredSizeH);
            }
            
        } catch (Throwable e) {
            // out of memory, 这个异常的处理
            EvtLog.e(TAG, e);
            // After an OutOfMemoryError, the method asks for a collection and blocks the calling
            // thread for one second before returning null.
            if (e instanceof OutOfMemoryError) {
                // 请求系统回收内存
                System.gc();
                try {
                    Thread.sleep(SLEEP_TIME_FOR_GC_MS); // 暂停一会儿，等待一下机器做垃圾回收
                } catch (InterruptedException e1) {
                    EvtLog.e(TAG, e);
                }
            }
            bitmap = null;
        }
        return bitmap;       
    }
    
    /**
     * Close errors are logged and swallowed so they never replace the decode result or exception.
     */
    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (Exception e) {
            EvtLog.w(TAG, e);
        }
    }
    
    /**
     * Returns whatever mFileCache reports for removing the file cached for this url and validity
     * period.
     */
    public boolean deleteFileCache(String periodOfValidity, String url) {
        return mFileCache.deleteFile(periodOfValidity, url);
    }
    
    public void deleteFileCache(File dir) {
        mFileCache.deleteFileRecursive(dir);
    }
    
    public void deleteOverdue(Date date) {
        mFileCache.deleteOverdue(date);
    }
    
    public void clearAllFileCache() {
        mFileCache.clearAll();
    }
}
