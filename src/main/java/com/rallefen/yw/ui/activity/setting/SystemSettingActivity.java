/*
 * Builds the settings screen, whose rows are clear cache, version update, feedback and about, plus
 * a share-image switch and a logout button. onCreate runs fixed steps in order: getLayoutData
 * fills mLayoutModels, initViews reads those models to find the rows, and only then calcCache
 * starts a GetCacheSizeTask whose result is written into mTvCacheSize. checkVersion installs a
 * Umeng update listener that stores the latest status and response in fields, and updateVersion
 * reads them later. mIsCalcCacheSize is shared between the background task and the clear-cache
 * dialog so the dialog stays closed while a size task is running. Logout starts server and
 * push-alias calls on worker threads, clears local user info and opens the login screen.
 */
package com.rallefen.yw.ui.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.SystemSettingMgr;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.user.LoginActivity;
import com.rallefen.yw.util.YWBase64;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SystemSettingActivity extends ActivityBase implements View.OnClickListener {

    /**
     * TAG
     */
    private static final String TAG = "SystemSettingActivity";
    private static final int MORE_VERSION_UPDATE = 2; // 更多页版本更新
    /**
     * Interval in milliseconds passed to doActionAgain in updateVersion.
     */
    private static final int CLICK_COOLING_TIME = 2000;
    /**
     * Filled in row order by getLayoutData and walked by initViews, so it must be populated before
     * initViews runs.
     */
    private List<MoreLayoutSettingModel> mLayoutModels = new ArrayList<MoreLayoutSettingModel>();
    private RelativeLayout mLayout;
    private TextView mTvCacheSize;
    private ImageView mIvHasNewVersionFlag;
    private LoadingUpView mLoadingUpView;
    private Dialog mLogOutDialog;
    private PopupWindow mPopupWindow;
    private Button mBtnLoginOut;
    private AlertDialog mClearDialog;
    /**
     * True while a GetCacheSizeTask is between its background work and onPostExecute;
     * showClearCacheDialog does nothing while it is set.
     */
    private boolean mIsCalcCacheSize;
    private FeedbackAgent mFeedback;
    /**
     * Response from the last update callback; updateVersion hands it to showUpdateDialog when
     * mUpdateStatus is 0.
     */
    private UpdateResponse mUpdateResponse;
    /**
     * -1 until the first update callback arrives, so a tap before then starts a new update request
     * instead of showing a dialog.
     */
    private int mUpdateStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting);
        // The row models must exist before initViews looks up their layouts, and initViews must
        // assign mTvCacheSize before calcCache's task posts its result.
        getLayoutData();
        initVariables();
        initViews();
        calcCache();
        setListener();
        checkVersion();
    }

    // 友盟反馈
    private void initVariables() {
        mFeedback = new FeedbackAgent(this);
        // Turns on feedback push and syncs the conversation before the contact details below are
        // attached.
        mFeedback.openFeedbackPush();
        mFeedback.sync();
        // The contact map is keyed by the localized "username" label, and its value is the locally
        // stored user name run through YWBase64.decodeToString.
        String keyName = getString(R.string.username);
        // Any existing user info and contact map are reused, so other contact entries are kept and
        // only this key is overwritten.
        UserInfo userInfo = mFeedback.getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        Map<String, String> contact = userInfo.getContact();
        if (contact == null) {
            contact = new HashMap<String, String>();
        }
        contact.put(keyName, YWBase64.decodeToString(UserMgr
                .getLocalUserName()));
        userInfo.setContact(contact);
        mFeedback.setUserInfo(userInfo);
        // updateUserInfo runs on a separate thread so the main thread does not wait on it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mFeedback.updateUserInfo();
            }
        }).start();
    }

    /**
     * Stays true until the first update callback, which comes from the automatic check in
     * onCreate, so that check stays silent when there is no update; later manual checks show the
     * toast.
     */
    private boolean mIsFirstCheck = true;

    private void checkVersion() {
        // With auto-popup off, Umeng shows no dialog by itself; the listener below decides what to
        // show.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus,
                    UpdateResponse updateInfo) {
                // Both values are kept so that updateVersion can reuse a found update without
                // another request.
                mUpdateStatus = updateStatus;
                mUpdateResponse = updateInfo;
                // Handled codes as commented: 0 shows the new-version flag, 1 hides it (with a
                // toast after the first check), 3 shows a network toast, and 2 and any other code
                // change nothing.
                switch (updateStatus) {
                case 1: // has no update
                    if (!mIsFirstCheck) {
                        toast(getString(R.string.more_check_newversion_done_prompt));
                    }
                    setViewGone(mIvHasNewVersionFlag);

                    break;
                case 2: // none wifi
                    break;
                case 3: // time out
                    toast(getString(R.string.network_is_not_available));
                    break;
                case 0: // has update
                    setViewVisible(mIvHasNewVersionFlag);
                    break;
                default:
                    break;
                }
                // Cleared whatever the status, so even a timeout on the first check ends the
                // silent period.
                mIsFirstCheck = false;
            }
        });
        // The listener is set before this call, so the result of this request reaches it.
        UmengUpdateAgent.update(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The back area in the title bar, registered in initViews.
        case R.id.ll_title_with_back_title_btn_left:
            finish();
            break;
        case R.id.set_clear_memory: // 清除缓存
            MobclickAgent.onEvent(this, getString(R.string.system_setting_clear_cache));
            showClearCacheDialog();
            break;

        case R.id.set_version_update:
            updateVersion();
            break;
        case R.id.set_adviceto:
            MobclickAgent.onEvent(this,
                    getString(R.string.system_setting_feedback));
            jumpToFeedBackActivity();
            break;
        case R.id.set_about_us:
            jumpToAboutActivity();
            break;
        case R.id.btn_login_out:
            showLogoutPopupWindow(this.getWindow().getDecorView());
            break;
        default:
            break;
        }
    }

    private void setViewVisible(View view) {
        // Null-safe, and setVisibility is called only when the state actually changes.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setViewGone(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    private void showClearCacheDialog() {
        // While the cache size is being computed the tap is simply ignored; the user has to tap
        // again later.
        if (!mIsCalcCacheSize) {
            // The dialog is built once and reused; later taps only show it again when it is
            // hidden.
            if (mClearDialog == null) {
                mClearDialog = new AlertDialog.Builder(this).create();
                // show() comes first so the AlertDialog has already set up its own layout, which
                // the setContentView below then replaces with sure_dialog.
                mClearDialog.show();
                Window window = mClearDialog.getWindow();
                window.setContentView(R.layout.sure_dialog);
                TextView mTVMsg = (TextView) window
                        .findViewById(R.id.tv_dialog_layout_msg);
                Button mBtnCancle = (Button) window
                        .findViewById(R.id.btn_dialog_layout_cancel);
                Button mBtnSure = (Button) window
                        .findViewById(R.id.btn_dialog_layout_sure);

                mTVMsg.setText(getResources().getString(R.string.clear_cache_hint));
                mBtnCancle.setText(getResources().getString(R.string.not_clear_cache));
                mBtnSure.setText(getResources().getString(R.string.sure_clear_cache));

                mBtnCancle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mClearDialog.isShowing()) {
                            mClearDialog.dismiss();
                        }
                    }
                });
                mBtnSure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mClearDialog.isShowing()) {
                            mClearDialog.dismiss();
                        }
                        // Dismisses first, then starts a clear-and-measure task; its result
                        // replaces the cache size text.
                        clearCache();
                    }
                });
            } else if (!mClearDialog.isShowing()) {
                mClearDialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume so that returning from login updates the button: it is hidden
        // when the member id is null, empty or "0", and shown otherwise.
        if (mBtnLoginOut != null) {
            if (StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId())
                    || UserMgr.getLocalMemberId().equals("0")) {
                mBtnLoginOut.setVisibility(View.GONE);
            } else {
                mBtnLoginOut.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 登出
     * */
    private void loginOut() {
        // Server logout and alias removal run on their own threads and are not awaited;
        // removeAlias reads the member id on this thread before removeUserInfo runs, so it sends
        // the id that was current at logout.
        sendLoginOutToServer();
        sendBroadCastV("BROACST_LOG_OUT", "");
        removeAlias();
        UserReq.instance().removeUserInfo();
        changeToLogin();
    }

    private void removeAlias() {
        // Captured before the thread starts, so the thread uses the id read at call time.
        final String alias = UserMgr.getLocalMemberId();
        new Thread() {

            @Override
            public void run() {
                // Every failure is only printed, and logout carries on whether or not the alias is
                // removed.
                try {
                    Context context = SystemSettingActivity.this;
                    PushAgent.getInstance(context).removeAlias(
                            alias,
                            "PUSH_MEMBER_ALIAS");
                } catch (k.e e1) {
                    e1.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 跳转登录页面
     */
    private void changeToLogin() {
        // Does nothing if the activity is already finishing, so the login screen is not opened a
        // second time.
        if (!isFinishing()) {
            Intent intent = new Intent(this, LoginActivity.class);
            // LoginActivity is started with "tab_index" set to 1, then this screen closes.
            intent.putExtra("tab_index", 1);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 发送登出请求
     * */
    private void sendLoginOutToServer() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UserReq.instance().logout();
            }
        }).start();
    }

    /**
     * 更新版本
     */
    private void updateVersion() {
        // With no network, only a toast is shown and no update request is made.
        if (!NetUtil.isNetworkAvailable()) {
            toast(getString(R.string.network_is_not_available));
            return;
        }
        // The check goes through the base class's doActionAgain under key "2" with
        // CLICK_COOLING_TIME.
        doActionAgain("2", CLICK_COOLING_TIME, new PdwActivityBase.ActionListener() {

            @Override
            public void doAction() {
                toast(getString(R.string.more_check_newversion_doing_prompt));
                // 0: 已检测到新版本
                if (mUpdateStatus == 0) {
                    // Reuses the response stored by the listener, so no new network round trip is
                    // made; any other status, including -1, sends a fresh request whose outcome
                    // arrives in the listener.
                    UmengUpdateAgent.showUpdateDialog(
                            SystemSettingActivity.this, mUpdateResponse);
                } else {
                    UmengUpdateAgent.update(SystemSettingActivity.this);
                }
            }
        });
    }

    /**
     * 跳转到关于我们界面
     */
    private void jumpToAboutActivity() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到反馈界面
     */
    private void jumpToFeedBackActivity() {
        mFeedback.startFeedbackActivity();
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        mBtnLoginOut = (Button) findViewById(R.id.btn_login_out);
        // Shown by GetCacheSizeTask only while a clear runs, and dismissed when it ends.
        mLoadingUpView = new LoadingUpView(this, true);
        RelativeLayout layoutTitle = (RelativeLayout) findViewById(R.id.set_title_layout);
        TextView tvTitle = (TextView) layoutTitle
                .findViewById(R.id.tv_title_with_back_title_btn_mid);
        tvTitle.setText(getResources().getString(R.string.setting));
        LinearLayout mLLBack = (LinearLayout) layoutTitle
                .findViewById(R.id.ll_title_with_back_title_btn_left);
        mLLBack.setVisibility(View.VISIBLE);
        layoutTitle.findViewById(R.id.ll_title_with_back_title_btn_right)
                .setVisibility(View.GONE);
        mLLBack.setOnClickListener(this);

        // For each model the row is found by its LayoutID, given its label and routed to onClick;
        // mLayout ends up holding the last row.
        for (int i = 0; i < mLayoutModels.size(); i++) {
            MoreLayoutSettingModel model = mLayoutModels.get(i);
            mLayout = (RelativeLayout) findViewById(model.LayoutID);
            EvtLog.d(TAG, "mlayout" + mLayout + ",i" + i);
            setListItemBasicView(mLayout, mLayoutModels.get(i));
            mLayout.setOnClickListener(this);
            TextView tvInfo;
            switch (model.LayoutID) {
            case R.id.set_clear_memory:
                mTvCacheSize = (TextView) mLayout.findViewById(R.id.tv_info);
                // The three_dot text is a placeholder until GetCacheSizeTask posts the real size.
                mTvCacheSize.setVisibility(View.VISIBLE);
                mTvCacheSize.setText(getString(R.string.three_dot));
                break;
            case R.id.set_version_update:
                tvInfo = (TextView) mLayout.findViewById(R.id.tv_info);
                mIvHasNewVersionFlag = (ImageView) mLayout
                        .findViewById(R.id.img_new_version_flag);
                // If the package name cannot be found, the error is only logged and the version
                // text is never made visible.
                try {
                    if (!StringUtil.isNullOrEmpty(PackageUtil.getVersionName())) {
                        tvInfo.setText(PackageUtil.getVersionName());
                    }
                    tvInfo.setVisibility(View.VISIBLE);
                } catch (PackageManager.NameNotFoundException e) {
                    EvtLog.w(TAG, e);
                }
                break;
            default:
                break;
            }
        }
        initSwitchLayout();
    }

    private void initSwitchLayout() {
        Switch shareSwitch = (Switch) findViewById(R.id.switch_share_save_image);
        // Defaults to true when nothing is stored yet; each toggle is written straight back under
        // the same file name and key.
        shareSwitch.setChecked(SharedPreferenceUtil.getBooleanValueByKey(this,
                "SHAREDPEREFRENCE_FILE_NAME_SYSTEM",
                "KEY_SHARE_SAVE_PIC", true));
        shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                SharedPreferenceUtil.saveValue(SystemSettingActivity.this,
                        "SHAREDPEREFRENCE_FILE_NAME_SYSTEM",
                        "KEY_SHARE_SAVE_PIC", isChecked);
            }
        });
    }

    private void setListener() {
        // Must run after initViews, which assigns mBtnLoginOut.
        mBtnLoginOut.setOnClickListener(this);
    }

    /**
     * 设置每个选项的 文本
     * 
     * @param relativeLayout
     * @param layoutSettingModel
     */
    private void setListItemBasicView(RelativeLayout relativeLayout,
            MoreLayoutSettingModel layoutSettingModel) {
        // Sets the label from the model's StringID and hides the left icon on every row.
        TextView tv = (TextView) relativeLayout.findViewById(R.id.tv_left);
        tv.setText(getResources().getString(layoutSettingModel.StringID));
        ImageView img = (ImageView) relativeLayout
                .findViewById(R.id.img_left_more_listitem);
        img.setVisibility(View.GONE);
    }

    private void clearCache() {
        // true makes the task delete cached files before measuring; calcCache passes false and
        // only measures.
        new GetCacheSizeTask().execute(true);
    }

    private void calcCache() {
        new GetCacheSizeTask().execute(false);
    }

    /**
     * A single task type covers both uses: with param true it clears and then measures, with false
     * it only measures, and either way it returns the display text for the cache size.
     */
    class GetCacheSizeTask extends AsyncTask<Boolean, Void, String> {

        boolean mNeedsToClearCache;

        @Override
        protected String doInBackground(Boolean... param) {
            // publishProgress runs onProgressUpdate on the UI thread, so the loading view is shown
            // before the files are deleted.
            if (param != null && param[0]) {
                mNeedsToClearCache = true;
                publishProgress();
                SystemSettingMgr.deleteFiles(SystemSettingActivity.this);
            }
            // Read by showClearCacheDialog on the UI thread, and reset in onPostExecute.
            mIsCalcCacheSize = true;
            // Returns text ready for display, so onPostExecute sets it without formatting.
            return SystemSettingMgr
                    .getCacheFileSize(SystemSettingActivity.this);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            mLoadingUpView.showPopup();
        }

        @Override
        protected void onPostExecute(String result) {
            // Every run updates the size text; only clear runs dismiss the loading view and show
            // the success toast.
            mTvCacheSize.setText(result);
            if (mNeedsToClearCache) {
                mLoadingUpView.dismiss();
                toast(getString(R.string.more_system_setting_clear_cache_success));
            }
            mIsCalcCacheSize = false;
        }
    }

    /**
     * 获取本地原始数据 对象
     */
    private void getLayoutData() {

        // 清除缓存
        MoreLayoutSettingModel clearMemeory = new MoreLayoutSettingModel();
        // Each model pairs a row's view id with its label string; the add order is the order
        // initViews visits the rows.
        clearMemeory.LayoutID = R.id.set_clear_memory;
        clearMemeory.StringID = R.string.set_clear_memory;
        mLayoutModels.add(clearMemeory);

        // 版本更新
        MoreLayoutSettingModel versionUpdate = new MoreLayoutSettingModel();
        versionUpdate.LayoutID = R.id.set_version_update;
        versionUpdate.StringID = R.string.set_version_update;
        mLayoutModels.add(versionUpdate);

        // 意见反馈
        MoreLayoutSettingModel adviceTo = new MoreLayoutSettingModel();
        adviceTo.LayoutID = R.id.set_adviceto;
        adviceTo.StringID = R.string.set_adviceto;
        // The feedback and about rows are marked as one block, with feedback as its first item.
        adviceTo.IsInBlock = true;
        adviceTo.IsBlockStartItem = true;
        mLayoutModels.add(adviceTo);

        // 关于我们
        MoreLayoutSettingModel feedback = new MoreLayoutSettingModel();
        feedback.LayoutID = R.id.set_about_us;
        feedback.StringID = R.string.set_about_us;
        feedback.IsInBlock = true;
        mLayoutModels.add(feedback);
    }

    /**
     * 展示登出pup
     */
    public void showLogoutPopupWindow(View parent) {
        // The popup is built once on first use and reused; it is anchored to the bottom of the
        // decor view.
        if (mPopupWindow == null) {
            initPopupWindow();
        }
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化popWindow
     */
    private void initPopupWindow() {
        View mView = LayoutInflater.from(this).inflate(
                R.layout.login_out_popupwindow, null);
        final LinearLayout llLout = (LinearLayout) mView
                .findViewById(R.id.ll_logout);

        mView.findViewById(R.id.logout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // 登出
                        loginOut();
                    }
                });
        mView.findViewById(R.id.cancle).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // 取消登出
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                });
        // MATCH_PARENT in both directions makes the popup cover the screen, so touches outside the
        // panel still reach mView's touch listener.
        mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // 设置属性
        // 设置弹出窗体可获取焦点
        mPopupWindow.setFocusable(true);
        // 设置弹出窗体的背景
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.color.alpha_black));
        // 设置弹出动画
        mPopupWindow.setAnimationStyle(R.style.popup_fade_in);
        // The panel's push_up_in animation is started when the whole view's menu_show animation
        // starts, and again each time the popup is dismissed.
        final Animation llOutAnim = AnimationUtils.loadAnimation(this,
                R.anim.push_up_in);
        llLout.setAnimation(llOutAnim);
        Animation menuShowAnim = AnimationUtils.loadAnimation(this,
                R.anim.menu_show);
        menuShowAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                llLout.startAnimation(llOutAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // Runs here in initPopupWindow, which is called only on the first show.
        mView.startAnimation(menuShowAnim);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                llLout.startAnimation(llOutAnim);
            }
        });
        // A touch above or below the panel's vertical bounds dismisses the popup; returning false
        // leaves the event unconsumed for other handlers.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EvtLog.d(TAG, "onTouch");
                // 判断用户点击的是否是弹出框之外的区域，如果是就关闭弹出框
                if (event.getY() < llLout.getTop()
                        || event.getY() > llLout.getBottom()) {
                    mPopupWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Holds the settings for one row: its view id, its label string and its block flags.
     */
    class MoreLayoutSettingModel {
        /* LayoutID */
        public int LayoutID;
        /* StringID */
        public int StringID;
        /* DrawableID */
        public int DrawableID;
        /* 把当前layout设置为块中的一项 */
        public boolean IsInBlock;
        /* 设置当前Layout为块的首个Item */
        public boolean IsBlockStartItem;
        /* 设置当前Layout为块的最后个一个Item */
        public boolean IsBlockEndItem;
        /* 点击后要跳转的Class */
        public Class<?> Mclass;

    }

    @Override
    public String statisticsName() {
        // Returns the name for this screen from the string resources.
        return getString(R.string.system_setting_activity);
    }
}
