/*
 * Loads bitmaps for URLs from three tiers, trying an in-memory cache, then a file cache on disk,
 * then an HTTP download, and reports each result through a callback. The asynchronous getBitmap
 * answers memory hits at once on the caller's thread. A miss goes into a local queue drained by
 * one LocalLoader thread, which decodes the cached file or, failing that, hands the task to a web
 * queue served by THREAD_SIZE PhotosWebLoader threads. Each queue is guarded by locking on the
 * queue object itself, with wait/notifyAll waking the workers, and duplicate tasks are dropped by
 * comparing their fields. A download is written to the file cache first and then decoded from that
 * file, and each task that reaches doLoadCompleted is put in the memory cache before its listener
 * is called.
 */
package com.rallefen.framework.app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

public class CachedImageLoader extends ImageLoaderBase
{
    private static final String TAG = "CachedImageLoader";
    /**
     * Single thread that serves mLocalQueue: it decodes each task from the file cache and forwards
     * misses to mWebQueue.
     */
    private LocalLoader mLocalLoaderThread;
    /**
     * Download workers, THREAD_SIZE of them; worker i records the task it is running in
     * mCurrentJob[i].
     */
    private PhotosWebLoader[] mPhotoWebLoaderThreads;
    /**
     * Static, so each new loader replaces the context held for every instance; it is passed to the
     * FileCache built in the constructor.
     */
    private static Context CONTEXT;
    private MemoryCache mMemoryCache;
    /**
     * One slot per download worker, holding the task it is running or null while idle; it lets a
     * task that is already downloading be recognised as a duplicate, and slots are filled and
     * cleared under the mWebQueue lock.
     */
    private WebPhoto[] mCurrentJob;
    /**
     * Tasks whose file was not in the cache; lock this object before touching it, since the
     * download workers wait on it and are notified through it.
     */
    private Queue<WebPhoto> mWebQueue;
    /**
     * Tasks waiting for a disk lookup, filled by getBitmap and drained by the local loader;
     * guarded and signalled through its own monitor.
     */
    private Queue<WebPhoto> mLocalQueue;
    /**
     * Both timeouts are in milliseconds, so a stalled connect or read gives up after 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;
    private static final int THREAD_SIZE = 3;
    
    public CachedImageLoader(Context context, int maxMemory, int cacheNum)
    {
        // Threads, job slots and queues are all created before startThread runs at the end,
        // because the workers begin reading the queues as soon as they start.
        mLocalLoaderThread = new LocalLoader();
        mPhotoWebLoaderThreads = new PhotosWebLoader[THREAD_SIZE];
        mCurrentJob = new WebPhoto[THREAD_SIZE];
        mWebQueue = new LinkedList<WebPhoto>();
        mLocalQueue = new LinkedList<WebPhoto>();
        CONTEXT = context;
        
        for (int i = 0; i < THREAD_SIZE; ++i)
        {
            mPhotoWebLoaderThreads[i] = new PhotosWebLoader(i);
            // Priority 1 is Thread.MIN_PRIORITY, so the downloads yield to other threads of the
            // app.
            mPhotoWebLoaderThreads[i].setPriority(1);
        }
        
        // The file cache must exist before the threads start, since both the local loader and the
        // download workers look files up through it.
        mFileCache = new FileCache(CONTEXT);
        mMemoryCache = new MemoryCache(maxMemory, cacheNum);
        
        startThread();
    }
    
    /**
     * 图片获取结果的回调接口
     * 
     * @param 
     *      图片url  url
     *      图片bitmap  bmp
     */    
    public interface GetImageListener  
    {
        /**
         * Called on a loader thread for cache misses and on the caller's thread for memory hits;
         * bmp is null when a download task found no bitmap in any tier.
         */
        public void onGetImage(String url, Bitmap bmp);
    }
    
    /**
     * 下载任务
     * 
     * @param 
     *      下载时间戳  periodOfValidity
     *      url   url
     *      图片宽度  requestSizeW
     *      图片高度  requestSizeH
     *      图片id  listenerId
     */  
    private class WebPhoto
    {
        /**
         * Raw validity string that picks the date directory in FileCache; null or a string not
         * starting with a date selects its tmp directory.
         */
        public String PeriodOfValidity;
        public String Url;
        public int RequestSizeW;
        public int RequestSizeH;
        public GetImageListener Listener;
        public String ListenerId;
        
        public WebPhoto(String validity, String url, int w, int h, 
                        String listenerId, GetImageListener listener)
        {
            PeriodOfValidity = validity;
            Url = url;
            RequestSizeW = w;
            RequestSizeH = h;
            Listener = listener;
            ListenerId = listenerId;
        }
        
