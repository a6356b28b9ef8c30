/*
 * Hosts the app's bottom-tab home screen: each tab is a fragment created on first selection and
 * afterwards only hidden or shown inside R.id.content, while the camera tab opens a recorder
 * screen instead. It also drives background sharing: startUploadFile queues an UploadShareModel in
 * the static mUploadList and starts UploadService, the fileUpload callbacks set its status (2
 * uploading, 4 failed), a completed upload calls doShare, and the share result returns through
 * mHandler, which sets status 1, refreshes fragments and may pass the image to the share helpers.
 * Worker results from ActionProcessor reach mHandler through sendMessage, with msg.arg2 carrying a
 * tab index or a list position. App broadcasts land in processBroadReceiver, and chat broadcasts
 * are caught by receivers registered in onCreate and unregistered in onDestroy.
 */
package com.rallefen.yw.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.DirectionalViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.business.service.LocationService;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.FileUtil;
import com.rallefen.framework.util.MessageException;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.database.dao.CityDao;
import com.rallefen.yw.business.manager.AdvertisementManager;
import com.rallefen.yw.business.manager.LoginMgr;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.SystemReq;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.media.MediaRecorderActivity;
import com.rallefen.yw.model.viewmodel.AppIndexNumModel;
import com.rallefen.yw.model.viewmodel.CityModel;
import com.rallefen.yw.model.viewmodel.SharedDetailModel;
import com.rallefen.yw.model.viewmodel.UploadShareModel;
import com.rallefen.yw.model.viewmodel.UserViewModel;
import com.rallefen.yw.ui.activity.chat.ChatActivity;
import com.rallefen.yw.ui.activity.chat.GetMemberInfo;
import com.rallefen.yw.ui.activity.dish.GalleryActivity;
import com.rallefen.yw.ui.adapter.NewerGuidingFragmentAdapter;
import com.rallefen.yw.ui.fragment.ConcernFragment;
import com.rallefen.yw.ui.fragment.DiscoverFragment;
import com.rallefen.yw.ui.fragment.HomeFragment;
import com.rallefen.yw.ui.fragment.HomeMsgFragment;
import com.rallefen.yw.ui.fragment.MyCenterFragment;
import com.rallefen.yw.ui.fragment.SharedFragment;
import com.rallefen.yw.ui.widget.CreditsView;
import com.rallefen.yw.ui.widget.pulltorefresh.internal.ViewCompat;
import com.rallefen.yw.util.PushUtil;
import com.rallefen.yw.util.SharedSDKUtil;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.copper.CropConfig;
import com.rallefen.yw.util.copper.CropInterface;
import com.rallefen.yw.util.copper.CropUtils;
import com.rallefen.yw.util.uploadservice.UploadRequest;
import com.rallefen.yw.util.uploadservice.UploadService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序安装首页
 */
public class MainActivity extends XLBaseActivity implements CropInterface {
	/**
	 * 根据josn串取城市列表
	 */
	private static final int GET_CITY_SUCCESS = 102;
	/**
	 * 根据josn串取城市列表失败
	 */
	private static final int GET_CITY_FAIL = -102;
	/**
	 * The what codes below are handled by mHandler; negative values pair with the positive code of
	 * the same request.
	 */
	private static final int GET_HAS_NEW_MESSAGE = 103;
	public static final int DO_SHARE_SUCCESS = 104;
	public static final int DO_SHARE_FAILE = -104;
	private static final int LOAD_USERINFO_SUCCESS = 100;
	/**
	 * 加载个人信息
	 */
	private static final int LOAD_USERINFO_FAILE = -100;
	private static final String TAG = "MainActivity";
	/**
	 * Tab ids stored in mCurrentTabIndex, read from the tab_index extra and passed in msg.arg2; 0
	 * matches none of them.
	 */
	public class TabHomeIndex {
		public static final int HOME_RECOMMEND = 1;
		public static final int HOME_DISCOVER = 2;
		public static final int HOME_MY_CENTER = 3;
		public static final int HOME_CAMERA = 4;
		public static final int HOME_SHARED = 5;
		public static final int HOME_MESSAGE = 6;
		public static final int SUB_TAG_INDEX_1 = 1;
	}

	public final static int LOGIN_REQUEST_CODE = 111;

	public int mCurrentMyCenter = 0;

	/**
	 * Static, so a value set before this activity resumes is still there; onResume switches to it
	 * when it is not -1, and setTabSelection resets it to -1 on a real tab change that is not
	 * flagged as coming from onCreate.
	 */
	public static int mTempJumpToIndex = -1;
	/**
	 * Paired with mTempJumpToIndex: onResume calls upLoadShareAction only when both equal
	 * HOME_RECOMMEND, then sets this back to -1.
	 */
	public static int mAction = -1;

	/**
	 * Starts at 0, which matches no TabHomeIndex value, so the first setTabSelection call always
	 * builds a transaction.
	 */
	private int mCurrentTabIndex;
	/**
	 * Filled by initVariable from the current intent and used as the tab to open in onCreate and
	 * onNewIntent.
	 */
	private int mJumpToTabIndex;

	private FragmentManager fragmentManager;
	private HomeFragment mHomeFragment;
	private DiscoverFragment mDiscoverFragment;
	private MyCenterFragment mMyCenterFragment;
	private HomeMsgFragment mMessageFragment;
	private SharedFragment mSharedFragment;

	private RelativeLayout mRecommendLayout;
	private RelativeLayout mDiscoverLayout;
	private RelativeLayout mMyCenterLayout;
	private RelativeLayout mCameraLayout;

	private RelativeLayout mRLButtomTab;
	private RelativeLayout mMessageLayout;

	/**
	 * Set by mLocationListener and read when the city list arrives, to choose which city becomes
	 * selected.
	 */
	private String mLocaleCityName;
	private NewMessageBroadcastReceiver msgReceiver;

