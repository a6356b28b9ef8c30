/*
 * Shows and prefetches images through two CachedImageLoader objects, one for small images decoded
 * to at most 192 by 128 and one for big images with no size limit, plus a memory cache of
 * grayscale copies. The display methods set an optional placeholder, serve a bitmap from memory
 * when one is there, and otherwise start a load whose listener receives the result; a null
 * ImageView skips straight to the load. All shared state lives in static fields that instance()
 * creates once, and instance() is the only way to get an object. Every file cache deletion call
 * goes to the small loader.
 */
package com.rallefen.framework.app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Environment;
import android.widget.ImageView;

import com.rallefen.framework.R;
import com.rallefen.framework.util.EvtLog;

import java.io.File;
import java.util.Date;

/**
 * 图片载入器；包括本地及网络图片载入
 *<pre>
 *使用此类请遵循此流程：
 *
 * 1.单例化载入器：
 * mImgLoader = ImageLoader.instance(context);
 * 
 * 2.在需要图片的地方，调用公共方法：
 * mImgLoader.displaySmallImage() 或 mImgLoader.displayBigImage()
 * ImageView 传 null 时仅预载图片
 * 
 *</pre>
 *
 */
public class ImageLoader {
    
    private static final String TAG = "ImageLoader";
    
    /**
     * bmpType value for colour images, which are looked up in the chosen loader's own memory
     * cache.
     */
    private static final int IMAGE_TYPE_NORMAL = 0;
    
    /**
     * bmpType value for grayscale images, which are looked up only in CACHE_GRAY_BMP.
     */
    private static final int IMAGE_TYPE_GRAY = 1;

    /**
     * Small images are requested at most 192 wide and 128 high; decodeFile keeps doubling its
     * scale until both dimensions fit.
     */
    public static final int REQUIRESIZE_SMALL_W = 192;
    public static final int REQUIRESIZE_SMALL_H = 128;
    
    // 单例类
    private static ImageLoader IMAGELOADER_INSTANCE = null;
    
    // CONTEXT
    private static Context CONTEXT = null; 
    
    // 小图的Loader实例
    private static CachedImageLoader CACHED_SMALL_IMAGELOADER = null;
    
    // 大图的Loader实例
    private static CachedImageLoader CACHED_BIG_IMAGELOADER = null;
    
    /**
     * Grayscale copies keyed by image url, filled by toGrayscale and read by displayImage and
     * getGrayBmp.
     */
    private static MemoryCache CACHE_GRAY_BMP = null;
    
    /**
     * Byte budgets for the caches: 2 * 1024 * 1024 = 2,097,152 bytes each for the two loaders, and
     * 524,288 for the gray cache.
     */
    private static final int CACHE_SIZE_SMALL = 2 * 1024 * 1024; // 2M
    private static final int CACHE_SIZE_BIG = 2 * 1024 * 1024; // 2M
    private static final int CACHE_SIZE_GRAY = 512 * 1024; // 0.5M
    
    private static final int CACHE_ITEMCOUNT_SMALL = 10;
    
    private static final int CACHE_ITEMCOUNT_BIG = 100;
    
    private static final int CACHE_ITEMCOUNT_GRAY = 50;
    
    private static final String BLANK = "";
    
    // constructor
    private ImageLoader() {
        
    }
    
    /**
     * Builds the loaders and the gray cache on the first call only; later calls ignore their
     * context and return the same object. The lock keeps two threads from building the caches
     * twice.
     */
    public synchronized static ImageLoader instance(Context context) {
        if (IMAGELOADER_INSTANCE == null) {
            CONTEXT = context;
            IMAGELOADER_INSTANCE = new ImageLoader();
            CACHED_SMALL_IMAGELOADER = new CachedImageLoader(CONTEXT, CACHE_SIZE_SMALL,
                    CACHE_ITEMCOUNT_BIG);
            CACHED_BIG_IMAGELOADER = new CachedImageLoader(CONTEXT, CACHE_SIZE_BIG,
                    CACHE_ITEMCOUNT_SMALL);
            CACHE_GRAY_BMP = new MemoryCache(CACHE_SIZE_GRAY, CACHE_ITEMCOUNT_GRAY);
        }
        return IMAGELOADER_INSTANCE;
    }
    
