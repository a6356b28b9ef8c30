/*
 * Runs an in-app upgrade flow. checkUpgrade starts a background CheckUpgradeTask that asks
 * AppInfoService for the newest version, stores it in mVersion and reports to the
 * NewVersionListener. The caller then calls doNewVersionUpgrade, which builds a dialog from
 * mVersion. Choosing update hands the download to AppDownloader, and for a mandatory version it
 * also shows a progress dialog whose install and close buttons end the process. mUpgradeTask and
 * mVersion together act as a busy marker guarded by mUpgradeLock, and doAfterUpgradeTask clears
 * both so a new check can start. A mandatory version ("1" in VersionRequest) ends the process when
 * declined, unless mNeverCloseApp is set.
 */
package com.rallefen.framework.business.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.business.R;
import com.rallefen.framework.business.model.VersionInfo;
import com.rallefen.framework.business.service.AppInfoService;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 系统升级侦听器
 *
 */
public class CheckNewVersionService {
    private static final String TAG = "CheckNewVersionDlg";
    /**
     * exitLater waits this many milliseconds (1.5 s) before cancelling notifications and killing
     * the process, so a Toast shown just before the call can appear first.
     */
    private static final int EXIT_DLAY = 1500;

    public static final int ID = 1; //通知栏ID

    private Activity mActivity;
    private NotificationManager mNotificationManager;
    private Intent mIntent;
    /**
     * When true, declining a mandatory upgrade in doUpgradeLater does not kill the process; the
     * two-argument constructor passes false.
     */
    private boolean mNeverCloseApp;

    private Dialog mUpdateDlg;
    private Dialog mProgressDialog;
    /**
     * Result of the last server check. While it is non-null, checkUpgrade refuses to start another
     * check until doAfterUpgradeTask clears it.
     */
    private VersionInfo mVersion;
    /**
     * Zero-length array used only as the monitor for the synchronized blocks around mUpgradeTask
     * and mVersion.
     */
    private byte[] mUpgradeLock = new byte[0];
    private CheckUpgradeTask mUpgradeTask;

    private Button installButton;
    private ProgressBar progressBar;
    private TextView progressTextView;
    private AppDownloader mDownloader;
    private AppDownloader.DownloadProgressListener mDownloadProgressListener;
    /**
     * Static, so the value from the latest checkUpgrade call on any instance is what
     * doNewVersionUpgrade and the download toast see.
     */
    private static boolean IS_CHECK_FROM_USER = false;

    public CheckNewVersionService(Activity act, boolean neverCloseApp, NewVersionListener listener) {
        mActivity = act;
        mNeverCloseApp = neverCloseApp;
        // mActivity must be assigned before initUpdateVariable runs, because that method inflates
        // views and builds the downloader with it.
        mNotificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        initUpdateVariable(listener);
    }

    public CheckNewVersionService(Activity act, NewVersionListener listener) {
        this(act, false, listener);
    }