	public int mJumpTo;

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}
	/**
	 * Holds the refresh_message_list action that mPrivateBrodcast is registered for in onCreate.
	 */
	protected final IntentFilter  mIntentFilter = new IntentFilter();

	/**
	 * Latest counts from checkNewMessage; processBroadReceiver zeroes single counts in it locally
	 * before the badges are recomputed.
	 */
	private AppIndexNumModel mAppIndexNumModel;
	private TextView mTvHomeMsg;
	private TextView mTvUserMsg;
	public CreditsView mCreditsView;

	/**
	 * Static, so it outlives this instance; positions in it travel as msg.arg2, and each entry's
	 * status is 1 after a successful share, 2 while uploading and 4 after a failure.
	 */
	public static List<UploadShareModel> mUploadList = new ArrayList<UploadShareModel>();
	/**
	 * 判断此账号是否在另外一台设备上登陆,如果已登陆则为true,正常为false
	 */
	public boolean isConflict = false;

	/**
	 * 判断当前账号是否被服务器删除
	 */
	private boolean isCurrentAccountRemoved = false;

	/**
	 * Runs on the main thread and turns worker results into UI work; every case reads msg.obj as
	 * an ActionResult.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages with a null obj, or arriving while the activity is finishing, are dropped;
			// GET_CITY_FAIL and LOAD_USERINFO_FAILE have no case and so change nothing.
			ActionResult result = (ActionResult) msg.obj;
			if(result != null){
				if(!isFinishing()){
					switch (msg.what) {
					case GET_CITY_SUCCESS:
						// setSelectedCity receives the old selection and the new one; the located
						// name picks the new city, and when it is empty or CityDao has no such
						// city the entry named 全国 is used instead.
						CityModel selectModel = CityDao.instance().getSelectedCity();
						if (!StringUtil.isNullOrEmpty(mLocaleCityName)) {
							CityModel model = CityDao.instance().getCityByName(
									mLocaleCityName);
							if (model == null) {
								CityModel cityModel = CityDao.instance().getCityByName("全国");
								CityDao.instance().setSelectedCity(selectModel, cityModel);
							}else{
								CityDao.instance().setSelectedCity(selectModel, model);
							}
						}else {
							CityModel cityModel = CityDao.instance().getCityByName("全国");
							CityDao.instance().setSelectedCity(selectModel, cityModel);
						}
						// The home fragment reloads only when it is attached, so a city chosen
						// before it exists takes effect when it is first built.
						if (mHomeFragment != null && mHomeFragment.isAdded()) {
							mHomeFragment.reloadIfChangeCity();
						}
						break;

					case GET_HAS_NEW_MESSAGE:
						mAppIndexNumModel = (AppIndexNumModel) result.ResultObject;
						refreshNewMessageFlag();
						break;
					case LOAD_USERINFO_SUCCESS:
						if (!isFinishing()) {
							// msg.arg2 is the tab passed to loginUserInfoAndJumpToTabIndex;
							// performClick reruns mHomeTabOnClickListener, which checks the member
							// id again before switching.
							switch (msg.arg2) {
							case TabHomeIndex.HOME_MY_CENTER:
								mMyCenterLayout.performClick();
								break;
							case TabHomeIndex.HOME_CAMERA:
								mCameraLayout.performClick();
								break;
							case TabHomeIndex.HOME_MESSAGE:

								// The message tab is switched directly, then clickMainTable runs
								// only if the fragment is attached.
								setTabSelection(TabHomeIndex.HOME_MESSAGE, false);
								if (mMessageFragment != null
										&& mMessageFragment.isAdded()) {
									mMessageFragment.clickMainTable();

								}
								break;
							}
						}
						break;
					case DO_SHARE_FAILE:
						// msg.arg2 is the position sendShareMessage found just before dispatch;
						// status 4 lets startUploadFile accept this entry again.
						if(result.ResultObject != null){
							Integer position = msg.arg2;
							UploadShareModel failModel = mUploadList.get(position);
							failModel.setStatus(4);
						}
						break;
					case DO_SHARE_SUCCESS:
						if(result.ResultObject != null){
							// member_points and share_id are strings that are parsed as integers
							// below, so a non-numeric value makes Integer.parseInt throw here on
							// the main thread.
							Map<String, String> map = (Map<String, String>) result.ResultObject;
							String sharePoint = map.get("member_points");
							final String shareId = map.get("share_id");
							Integer position = msg.arg2;
							final UploadShareModel successModel = mUploadList.get(position);
							successModel.setSharedId(shareId);
							successModel.setStatus(1);

							sendBroadCastP("com.rallefen.yw.broacst_refresh_topic_tag_detail", successModel);
							// With a share count of 0 the image cleanup runs at once; otherwise
							// the share image is composed, and drawShareToImage gets true only
							// when the save-picture preference (default true) is off.
							if (successModel.getShareCount() == 0) {
								deleteFileIfShareFinish(successModel);
							} else {

								// Keeps the Sina name chosen for this share in the locally stored
								// user info.
								if (successModel.isNeedAutoShareToSina() && !StringUtil.isNullOrEmpty(successModel.getSinaName())) {
									UserViewModel userViewModel = UserReq.instance().getLocalUserInfo();
									userViewModel.UserInfo.setSinaName(successModel.getSinaName());
									UserMgr.updateLocalUserInfo(userViewModel);
								}

								SharedSDKUtil.getInstance().drawShareToImage(successModel,
										mShareHandler, !SharedPreferenceUtil.getBooleanValueByKey(
												MainActivity.this,
												"SHAREDPEREFRENCE_FILE_NAME_SYSTEM",
												"KEY_SHARE_SAVE_PIC", true));

							}
							if (mHomeFragment != null) {
								// The 500 ms delay lets the home fragment update its upload count
								// and list from local data after the share is stored.
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										// 当广播不通知到时用本地补充
										mHomeFragment.showUploadCount(getFaileOrUploadingCount(mUploadList));
										mHomeFragment.doRefreshListAfterShare(Integer
												.parseInt(shareId));
									}
								}, 500);
							}

							sendBroadCastV("com.rallefen.yw.refresh_upload_list", null);
							if(!StringUtil.isNullOrEmpty(successModel.get_activity_id())){
								sendBroadCastV("refresh_activity_detail", null);
							}
							// Example: member_points "5" gives num 5, so the view shows 5 and the
							// stored credits value is reset to -1; "0" goes to the else branch and
							// shows the fixed CREDIT_SHARE amount instead.
							int num = 0;
							num += Integer.parseInt(sharePoint);
							if( num > 0 && num!=-1 && mCreditsView!=null){
								mCreditsView.show(ConstantSet.CREDIT_SHARE.getHintText(), num);
								// 清除我的分享返回的积分，避免重复显示
								SharedPreferenceUtil.saveValue(MainActivity.this, "constantset", "credits", -1);
							}else {
								mCreditsView.show(ConstantSet.CREDIT_SHARE.getHintText(),ConstantSet.CREDIT_SHARE.getNum());
								
							}
						}
						break;
					}
				}
			}
		};
	};

	/**
	 * Handler given to drawShareToImage: what 100000 brings the UploadShareModel whose image is
	 * ready, -100000 shows an error toast.
	 */
	private Handler mShareHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(!isFinishing()){
				switch(msg.what){
				case 100000:
					UploadShareModel uploadShareModel = (UploadShareModel) msg.obj;

					// A share count of 0 goes straight to cleanup; otherwise each platform flagged
					// on the model receives the image path, and a Sina name is kept in local user
					// info.
					if (uploadShareModel.getShareCount() == 0) {
						deleteFileIfShareFinish(uploadShareModel);
					} else {
						if (uploadShareModel.isNeedAutoShareToSina()) {
							autoShareToSinaBlog(uploadShareModel);
							if (!StringUtil.isNullOrEmpty(uploadShareModel.getSinaName())) {
								UserViewModel userViewModel = UserReq.instance().getLocalUserInfo();
								userViewModel.UserInfo.setSinaName(uploadShareModel.getSinaName());
								UserMgr.updateLocalUserInfo(userViewModel);
							}
						}
						if (uploadShareModel.isNeedAutoShareToWeixin()) {
							autoShareToWeixin(uploadShareModel);
						}
					}
					break;
				case -100000:
					Toast.makeText(MainActivity.this, "组合图片出错", 200).show();
					break;
				}
			}
		};
	};

	/**
	 * Recomputes both tab badges from mAppIndexNumModel and hands the model to the fragments; each
	 * badge is updated only while its fragment is attached, and nothing happens before the first
	 * count arrives.
	 */
	private void refreshNewMessageFlag() {
		if (mAppIndexNumModel != null) {
			// 向recomandFragment向子类传值
			if (mHomeFragment != null && mHomeFragment.isAdded()
					) {

				// Home badge is sub_count plus share_count; example: 30 + 21 = 51 shows "50+" on
				// the long background, 3 + 4 = 7 shows "7" on the round one, and 0 hides the
				// badge.
				int homeMessageCount = mAppIndexNumModel.getSub_count()
						+ mAppIndexNumModel.getShare_count();
				if (homeMessageCount > 0) {
					mTvHomeMsg.setVisibility(View.VISIBLE);
					String numText;
					int textBg;
					if (homeMessageCount > 50) {
						numText = "50+";
						textBg = R.drawable.unread_count_long_bg;
					} else {
						numText = String.valueOf(homeMessageCount);
						textBg = R.drawable.unread_count_bg;
					}
					mTvHomeMsg.setText(numText);
					ViewCompat.setBackground(mTvHomeMsg,
							getResources().getDrawable(textBg));
				} else {
					mTvHomeMsg.setVisibility(View.GONE);
				}

				mHomeFragment.refreshIndexNum(mAppIndexNumModel);

			}

			// 向messageFragment离向子类传值
			if (mMessageFragment != null && mMessageFragment.isAdded()) {
				// Unread chat messages are added only while the chat client is connected, so when
				// disconnected the badge counts award and result items alone.
				int unreadHuanxinCount = 0;
				if (EMChatManager.getInstance().isConnected()) {
					unreadHuanxinCount = EMChatManager.getInstance().getUnreadMsgsCount();
				}
				int userMessageCount = mAppIndexNumModel.getAward_count()
						+ mAppIndexNumModel.getResult_count()+unreadHuanxinCount;
				if (userMessageCount > 0) {
					mTvUserMsg.setVisibility(View.VISIBLE);
					String numText;
					int textBg;
					if (userMessageCount > 50) {
						numText = "50+";
						textBg = R.drawable.unread_count_long_bg;
					} else {
						numText = String.valueOf(userMessageCount);
						textBg = R.drawable.unread_count_bg;
					}
					mTvUserMsg.setText(numText);
					ViewCompat.setBackground(mTvUserMsg,
							getResources().getDrawable(textBg));
				} else {
					mTvUserMsg.setVisibility(View.GONE);
				}
				mMessageFragment.refreshIndexNum(mAppIndexNumModel);

			}
		}
	}

	/**
	 * Shares only the image path to Sina Weibo, and only when the platform client is valid;
	 * otherwise the share is skipped without notice.
	 */
	private void autoShareToSinaBlog(UploadShareModel uploadShareModel) {
		Platform currentPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (currentPlatform.isClientValid()) {
			SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
			shareParams.imagePath = uploadShareModel.getImgFilePath();
			currentPlatform.share(shareParams);
		}
	}

	/**
	 * Runs only when the save-picture preference is off; each call counts one finished share, and
	 * the file is deleted and rescanned once the count reaches getShareCount. Example: share count
	 * 2 keeps the file after the first call (1 < 2) and deletes it on the second; share count 0
	 * deletes it on the first call (1 >= 0).
	 */
	private void deleteFileIfShareFinish(UploadShareModel uploadShareModel){
		if (!SharedPreferenceUtil.getBooleanValueByKey(MainActivity.this,
				"SHAREDPEREFRENCE_FILE_NAME_SYSTEM",
				"KEY_SHARE_SAVE_PIC", true)) {
			if(uploadShareModel!=null){
				int completeCount = uploadShareModel.getShareCompleteCount();
				uploadShareModel.setShareCompleteCount(++completeCount);
				if (completeCount >= uploadShareModel.getShareCount()) {
					FileUtil.delete(uploadShareModel.getImgFilePath());
					// Scanning the deleted path lets the media store drop its entry for the file.
					MediaScannerConnection.scanFile(MainActivity.this,
							new String[]{ uploadShareModel.getImgFilePath() }, null, null);
				}
			}
		}
	}


	/**
	 * Same rule as autoShareToSinaBlog, but for WeChat Moments with the share type field set
	 * before sharing.
	 */
	private void autoShareToWeixin(UploadShareModel uploadShareModel) {
		Platform currentPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
		if (currentPlatform.isClientValid()) {
			WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();
			shareParams.shareType = 2;
			shareParams.imagePath = uploadShareModel.getImgFilePath();
			currentPlatform.share(shareParams);
		}
	}
	
	
	/**
	 * 获取上传状态改变为部失败或上传中的状态
	 */
	private int getFaileOrUploadingCount(List<UploadShareModel> list){
		if(list!=null && mUploadList.size()>0){
			int count = 0 ;
			for (int i = 0; i < mUploadList.size(); i++) {
				UploadShareModel model = mUploadList.get(i);
				if(model.getStatus() != 1){
					count++;
				}
			}
			return count;
		}
		return 0;

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		filterUploadSuccess(mUploadList);
		if(mHomeFragment != null){
			mHomeFragment.showUploadCount(getFaileOrUploadingCount(mUploadList));
		}
	}

	/**
	 * Removes every status-1 entry from mUploadList; i is decremented after a removal so the
	 * element shifted into slot i is checked too. Example: statuses 1, 1, 2 leave only the 2.
	 */
	private void filterUploadSuccess(List<UploadShareModel> list){
		if(list!=null && mUploadList.size()>0){
			for (int i = 0; i < mUploadList.size(); i++) {
				UploadShareModel model = mUploadList.get(i);
				// Status = 1时为上传成功,并从列表中删除
				if(model.getStatus() == 1){
					mUploadList.remove(i);
					i--;
				}
			}
		}
	}


	/**
	 * Fetches the index counts on a worker and posts GET_HAS_NEW_MESSAGE; errors are ignored.
	 * setTabSelection calls this on every tab change.
	 */
	public void checkNewMessage() {
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(0, GET_HAS_NEW_MESSAGE, result);
			}

			@Override
			public void onError(ActionResult result) {

			}

			@Override
			public ActionResult onAsyncRun() {
				ActionResult result = DishReq.instance().getAppIndexNum(MainActivity.this);
				return result;
			}
		});
	}



	/**
	 * Starts MediaRecorderActivity directly; the current tab is left unchanged.
	 */
	public void showSelectCameraDialog() {
		Intent intent_video = new Intent(this,MediaRecorderActivity.class);
		startActivity(intent_video);
	}

	/**
	 * Decides on a worker whether a member is logged in and posts LOAD_USERINFO_SUCCESS or
	 * LOAD_USERINFO_FAILE with index in msg.arg2, so mHandler can open the requested tab.
	 */
	public void loginUserInfoAndJumpToTabIndex( final int index){
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(index, LOAD_USERINFO_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(index, LOAD_USERINFO_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				ActionResult result = new ActionResult();
				// ResultCode 3 is set, and the login flag cleared, when the member id is empty or
				// "0"; ResultCode 1 otherwise.
				if (StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId())
						|| UserMgr.getLocalMemberId().equals("0")) {
					result.ResultCode = "3";
					UserMgr.setLoginStatus(false);
				}
				else {
					result.ResultCode = "1";
				}
				return result;
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initVariable();
		setTabSelection(intent, mJumpToTabIndex,true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initVariable sets fragmentManager and initViews finds the tab views, both
		// of which setTabSelection needs, and setContentView must run before initViews.
		super.onCreate(savedInstanceState);
		
		PushUtil.getInstance().initUmengPush(this);
		
		initNewerGuidingView();
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// metric is filled from the default display, so d holds the screen density.
		float d = metric.density;
		ViewUtil.setWidth(getWindow().getWindowManager().getDefaultDisplay()
				.getWidth());
		ViewUtil.setDensity(d);
		// Enables broadcast handling in the base class, which routes app broadcasts to
		// processBroadReceiver.
		setmIsUseBroadcase(true);
		setContentView(R.layout.main);
		mIntentFilter.addAction("com.rallefen.yw.refresh_message_list");
		// mPrivateBrodcast must be registered before registerXLReceiver adds the chat receivers,
		// since onDestroy unregisters it first.
		registerReceiver(mPrivateBrodcast, mIntentFilter);
		initConfig();
		initVariable();
		initViews();
		addListener();
		registerXLReceiver();
		setTabSelection(getIntent(), mJumpToTabIndex,true);
		CityModel selectedCityModel = CityDao.instance().getSelectedCity();
		// The city is located only when none is stored; the listener then loads the city list and
		// mHandler picks the selection.
		if(null == selectedCityModel){
			LocationService.instance().locateCurrentCityName(mLocationListener);
		}
		sendLocationInfoToServer();
		checkNewVersion();
		downloadAdvertisement();
	}

	/**
	 * Shows the vertical guide pager only when the splash screen sets
	 * JUMP_FROM_SPLASH_NEED_GUIDING; it is added straight to the decor view so it lies over the
	 * whole window.
	 */
	private void initNewerGuidingView() {
		Intent intent = getIntent();
		if((null != intent) && (null != intent.getExtras()) && intent.getBooleanExtra("JUMP_FROM_SPLASH_NEED_GUIDING", false)){
			DirectionalViewPager viewPager = new DirectionalViewPager(this);
			viewPager.setId(R.id.directionalViewPagerId);
			viewPager.setAdapter(new NewerGuidingFragmentAdapter(getSupportFragmentManager(), new int[]{R.drawable.huanyingye1, R.drawable.huanyingye2, R.drawable.huanyingye3, R.drawable.huanyingye4}));
			// 纵向滑动
			viewPager.setOrientation(1);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The top margin equals the status bar height so the pager starts below it.
			layoutParams.setMargins(0, ViewUtil.getStatusBarHeight(), 0, 0);
			viewPager.setLayoutParams(layoutParams);
			ViewGroup container = (ViewGroup)getWindow().getDecorView();
			container.addView(viewPager, layoutParams);
		}
	}

	/**
	 * Refreshes the stored advertisements on a plain thread, keeping the network work off the main
	 * thread.
	 */
	private void downloadAdvertisement() {
		new Thread(){
			public void run() {
				AdvertisementManager.getInstance().updateLocalAdvertisement();
			};
		}.start();
	}

	/**
	 * Builds a JSON object whose mac and device_id both hold the Wi-Fi MAC address; any exception
	 * is printed and null is returned.
	 */
	public static String getDeviceInfo(Context context) {
		try{
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			String device_id = mac;
			json.put("device_id", device_id);

			Log.d("yw", device_id);

			return json.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * All three chat receivers use priority 3, so they receive the ordered chat broadcasts before
	 * lower-priority receivers, which abortBroadcast then cuts off.
	 */
	private void registerXLReceiver() {
		msgReceiver = new NewMessageBroadcastReceiver();	
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);

	}

	/**
	 * 接收消息
	 *
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			String from = intent.getStringExtra("from");
			if (ChatActivity.activityInstance == null || 
					(message.getChatType() == EMMessage.ChatType.GroupChat && !message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())) ||
					(message.getChatType()!=EMMessage.ChatType.GroupChat && !from.equals(ChatActivity.activityInstance.getToChatUsername()))) {
				abortBroadcast();
				// The member name is the sender id without its first two characters, e.g. "ab123"
				// gives "123"; ids of two characters or fewer are not looked up.
				if (message.getFrom().length() >2) {
					String username = message.getFrom().toString().substring(2);
					new GetMemberInfo(message,context).execute(username);
				}

				// 刷新聊天信息界面
				if(mCurrentTabIndex == TabHomeIndex.HOME_MESSAGE && mMessageFragment != null){
					mMessageFragment.reLoadingMessageData();
				}
			}
		}

	}

	/**
	 * 消息回执BroadcastReceiver
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);

				if (msg != null) {

					if (ChatActivity.activityInstance == null) {
					} else {
						if (msg.getChatType() == EMMessage.ChatType.Chat && from.equals(ChatActivity.activityInstance.getToChatUsername()))
							return;
					}

					msg.isAcked = true;
				}
			}

		}
	};

	/**
	 * 透传消息BroadcastReceiver
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			EMLog.d(TAG, "收到透传消息");
			// 获取cmd message对象
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = intent.getParcelableExtra("message");
			// 获取消息body
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String action = cmdMsgBody.action;//获取自定义action

			EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action,message.toString()));
			Toast.makeText(MainActivity.this, "收到透传："+"action："+action, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Registers the update listener before update() so the answer reaches it; status 0 shows the
	 * update dialog, any other status is ignored, and the check runs on mobile data too.
	 */
	private void checkNewVersion() {
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivity.this,
							updateInfo);
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(MainActivity.this);
	}

	/**
	 * Loads the city list on a worker and posts GET_CITY_SUCCESS or GET_CITY_FAIL with type 0.
	 */
	private void getCity() {
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(0, GET_CITY_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(0, GET_CITY_FAIL, result);

			}

			@Override
			public ActionResult onAsyncRun() {
				return SystemReq.instance().getCityList();
			}
		});
	}

	/**
	 * Initializes ShareSDK with connect and read timeouts of 5000 and 10000 before any share call.
	 */
	private void initConfig() {
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);
	}


	@Override
	protected void onResume() {
		super.onResume();
		int num = SharedPreferenceUtil.getIntegerValueByKey(MainActivity.this, "constantset", "credits");
		// The stored credits value triggers the view only when it is negative and not -1; it is
		// then set to -1 so it shows only once.
		if( num < 0 && num!=-1 && num < 0){
			mCreditsView.show(ConstantSet.CREDIT_DELETE_SHARE.getHintText(),num);
			SharedPreferenceUtil.saveValue(MainActivity.this, "constantset", "credits", -1);
		}
		LoginMgr.loginChat(null);
		sendBroadcast(new Intent("com.rallefen.yw.start.pushservice"));

		// 主要判断从上传页面跳转过来跳转0
		if (mTempJumpToIndex == TabHomeIndex.HOME_RECOMMEND && mAction == TabHomeIndex.HOME_RECOMMEND) {
			// setTabSelection does nothing when the home tab is already current, so
			// mTempJumpToIndex keeps its value in that case.
			setTabSelection(TabHomeIndex.HOME_RECOMMEND, false);
			//由于推荐界面一直持有不销毁mHomeFragment, 所以将数据清空掉
			if(mAction == TabHomeIndex.HOME_RECOMMEND){
				mHomeFragment.upLoadShareAction();
				mAction = -1;
			}
		} else{
			// Any other pending tab is opened; the concern upload flag is then cleared and the
			// home fragment's concern state reset if it is visible.
			if( mTempJumpToIndex!=-1 ){
				setTabSelection(mTempJumpToIndex, false);
			}
			ConcernFragment.IsUpLoad = false;
			if (mHomeFragment != null && mHomeFragment.isVisible()) {
				mHomeFragment.resetConcernLoginStatus();
			}
		}
	}

	@Override
	public void onBackPressed() {
		Button btnCancle = (Button) findViewById(R.id.btn_cancle);
		switch (mCurrentTabIndex) {
		case TabHomeIndex.HOME_DISCOVER:
			if(btnCancle != null && btnCancle.getVisibility() == View.VISIBLE){
				btnCancle.performClick();
			}
			else{
				super.onBackPressed();
			}
			break;

		default:
			super.onBackPressed();
			break;
		}
	}

	/**
	 * Creates a new CreditsView on every call, including from onNewIntent, and defaults the target
	 * tab to HOME_RECOMMEND.
	 */
	private void initVariable() {
		mCreditsView = new CreditsView(this);
		fragmentManager = getSupportFragmentManager();
		Intent intent = getIntent();
		if (intent != null) {
			// The tab comes from the "tab_index" extra and defaults to HOME_RECOMMEND.
			mJumpToTabIndex = intent.getIntExtra("tab_index", TabHomeIndex.HOME_RECOMMEND);
		}  else {
			mJumpToTabIndex = TabHomeIndex.HOME_RECOMMEND;
		}
	}

	private void addListener() {
		mRecommendLayout.setOnClickListener(mHomeTabOnClickListener);
		mMyCenterLayout.setOnClickListener(mHomeTabOnClickListener);
		mDiscoverLayout.setOnClickListener(mHomeTabOnClickListener);
		mMessageLayout.setOnClickListener(mHomeTabOnClickListener);
		mCameraLayout.setOnClickListener(mHomeTabOnClickListener);

	}

	/**
	 * The ids come from R.layout.main, so this must run after setContentView.
	 */
	private void initViews() {
		mRecommendLayout = (RelativeLayout) findViewById(R.id.rl_home_recommend_layout);
		mDiscoverLayout = (RelativeLayout) findViewById(R.id.rl_home_discover_layout);
		mMyCenterLayout = (RelativeLayout) findViewById(R.id.rl_home_my_center_layout);
		mMessageLayout = (RelativeLayout) findViewById(R.id.rl_home_message_layout);
		mCameraLayout = (RelativeLayout) findViewById(R.id.rl_home_camera_layout);
		mRLButtomTab = (RelativeLayout) findViewById(R.id.rl_buttom_tab);
		mTvHomeMsg = (TextView) findViewById(R.id.txt_home);
		mTvUserMsg = (TextView) findViewById(R.id.txt_message);
	}

	/**
	 * The message and my-center tabs need a member id that is not empty and not "0"; without one,
	 * loginUserInfoAndJumpToTabIndex runs and mHandler opens the tab afterwards.
	 */
	private View.OnClickListener mHomeTabOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_home_recommend_layout:
				setTabSelection(TabHomeIndex.HOME_RECOMMEND, false);
				// Tapping the home tab while it is visible also calls clickMainTable on the
				// fragment.
				if (mHomeFragment != null && mHomeFragment.isVisible()) {
					mHomeFragment.clickMainTable();
				}
				break;
			case R.id.rl_home_discover_layout:
				setTabSelection(TabHomeIndex.HOME_DISCOVER, false);
				break;
			case R.id.rl_home_camera_layout:
				showSelectCameraDialog();
				break;
			case R.id.rl_home_message_layout:
				if (StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId())
						|| UserMgr.getLocalMemberId().equals("0")) {
					loginUserInfoAndJumpToTabIndex(TabHomeIndex.HOME_MESSAGE);
				} else {
					setTabSelection(TabHomeIndex.HOME_MESSAGE, false);
					if (mMessageFragment != null) {
						// A visible fragment handles a repeated tap; an attached but hidden one
						// reloads in case the logged-in user changed.
						if (mMessageFragment.isVisible()) {
							mMessageFragment.clickMainTable();
						} else {
							if(mMessageFragment.isAdded()){

								mMessageFragment.doReloadDataIfChangeUser();
							}
						}
					}
				}

				break;
			case R.id.rl_home_my_center_layout:
				if (StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId())
						|| UserMgr.getLocalMemberId().equals("0")) {
					loginUserInfoAndJumpToTabIndex(TabHomeIndex.HOME_MY_CENTER);
				} else {
					setTabSelection(TabHomeIndex.HOME_MY_CENTER, false);
				}
				break;
			default:
				break;
			}
		}
	};

	public int getCurrentTabIndex() {
		return mCurrentTabIndex;
	}

	public void hiddenTab() {
		mRLButtomTab.setVisibility(View.GONE);
	}

	public void showTab() {
		mRLButtomTab.setVisibility(View.VISIBLE);
	}

	/**
	 * Passes a null intent, so the message tab keeps its current sub-page.
	 */
	public void setTabSelection(int tabHomeIndex, boolean isFromOncreate) {
		setTabSelection(null, tabHomeIndex,isFromOncreate);
	}

	/**
	 * Does nothing when the tab is already current; otherwise it hides all fragments, adds the
	 * target fragment on first use or shows the kept one, and marks its icon.
	 */
	public void setTabSelection(Intent intent, int tabHomeIndex, boolean isFromOncreate) {
		if (mCurrentTabIndex != tabHomeIndex
				) {
			checkNewMessage();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// hideFragments also resets every tab icon before the chosen one is marked.
			hideFragments(transaction);
			switch (tabHomeIndex) {
			case TabHomeIndex.HOME_RECOMMEND:
				if (mHomeFragment == null) {
					mHomeFragment = new HomeFragment();
					transaction.add(R.id.content, mHomeFragment);
				} else {

					transaction.show(mHomeFragment);
				}
				setHomeClickedStatus();
				break;

			case TabHomeIndex.HOME_DISCOVER:
				if (mDiscoverFragment == null) {
					mDiscoverFragment = new DiscoverFragment();
					transaction.add(R.id.content, mDiscoverFragment);
				} else {
					transaction.show(mDiscoverFragment);
				}
				setDiscoveryClickedStatus();
				break;

			case TabHomeIndex.HOME_MY_CENTER:
				if (mMyCenterFragment == null) {
					mMyCenterFragment = new MyCenterFragment();
					Bundle bundle = new Bundle();
					bundle.putString("_login_member_id", UserMgr.getLocalMemberId());
					bundle.putBoolean("jump_from", true);
					mMyCenterFragment.setArguments(bundle);
					// The fragment receives the current member id and jump_from true in its
					// arguments.
					transaction.add(R.id.content, mMyCenterFragment,"fenxiang");
				} else {
					transaction.show(mMyCenterFragment);
				}
				
				setMyCenterClickedStatus();
				break;
			// No fragment is shown here, so after hideFragments the content area is empty and only
			// the icon changes.
			case TabHomeIndex.HOME_CAMERA:
				setCameraClickedStatus();
				break;
			case TabHomeIndex.HOME_SHARED:
				if (mSharedFragment == null) {
					mSharedFragment = new SharedFragment();
					transaction.add(R.id.content, mSharedFragment);
				} else {
					transaction.show(mSharedFragment);
				}
				setSharedClickedStatus();
				break;
			case TabHomeIndex.HOME_MESSAGE:
				if (mMessageFragment == null) {
					mMessageFragment = new HomeMsgFragment();
					transaction.add(R.id.content, mMessageFragment);
				} else {
					transaction.show(mMessageFragment);
				}
				// With extras present, sub_tab_index picks the message sub-page and defaults to 0.
				if (intent != null && intent.getExtras() != null) {
					mMessageFragment.setViewPageIndex(intent.getIntExtra("sub_tab_index", 0));
				}
				setMessageClickedStatus();
				break;
			}
			// Switches from onCreate keep mTempJumpToIndex; other switches clear it so onResume
			// does not repeat them.
			if (!isFromOncreate) {
				mTempJumpToIndex = -1;
			}
			// commitAllowingStateLoss lets this run from broadcasts and callbacks that may arrive
			// after state is saved; mCurrentTabIndex is updated only after the commit call.
			transaction.commitAllowingStateLoss();
			mCurrentTabIndex = tabHomeIndex;
		}
	}

	/**
	 * Hides every fragment in the manager, not just the tab fragments, and getFragments may return
	 * null before any are added.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		List<Fragment> list = fragmentManager.getFragments();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				transaction.hide(list.get(i));
			}
		}
		setHomeUnClickedStatus();
		setDiscoveryUnClickedStatus();
		setMyCenterUnClickedStatus();
		setCameraUnClickedStatus();
		setSharedUnClickedStatus();
		// Shared and message both set img_message_icon, so this last call decides its unselected
		// image.
		setMessageUnClickedStatus();
	}

	private void setHomeUnClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_index_icon);
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.shouye_btn_selector));
	}

	private void setHomeClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_index_icon);
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.shouye_down));
	}

	private void setDiscoveryUnClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_discover_icon);
		TextView homeText = (TextView) findViewById(R.id.txt_discover);
		homeText.setTextColor(getResources().getColor(R.color.tab_text_color));
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.faxian_up));
	}

	private void setDiscoveryClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_discover_icon);
		TextView homeText = (TextView) findViewById(R.id.txt_discover);
		homeText.setTextColor(getResources().getColor(R.color.tab_select_text_color));
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.faxian_down));
	}

	private void setMyCenterUnClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_my_icon);
		TextView homeText = (TextView) findViewById(R.id.txt_my_center);
		homeText.setTextColor(getResources().getColor(R.color.tab_text_color));
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.center_btn_selector));
	}

	private void setMyCenterClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_my_icon);
		TextView homeText = (TextView) findViewById(R.id.txt_my_center);
		homeText.setTextColor(getResources().getColor(R.color.tab_select_text_color));
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.wode_down));
	}

	private void setCameraUnClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_camera_icon);
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.camera_btn_selector));
	}

	private void setCameraClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_camera_icon);
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.camera_down));
	}

	private void setSharedUnClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_message_icon);
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.tongyong_wode_up));
	}

	private void setSharedClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_message_icon);
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.tongyong_wode_down));
	}
	private void setMessageUnClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_message_icon);
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.tongzhi_up));
	}

	private void setMessageClickedStatus() {
		ImageView homeImage = (ImageView) findViewById(R.id.img_message_icon);
		homeImage.setImageDrawable(getResources().getDrawable(R.drawable.tongzhi_down));
	}


	@Override
	public boolean ismIsUseBroadcase() {
		return true;
	}

	@Override
	protected void processBroadReceiver(String action, Object data) {
		if( !StringUtil.isNullOrEmpty(action) ){
			// This action string ends with a tab character, so only an action with that exact
			// suffix matches.
			if (action.equals("refresh_info\t")) {
				if (mMyCenterFragment != null) {
					mMyCenterFragment.loadUserInfoFromNet();
				}

			}else if (action.equals("delete_share")) {
				if( data!=null ){
					// The data string is turned into a share id by UserMgr, then removed from
					// every list that exists.
					String shareId = UserMgr.getDeleteShareId((String) data);
					// mHomeFragment may not exist yet if the home tab was never shown.
					if (mHomeFragment != null) {
						mHomeFragment.deleteShare(shareId.toString());
					}
					if (mMyCenterFragment != null) {
						mMyCenterFragment.deleteLocalShare(shareId);
					}
				}
			}else if(action.equals("com.rallefen.yw.refresh_message_list")){
				// On the message tab only the award list reloads; elsewhere the tab is opened, and
				// a fragment that existed before also reloads, while a new one loads on its own.
				if(mCurrentTabIndex == TabHomeIndex.HOME_MESSAGE){
					mMessageFragment.reLoadingAwardData();
				}
				else{
					if(mMessageFragment == null){ 
						setTabSelection(TabHomeIndex.HOME_MESSAGE, false);
					}
					else{
						setTabSelection(TabHomeIndex.HOME_MESSAGE, false);
						mMessageFragment.reLoadingAwardData();
					}
				}
			}else if(action.equals("app_index_num_refresh_recommend")){
				// The home badge is recomputed after share and recommend counts are zeroed, and
				// only when the home fragment exists.
				if(mHomeFragment != null){
					mHomeFragment.setIndexSharedNumInVisible();

					if(mAppIndexNumModel != null){
						mAppIndexNumModel.setShare_count(0);
						mAppIndexNumModel.setRecommand_count(0);
					}

					refreshNewMessageFlag();
				}
			}else if(action.equals("BROACST_REFRESH_INDEX_NUM_CONCERN")){
				if(mHomeFragment != null){
					mHomeFragment.setIndexConcernNumInVisible();

					if(mAppIndexNumModel != null){
						mAppIndexNumModel.setSub_count(0);
					}

					refreshNewMessageFlag();
				}
			}
			else if(action.equals("BROACST_REFRESH_INDEX_NUM_AWARD")){
				// Award and notice broadcasts zero their count and recompute the user badge when
				// the message fragment exists.
				if(mMessageFragment != null){
					mMessageFragment.setAwardInvisible();

					if(mAppIndexNumModel != null){
						mAppIndexNumModel.setAward_count(0);
					}
					refreshNewMessageFlag();
				}
			}
			else if(action.equals("BROACST_REFRESH_INDEX_NUM_NOTICE")){
				if(mMessageFragment != null){
					mMessageFragment.setNoticeInvisible();

					if(mAppIndexNumModel != null){
						mAppIndexNumModel.setResult_count(0);
					}

					refreshNewMessageFlag();
				}
			}else if(action.equals("BROACST_REFRESH_INDEX_NUM_HUAN_XIAN")){
				// The chat hint is hidden in the fragment only; the badge is not recomputed here.
				if(mMessageFragment != null){
					mMessageFragment.setHuanXinInvisible();
				}
			}
			else if(action.equals("com.rallefen.yw.upload_shared")){
				// Starts the upload, opens the home tab, selects its sub-tab 1 and shows the
				// pending upload count.
				UploadShareModel uploadModel = (UploadShareModel) data;
				startUploadFile(uploadModel);
				setTabSelection(TabHomeIndex.HOME_RECOMMEND ,false);
				if(mHomeFragment != null){
					mHomeFragment.setTabSelection(1, true);
					mHomeFragment.showUploadCount(getFaileOrUploadingCount(mUploadList));
				}
			}
			else if(action.equals("refresh_main_list_item")){
				// Award and comment lists are copied into the share detail before it is passed to
				// the fragments that exist.
				SharedDetailModel sharedDetailModel = (SharedDetailModel) data;
				sharedDetailModel.getMember_share_detail().setAward_model(sharedDetailModel.getAwarded_member_item());
				sharedDetailModel.getMember_share_detail().setComment_model(sharedDetailModel.getComment_list_item());
				if(mHomeFragment != null){
					mHomeFragment.updateLocalShareData(sharedDetailModel.getMember_share_detail());
				}
				if(mMyCenterFragment != null){
					mMyCenterFragment.updateLocalShareData(sharedDetailModel.getMember_share_detail());
				}
			}
			else if(action.equals("BROACST_ADD_CONCERN_USER")){
				if( mHomeFragment != null && mHomeFragment.isAdded() ){
					mHomeFragment.addUserConcernByFind((String) data);
				}
			}
			else if (action.equals("BROACST_LOG_OUT")) {
				// Logout clears the message and my-center fragments when attached and hides the
				// home badge.
				if (mMessageFragment != null && mMessageFragment.isAdded()) {
					mMessageFragment.doLogout();
				}
				if (mTvHomeMsg != null) {

					mTvHomeMsg.setVisibility(View.GONE);
				}
				if (mMyCenterFragment != null && mMyCenterFragment.isAdded()) {
					mMyCenterFragment.doLogout();

				}

			}
		}
	}

	/**
	 * A model without a uuid gets one; a model with a uuid is skipped when its status is 1 or 2,
	 * so only failed or unstarted ones are sent again.
	 */
	public void startUploadFile(UploadShareModel uploadModel){
		if( uploadModel!=null ){
			if( StringUtil.isNullOrEmpty(uploadModel.getUuid()) ){
				uploadModel.setUuid(UUID.randomUUID().toString());
			}else{
				if( uploadModel.getStatus()==1 || uploadModel.getStatus()==2 ){
					return;
				}
			}
			UploadRequest request = new UploadRequest(this,uploadModel.getUuid(),ServerAPIConstant.getUpFileUrl());
			// The image goes up under a timestamp name with a .webp suffix; data_type 2 also adds
			// the video as .mp4 and gets a fresh vuuid.
			request.addFileToUpload(uploadModel.getImgFilePath(), "YW",System.currentTimeMillis()+".webp", "application/octet-stream");
			if( uploadModel.getData_type() == 2 ){
				String vuuid = UUID.randomUUID().toString();
				uploadModel.setVuuid(vuuid);
				request.addFileToUpload(uploadModel.getVideoFilePath(), "YW",System.currentTimeMillis()+".mp4", "application/octet-stream");
			}
			try{
				// The model is added to mUploadList only after startUpload returns and only when
				// its uuid is not yet listed, so a retry reuses its entry; if startUpload throws,
				// the error is logged and the model is not added.
				UploadService.startUpload(request);
				if( getUploadUploadModelById(uploadModel.getUuid())==null)
					mUploadList.add(uploadModel);
			}catch(Exception exc){
				EvtLog.d(TAG, "Malformed upload request. " + exc.getLocalizedMessage());
			}
		}
	}



	/**
	 * type goes into arg2, which mHandler reads as a tab index or list position.
	 */
	protected void sendMessage(int type, int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.arg2 = type;
		mHandler.sendMessage(msg);
	}



	/**
	 * Crop settings handed to CropUtils through getCropConfig.
	 */
	private CropConfig mCropParams = new CropConfig();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		EvtLog.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		CropUtils.handleResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onImageCropped(Uri uri) {
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	public void onImageCanceled() {
	}

	@Override
	public void onImageFailed(String message) {
	}

	@Override
	public CropConfig getCropConfig() {
		return this.mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			unregisterReceiver(mPrivateBrodcast);
			unregisterReceiver(msgReceiver);
			unregisterReceiver(ackMessageReceiver);
			unregisterReceiver(cmdMessageReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	@Override
	public boolean isOpenStatistics() {
		return false;
	}

	@Override
	protected void fileUploadOnProgress(String uploadId, int progress) {
		if( mUploadList!=null && mUploadList.size()>0){
			UploadShareModel model = getUploadUploadModelById(uploadId);
			model.setStatus(2);
			model.setProcess(progress);
			sendBroadCastV("com.rallefen.yw.refresh_upload_list", null);
		}
	}



	@Override
	protected void fileUploadOnError(String uploadId, Exception exception) {
		if( mUploadList!=null && mUploadList.size()>0){
			getUploadUploadModelById(uploadId).setStatus(4);
			sendBroadCastV("com.rallefen.yw.refresh_upload_list", null);
		}
	}

	@Override
	protected void fileUploadOnCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
		// Uploads with any response code other than 200 are handled as failed uploads (status 4),
		// so they can be retried.
		if( mUploadList!=null && mUploadList.size()>0)
			if( 200==serverResponseCode){
				try{
					UploadShareModel model = getUploadUploadModelById(uploadId);
					// For data_type 1 the photo URL is kept only when the result is OK and the URL
					// starts with "http".
					if( model.getData_type() == 1 ){
						JsonResult imgJsonResult = new JsonResult(serverResponseMessage);
						String url = imgJsonResult.getDataString("Url");
						if( imgJsonResult.isOK() && url!=null && url.startsWith("http") ){
							model.set_main_photo_url(url);
						}
					}else if( model.getData_type() == 2 ){
						// 图片和视频的返回结果以"#"分隔
						String[] serverResponse = serverResponseMessage.split("#");
						JsonResult imgJsonResult = new JsonResult(serverResponse[0]);
						JsonResult videoJsonResult = new JsonResult(serverResponse[1]);
						String url1 = imgJsonResult.getDataString("Url");
						String url2 = videoJsonResult.getDataString("Url");
						// A first URL ending in .jpg is the photo and the second the video; one
						// ending in .mp4 means the parts are swapped; otherwise neither URL is
						// set.
						if( !StringUtil.isNullOrEmpty(url1) && url1.endsWith(".jpg") ){
							model.set_main_photo_url(url1);
							model.set_video_url(url2);
						}else if( !StringUtil.isNullOrEmpty(url1) && url1.endsWith(".mp4") ){
							model.set_main_photo_url(url2);
							model.set_video_url(url1);
						}
					}
					// doShare runs even when no URL was accepted above.
					doShare(uploadId);
				}catch (JSONException e) {
					EvtLog.e(TAG, e);
				}catch (MessageException m) {
					EvtLog.e(TAG, m);
				}
			}else{
				fileUploadOnError(uploadId, null);
			}
	}

	/**
	 * Type-2 entries match on uuid alone; other entries match on uuid or vuuid; returns null for
	 * an empty id or no match.
	 */
	private UploadShareModel getUploadUploadModelById(String uploadId){
		if(!StringUtil.isNullOrEmpty(uploadId)){
			for(int i=0; i<mUploadList.size(); i++){
				UploadShareModel model = mUploadList.get(i);
				boolean isThis = false;
				if(model.getData_type() == 2){
					if(uploadId.equals(model.getUuid())){
						isThis = true;
					}
				}else{
					if(uploadId.equals(model.getUuid())||uploadId.equals(model.getVuuid())){
						isThis = true;
					}
				}
				if(isThis){
					return model;
				}
			}
		}else{
			return null;
		}
		return null;
	}

	/**
	 * Same matching rule as getUploadUploadModelById, but returns the list position or -1.
	 */
	private int getUploadUploadPositionModelById(String uploadId){
		if(!StringUtil.isNullOrEmpty(uploadId)){
			for(int i=0; i<mUploadList.size(); i++){
				UploadShareModel model = mUploadList.get(i);

				boolean isThis = false;
				if(model.getData_type() == 2){
					if(uploadId.equals(model.getUuid())){
						isThis = true;
					}
				}else{
					if(uploadId.equals(model.getUuid())||uploadId.equals(model.getVuuid())){
						isThis = true;
					}
				}
				if(isThis){
					return i;
				}
			}
		}else{
			return -1;
		}
		return -1;
	}

	protected void doShare(String uploadId){
		// The model is captured once and used on the worker thread; its position is looked up
		// again on the main thread right before mHandler handles the result through msg.arg2.
		final Integer position = getUploadUploadPositionModelById(uploadId);
		if(position != -1){
			final UploadShareModel shareModel = mUploadList.get(position);
			new ActionProcessor().startAction(this, new IActionListener() {
				@Override
				public void onSuccess(ActionResult result) {
					sendShareMessage(shareModel, DO_SHARE_SUCCESS, result);
				}
				@Override
				public void onError(ActionResult result) {
					sendShareMessage(shareModel, DO_SHARE_FAILE, result);
				}
				@Override
				public ActionResult onAsyncRun() {
					ActionResult result = new ActionResult();
					// Without a member id (empty or "0") ResultCode 3 is returned with no server
					// call; otherwise addShare sends the model.
					if (StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId())
							|| UserMgr.getLocalMemberId().equals("0")) {
						result.ResultCode = "3";
					} else {
						result = DishReq.instance().addShare(shareModel);
					}
					return result;
				}

			});
		}
	}

	/**
	 * Runs on the main thread and looks the model up again with indexOf; if it was removed
	 * meanwhile, for instance by filterUploadSuccess, the result is dropped. dispatchMessage
	 * handles it at once inside the runnable.
	 */
	private void sendShareMessage(final UploadShareModel model, final int what, final ActionResult result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int index = mUploadList.indexOf(model);
				if (index != -1) {
					mHandler.dispatchMessage(mHandler.obtainMessage(what, 0, index, result));
				}
			}
		});
	}


	/**
	 * Keeps a non-empty city name, loads the city list so mHandler can select it, then clears the
	 * cached location.
	 */
	private LocationService.ReceiveCityNameListener mLocationListener = new LocationService.ReceiveCityNameListener() {

		@Override
		public void onReceiveCity(String cityName, AreaModel city) {
			if(!StringUtil.isNullOrEmpty(cityName))
				mLocaleCityName = cityName;
			getCity();
			LocationService.instance().clearLocationCache();
		}
	};

	/**
	 * Forwards the notification click to the push service before the same action is handled in
	 * processBroadReceiver.
	 */
	protected BroadcastReceiver mPrivateBrodcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("com.rallefen.yw.refresh_message_list")) {
				PushUtil.getInstance().sendOnClickToPushService(intent);
				processBroadReceiver(action, null);
			}
		}
	};

	/**
	 * The position is sent to the server on a new thread, and the location cache is cleared right
	 * after starting it.
	 */
	private void sendLocationInfoToServer(){
		LocationService.instance().locateCurrentPosition(new LocationService.ReceivePositionListener() {
			@Override
			public void onReceivePosition(final Location location) {
				new Thread(){
					public void run() {
						SystemReq.instance().sendLocationInfoToServer(location);
					};
				}.start();
				LocationService.instance().clearLocationCache();
			}
		});
	}

	//公共接口
	public void refreshNewMessageHint() {}

}