    /**
     * For a gray request with a listener, wraps that listener so the loaded bitmap is first turned
     * into a grayscale copy and cached under its url, and only then handed on. The caller's
     * listener still receives the original colour bitmap; the grayscale copy is reachable only
     * through CACHE_GRAY_BMP. Colour requests, and requests without a listener, pass the listener
     * through unchanged.
     */
    private void loadImage(final int bmpType, final CachedImageLoader imageLoader, final int position,
            final String periodOfValidity, final String url, int requiresizeW, int requiresizeH,
            final String currentPageView, final CachedImageLoader.GetImageListener listener) {
        CachedImageLoader.GetImageListener tempListener = listener;
        if ((bmpType == IMAGE_TYPE_GRAY) && (listener != null)) {
            tempListener = new CachedImageLoader.GetImageListener() {
                @Override
                public void onGetImage(String url1, Bitmap bitmap) {
                    // 第一步：先转换成灰图片并缓存
                    if (bitmap != null) {
                        Bitmap bmpGrayscale = toGrayscale(url1, bitmap);
                        
                        if (bmpGrayscale != null) {
                            CACHE_GRAY_BMP.put(url1, bmpGrayscale);
                        }
                    }
                    // 第二步：回调
                    listener.onGetImage(url1, bitmap);
                }
            };
        }
        imageLoader.getBitmap(periodOfValidity, url, requiresizeW, requiresizeH, currentPageView, tempListener);
    }
    
    /**
     * img must be non-null, because the first step may set a resource on it; every public caller
     * checks this before calling.
     */
    private void displayImage(int bmpType, CachedImageLoader imageLoader, final int position, ImageView img,
            final String periodOfValidity, final String url, int resId, int requiresizeW, int requiresizeH,
            final String currentPageView, final CachedImageLoader.GetImageListener listener) {
        //如果resoured存在, 先设置默认图片
        if (resId > 0) {
            img.setImageResource(resId);
        }
        
        String temp = url;
        // A null or blank url stops after the placeholder, leaving the view's url tag as it was.
        if ((null == temp) || temp.trim().equals("")) {
            return;
        }
    
        
        Bitmap bmp = null;
        if (bmpType == IMAGE_TYPE_NORMAL) {
            bmp = imageLoader.getBitmapFromMemoryCache(url);
        } else {
            // A gray request does not fall back to the loader's colour memory cache, so on a
            // gray-cache miss the load path runs and produces a new grayscale copy.
            bmp = CACHE_GRAY_BMP.get(url);
        }

        // Removes a picture left over from a different url, for example in a reused list row, when
        // nothing new is at hand and no placeholder was set. If the tag already equals url, the
        // current picture stays while the load runs.
        if ((bmp == null)
            && (img.getTag(R.id.tag_image_url) != null)
            && (!((String) img.getTag(R.id.tag_image_url)).equals(url))
            && (resId <= 0)) {
            img.setImageBitmap(null);
        }
        
        if (bmp != null) {
            img.setImageBitmap(bmp);
            
        } else {
            // The ImageView is not passed down, so a bitmap loaded here reaches the view only if
            // the listener puts it there.
            this.loadImage(bmpType, imageLoader, position, periodOfValidity,
                    url, requiresizeW, requiresizeH, currentPageView, listener);
        }
        // 设置tag，用来标识是哪个图
        img.setTag(R.id.tag_image_url, url);
    }
    
    /**
     * 修改缓存中的图片资源
     * @param key key
     * @param bitmap bitmap
     */
    public void changeBigBitmapInCache(String key, Bitmap bitmap) {
        // Only the big loader's cache is changed.
        CACHED_BIG_IMAGELOADER.changeBmpInCache(key, bitmap);
    }
    
