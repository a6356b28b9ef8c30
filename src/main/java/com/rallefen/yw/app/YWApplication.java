/*
 * Application entry point that prepares shared services at process start, in a fixed order: the
 * image loader, the video capture SDK and its music folder, app info, push registration, the two
 * database managers and the map SDK. The base class supplies mApiScheme and APP_SIGN, which the
 * overrides here set. onTerminate closes the app database manager and drops the image memory
 * cache.
 */
package com.rallefen.yw.app;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.service.AppInfoService;
import com.rallefen.framework.business.util.DBUtil;
import com.rallefen.framework.camera.VCamera;
import com.rallefen.framework.camera.utils.ResourceUtils;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.common.api.YWApiScheme;
import com.rallefen.yw.ui.push.YWPushIntentService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;

public class YWApplication extends PDWApplicationBase {
    private static final String TAG = "YWApplication";
    private PushAgent mPushAgent;
    
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        // Must run after super.onCreate, because it reads mApiScheme, which the base class holds.
        initVCamera();
        AppInfoService.instance().init("1.1", "YW");
        initUmengPush();
        // Both the framework's data manager and the app's own data manager are opened, since DAOs
        // in this app use the latter.
        DBUtil.getDataManager().firstOpen();
        com.rallefen.yw.util.DBUtil.getDataManager().firstOpen();
        initEngineManager(this);
        Log.d(TAG, "Application onCreate end");
    }
    /**
     * Registration reports the device token only to the debug log; incoming messages go to
     * YWPushIntentService.
     */
    private void initUmengPush() {
        this.mPushAgent = PushAgent.getInstance(this);
        this.mPushAgent.setDebugMode(false);
        this.mPushAgent.setPushIntentServiceClass(YWPushIntentService.class);
        this.mPushAgent.setRegisterCallback(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String str) {
				EvtLog.d("===============", "登陆成功registrationId :  "+str);				
			}
		});
    }
    private void initVCamera(){
    	 // The folder is created on external storage, so this needs that storage to be present and
    	 // writable.
    	 File dir = new File(Environment.getExternalStorageDirectory(),"/因味");
         if (!dir.exists()) {
             dir.mkdirs();
         }
		 VCamera.setVideoCachePath(dir + "/PM/Video/");
		 // If no API scheme is set yet, capture logging stays off.
		 if(mApiScheme != null){
			 VCamera.setDebugMode(mApiScheme.getDebugLogIsEnable());
		 }else{
			 VCamera.setDebugMode(false);
		 }
	
		 // 初始化拍摄SDK
		 VCamera.initialize(this);
	
		 String mp3Assets = "VideoMusic";
		 String mp3Path = VCamera.getVideoCachePath() + "/" + mp3Assets;
		 File mp3 = new File(mp3Path);
		 // Assets are copied only when the music folder does not exist yet. A folder left from an
		 // earlier run, even a partly copied one, is reused as it is.
		 if (!mp3.exists()) {
		     mp3.mkdirs();
		     try {
		         // Each file under the VideoMusic asset folder is copied to the same name under
		         // the video cache path; an IOException stops the loop and is only logged.
		         String[] files = getResources().getAssets().list(mp3Assets);
		         for (int i = 0; i < files.length; i++) {
		             ResourceUtils.copyToSdcard(getApplicationContext(), mp3Assets + "/" + files[i], mp3Path + "/" + files[i]);
		         }
		     } catch (IOException e) {
		         EvtLog.e(TAG, "拷贝文件出错：" + e.getLocalizedMessage());
		     }
		 } 
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        com.rallefen.yw.util.DBUtil.getDataManager().lastClose();
        ImageLoader.getInstance().clearMemoryCache();
    }
    
	public void initEngineManager(Context context) {
		SDKInitializer.initialize(context);
	}
    

    @Override
    protected void setClientType() {
    }
    
    @Override
    protected void setAppSign() {
    	APP_SIGN = "YW";
    }


	@Override
	public void setApiScheme() {
		mApiScheme = YWApiScheme.getDefaultApiScheme();
	}
	
	public static void initImageLoader(Context context) {
        // Background priority is NORM_PRIORITY - 2 = 3, the memory cache is capped at 10 * 1024 *
        // 1024 = 10485760 bytes, and downloads use a 5000 ms connect timeout and a 30000 ms read
        // timeout. LIFO loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSize(10 * 1024 * 1024)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .memoryCache(new WeakMemoryCache())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .build();
        ImageLoader.getInstance().init(config);
    }
}