    private View inflateUpdateprogressDialogView(){
        LayoutInflater li = LayoutInflater.from(mActivity);
        View view = li.inflate(R.layout.dialog_loadnewversion, null);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_new_version_layout);
        LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ls.width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        ll.setLayoutParams(ls);
        return view;
    }

    /**
     * 初始化有关更新的变量
     * 
     * @param listener
     */
    private void initUpdateVariable(NewVersionListener listener) {
        // Built once per service and reused; only UpdateClickListener shows it, and only for a
        // mandatory version.
        mProgressDialog = new Dialog(mActivity,R.style.custom_dlg_notitle_framework);
        View view = inflateUpdateprogressDialogView();
        mProgressDialog.setContentView(view);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        installButton = (Button) view.findViewById(R.id.more_apps_download_install);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // install has to be started before the kill, since nothing in this process runs
                // after killProcess.
                mDownloader.install();
                //退出程序重新进入
                Process.killProcess(Process.myPid());
            }
        });
        Button shutDownButton = (Button) view.findViewById(R.id.more_apps_download_shutdown);
        shutDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Process.killProcess(Process.myPid());
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressTextView = (TextView) view.findViewById(R.id.show_install_detail);
        mListener = listener;
        // Each callback posts its work through runOnUiThread, so view updates and state changes
        // happen on the UI thread whichever thread the downloader calls from.
        mDownloadProgressListener = new AppDownloader.DownloadProgressListener() {

            @Override
            public void onError(final boolean isUpgradeMust) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onNetWorkError(isUpgradeMust());
                        }

                        EvtLog.d(TAG, "onError, isUpgradeMust: " + isUpgradeMust());

                        // A failed mandatory download schedules the process to exit after
                        // EXIT_DLAY. Either way doAfterUpgradeTask then clears state so a later
                        // checkUpgrade can run.
                        if (isUpgradeMust) {
                            exitLater();
                        }
                        doAfterUpgradeTask();
                    }
                });

            }

            @Override
            public void onDownloadComplete() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fills the bar and enables install, which UpdateClickListener disabled
                        // when the mandatory download began; with max 100 the label reads "100%".
                        if (mProgressDialog!=null && installButton!=null){
                            progressBar.setProgress(progressBar.getMax());
                            progressTextView.setText(progressBar.getMax()+"%");
                            installButton.setEnabled(true);
                        }
                    }
                });

            }

            @Override
            public void onDownloading(final int progress, final int max) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMax(max);
                        progressBar.setProgress(progress);
                        // The label is the raw progress value followed by %, e.g.
                        // onDownloading(40, 100) shows "40%".
                        progressTextView.setText(progress+"%");
                    }
                });
            }
        };
        // Created last because it is handed the listener built just above.
        mDownloader = new AppDownloader(mActivity, mDownloadProgressListener);
    }

    private String getResourceString(int resId) {
        String msg = mActivity.getResources().getString(resId);
        return msg;
    }

    /**
     * @return the version name of current application
     */
    private String getCurrentVersionName() {
        // Falls back to an empty string if PackageUtil throws NameNotFoundException, and
        // CheckUpgradeTask sends whatever this returns to the server.
        String currentVersionName = "";
        try {

            currentVersionName = PackageUtil.getVersionName();

        } catch (PackageManager.NameNotFoundException e) {

            EvtLog.e(TAG, e);
        }
        return currentVersionName;
    }

    /**
     * 检查是否有最新的版本，如果有，就提示升级
     * 
     * @param isCheckFromUser
     *            是否是用户自己检查的更新
     * @param loadingUpView
     *            一个Loading对象，调起时表示有请求，loadingUpView不为null；loadingUpView为null表示没请求
     */
    public void checkUpgrade(boolean isCheckFromUser, LoadingUpView loadingUpView) {
        checkUpgrade(null, isCheckFromUser, loadingUpView);
    }

    /**
     * 检查是否有最新的版本，如果有，就提示升级
     * 
     * @param apiUrl
     * @param isCheckFromUser 是否是用户自己检查的更新
     * @param loadingUpView 一个Loading对象，调起时表示有请求，loadingUpView不为null；loadingUpView为null表示没请求
     */
    public void checkUpgrade(String apiUrl, boolean isCheckFromUser, LoadingUpView loadingUpView) {
        // Stored before the busy check, so even a rejected call changes the flag that
        // doNewVersionUpgrade and the downloading toast read.
        IS_CHECK_FROM_USER = isCheckFromUser;
        EvtLog.d(TAG, "checkUpgrade");
        synchronized (mUpgradeLock) {
            EvtLog.d(TAG, "task :" + mUpgradeTask + ", mVersion :" + mVersion + ", mDowloader" + mDownloader.isDownloading());
            // A check starts only when no task is pending, no result is held and nothing is
            // downloading. Otherwise the loading view is dismissed at once, and a user-started
            // check during a download gets a toast.
            if (mUpgradeTask == null && mVersion == null && !mDownloader.isDownloading()) {
                if (loadingUpView != null) {
                    // With a loading view, the task dismisses it in onPostExecute.
                    mUpgradeTask = new CheckUpgradeTask(apiUrl, loadingUpView);
                }else {
                    mUpgradeTask = new CheckUpgradeTask(apiUrl);
                }
                // AsyncTask.execute must be called on the UI thread, so checkUpgrade must be too.
                mUpgradeTask.execute();
                EvtLog.d(TAG, "checkUpgrade task");
            } else {
                if (loadingUpView != null) {
                    loadingUpView.dismiss();
                }

                if (mDownloader.isDownloading() && IS_CHECK_FROM_USER) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.more_apps_is_downloading), Toast.LENGTH_SHORT).show();
                }
            }
        }
        EvtLog.d(TAG, "checkUpgrade end, " + (mUpgradeTask == null) + ", " + (mVersion == null) +
                ", " + !mDownloader.isDownloading());
    }

    /**
     * 检查是否需要升级,只要检查mVersion不为null,并且mVersion的public String VersionNo
     * 变量存有最新版本号即代表需要更新。
     * 
     * @return 如果需要升级，返回true，否则false
     */
    private boolean isNeedToUpgrade() {
        // For example, VersionNo "2.1" means an upgrade is needed, while null or "" means the
        // server reported nothing newer.
        return mVersion != null && !StringUtil.isNullOrEmpty(mVersion.VersionNo);
    }

    /**
     * @return 如果是升级必须返回true，否则false。只要检查mVersion不为null，并且检查mVersion
     *         的public String VersionRequest变量，
     *         如果为"1"，则是升级必须，否则不是。
     */
    private boolean isUpgradeMust() {
        // Only the exact string "1" counts as mandatory; "0", null or any other value is optional.
        return mVersion != null && mVersion.VersionRequest != null && mVersion.VersionRequest.equals("1");
    }

    /**
     * 重置升级状态，清除当前的检查任务和版本信息。
     */
    public void resetUpdateVersion() {
        // Public entry to the same clearing, letting the caller drop a held result so checkUpgrade
        // can run again.
        doAfterUpgradeTask();
    }

    /**
     * 新版本升级，如果变量mVersion不为null就显示新版本升级信息，否则不处理
     */
    public void doNewVersionUpgrade() {
        // Skips the dialog when no result is held, or when the version is optional ("0"),
        // ShowDialog is 0 and the check was automatic. For example, "0" with ShowDialog 0 still
        // shows the dialog if IS_CHECK_FROM_USER is true. Skipping reports onNoNeedUpgrade and
        // clears state.
        if (mVersion == null || ("0".equals(mVersion.VersionRequest) && mVersion.ShowDialog == 0 && !IS_CHECK_FROM_USER)) {
            mListener.onNoNeedUpgrade();
            doAfterUpgradeTask();
        } else {
            EvtLog.d(TAG, "doNewVersionUpgrade");
            if (mActivity != null) {
                // mUpdateDlg must be assigned before inflateUpdateDialogView, which sets cancel
                // behaviour and listeners on it.
                mUpdateDlg = new Dialog(mActivity,R.style.custom_dlg_notitle_framework);
                View view = inflateUpdateDialogView(); //更新dialog视图创建
                mUpdateDlg.setContentView(view);
                // Keeps the dialog off a window whose activity is finishing.
                if (!mActivity.isFinishing()) {
                    mUpdateDlg.show();
                }
            }
        }
    }

    /**
     * @return 更新dialog视图
     */
    private View inflateUpdateDialogView(){
        LayoutInflater li = LayoutInflater.from(mActivity);
        View view = li.inflate(R.layout.new_version, null);
        mUpdateDlg.setCancelable(true);
        mUpdateDlg.setCanceledOnTouchOutside(false);
        TextView tvMessage = (TextView)view.findViewById(R.id.new_version_id_tv_version_id); // 最新版本
        TextView tvTitle = (TextView)view.findViewById(R.id.dlg_title_text); // 发现新版本
    	// Builds the label followed by VersionNo; the size line becomes the label, AppSize and
    	// "M", e.g. AppSize "12.5" ends in "12.5M".
    	StringBuffer sb = new StringBuffer();
        sb.append(getResourceString(R.string.more_check_newversion_dlg_newest_version));
        if (mVersion == null || mVersion.VersionNo == null) { // 无该版本号
            EvtLog.d(TAG, "doNewVersionUpgrade, " + (mVersion == null));
        }
        sb.append(mVersion.VersionNo);
        tvMessage.setText(sb.toString());
        TextView tvSize = (TextView)view.findViewById(R.id.new_version_tv_version_size);
        StringBuffer sbSize = new StringBuffer();
        sbSize.append(getResourceString(R.string.more_check_newversion_dlg_version_size));
        sbSize.append(mVersion.AppSize);
        tvSize.setText(sbSize.toString());
        tvSize.append("M");
        TextView tvDescript = (TextView)view.findViewById(R.id.more_check_newversion_dlg_descript);
        tvDescript.setText(mVersion.Details);
        Button btnUpdate =  (Button)view.findViewById(R.id.btn_new_version_update_pdw_update);//pdw_update   
        Button btnUpdateLater = (Button)view.findViewById(R.id.btn_new_version_update_pdw_update_later);//pdw_update_later
        // For a mandatory version, the button and title texts change and setCancelable(false)
        // stops the framework's own cancel. Back still reaches the key listener below, which calls
        // doUpgradeLater and so exits.
        if (mVersion.VersionRequest.equals("1"))//如果必须升级
        {
            btnUpdateLater.setTextColor(mActivity.getResources().getColorStateList(R.color.normal_other_gray_pressed));
            btnUpdate.setText(getResourceString(R.string.more_check_newversion_btn_must_update));
            btnUpdateLater.setText(getResourceString(R.string.more_check_newversion_btn_must_update_later));
            tvTitle.setText(getResourceString(R.string.more_check_newversion_dlg_title));
            mUpdateDlg.setCancelable(false);
        }
        // Intent that relaunches this activity's class as a launcher entry in a new or reset task.
        mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setClass(mActivity, mActivity.getClass());
        mIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent.getActivity(mActivity, 0, mIntent, 0);

        btnUpdate.setOnClickListener(new UpdateClickListener());
        btnUpdateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                // The dialog is cancelled first; then doUpgradeLater clears state or, for a
                // mandatory version, kills the process.
                mUpdateDlg.cancel();
                doUpgradeLater();
            }
        });
        mUpdateDlg.setOnKeyListener(new DialogInterface.OnKeyListener()
        	{
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only back is handled, and returning false lets the dialog's default key handling
                // run too.
                switch (keyCode) {
        		case KeyEvent.KEYCODE_BACK:
        			mUpdateDlg.cancel();
        			doUpgradeLater();
        			break;
        		}
                return false;
            }
    	});
        return view;
    }
    // 马上升级
    private void doUpgradeNow() {
        EvtLog.d(TAG, "doUpgradeNow");
        if (mVersion == null) {
            doAfterUpgradeTask();
        } else {
            // AppSize is parsed as a double, so a non-numeric size throws NumberFormatException
            // here. State is cleared right after the download starts, because from then on the
            // downloader's isDownloading blocks new checks.
            mDownloader.download(mVersion.DownloadUrl, Double.parseDouble(mVersion.AppSize),isUpgradeMust());
            EvtLog.d(TAG, "downloading");
            doAfterUpgradeTask();
        }
    }

    // 以后再说
    private void doUpgradeLater() {
        // Does nothing when mVersion or VersionRequest is null. Otherwise a mandatory version ends
        // the process unless mNeverCloseApp is set, and an optional one just clears state.
        if (mVersion != null && mVersion.VersionRequest != null) {
            if (mVersion.VersionRequest.equals("1") && !mNeverCloseApp) {
                Process.killProcess(Process.myPid());
            }
            EvtLog.d(TAG, "doUpgradeLater");
            doAfterUpgradeTask();
        }
    }

    /**
     * 把task和mVersion置为null
     */
    private void doAfterUpgradeTask() {
        EvtLog.d(TAG, "doAfterUpgradeTask");
        // Uses the same lock as checkUpgrade, so a check never sees one field cleared and the
        // other not.
        synchronized (mUpgradeLock) {
            mUpgradeTask = null;
            mVersion = null;
        }
    }

    /**
     * 异步获得服务器上的最新版本信息
     */
    private class CheckUpgradeTask extends AsyncTask<Void, Void, Boolean> {
        private String mApiUrl;
        private LoadingUpView mLoadingUpView;

        public CheckUpgradeTask(String apiUrl){
            mApiUrl = apiUrl;
        }

        public CheckUpgradeTask(String apiUrl, LoadingUpView loadingUpView) {
            mLoadingUpView = loadingUpView;
            mApiUrl = apiUrl;
        }

        /**
         * Runs off the UI thread. It returns the server's success flag, or false when the call
         * throws, in which case mVersion is set to null.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isGetVersionOk = false;
            try {
                EvtLog.d(TAG, "取数据");
                Pair<VersionInfo, Boolean> result = AppInfoService.instance().getNewVersionFromServer(mApiUrl, getCurrentVersionName());
                mVersion = result.first;
                isGetVersionOk = result.second;
            } catch (Exception e) {

                EvtLog.e(TAG, e);
                mVersion = null;
            }
            return isGetVersionOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mLoadingUpView != null) {
                mLoadingUpView.dismiss();
            }

            EvtLog.d(TAG, "mVersion :" + (mVersion == null ? "get version null" : mVersion.VersionNo));
            // Success with a VersionNo calls onNeedUpgrade and keeps mVersion for
            // doNewVersionUpgrade. Success without one calls onNoNeedUpgrade and clears state.
            // Failure calls onNetWorkError(false) and leaves state as is, so resetUpdateVersion is
            // what lets a new check start.
            if (result) {
                if (isNeedToUpgrade()) {
                    mListener.onNeedUpgrade(mVersion.VersionRequest.equals("1"));
                } else {
                    mListener.onNoNeedUpgrade();
                    doAfterUpgradeTask();
                }
            } else {
                EvtLog.d(TAG, "弹出提示");
                mListener.onNetWorkError(false);
            }
        }

    }

    /**
     * 新版本升级侦听者
     */
    public interface NewVersionListener {
        /**
         * 无需升级
         */
        void onNoNeedUpgrade();

        /**
         * 需要升级，需传递Must数据
         * 
         * @param isUpgradeMust
         */
        void onNeedUpgrade(boolean isUpgradeMust);

        /**
         * 网络异常
         * 
         * @param isUpgradeMust
         */
        void onNetWorkError(boolean isUpgradeMust);
    }

    /**
     * Assigned once in initUpdateVariable from the constructor argument.
     */
    private NewVersionListener mListener;

    /**
     * 更新点击事件
     */
    private final class UpdateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mUpdateDlg.cancel();

            // For a mandatory version, missing external storage or network shows a toast and exits
            // after EXIT_DLAY instead of downloading. Otherwise the progress dialog opens with
            // install disabled until onDownloadComplete. An optional version goes straight to
            // doUpgradeNow with no progress dialog.
            if (isUpgradeMust()) { // 必须升级
                if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                    EvtLog.w(TAG, mActivity.getString(R.string.more_check_version_no_sdcard));
                    Toast.makeText(mActivity, R.string.more_check_version_no_sdcard, Toast.LENGTH_SHORT).show();
                    exitLater();
                    return;
                }
                if (!NetUtil.isNetworkAvailable()) { // network
                    EvtLog.w(TAG, mActivity.getString(R.string.network_is_not_available));
                    Toast.makeText(mActivity, R.string.network_is_not_available , Toast.LENGTH_SHORT).show();
                    exitLater();
                    return;
                }
                if (!mActivity.isFinishing()) {
                    mProgressDialog.show();
                }
                installButton.setEnabled(false);
            }
            doUpgradeNow();
        }
    }

    /**
     * Hides the progress number by finding the field by name on its superclass, so it depends on
     * that private field existing. Any reflection failure is only logged and the dialog keeps its
     * default look.
     */
    public class CustomProgressDialog extends ProgressDialog {

        public CustomProgressDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {

                //使用反射，隐藏缺省style中的ProgressDialog的mProgressNumber（进度数字，如（1/100））
                Method method = TextView.class.getMethod("setVisibility", int.class);
                // getSuperclass here is ProgressDialog, so only fields ProgressDialog itself
                // declares are scanned, and the name match ignores case.
                Field[] fields = this.getClass().getSuperclass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mProgressNumber".equalsIgnoreCase(field.getName())) {
                        field.setAccessible(true);
                        TextView textView = (TextView) field.get(this);
                        method.invoke(textView, View.GONE);
                    }
                }
            } catch (Exception e) {

                EvtLog.w(TAG, e);
            }
        }
    }

    /**
     * Each call creates its own Timer and thread. After EXIT_DLAY it cancels all of this app's
     * notifications and kills the process.
     */
    private void exitLater() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mNotificationManager.cancelAll();
                Process.killProcess(Process.myPid());

            }

        }, EXIT_DLAY);
    }
}