    /**
     * 显示小图片到ImageView
     * @param position 在列表中的位置
     * @param img 需要显示目标ImageView
     * @param periodOfValidity 缓存到文件的有效期
     * @param url 需要显示的URL
     * @param resId res的资源图片
     * @param cunrrentPageView 缓存的页面ID号，和缓存管理有关，可以根据页面进行缓存删除。
     * @param listener 显示完以后的事件回调函数
     */
    public void displaySmallImage(int position, ImageView img,
            final String periodOfValidity, final String url, int resId, final String cunrrentPageView,
            final CachedImageLoader.GetImageListener listener) {
        // 页面中显示的小图片处理。
        if (img != null) {
            // The small loader and 192 by 128 limit apply whether the image is displayed or only
            // prefetched.
            this.displayImage(IMAGE_TYPE_NORMAL, CACHED_SMALL_IMAGELOADER, position, img, periodOfValidity, 
                    url, resId, REQUIRESIZE_SMALL_W, REQUIRESIZE_SMALL_H, cunrrentPageView, listener);
        } else {
        // 直接传的地址，需要预加载
            this.loadImage(IMAGE_TYPE_NORMAL, CACHED_SMALL_IMAGELOADER, position, periodOfValidity,
                    url, REQUIRESIZE_SMALL_W, REQUIRESIZE_SMALL_H, 
                    cunrrentPageView, listener);
        }
    }
    
    /**
     * 显示灰色小图片到ImageView
     * @param position 在列表中的位置
     * @param img 需要显示目标ImageView
     * @param periodOfValidity 缓存到文件的有效期
     * @param url 需要显示的URL
     * @param resId res的资源图片
     * @param cunrrentPageView 缓存的页面ID号，和缓存管理有关，可以根据页面进行缓存删除。
     * @param listener 显示完以后的事件回调函数
     */
    public void displaySmallGrayImage(int position, ImageView img,
            final String periodOfValidity, final String url, int resId, final String cunrrentPageView,
            final CachedImageLoader.GetImageListener listener) {
        // 页面中显示的小图片处理。
        if (img != null) {
            // Uses the same small loader and size limits as displaySmallImage, but goes through
            // the gray cache and gray listener wrapping.
            this.displayImage(IMAGE_TYPE_GRAY, CACHED_SMALL_IMAGELOADER, position, img, periodOfValidity, 
                    url, resId, REQUIRESIZE_SMALL_W, REQUIRESIZE_SMALL_H, cunrrentPageView, listener);
        } else {
        // 直接传的地址，需要预加载
            this.loadImage(IMAGE_TYPE_GRAY, CACHED_SMALL_IMAGELOADER, position, periodOfValidity,
                    url, REQUIRESIZE_SMALL_W, REQUIRESIZE_SMALL_H, 
                    cunrrentPageView, listener);
        }
    }
    
    /**
     * 显示大图片到ImageView
     * @param position 在列表中的位置
     * @param img 需要显示目标ImageView
     * @param periodOfValidity 缓存到文件的有效期
     * @param url 需要显示的URL
     * @param resId res的资源图片，控件会预先显示这张图片作为加载过程中的图片
     * @param cunrrentPageView 缓存的页面ID号，和缓存管理有关，可以根据页面进行缓存删除。
     * @param listener 显示完以后的事件回调函数，如果回调如果希望显示以后会适应图片大小，则不能在这里面操作ImageView了。
     */
    public void displayBigImage(int position, ImageView img, 
            final String periodOfValidity, final String url, int resId, final String cunrrentPageView,
            final CachedImageLoader.GetImageListener listener) {
        // 页面中显示的大图片处理。
        if (img != null) {
            // Passes 0 for both sizes, and decodeFile scales only when both are greater than 0, so
            // big images keep their full resolution.
            this.displayImage(IMAGE_TYPE_NORMAL, CACHED_BIG_IMAGELOADER, position, img, periodOfValidity, 
                    url, resId, 0, 0, cunrrentPageView, listener);
        } else {
        // 直接传的地址，需要预加载
            this.loadImage(IMAGE_TYPE_NORMAL, CACHED_BIG_IMAGELOADER, position, periodOfValidity,
                    url, 0, 0, 
                    cunrrentPageView, listener);
        }
    }
    
    /**
     * 从小图内存缓存中取图片资源，这个图片可能不是在缓存文件中。
     * @param url url
     * @return bitmap
     */
    public Bitmap getSmallBitmapFromCache(String url) {
        return getBitmapFromCache(CACHED_SMALL_IMAGELOADER, url);
    }
    
