/*
 * Caches Bitmaps by key in a LinkedHashMap ordered by insertion or by access, dropping the eldest
 * entry when the entry count passes objectCount or the estimated byte total would pass bufSize.
 * mBitmapBufferSizeCount holds that byte estimate and is kept in step by put, remove, clear and
 * the eviction hook. A strategy other than 1 or 2 leaves the inherited mCacheObject unchanged.
 */
package com.rallefen.framework.app.imageloader;

import android.graphics.Bitmap;

import com.rallefen.framework.util.EvtLog;

import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCachePool extends ObjectCachePool<String, Bitmap>
{
	private static final String TAG = "BitmapCachePool";
	
	private static final int DEFAUTLT_BUFFERSIZE = 2 * 1024 * 1024;
	
	private int mCacheBufferSize = DEFAUTLT_BUFFERSIZE;			// 缓存区域大小
	/**
	 * Running sum of getBitmapSize over cached bitmaps.
	 */
	private int mBitmapBufferSizeCount;								// 当前缓存区域大小
	
	// strategy: 
	//	 1 插入顺序
	//	 2 访问顺序
	public BitmapCachePool(int bufSize, int objectCount, int strategy)
	{
		mCacheBufferSize = bufSize;

		switch (strategy)
		{
		case 1:
			// 数据是否被保存取决于插入顺序和当前容量
			mCacheObject = new LinkedHashMap<String,Bitmap>(objectCount)
			{
				protected boolean removeEldestEntry(Map.Entry<String,Bitmap> eldest)
				{
					// Runs after an insert, before put adds the new bitmap's size; with a 2 MiB
					// cap, a 1.5 MiB count and a 0.6 MiB eldest entry, 2.1 > 2 and the eldest is
					// evicted.
					boolean evict = size() > objectCount || isCacheBufferFull(eldest.getValue());
					if (evict)
						mBitmapBufferSizeCount -= getBitmapSize(eldest.getValue());
					return evict;
				}
			};
			break;
			
		case 2:
			// 数据是否被保存取决于访问顺序和当前容量
			mCacheObject = new LinkedHashMap<String,Bitmap>(objectCount, 0.75f, true)
			{
				protected boolean removeEldestEntry(Map.Entry<String,Bitmap> eldest)
				{
					boolean evict = size() > objectCount || isCacheBufferFull(eldest.getValue());
					if (evict)
						mBitmapBufferSizeCount -= getBitmapSize(eldest.getValue());
					return evict;
				}
				
				// Runs a collection when an entry is removed; the byte count is kept by the pool's remove.
				public Bitmap remove(Object key) {
					System.gc();
					
					return super.remove(key);
				}
			};
			break;

		default:
			break;
		}	
	}
	
	public void put(String key, Bitmap value)
	{
		// Takes the old bitmap's size off before replacing it: swapping 400 bytes for 800 changes
		// the count by -400 then +800.
		if (containsKey(key))
		{
			// 重新计算空间
			Bitmap bmp = get(key);
			mBitmapBufferSizeCount -= getBitmapSize(bmp);
		}		
		
		super.put(key, value);
		int bmpSize = getBitmapSize(value);
		mBitmapBufferSizeCount += bmpSize;
		
		EvtLog.d(TAG, "put, mCacheBufferSize: " + mCacheBufferSize + ", bufCount: " +mBitmapBufferSizeCount + ", bmpBuf: " + bmpSize);
	}
	
	public void remove(String key)
	{	
		EvtLog.d(TAG, "remove, " + key);
		
		// A null result counts as size 0, leaving the count unchanged.
		Bitmap bmp = get(key);
		mBitmapBufferSizeCount -= getBitmapSize(bmp);
		super.remove(key);
	}
	
	public void clear()
	{
		EvtLog.d(TAG, "clear");
		super.clear();
		
		mBitmapBufferSizeCount = 0;
	}

	public Bitmap get(String key)
	{
		return super.get(key);
	}
	
	private boolean isCacheBufferFull(Bitmap bmp)
	{
		int bmpSize = getBitmapSize(bmp);
		
		EvtLog.d("ImageLoadercache", "isCacheBufferFull, cache item  count: " + listValue().size() + ", " + mBitmapBufferSizeCount);
		return (mBitmapBufferSizeCount + bmpSize > mCacheBufferSize);
	}
	
	/**
	 * Estimates bytes as width × height × bytes per pixel, with 2 for ARGB_4444 and RGB_565 and 4
	 * otherwise, including ALPHA_8 and a null config: 100×50 RGB_565 gives 10000.
	 */
	public static int getBitmapSize(Bitmap bmp)
	{
		if (null == bmp)
			return 0;
		
		int pix = 4;
		if (null != bmp.getConfig())
		{
			switch(bmp.getConfig())
			{
				case ALPHA_8:
				case ARGB_8888:
					pix = 4;
					break;
				case ARGB_4444:
				case RGB_565:
					pix = 2;
					break;
				default: 
					pix = 4;
			}
		}
		
		return bmp.getWidth() * bmp.getHeight() * pix;
	}
	
}
