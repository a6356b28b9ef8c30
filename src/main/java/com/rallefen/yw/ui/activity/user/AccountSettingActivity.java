/*
 * Runs the account center screen, where the signed-in user sees and edits the name, sex, mobile
 * number, avatar and Sina Weibo binding that are stored locally. onResume reloads the local user
 * into mUserModel and fills the views; onClick starts editor activities, the avatar picker, or a
 * Weibo bind or unbind. Editor results come back through onActivityResult. Network work runs
 * through ActionProcessor, and its callbacks post message codes to mHandler, which shows the
 * outcome, clears mIsLoading and hides the loading view. Avatar replacement goes from camera or
 * gallery, to a preview activity (request 1001), to uploadHeadImage.
 */
package com.rallefen.yw.ui.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.FileUtil;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.media.MediaImagePreviewActivity;
import com.rallefen.yw.model.datamodel.UserInfoModel;
import com.rallefen.yw.model.viewmodel.UserViewModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.yw.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

/**
 *  账户中心
 */
public class AccountSettingActivity extends ActivityBase
		implements OnClickListener,PlatformActionListener{
	private static final String TAG = "AccountSettingActivity";
	private static final int PROGRESSING = 0;
	private ImageView mIvHeadIcon;
	
	/**
	 * Assigned in onCreate, so it holds the most recently created instance; the upload action and
	 * the success toast use it as their context.
	 */
	public static AccountSettingActivity INSTANCE;
	
	/**
	 * Camera output file under DCIM, created in imageCapture and passed to the camera as
	 * EXTRA_OUTPUT.
	 */
	private File mTempFile;//拍照文件
    /**
     * Holds the generated photo name because onActivityResult rebuilds the camera file path from
     * this name, not from mTempFile.
     */
    public static String TEMP_PHONE_FILENAME = "";//拍照文件名
	private DisplayImageOptions mOptions;
	/**
     * 照片大小
     */
    public final static int PHOTO_SIZE = 640;
    
    /**
     * 照片显示质量
     */
    public final static int PHOTO_QUALITY = 100;
	/**
	 * 拍照
	 */
	public final static int PHOTO_REQUEST_TAKEPHOTO = 1; 
	/**
	 * 图库
	 */
	public final static int PHOTO_REQUEST_GALLERY = 2; 
	/**
	 * mHandler message codes; 4 and 5 are kept apart from the Weibo codes 6 to 9 so each case in
	 * handleMessage is unique.
	 */
	public static final int MSG_PHOTO_UPLOAD_SUCCESS = 4;
	public static final int MSG_PHOTO_UPLOAD_FAIL = 5;
	
	/**
	 * Values sent under KEY_EDIT_TYPE to EditUserInfoActivity to select which field is edited;
	 * they are intent extras, not request codes.
	 */
	private static final int EDIT_USER_REAL_NAME = 1;
	private static final int EDIT_USER_SEX = 2;
	/**
	 * Request codes that onActivityResult matches; the favorite tag picker (1000) and the image
	 * preview (1001) use literal codes instead.
	 */
	public static final int	RENAME_REQ_CODE		= 10;
	public	static	final int	EDIT_REAL_NAME_REQ_CODE		= 11;
	public	static	final int	EDIT_SEX_REQ_CODE		= 12;
	private static final String KEY_EDIT_TYPE = "KEY_EDIT_TYPE";
	
	public static final String KEY_USER_FROM_MY_PAIDUI = "user_from_my_paidui";
	/**
	 * Passed only to the doActionAgain overload used by the Weibo row; the other doActionAgain
	 * calls omit it.
	 */
	private static final int CLICK_FREQUENCY_TIME = 500;
	/** 
     * 新浪微博绑定、解绑结果的消息标记
     */
    public final static int BIND_SINA_BLOG_SUCCESS = 6;
    public final static int BIND_SINA_BLOG_FAIL = 7;
    public final static int UNBIND_SINA_BLOG_SUCCESS = 8;
    public final static int UNBIND_SINA_BLOG_FAIL = 9;
    /**
     * Intent extra key under which SetPasswordActivity receives the user id.
     */
    private static final String USER_ID = "user_id";
    private ImageView mIvArrowTel;
    private RelativeLayout mLayoutName;
    private RelativeLayout mLayoutSex;
    private RelativeLayout mLayoutChangePwd;
    private RelativeLayout mLayoutFavorite;
    private RelativeLayout mLayoutChangeMobile;
	private TextView mTvMobile;
	private TextView mTvRealName; 
	private TextView mTvSex;
	/**
	 * Guards dismissPopupwindow. showHeadImageWindow sets it to false, and the first dismissal
	 * sets it to true, so the hide animation and the delayed dismiss are scheduled only once per
	 * showing.
	 */
	private boolean mIsPopupWindowDismiss;
	/**
	 * Set to 1 before each bind or unbind and passed to the server requests as the third-party
	 * account type.
	 */
	private int mWeiboType;
	/**
	 * Re-entry guard for Weibo bind and unbind. It is set before the work starts, and cleared by
	 * the result cases in mHandler and by onCancel.
	 */
	private boolean mIsLoading;
	private PopupWindow mImagePopupWindow;//大头像
	private PopupWindow mPopupWindow;//头像选择弹窗
	private View mPopupWindowView;
	private PopupWindow mPwUnbindSinaWindow;
	/**
	 * Delay in milliseconds (postDelayed units) between starting the menu hide animation and
	 * actually dismissing the popup.
	 */
	public  static final int	Delayed	= 300;
	private ProgressDialog mUpdateAccountDialog;
	private LoadingUpView mProgressPopupWindow; // 进度条界面
	/**
	 * Local user snapshot. It is reloaded on every onResume and replaced after a successful avatar
	 * upload, and most handlers dereference its UserInfo directly.
	 */
	private UserViewModel mUserModel;
	private TextView mTitleTextView;
	private RelativeLayout mRlChangeSinaStatus;
	private TextView mTvChangeSinaStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before bindViews calls findViewById. User data is bound later, in
		// onResume, so it is refreshed every time the screen returns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting);
		INSTANCE = this;
		
		initVariables();
		bindViews();
		initTitle();
		setListener();
		
	}

	/**
	 * 初始化变量
	 */
	private void initVariables() {
		// inSampleSize 2 decodes at half width and half height; a 400x400 source becomes 200x200,
		// a quarter of the pixels. RGB_565 adds 2 bytes per pixel, and RoundedBitmapDisplayer(20)
		// rounds the corners with a radius of 20 px.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2; 
		options.inPurgeable = true;
		mOptions = new DisplayImageOptions.Builder()
			.decodingOptions(options)
         	.showImageForEmptyUri(R.drawable.touxiang_xiugaitouxiang)
         	.showImageOnFail(R.drawable.touxiang_xiugaitouxiang)
         	.cacheInMemory(true)
         	.cacheOnDisk(true)
         	.bitmapConfig(Bitmap.Config.RGB_565)
         	.displayer(new RoundedBitmapDisplayer(20))
         	.build();
		
	}
	
	/**
	 * Binds only when the model, its UserInfo and a user id all exist and the id is not "0". If
	 * any of these fail, the views keep whatever text they already had.
	 */
	private void getUserData(){
		mUserModel = UserReq.instance().getLocalUserInfo();
		if (mUserModel != null) {
			UserInfoModel userInfo = mUserModel.UserInfo;
			if(userInfo != null){
				String userId = userInfo.getUserId();
				if(userId != null && !userId.equals("0")){
					bindUserInfo(mUserModel);
				}
			}
			
		}
	}

	/**
	 * 绑定数据
	 */
	@SuppressWarnings("deprecation")
	private void bindUserInfo(UserViewModel user){
		// Empty defaults ensure null account or mobile values show as blank text.
		String userName = "";
		String userMobile = "";
		String userSex = "";
		if(!StringUtil.isNullOrEmpty(user.UserInfo.getUserAccount())){
			userName = user.UserInfo.getUserAccount();
		}
		if(!StringUtil.isNullOrEmpty(user.UserInfo.getMobile())){
			userMobile = user.UserInfo.getMobile();
		}
		// Sex 2 leaves the label blank, 0 shows female, and any other value shows male; for
		// example 1 shows male.
		if(2 != user.UserInfo.getSex()){
			if(user.UserInfo.getSex() == 0){
				userSex = getString(R.string.sex_female);
			}else{
				userSex = getString(R.string.sex_male);
			}
			
		}
		// The mobile row is tappable only while no number is bound. setListener ran earlier in
		// onCreate, and setOnClickListener marks the view clickable, so this later
		// setClickable(false) is what disables the row.
		if (StringUtil.isNullOrEmpty(userMobile)) {
			mLayoutChangeMobile.setClickable(true);
			mIvArrowTel.setVisibility(View.VISIBLE);
		} else {
			mLayoutChangeMobile.setClickable(false);
			mIvArrowTel.setVisibility(View.GONE);
		}
		// Writes the current Sina name back into the model and persists it through UserMgr on
		// every bind, then refreshes the Weibo label.
		setLocalBindView(mUserModel.UserInfo.getSinaName());
		// For weibo type 1 the row looks static, with a white background and a hidden arrow, and
		// no listener is attached; otherwise the row gets this activity as its click listener.
		if(UserMgr.getLocalUserWeiboType() == 1){
			mRlChangeSinaStatus.setBackgroundColor(Color.WHITE);
			ImageView ivArrow = (ImageView)findViewById(R.id.iv_change_sina_blog_status);
			ivArrow.setVisibility(View.GONE);
		}else{
			mRlChangeSinaStatus.setOnClickListener(this);
		}
		mTvMobile.setText(userMobile);
		mTvRealName.setText(userName);
		mTvSex.setText(userSex);
		
		// An empty URI makes the loader show the showImageForEmptyUri placeholder.
		String userImage = StringUtil.isNullOrEmpty(mUserModel.UserInfo.getUserImage()) ?
				"" : mUserModel.UserInfo.getUserImage();
		ImageLoader.getInstance().displayImage(userImage,mIvHeadIcon,mOptions);
	}
	
	/**
	 * 改变本地绑定sina微博账号之后刷新页面
	 * @param nickname sina微博昵称
	 */
	private void setLocalBindView(final String nickname){
		// Updates and persists the model first, then posts the label change to mHandler. The
		// handler was created with the activity, so the view is touched on the main thread even
		// when a callback arrives from elsewhere.
		mUserModel.UserInfo.setSinaName(nickname);
		UserMgr.updateLocalUserInfo(mUserModel);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mTvChangeSinaStatus.setText(StringUtil.isNullOrEmpty(nickname) 
						? getString(R.string.bind) : nickname);
			}
		});
	}

	/**
	 * 控件绑定
	 */
	private void bindViews(){
		mLayoutName = (RelativeLayout)findViewById(R.id.layout_change_name);
		mLayoutSex = (RelativeLayout)findViewById(R.id.layout_change_sex);
		mLayoutChangeMobile = (RelativeLayout)findViewById(R.id.layout_change_bound_telephone_number);
		mIvArrowTel = (ImageView)findViewById(R.id.iv_arrow_tel);
		TextView tvChangeMobileTitle = (TextView)findViewById(R.id.tv_change_bound_telephone_left);
		tvChangeMobileTitle.setText(getString(R.string.login_tip_account_fix));
		mTvMobile = (TextView)findViewById(R.id.tv_change_bound_telephone_info);
		mTvMobile.setVisibility(View.VISIBLE);
		mTvRealName = (TextView)findViewById(R.id.tv_change_name_info);
		mTvRealName.setVisibility(View.VISIBLE);
		mTvSex = (TextView)findViewById(R.id.tv_change_sex_info);
		mTvSex.setVisibility(View.VISIBLE);
		mLayoutChangePwd = (RelativeLayout)findViewById(R.id.layout_change_password);
		mLayoutFavorite = (RelativeLayout) findViewById(R.id.layout_favorite);
		mTvChangeSinaStatus = (TextView)findViewById(R.id.tv_change_sina_blog_status);
		mRlChangeSinaStatus = (RelativeLayout)findViewById(R.id.layout_change_sina_blog_status);
		mIvHeadIcon = (ImageView)findViewById(R.id.my_paidui_iv_my_icon);
		mIvHeadIcon.setOnClickListener(this);		
		findViewById(R.id.my_paidui_user_icon_setting).setOnClickListener(this);
		// Created here because onResume calls mProgressPopupWindow.onResume and would fail if it
		// were still null.
		mProgressPopupWindow = new LoadingUpView(this, true);
		LinearLayout	llLeft = (LinearLayout)findViewById(R.id.ll_title_with_back_title_btn_left);
		llLeft.setVisibility(View.VISIBLE);
		llLeft.setOnClickListener(this);
		
	}
	@Override
	protected void onStop() {
		// Hides the loading view when the screen stops so it does not stay up over a later screen.
		dismissProgressPopWindow();
		super.onStop();
	}
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		mTitleTextView = ((TextView) findViewById(R.id.tv_title_with_back_title_btn_mid));
		mTitleTextView.setText(getString(R.string.account_center));
	}
	
	/**
	 * 设置监听
	 */
	private void setListener(){
		mLayoutName.setOnClickListener(this);
		mLayoutSex.setOnClickListener(this);
		mLayoutChangeMobile.setOnClickListener(this);
		mLayoutChangePwd.setOnClickListener(this);
		mLayoutFavorite.setOnClickListener(this);
	}

	
	private void dismissUnbindWindow(){
		if (null != mPwUnbindSinaWindow){
			mPwUnbindSinaWindow.dismiss();
		}
	}
	
	
	/**
	 * Built once and reused on later calls. It covers the whole screen, and touching anywhere
	 * except the buttons dismisses it, because the touch listener consumes the event by returning
	 * true.
	 */
	private void showUnBindWindow() {
		// 绑定view
		
		if (null == mPwUnbindSinaWindow){
			View contentView = View.inflate(this, R.layout.unbind_weibo_pop_layout, null);
			Button btnUnbind = (Button) contentView.findViewById(R.id.btn_unbind);
			Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
			contentView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismissUnbindWindow();
					return true;
				}
			});
			btnUnbind.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The confirmation popup closes before the unbind request starts, so the
					// loading view shows without the popup over it.
					dismissUnbindWindow();
					unbindSinaAccount();
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissUnbindWindow();
				}
			});
			
			mPwUnbindSinaWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mPwUnbindSinaWindow.setFocusable(true);
			mPwUnbindSinaWindow.setTouchable(true);
			mPwUnbindSinaWindow.setOutsideTouchable(true);
			mPwUnbindSinaWindow.setBackgroundDrawable(getResources().getDrawable(R.color.alpha_black));
			mPwUnbindSinaWindow.setAnimationStyle(R.style.AnimBottom);
		}
		View parent = getWindow().getDecorView();
		mPwUnbindSinaWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.my_paidui_user_icon_setting:
				//更换头像
				String actionId = "2131165254";
				// Goes through the base class doActionAgain keyed by this action id. The action
				// itself is skipped while the loading view is showing, so the picker cannot open
				// during an upload.
				doActionAgain(actionId, new PdwActivityBase.ActionListener() {
					
					@Override
					public void doAction() {
						if(mProgressPopupWindow == null || !mProgressPopupWindow.isShowing()){
							MobclickAgent.onEvent(AccountSettingActivity.this,
									getString(R.string.account_setting_change_user_icon));
							showHeadImageWindow(v);
						}
					}
				});
				break;
			case R.id.my_paidui_iv_my_icon:
				showBigImage();
				break;
			case R.id.layout_change_name:
				//昵称修改
				MobclickAgent.onEvent(AccountSettingActivity.this, 
						getString(R.string.account_setting_nickname));
				// The name editor returns under EDIT_REAL_NAME_REQ_CODE, and onActivityResult
				// applies the new name.
				Intent intent = new Intent(AccountSettingActivity.this,
						EditUserInfoActivity.class);
				intent.putExtra(KEY_EDIT_TYPE,EDIT_USER_REAL_NAME);
				startActivityForResult(intent,EDIT_REAL_NAME_REQ_CODE);
				break;				
			case R.id.layout_change_sex:
				//修改性别
				MobclickAgent.onEvent(AccountSettingActivity.this, 
						getString(R.string.account_setting_sex));
				intent = new Intent(AccountSettingActivity.this,
						EditUserInfoActivity.class);
				intent.putExtra(KEY_EDIT_TYPE,EDIT_USER_SEX);
				startActivityForResult(intent,EDIT_SEX_REQ_CODE);
				break;
			case R.id.layout_change_bound_telephone_number:
				//修改手机绑定
				MobclickAgent.onEvent(AccountSettingActivity.this, 
						getString(R.string.account_setting_telephone));
				Intent phoneIntent = new Intent(AccountSettingActivity.this, ChangeBindMobileActivity.class);
				startActivity(phoneIntent);
				break;
			case R.id.layout_favorite:
				//标签
				jumpToFavoriteTag();
				break;
				
			case R.id.layout_change_password:
				//密码修改
				MobclickAgent.onEvent(AccountSettingActivity.this, 
						getString(R.string.account_setting_change_password));
				// Reads the stored user again here rather than using mUserModel.
				UserViewModel userViewModel = UserReq.instance().getLocalUserInfo();
				UserInfoModel user = userViewModel.UserInfo;
				Intent passwordIntent = new Intent(AccountSettingActivity.this, SetPasswordActivity.class);
				passwordIntent.putExtra(USER_ID, user.getUserId());
				startActivity(passwordIntent);
				break;		
				
			case R.id.layout_change_sina_blog_status:
				//绑定或者解绑定sina微博
				actionId = "2131165273";
				
				// The Weibo row is the only one that passes CLICK_FREQUENCY_TIME to doActionAgain.
				doActionAgain(actionId, CLICK_FREQUENCY_TIME, new PdwActivityBase.ActionListener() {
					
					@Override
					public void doAction() {
						switchSinaStatus();
					}
				});
				
				break;	
				
			case R.id.ll_title_with_back_title_btn_left:
				// While the loading view is up, the back button is ignored so an in-flight upload
				// or bind is not left without its screen.
				if(mProgressPopupWindow != null && mProgressPopupWindow.isShowing()){
					//loading界面不消失
				}else{
					ImeUtil.hideSoftInput(this);
					finish();
				}
				break;	
				
				
		}
	}
	
	/**
	 * 选择标签
	 */
	private void jumpToFavoriteTag(){
		 Intent intent = new Intent(AccountSettingActivity.this, FavoriteTagSelectActivity.class);
		 // onActivityResult forwards the tag result for request code 1000 to this activity's
		 // caller.
		 startActivityForResult(intent, 1000);
	}
	
	private void switchSinaStatus(){
		// A non-empty stored Sina name means an account is bound, so the row asks to confirm
		// unbinding; an empty name starts binding.
		if(!StringUtil.isNullOrEmpty(mUserModel.UserInfo.getSinaName())){
			//解绑
			showUnBindWindow();
		}else{
			//绑定
			bindSinaAccount();
		}
	}

	private void bindSinaAccount(){
		// Network check, then the re-entry guard. mIsLoading is set before authorize, so a second
		// tap returns at once until a callback clears the flag.
		if(!NetUtil.isNetworkAvailable()){
			toast(getString(R.string.network_is_not_available));
			return;
		}
		if (mIsLoading){
			return;
		}
		mIsLoading = true;
		showLoadingUpView(mProgressPopupWindow);
		mWeiboType = 1;
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		authorize(sina);
	}
	
	private void unbindSinaAccount(){
		if(!NetUtil.isNetworkAvailable()){
			toast(getString(R.string.network_is_not_available));
			return;
		}
		if (mIsLoading){
			return;
		}
		mIsLoading = true;
		showLoadingUpView(mProgressPopupWindow);
		mWeiboType = 1;
		// On success the stored Sina name is cleared through setLocalBindView("") before the
		// success message is posted; the server call runs in onAsyncRun.
		ActionProcessor processor = new ActionProcessor();
		processor.startAction(this, new IActionListener() {
			
			@Override
			public void onSuccess(ActionResult result) {
				setLocalBindView("");
				sendMessageToHandler(UNBIND_SINA_BLOG_SUCCESS, result);
			}
			
			@Override
			public void onError(ActionResult result) {
				sendMessageToHandler(UNBIND_SINA_BLOG_FAIL, result);
			}
			
			@Override
			public ActionResult onAsyncRun() {
				return UserReq.instance().unbindThirdPart(mWeiboType);
			}
		});
	}
	
	private void authorize(Platform plat) {
		EvtLog.d(TAG, "authorize");
		
		// Removes any stored authorization first so the user signs in again, then disables SSO and
		// asks for the user's own profile. Results arrive in this activity's onComplete, onError
		// or onCancel.
		if (plat.isClientValid()) {
			plat.removeAccount();
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}
	
	private void showBigImage(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		// A new popup is built on every tap.
		final View mView = inflater.inflate(R.layout.image_popupwindow, null);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Both sides come from size.x, so the image is square at screen width; on a 1080x1920
		// display it is 1080x1080.
		int width = size.x;
		int height = size.x;
		ImageView img = (ImageView)mView.findViewById(R.id.img_big_pop);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
				width,height);
		img.setLayoutParams(params);
		
		
		mImagePopupWindow = new PopupWindow(mView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mImagePopupWindow.setFocusable(true);
		mImagePopupWindow.setTouchable(true);
		mImagePopupWindow.setOutsideTouchable(true);
		mImagePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.alpha_black));
		// Alpha 20 out of 255 keeps the dark background nearly transparent.
		mImagePopupWindow.getBackground().setAlpha(20);
		mImagePopupWindow.setAnimationStyle(R.style.usericon_Popwindow_anim_style);
		// Any touch dismisses the popup. Returning false leaves the event unconsumed.
		mView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mImagePopupWindow.dismiss();
				return false;
			}
		});

		View parent =  getWindow().getDecorView();
		mImagePopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		ImageLoader.getInstance().displayImage(mUserModel.UserInfo.getBigIcon(),img,mOptions);
	}

	/**
	 * 弹出头像更改框
	 */
	private LinearLayout mIconListView;
	private void showHeadImageWindow(final View parent) {
		// The window is created once, but the button listeners are set again on each call, so the
		// listeners always refer to the current mPopupWindowView.
		if(mPopupWindow == null){
			LayoutInflater inflater = (LayoutInflater)getSystemService(
					Activity.LAYOUT_INFLATER_SERVICE);
			mPopupWindowView = inflater.inflate(R.layout.header_list_item, null);
			mPopupWindow = new PopupWindow(mPopupWindowView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
		}
		imageCapture(mPopupWindowView);
		imagePick(mPopupWindowView);
		doBackAction(mPopupWindowView);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.alpha_black));
		mIconListView = (LinearLayout)mPopupWindowView.findViewById(R.id.ll_user_icon_list_view);
		
		mPopupWindow.setAnimationStyle(R.style.share_Popwindow_anim_style);
		
		//播放动画
		mPopupWindowView.startAnimation (AnimationUtils.loadAnimation(this,  R.anim.menu_show));
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0,0);
		// Resetting the flag when the menu is shown lets the next dismissPopupwindow animate and
		// close it.
		mIsPopupWindowDismiss = false;
		mPopupWindow.update();
		
		mPopupWindowView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EvtLog.d(TAG, "onTouch");
				// A touch above or below the button list closes the menu at once, with no
				// animation; for example, with the list spanning y 1500 to 1900, a touch at y 800
				// closes it.
				if(event.getY() < mIconListView.getTop() ||
						 event.getY() > mIconListView.getBottom() ){
					mPopupWindow.dismiss();
				}
				return false;
			}
		});
	}
	
	private void dismissProgressPopWindow(){
		if(mProgressPopupWindow !=null && mProgressPopupWindow.isShowing()){
			mProgressPopupWindow.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mProgressPopupWindow.onResume();
		getUserData();
	}
	
	/**
	 * 从相册选择后裁减照片
	 * @param picdata 相册选择的照片数据
	 * @return 裁减后的文件
	 */
	public File getCutImage(Intent picdata) {
		File file = null;
		if (picdata != null) {
			Uri uri = picdata.getData();
			if (uri != null) {
				Bitmap photo = ImageUtil.getBitmapFromUri(uri, 2);
				Bitmap newPhoto = ImageUtil.zoomImg(photo, PHOTO_SIZE, PHOTO_SIZE);
				photo.recycle();// 立即回收
				
				//获取文件流
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        newPhoto.compress(Bitmap.CompressFormat.WEBP, PHOTO_QUALITY, baos);
		        byte[] datas = baos.toByteArray();
		        file = ImageUtil.getFile(datas, Environment.getExternalStorageDirectory() + "/\u56e0\u5473", "CutHeadImage.webp");
		        
			}
		}
		return file;
	}
	
	/**
	 * 上传用户头像
	 * @param picdata
	 */
	public void uploadHeadImage(Intent picdata) {
		if (picdata == null) {
			toast(getString(R.string.change_icon_fail));
			return;
		}
		Uri uri = picdata.getData();
		if (uri == null) {
			toast(getString(R.string.change_icon_fail));
			return;
		}
		
		final File file = getCutImage(picdata);
		
		if (file != null && file.exists()) {
			//显示界面
			mProgressPopupWindow.showPopup();
			
			ActionProcessor process = new ActionProcessor();
			process.startAction(INSTANCE, true, new IActionListener() {
				
				@Override
				public void onSuccess(ActionResult result) {
					EvtLog.d(TAG, "上传照片成功");
					Message msg = mHandler.obtainMessage(MSG_PHOTO_UPLOAD_SUCCESS,result);
					mHandler.sendMessage(msg);
					boolean updateLocalSuccess = UserReq.instance().updateLocalUserInfo();
					if (updateLocalSuccess) {
						mUserModel = UserReq.instance().getLocalUserInfo();
					}
				}
				
				@Override
				public void onError(ActionResult result) {
					EvtLog.d(TAG, "上传照片失败");
					Message msg = mHandler.obtainMessage(MSG_PHOTO_UPLOAD_FAIL,result);
					mHandler.sendMessage(msg);
				}
				
				@Override
				public ActionResult onAsyncRun() {
					ActionResult actionResult = new ActionResult();
					UserViewModel model = UserReq.instance().getUserInfo();
					// A null profile gives result code "-100" plus a network toast. UI work is
					// wrapped in runOnUiThread so it runs on the main thread whichever thread
					// calls onAsyncRun.
					if (model == null) {
						actionResult.ResultCode = "-100";
						runOnUiThread(new Runnable() {
							public void run(){
								dismissProgressPopWindow();
								toast(getString(R.string.network_is_not_available));
							}
						});
						return actionResult;
					}
					String memberName  = model.UserInfo.getUserAccount();
					// An empty account name gives "3" when HttpClientUtil reports that the last
					// request succeeded, and otherwise "-100" with a network toast. Only a
					// non-empty name reaches the upload call.
					if (StringUtil.isNullOrEmpty(memberName)) {
						if (HttpClientUtil.LAST_REQUEST_IS_OK) {
							actionResult.ResultCode = "3";
						}else{
							actionResult.ResultCode = "-100";
							runOnUiThread(new Runnable() {
								public void run(){
									dismissProgressPopWindow();
									toast(getString(R.string.network_is_not_available));
								}
							});
						}
						return actionResult;
					}
					actionResult = UserReq.uploadHeadImage(INSTANCE, memberName, file);
					return actionResult;
				}
			});
		}  else {
			runOnUiThread(new Runnable() {
				public void run(){
					toast(getResources().getString(R.string.my_padidui_center_no_find_file));
				}
			});
		}
	}
	
	/**
     * 拍照
     * @param view
     */
	private void imageCapture(View view) {
		Button mImageCameraButton = (Button)view.findViewById(R.id.btn_head_image_Capture);
		mImageCameraButton.setVisibility(View.VISIBLE);
		mImageCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String actionId = "2131165582";
				doActionAgain(actionId, new PdwActivityBase.ActionListener() {
					
					@Override
					public void doAction() {
						dismissPopupwindow();
						if(ImageUtil.hasSdcard()){
							FileUtil.prepareFile(Environment.getExternalStorageDirectory()
									+ "/DCIM/");
							String fileName = ImageUtil.getPhotoFileName();
							mTempFile = new File(Environment.getExternalStorageDirectory()
									+ "/DCIM/",fileName);
							TEMP_PHONE_FILENAME = fileName;
							try {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mTempFile));
							
								startActivityForResult(intent,PHOTO_REQUEST_TAKEPHOTO);
							} catch (Exception e) {
								toast(getString(R.string.my_paidui_user_image_not_support));
							}
						}else{
							toast(getString(R.string.my_paidui_user_image_no_sdcard));
						}
					}
				});
			}
		});
	}
	
	/**
	 * Opens a picker over external images. The chosen image's URI comes back in the result
	 * intent's data for PHOTO_REQUEST_GALLERY.
	 */
	private void imagePick(View view){
		Button mImageAlbumButton = (Button)view.findViewById(R.id.btn_head_image_pick);
		mImageAlbumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String actionId = "2131165583";
				doActionAgain(actionId, new PdwActivityBase.ActionListener() {
					
					@Override
					public void doAction() {
						dismissPopupwindow();
						try {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						
							startActivityForResult(intent,PHOTO_REQUEST_GALLERY);
						} catch (Exception e) {
							toast(getString(R.string.my_paidui_user_image_no_browser));
						}
					}
				});
				
			}
		});
	}
	private void doBackAction(View view) {
		Button mCancleBtn = (Button)view.findViewById(R.id.btn_head_image_cancle);
		mCancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissPopupwindow();
			}
		});
	}
	
	/**
	 * Plays the hide animation and dismisses the window Delayed ms later so the animation can
	 * finish. The flag stops a second call, such as the back key followed by Cancel, from
	 * scheduling another dismissal.
	 */
	void dismissPopupwindow(){
		if(!mIsPopupWindowDismiss){
			mIsPopupWindowDismiss = true;
			//播放动画
			mPopupWindowView.startAnimation (
					AnimationUtils.loadAnimation(this, R.anim.menu_hidden));
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPopupWindow.dismiss();
				}
			}, Delayed);
			
		}
	}

	@Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dlg = null;
        switch (id) {
            
            case PROGRESSING: {
                mUpdateAccountDialog = new ProgressDialog(this);
                // 不可用手机后退键取消窗口
                mUpdateAccountDialog.setCancelable(false);
                mUpdateAccountDialog.setMessage(getString(R.string.is_requesting));
                dlg = mUpdateAccountDialog;
                break;
            }
            default:
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EvtLog.d(TAG, "onActivityResult:" + requestCode);
		// Only RESULT_OK is handled; cancelled or other results fall through and nothing happens.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case PHOTO_REQUEST_TAKEPHOTO://拍照
						EvtLog.d(TAG, "onActivityResult... TEMP_PHONE_FILENAME..." + TEMP_PHONE_FILENAME);
						// The camera file path is rebuilt from the static name, the same DCIM
						// folder and name that imageCapture used.
						startPhotoZoom(Uri.fromFile(new File(Environment
								.getExternalStorageDirectory() + "/DCIM/",
								TEMP_PHONE_FILENAME)));
						break;
					case PHOTO_REQUEST_GALLERY: {//从相册选择
						startPhotoZoom(data.getData());
                        break;
					}
					case RENAME_REQ_CODE: {
						// A name that StringUtil.isNumberString accepts is not applied; any other
						// name replaces the account name in the model.
						final String newUserName = data.getStringExtra("memberName");
						//如果不是纯数字
						boolean bIsNumberStr =StringUtil.isNumberString(newUserName);
						if(!bIsNumberStr){
							mUserModel.UserInfo.setUserAccount(newUserName);
						}
						break;
					}
					case EDIT_REAL_NAME_REQ_CODE: {
						final String newUserName = data.getStringExtra("UserAccount");
						//如果不是纯数字
						boolean bIsNumberStr =StringUtil.isNumberString(newUserName);
						if(!bIsNumberStr){
							mUserModel.UserInfo.setUserAccount(newUserName);
							mTvRealName.setText(newUserName);
						}
						break;
					}
					case EDIT_SEX_REQ_CODE: {
						// A missing extra defaults to 0, which shows female; any nonzero value
						// shows male.
						final int sex = data.getIntExtra("sex",0);
						mUserModel.UserInfo.setSex(sex);
						mTvSex.setText(sex == 0 ? getString(R.string.sex_female) : getString(R.string.sex_male));
						break;
					}
                    case 1000://选择标签
                        // Hands the tag picker's data to this activity's caller without finishing
                        // the screen.
                        setResult(RESULT_OK, data);
                        break;
					case 1001://裁剪完成，上传该用户头像
        				// Returns from the preview activity opened by startPhotoZoom, so the user
        				// chose the image and the upload starts now.
        				uploadHeadImage(data);
						break;
				}
				break;
		}
	}
	
	/**
	 * 上传头像成功
	 * @param msg
	 */
	private void uploadPhotoSuccess(Message msg) {
		Toast.makeText(INSTANCE, getString(R.string.my_paidui_user_image_upload_success), Toast.LENGTH_LONG).show();
		dismissProgressPopWindow();
		ActionResult actionResult = (ActionResult)msg.obj;
		String info = (String)actionResult.ResultObject;
		EvtLog.d(TAG, "图片的地址是：" + info);
		ImageLoader.getInstance().displayImage(info,mIvHeadIcon,mOptions);
	}

	/**
	 * 上传头像失败
	 * @param msg
	 */
	private void uploadPhotoFail(Message msg) {
		// A ResultObject of "100" gives the network toast, and any other non-empty value gives the
		// generic failure toast. A null result or empty text shows no toast, but the loading view
		// still closes.
		ActionResult actionResult = (ActionResult)msg.obj;
		if(actionResult != null){
			String resultInfo = (String)actionResult.ResultObject;
			if(!StringUtil.isNullOrEmpty(resultInfo)){
				if ("100".equals(resultInfo)) {
					toast(getString(R.string.network_is_not_available));
				}else{
					toast(getString(R.string.my_paidui_user_image_upload_fail));
				}
			}
		}
		dismissProgressPopWindow();
	}
	/** 
     * 显示图片，启动MediaImagePreviewActivity
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(this, MediaImagePreviewActivity.class);
        intent.putExtra("KEY_JUMP_FROM_ACCOUNT_SETTING", true);
        intent.setDataAndType(uri, "image/*");
        startActivityForResult(intent, 1001);
    }
    
    /**
     * Single place where results are shown. obj is cast to ActionResult only when present, and
     * every message, known or not, ends by hiding the loading view.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		ActionResult result = null;
    		if(msg.obj != null){
    			result = (ActionResult)msg.obj;
    		}
    		switch (msg.what) {
				case MSG_PHOTO_UPLOAD_SUCCESS:
					uploadPhotoSuccess(msg);
					break;
                case MSG_PHOTO_UPLOAD_FAIL:
                	uploadPhotoFail(msg);
                    break;
                case BIND_SINA_BLOG_SUCCESS:
                	if (result != null && result.ResultObject != null){
						toast(result.ResultObject.toString());
                	}
					// A successful bind turns cookie removal off, while bind failure and unbind
					// turn it on.
					ShareSDK.removeCookieOnAuthorize(false);
					mIsLoading = false;
                	break;
                case BIND_SINA_BLOG_FAIL:
                	showErrorMsg(result);
                	ShareSDK.removeCookieOnAuthorize(true);
                	mIsLoading = false;
                	break;
                case UNBIND_SINA_BLOG_SUCCESS:
                	if (result != null && result.ResultObject != null){
						toast(result.ResultObject.toString());
                	}
                	ShareSDK.removeCookieOnAuthorize(true);
					// After a server unbind, any stored authorization in the SDK is also removed
					// so the next bind starts from a fresh sign-in.
					Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);   //解除新浪微博的授权
					if (platform.isClientValid()) {
						platform.removeAccount();
					}
					mIsLoading = false;
                	break;
                case UNBIND_SINA_BLOG_FAIL:
                	showErrorMsg(result);
                	mIsLoading = false;
                	break;
				
				default:
					break;
			}
    		dismissLoadingUpView(mProgressPopupWindow);
    	}
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& mPopupWindow != null
				&& mPopupWindow.isShowing() ){		//取消拍照或者选择图片的弹出界面
			dismissPopupwindow();
			return true;		
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		mIsLoading = false;
		dismissLoadingUpView(mProgressPopupWindow);
	}

	@Override
	public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
		String id = "";
		// For WeChat the id comes from the "openid" entry in the response; for other platforms it
		// comes from the platform's stored user id.
		if (res != null && Wechat.NAME.equals(platform.getName())){
			id = res.get("openid") == null ? "" : res.get("openid").toString();
		}else{
			id = platform.getDb().getUserId();
		}
		final long expiresIn = platform.getDb().getExpiresIn();
		final String accessToken = platform.getDb().getToken();
		final String niceName = platform.getDb().get("nickname");
		// The server is contacted only for a user-info action that yielded a non-empty id;
		// otherwise nothing is posted.
		if (!StringUtil.isNullOrEmpty(id) && action ==  Platform.ACTION_USER_INFOR){
			sendBindInfoToServer(id, expiresIn, accessToken, mWeiboType,niceName);
		}
	}

	private void sendBindInfoToServer(final String userId,final long expiresIn,final String accessToken,
			final int weiboType,final String niceName){
		ActionProcessor processor = new ActionProcessor();
		processor.startAction(this, new IActionListener() {
			
			@Override
			public void onSuccess(ActionResult result) {
				// Stores and shows the nickname returned by sign-in before the success toast is
				// posted.
				setLocalBindView(niceName);
				sendMessageToHandler(BIND_SINA_BLOG_SUCCESS, result);
			}
			
			@Override
			public void onError(ActionResult result) {
				sendMessageToHandler(BIND_SINA_BLOG_FAIL, result);
			}
			
			@Override
			public ActionResult onAsyncRun() {
				return UserReq.instance().bindThirdPart(userId, accessToken, expiresIn, weiboType);
			}
		});
		
		
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// The SDK error is wrapped as an ActionResult with code "0" and the throwable's message,
		// so mHandler handles it like a server bind failure.
		ActionResult actionResult = new ActionResult();
		actionResult.ResultCode = "0";
		actionResult.ResultObject = throwable.getMessage();
		sendMessageToHandler(BIND_SINA_BLOG_FAIL, actionResult);
	}
	
	/**
	 * obj stays null when result is null; mHandler then skips the cast, and the toast cases check
	 * for null.
	 */
	private void sendMessageToHandler(int what, ActionResult result){
		Message message = mHandler.obtainMessage(what);
		if (result != null){
			message.obj = result;
		}
		mHandler.sendMessage(message);
	}

	@Override
	public String statisticsName() {
		return getString(R.string.account_setting_activity);
	}

}