    /**
     * 从大图内存缓存中取图片资源，这个图片可能不是在缓存文件中。
     * @param url url
     * @return bitmap
     */
    public Bitmap getBigBitmapFromCache(String url) {
        return getBitmapFromCache(CACHED_BIG_IMAGELOADER, url);
    }
    
    /**
     * 从内存缓存中取图片资源，这个图片可能不是在缓存文件中。
     * @param imageLoader 指定是大图还是小图的缓存
     * @param url url
     * @return bitmap
     */
    private Bitmap getBitmapFromCache(CachedImageLoader imageLoader, String url) {
        return imageLoader.getBitmapFromMemoryCache(url);
    }
    
    /**
     * 清除内存缓存
     */
    public void clearMemoryCache() {
        // Only the two loaders' memory caches are cleared; CACHE_GRAY_BMP keeps its entries.
        CACHED_SMALL_IMAGELOADER.clearMemoryCache();
        CACHED_BIG_IMAGELOADER.clearMemoryCache();
    }
    
    public Bitmap getBitmapFromLocal(final String periodOfValidity, final String url, int requiredSizeW, int requiredSizeH) {
        // Reads through the big loader, even though the size arguments come from the caller.
        return CACHED_BIG_IMAGELOADER.getBitmapFromLocal(periodOfValidity, url, requiredSizeW, requiredSizeH);
    }
    
    public boolean downLoadImage(final String periodOfValidity, final String url, int requiredSizeW, int requiredSizeH) {
        // Returns true only when the small loader's getBitmap gives a non-null bitmap. This
        // overload takes no listener, so the outcome is known when it returns.
        return CACHED_SMALL_IMAGELOADER.getBitmap(periodOfValidity, url, requiredSizeW, requiredSizeH) != null;
    }
    
    public boolean deleteFileCache(String periodOfValidity, String url) {
        return CACHED_SMALL_IMAGELOADER.deleteFileCache(periodOfValidity, url);
    }
    
    /**
     * Removes the fixed legacy directories first, then the dated entries of the current file
     * cache.
     */
    public void deleteOverdueFileCache(Date date) {
        // 删除老版本的cache
        clearFileCacheForOldVersion();
        
        // 根据日期删除cache
        if (date == null) {
            // A null date means now, so every entry already overdue at this moment is removed.
            date = new Date();
        }
        CACHED_SMALL_IMAGELOADER.deleteOverdue(date);
    }
    
    private void clearFileCacheForOldVersion() {
        // Two fixed directories under external storage are removed as a whole through the small
        // loader's file cache.
        String tempDir = Environment.getExternalStorageDirectory().getPath()
                + File.separator + "LazyList";
        File dir = new File(tempDir);
        CACHED_SMALL_IMAGELOADER.deleteFileCache(dir);
        
        tempDir = Environment.getExternalStorageDirectory().getPath()
                + File.separator + "paidui/image";
        dir = new File(tempDir);
        CACHED_SMALL_IMAGELOADER.deleteFileCache(dir);
    }
    
    public void clearAllFileCache() {
        CACHED_SMALL_IMAGELOADER.clearAllFileCache();
    }
    
    //从缓存取灰色图
    public Bitmap getGrayBmp(String key) {
        // Returns null when no grayscale copy was cached under this key.
        return CACHE_GRAY_BMP.get(key);
    }
    
    /**
     *  bitmap => 灰度
     *  @return 返回转换后的灰度图
     */
    public Bitmap toGrayscale(String key, Bitmap bmpOriginal) {
        // Returns null and logs a warning for a null input. Otherwise it draws the bitmap through
        // a zero-saturation colour filter into a new bitmap of the same size, then caches the
        // result under key.
        Bitmap bmpGrayscale = null;
        
        if (null == bmpOriginal) {
            EvtLog.w(TAG, "toGrayscale, pass in a null bitmap");
            
            return bmpGrayscale;
        }
        
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();    

        // ARGB_8888 takes 4 bytes per pixel: a 192 by 128 image needs 98,304 bytes, so the
        // 524,288-byte gray cache holds about 5 of them.
        bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps each pixel's colour to a gray level while keeping its alpha.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        
        if (bmpGrayscale != null) {
            CACHE_GRAY_BMP.put(key, bmpGrayscale);
        }
        
        return bmpGrayscale;
    }
}