        /**
         * Two tasks are equal when validity, URL, both sizes and ListenerId match; the Listener is
         * not compared, so a later request that differs only in its listener is treated as already
         * queued and only the first listener is called.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (null == obj || !(obj instanceof WebPhoto))
                return false;
            
            WebPhoto ph = (WebPhoto)obj;
            
            return isStringEquals(PeriodOfValidity, ph.PeriodOfValidity) && 
                   isStringEquals(Url, ph.Url) && 
                   RequestSizeW == ph.RequestSizeW &&
                   RequestSizeH == ph.RequestSizeH &&
                   isStringEquals(ListenerId, ph.ListenerId);
        }
    }
    
    /**
     * 获取图片  优先级：内存缓存、磁盘缓存，磁盘无缓存则会开启异步线程从网络下载
     * 
     * @param 
     *      下载时间戳  periodOfValidity
     *      url   url
     *      图片宽度  requestSizeW
     *      图片高度  requestSizeH
     *      图片id  listenerId
     *      回调  listener
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    public void getBitmap(String validity, String url,  int requestSizeW, 
            int requestSizeH, String listenerId, GetImageListener listener)
    {
        // 内存缓存
        Bitmap bmp = getBitmapFromMemoryCache(url);
        
        if (bmp != null)
        {
            EvtLog.d(TAG, "getImage, hit cache, " + url);
            if (listener != null)
                listener.onGetImage(url, bmp);
        }
        else
        {
            EvtLog.d(TAG, "getImage, not hit cache, " + url);
            WebPhoto p = new WebPhoto(validity, url, requestSizeW, requestSizeH, listenerId, listener);
            
            // Only memory misses are queued; the check and the offer happen under one lock so two
            // callers cannot both add the same task, and notifyAll wakes the local loader if it is
            // waiting.
            synchronized (mLocalQueue)
            {
                if (!isTaskInQueue(mLocalQueue, p))
                {
                    mLocalQueue.offer(p);
                    mLocalQueue.notifyAll();
                }
                else
                {
                    EvtLog.d(TAG, "exist in mLocalQueue, " + p.Url);
                }
            }
        }
    }
    
    /**
     * 检测下载任务是否已在队列中
     * 
     * @param 
     *      queue   queue
     *      webPhoto   webPhoto
     * @return 
     *      boolean
     * @exception 
     *      无
     */ 
    private boolean isTaskInQueue(Queue<WebPhoto> queue, WebPhoto webPhoto)
    {
        // The caller holds the lock of the queue passed in, as both call sites do, because the
        // loop iterates the shared LinkedList.
        if (queue == null || queue.size() == 0)
            return false;
        
        EvtLog.d(TAG, "isTaskInQueue, " + webPhoto.Url);
        int i = 0;
        
        for (WebPhoto ph : queue)
        {
            EvtLog.d("ImageLoader", "isTaskInQueue, --> " + (++i) + ", " + ph.Url);
            if (ph.equals(webPhoto))
                return true;
        }
        
        return false;
    }
    
    /**
     * 判断当前下载任务线程看否存在
     * 
     * @param 
     *      webPhoto   webPhoto
     * @return 
     *      boolean
     * @exception 
     *      无
     */ 
    private boolean isTaskInCurrentJobList(WebPhoto webPhoto)
    {
        EvtLog.d(TAG, "isTaskInCurrentJobList, " + webPhoto.Url);
        int i = 0;
        
        // Slots are scanned in worker order and null idle slots are skipped; this is called only
        // while mWebQueue is locked, the same lock the workers take to fill or clear a slot.
        for (WebPhoto ph : mCurrentJob)
        {
            ++i;
            if (ph != null)
            {
                EvtLog.d(TAG, "isTaskInCurrentJobList, --> " + i + ", " + ph.Url);
          
                if (ph.equals(webPhoto))
                    return true;
            }
        }
        
        return false;
    }

    /**
     * 从内存缓存获取bitmap
     * 
     * @param 
     *      url   url
     * @return 
     *      bitmap
     * @exception 
     *      无
     */ 
    public Bitmap getBitmapFromMemoryCache(String url)
    {
        return mMemoryCache.get(url);  
    }
    
    /**
     * 清除内存缓存
     * 
     * @param 
     *      无
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    public void clearMemoryCache()
    {
        mMemoryCache.clear();
    }  
    
    /**
     * 从本地获取bitmap
     * 
     * @param 
     *      url  url
     *      指定的图片宽  requestSizeW
     *      指定的图片高  requestSizeH
     *      下载时间戳  periodOfValidity
     * @return 
     *      bitmap
     * @exception 
     *      无
     */ 
    public Bitmap getBitmapFromLocal(String periodOfValidity, String url, 
                                     int requiredSizeW, int requiredSizeH)
    {
        // Disk-only lookup: unlike getBitmap it never reads the memory cache or the network.
        return getBitmapFromFileCache(periodOfValidity, url, requiredSizeW, requiredSizeH);
    }

    /**
     * 从本地一级缓存获取bitmap
     * 
     * @param 
     *      url  url
     *      指定的图片宽  requestSizeW
     *      指定的图片高  requestSizeH
     *      下载时间戳  periodOfValidity
     * @return 
     *      bitmap
     * @exception 
     *      无
     */ 
    private Bitmap getBitmapFromFileCache(String periodOfValidity, String url, 
                                          int requiredSizeW, int requiredSizeH)
    {
        Bitmap bmp = null;
        // The path depends on both the validity string and the URL, so the same URL stored under
        // another date is not found here; the requested width and height are passed on to
        // decodeFile.
        File f = mFileCache.getFile(periodOfValidity, url);
        
        if (f != null && f.exists())
            bmp = decodeFile(f, requiredSizeW, requiredSizeH);
        
        return bmp;
    }

    /**
     * 依次从内存缓存、磁盘缓存、网络获取bitmap
     * 
     * @param 
     *      periodOfValidity 下载时间戳
     *      url              请求的url
     *      requestSizeW     图片宽度
     *      requestSizeH     图片高度
     * @return 
     *      bitmap
     * @exception 
     *      无
     */     
    public Bitmap getBitmap(String periodOfValidity, String url, 
                            int requiredSizeW, int requiredSizeH)
    {
        // 内存缓存
        Bitmap bmp = getBitmapFromMemoryCache(url);
        
        // Blocking lookup used by the download workers; memory and disk are checked again because
        // another worker may have stored the image since the task was queued, and the web is tried
        // only when NetUtil reports a network, otherwise null is returned.
        if (bmp == null)
        {
            // 磁盘一级缓存
            bmp = getBitmapFromFileCache(periodOfValidity, url, 
                                         requiredSizeW, requiredSizeH);
            
            // 从网络下载图片资源
            if (bmp == null && NetUtil.isNetworkAvailable())
                bmp = getBitmapFromWeb(periodOfValidity, url, 
                                       requiredSizeW, requiredSizeH);
        }
        
        return bmp;
    }

    /**
     * 从网络下载图片资源
     * 
     * @param 
     *      periodOfValidity 下载时间戳
     *      url              请求的url
     *      requestSizeW     图片宽度
     *      requestSizeH     图片高度
     * @return 
     *      bitmap
     * @exception 
     *      无
     */     
    private Bitmap getBitmapFromWeb(String periodOfValidity, String url, 
                                    int requiredSizeW, int requiredSizeH)
    {
        Bitmap bitmap = null;
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        // The target file is the same one getBitmapFromFileCache reads, so the download lands
        // directly in the cache.
        File f = mFileCache.getFile(periodOfValidity, url);
        long start, end;
    
        start = System.currentTimeMillis();
        
        try
        {
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.connect();
            
            int respCode = conn.getResponseCode();
            // Any final status other than 200 leaves bitmap null and creates no file.
            if (respCode == HttpURLConnection.HTTP_OK)
            {
                is = conn.getInputStream();
                // The body is copied into the cache file and then decoded back from it, so the
                // returned bitmap comes through the same decode path as later disk hits.
                os = new FileOutputStream(f); 
                copyStream(is, os);            
                
                bitmap = getBitmapFromFileCache(periodOfValidity, url, requiredSizeW, requiredSizeH);
                
                end = System.currentTimeMillis(); 
                EvtLog.d(TAG, "getBitmapFromWeb ok, "+ (bitmap != null) +", use time: " + (end-start) +" ms, " + url);
            }
            else
            {
                EvtLog.w(TAG, "getBitmapFromWeb fail,  respCode: " + respCode + " url: " + url);
            }
        }
        catch (Exception e)
        {
            // A FileNotFoundException also gets an error log listing every request parameter;
            // every exception is then logged as a warning.
            if (e != null && e instanceof FileNotFoundException)
            {
                EvtLog.e(TAG, "getBitmapFromWeb failed, " +
                              "periodOfValidity: "+periodOfValidity+", url: "+url+", requiredSizeW: "+requiredSizeW+", requiredSizeH: "+ requiredSizeH, 
                              false);
            }
            EvtLog.w(TAG, e);
            
            // Deleting the file after a failure keeps a partly written download from being decoded
            // as a cache hit later.
            if (f != null && f.exists()) 
                f.delete();
        }  
        finally
        {
            try
            {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
                if (conn != null)
                    conn.disconnect();
            } 
            catch (IOException e)
            {
                EvtLog.w(TAG, "getBitmapFromWeb :" + e);
            }
        }

        return bitmap;
    }
    
    /**
     * 线程启动
     * 
     * @param 
     *      无
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    private synchronized void startThread()
    {
        // Only threads still in the NEW state are started, because start on a thread that has
        // already run throws IllegalThreadStateException; calling this again leaves running
        // threads untouched.
        if (mLocalLoaderThread.getState() == Thread.State.NEW)
            mLocalLoaderThread.start();
    
        for (int i = 0; i < THREAD_SIZE; ++i)
        {
            if (mPhotoWebLoaderThreads[i].getState() == Thread.State.NEW)
                mPhotoWebLoaderThreads[i].start();
        }
    }

    /**
     * 下载完成  图片加入缓存
     * 
     * @param 
     *      webPhoto  下载任务
     *      bmp  图片bitmap
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    private void doLoadCompleted(WebPhoto webPhoto, Bitmap bmp)
    {
        // The bitmap is cached under the URL alone, without size or validity, so a later request
        // for the same URL at another size gets this bitmap from memory.
        mMemoryCache.put(webPhoto.Url, bmp);
        
        if (webPhoto.Listener != null)
            webPhoto.Listener.onGetImage(webPhoto.Url, bmp);
    }
    
    /**
     * 替换缓存中的bitmap
     * 
     * @param 
     *      url  图片url
     *      bmp  图片bitmap
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    public void changeBmpInCache(String url, Bitmap bmp)
    {
        // Replaces the memory entry for url only; the file cache keeps its old content.
        mMemoryCache.put(url, bmp);
    }
    
    /**
     * 判断字符串内容是否相等
     * 
     * @param 
     *      String str1  String类型
     *      String str2  String类型
     * @return 
     *      boolean
     * @exception 
     *      无
     */ 
    private boolean isStringEquals(String str1, String str2)  
    {  
        // Null-tolerant equality: two nulls are equal, a null and a non-null string are not.
        return str1 == null ? str2 == null : str1.equals(str2);  
    }  
    
    /**
     * 从本地读取图片，bitmap加入缓存
     * 
     * @param 
     *      无
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    private class LocalLoader extends Thread
    {
        @Override
        public void run()
        {
            EvtLog.d(TAG, "LocalLoader: " + getId() +", "+ getName());
            
            // The size check before taking the lock is unsynchronized, so it is repeated under
            // the lock before the wait, and the offering thread's notifyAll cannot fall between
            // the check and the wait.
            while (true)
            {
                WebPhoto webPhoto;

                try
                {
                    if (mLocalQueue.size() == 0)
                    {
                        EvtLog.d(TAG, "before wait localToLoad");
                        synchronized (mLocalQueue)
                        {
                            if (mLocalQueue.size() == 0)
                                mLocalQueue.wait();
                        }
                        EvtLog.d(TAG, "after wait localToLoad");
                    }
                    
                    // The queue may still be empty after waking, so it is tested again before
                    // polling.
                    if (mLocalQueue.size() != 0)
                    {   
                        EvtLog.d(TAG, "before poll LocalQueue");
                        synchronized (mLocalQueue)
                        {
                            // The local loader is the only thread that polls mLocalQueue, so the
                            // non-zero size seen above still holds and poll returns a task.
                            webPhoto = mLocalQueue.poll();
                        }
                        EvtLog.d(TAG, "after poll LocalQueue");
                            
                        Bitmap bmp = getBitmapFromLocal(webPhoto.PeriodOfValidity, 
                                                        webPhoto.Url, 
                                                        webPhoto.RequestSizeW, 
                                                        webPhoto.RequestSizeH);
                        
                        EvtLog.d(TAG, "load from local, bmp: " + bmp + ", " + webPhoto.Url);
                        
                        // 上一步异常抛出之后，不会进行下面的操作
                        if (bmp != null)
                        {
                            doLoadCompleted(webPhoto, bmp);
                        }
                        else
                        {
                            // A disk miss is passed on only if no worker has it queued or running;
                            // the test and the offer share the mWebQueue lock, so no worker can
                            // take or finish the task between them.
                            synchronized(mWebQueue)
                            {
                                if (!isTaskInQueue(mWebQueue, webPhoto) && 
                                    !isTaskInCurrentJobList(webPhoto))
                                {
                                    mWebQueue.offer(webPhoto);
                                    mWebQueue.notifyAll();
                                }
                                else
                                {
                                    EvtLog.d(TAG, "exist in mWebQueue, " + webPhoto.Url);
                                }
                            }
                        }
                    }
                    
                    // interrupted() reads and clears the flag; the loop ends only when it is found
                    // set at the end of a pass.
                    if (interrupted())
                        return;
                }
                catch (Exception e)
                {
                    // An exception from one task is logged and the loop goes on to the next task.
                    EvtLog.e(TAG, e);
                }
            }
        }
    }
    
    /**
     * 联网下载图片
     * 
     * @param 
     *      无
     * @return 
     *      无
     * @exception 
     *      无
     */ 
    private class PhotosWebLoader extends Thread
    {
        /**
         * Index of this worker's slot in mCurrentJob.
         */
        private int mJobIdx;
        
        public PhotosWebLoader(int idx)
        {
            mJobIdx = idx;
        }
        
        @Override
        public void run()
        {
            EvtLog.d(TAG, "PhotosWebLoader: " + getId() +", "+ getName());
            
            while (true)
            {
                try
                {
                    synchronized (mWebQueue)
                    {
                        // All workers wait on the same monitor and notifyAll wakes every one of
                        // them, so after waking a worker may find the queue already emptied by
                        // another.
                        if (0 == mWebQueue.size())
                        {
                            EvtLog.d(TAG, getName() +" before wait WebQueue");
                            mWebQueue.wait();
                        }
                        EvtLog.d(TAG, getName() +" after wait WebQueue, queue size: " + mWebQueue.size());
                    }
                    
                    synchronized (mWebQueue)
                    {
                        // The queue is re-checked under a fresh lock; a worker that finds it empty
                        // goes back to the top of the loop and waits again.
                        if (0 != mWebQueue.size())
                        {
                            // The task moves from the queue into this worker's slot in one locked
                            // step, so the local loader's duplicate check always finds it in one
                            // of the two.
                            mCurrentJob[mJobIdx] = mWebQueue.poll();
                            EvtLog.d(TAG, getName() +" after poll WebQueue, queue size: " + mWebQueue.size());
                        }
                        else
                        {
                            EvtLog.w(TAG, getName() +", webQueue size == 0");
                            continue;
                        }
                    }
                    
                    try
                    {
                        EvtLog.d(TAG, getName() +", getBitmap, "+ (mCurrentJob[mJobIdx] == null) +", "+
                                      (mCurrentJob[mJobIdx].PeriodOfValidity == null) +", "+ (mCurrentJob[mJobIdx].Url == null));
                    }
                    catch (Exception e)
                    {
                        EvtLog.w(TAG, e);
                    }
                    
                    if (mCurrentJob[mJobIdx] == null)
                    {
                        EvtLog.e(TAG, getName() +", get webPhoto null", false);
                        continue;
                    }
                    // The download runs without holding any lock, so the workers fetch in parallel
                    // while the local loader keeps queueing.
                    Bitmap bmp = getBitmap(mCurrentJob[mJobIdx].PeriodOfValidity, 
                                           mCurrentJob[mJobIdx].Url, 
                                           mCurrentJob[mJobIdx].RequestSizeW, 
                                           mCurrentJob[mJobIdx].RequestSizeH);
                    
                    EvtLog.d(TAG, "load from web, bmp: " + bmp + ", " + mCurrentJob[mJobIdx].Url);
                
                    // 将任务从当前任务列表清除
                    WebPhoto tmpWebPhoto = mCurrentJob[mJobIdx];
                    synchronized (mWebQueue)
                    {
                        // The slot is cleared under the mWebQueue lock, which the local loader
                        // holds while checking for duplicates; after this point the same task can
                        // be queued again.
                        mCurrentJob[mJobIdx] = null;
                    }
                    
                    // The listener is called even when bmp is null, which tells the caller that
                    // memory, disk and web all failed for this task.
                    doLoadCompleted(tmpWebPhoto, bmp);
                    
                    if (interrupted())
                    {   
                        return;
                    }
                }
                catch (InterruptedException e)
                {
                    EvtLog.w(TAG, e);
                }
            }
        }
    }
}
