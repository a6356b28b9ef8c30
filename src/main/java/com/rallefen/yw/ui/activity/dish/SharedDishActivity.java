/*
 * Screen for writing a dish share: a photo or video, a description, tags and a shop/dish pair,
 * which it either posts as a new share or saves as an edit of an existing one. initVariables reads
 * the intent (an edit gets a serialized SharedModel), the views are built, and bindDataWithViews
 * fills them. The title's send button calls doShareOnCLick. In edit mode that copies the fields
 * into SharedModel and calls editShare. For a new share it checks login and mobile, may ask for
 * Sina Weibo authorization (onComplete → sendBindInfoToServer → doShareOnCLick again), and then
 * doUpLoadShareImg broadcasts an UploadShareModel. The tag buffers and the mIsLoading guard are
 * shared by all these paths, and background results come back through mHandler.
 */
package com.rallefen.yw.ui.activity.dish;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.SharedManager;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.model.viewmodel.ShopListModel;
import com.rallefen.yw.model.viewmodel.UploadShareModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.ui.activity.acitivty.ActivityDetailActivity;
import com.rallefen.yw.ui.activity.shop.SharedSelectShopActivity;
import com.rallefen.yw.ui.activity.user.ChangeBindMobileActivity;
import com.rallefen.yw.ui.adapter.HotTagListAdapter;
import com.rallefen.yw.ui.widget.HorizontalListView;
import com.rallefen.yw.ui.widget.couldtag.Tag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rallefen.yw.util.BitmapUtil;
import com.rallefen.yw.util.YWBase64;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 分享页面
 */
public class SharedDishActivity extends ActivityBase implements View.OnClickListener, PlatformActionListener {

	private ImageView	mIVDishImg;
	private RelativeLayout mRLTag;
	private RelativeLayout mRLSelectShop;
	private EditText	mETDeclare;
	private TextView	mTVShopDishName;
	private TextView	mTVTag;
	private String		mDishName;
	private String		mShopName;
	private String		mShopId;
	private String		mDishId;
	private String  mActivityId;
	private double		mLatitude;
	private double		mLongitude;
	private String		mDishDeclare;
	private DisplayImageOptions mOptions;
	private ImageView	mIVTagScore;
	private ImageView	mIVDishSorce;
	private HorizontalListView mHotTagListView;
	private List<Tag>	mTagList;
	/**
	 * Read from the "_edit_share" extra. It picks the mode for every later step, so initVariables
	 * must run before initViews and bindDataWithViews read it.
	 */
	private Boolean		mIsEditShare;
	private static final String TAG = "SharedDishActivity";
	private Uri mDishUri;
	/**
	 * 2 means the Uri is a video (a thumbnail is made with ThumbnailUtils); any other value is
	 * decoded as an image. The default is 1.
	 */
	private int mDataType;
	private SharedModel	mSharedModel;
	/**
	 * Message codes posted through sendMessage and handled by mHandler; negative values are
	 * failures.
	 */
	private static final int EDIT_SHARE_FIALE = -105;
	private static final int EDIT_SHARE_SUCCESS = 105;
	private static final int LOAD_USERINFO_FAILE = -102;
	private static final int LOAD_USERINFO_SUCCESS = 102;
	/**
	 * Request code for the bind-mobile screen; onActivityResult resumes the upload when that
	 * screen returns RESULT_OK.
	 */
	private static final int REQUESTCODE_BIND_MOBILE = 1000;
	/**
	 * Created once with a random UUID and then reused, so a send retried after authorization or
	 * mobile binding keeps the same uuid.
	 */
	private UploadShareModel uploadModel ;
	private LoadingUpView mLoadingUpView;
	/**
	 * Set when send starts so a second tap does nothing. Each failure or cancel path clears it and
	 * dismisses mLoadingUpView.
	 */
	private boolean  mIsLoading ;
	//新浪微博
	private CheckBox mCbAutoShareToBlog ;
	private LinearLayout mLlAutoShareLayout ;
	private RelativeLayout mRlAutoShareToSina ; 
	private RelativeLayout mRlAutoShareToWeixin ; 
	private CheckBox mCbAutoShareToWeixin ; 
	/**
	 * Sina nickname attached to the upload; set only after the Weibo binding step succeeds or is
	 * already known.
	 */
	private String mSinaNickName ;
	private String mTopicId ;
	private String mTopicName;

	
	/**
	 * Weibo type sent to bindThirdPart; onComplete passes it for every platform.
	 */
	private static final int WEIBO_TYPE_SINA = 1 ;
	//标签
	private StringBuffer displayResult = new StringBuffer();
	/**
	 * Tag string sent to the server, with names joined by '#'. fliterTagList builds "A#B" with no
	 * leading '#', but a hot-tag tap appends "#C", giving "A#B#C", or "#C" when the buffer was
	 * empty.
	 */
	private StringBuffer submitResult = new StringBuffer();
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_dish);
		// initVariables must come first: it creates mTagList, which initViews gives to the
		// adapter, and it sets mIsEditShare, which initViews tests.
		initVariables();
		initViews();
		initTitleViews();
		setListener();
		bindDataWithViews();
	}

	/**
	 * Loads hot tags on a background task with the arguments 0 and 20. On success the contents of
	 * mTagList are replaced in place, so the adapter built in initViews over the same list sees
	 * them after notifyDataSetChanged. An empty result keeps the old tags but still shows the
	 * list.
	 */
	private void getHotTagList() {
		new ActionProcessor().startActionOnUiCallBack(this, new IActionListener() {
			@Override
			public void onSuccess(ActionResult result) {
				List<Tag> tagList = (List<Tag>) result.ResultObject;
				if (tagList.size() > 0) {
					mTagList.clear();
					mTagList.addAll(tagList);
					BaseAdapter adapter = (BaseAdapter) mHotTagListView.getAdapter();
					adapter.notifyDataSetChanged();
				}
				mHotTagListView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(ActionResult result) {
				showErrorMsg(result);
			}

			@Override
			public ActionResult onAsyncRun() {
				return DishReq.instance().getTagList(0, 20);
			}

		});
	}
	/**
	 * CLEAR_TOP removes the screens above an existing ActivityDetailActivity so the user lands
	 * back on it.
	 */
	protected void  jumpToActivityDetailActivity(){
		Intent intent = new Intent(this, ActivityDetailActivity.class);
		intent.putExtra("_activity_id", mActivityId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void setListener() {
		mRLSelectShop.setOnClickListener(this);
		mRLTag.setOnClickListener(this);
		mETDeclare.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			// The score icon beside the description is shown only while the text is non-empty.
			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtil.isNullOrEmpty(s.toString())) {
					mIVDishSorce.setVisibility(View.GONE);
				} else {
					mIVDishSorce.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Returns 0 to 2: one point for a non-empty description and one for a non-empty tag label.
	 * doUpLoadShareImg stores it as "credits".
	 */
	private int getInfoTotalSorce() {
		int score = 0;
		if (!StringUtil.isNullOrEmpty(mETDeclare.getText().toString())) {
			score ++;
		}
		if (!StringUtil.isNullOrEmpty(mTVTag.getText().toString())) {
			score ++;
		}
		return score ;		
	}
	
	private void bindDataWithViews() {

		// Edit mode: the photo is loaded from its URL, and the description is stored Base64
		// encoded, so it is decoded before it is shown.
		if(mIsEditShare){
			if(!StringUtil.isNullOrEmpty(mSharedModel.getMain_photo_url())){
				ImageLoader.getInstance().displayImage(mSharedModel.getMain_photo_url(), mIVDishImg, mOptions);
			}
			String descibe =  YWBase64.decodeToString(mSharedModel.getShare_desc());
			if(StringUtil.isNullOrEmpty(descibe)){
				mIVDishSorce.setVisibility(View.GONE);
				mETDeclare.setText("");	
			}else{
				mIVDishSorce.setVisibility(View.VISIBLE);
				mETDeclare.setText(descibe);
			}
			mTVShopDishName.setText(mSharedModel.getDish_name() + "  @" + mSharedModel.getShop_name());
			// The stored tag_list is parsed into both tag buffers; the label and the tag score
			// icon then follow the display text.
			fliterTagList(mSharedModel.getTag_list());
			mTVTag.setText(displayResult.toString());
			if (StringUtil.isNullOrEmpty(mTVTag.getText().toString())) {
				mIVTagScore.setVisibility(View.GONE);
			} else {
				mIVTagScore.setVisibility(View.VISIBLE);
			}	
			
		}else {
					
			if (mDishUri != null) {				
				try{
					Bitmap bmp;
					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					// inSampleSize 8 decodes each dimension at one eighth, so a 4000x3000 photo
					// becomes 500x375. This keeps the preview small in memory.
					bmpFactoryOptions.inSampleSize = 8;
					if(mDataType == 2){
						// Kind 1 is MediaStore's MINI_KIND video thumbnail. The path is taken
						// straight from the Uri, so a file Uri is assumed here.
						bmp = ThumbnailUtils .createVideoThumbnail(mDishUri.getPath(), 1);
					}else {
						bmp = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(mDishUri),null,bmpFactoryOptions);
					}	
					if(bmp != null){
						mIVDishImg.setImageBitmap(bmp);
					}					
				}catch(Exception e){
					EvtLog.d(TAG, "图片出错");
				}						
			}	
			if(!StringUtil.isNullOrEmpty(mTopicName)){
				// A topic passed in the intent becomes one preset tag. For example, id "12" and
				// name "Noodles" give "12;Noodles", so the display is "#Noodles " and the submit
				// text is "Noodles". mTopicId must be an integer string, since fliterTagList
				// parses it with Integer.parseInt.
				fliterTagList(mTopicId+";"+mTopicName);
				mTVTag.setText(displayResult.toString());	
				if (StringUtil.isNullOrEmpty(mTVTag.getText().toString())) {
					mIVTagScore.setVisibility(View.GONE);
				} else {
					mIVTagScore.setVisibility(View.VISIBLE);
				}	
			}
						
			//同步到三方
			boolean syncToThird = SharedPreferenceUtil.getBooleanValueByKey(this, "SHAREDPEREFRENCE_FILE_NAME_SYSTEM", "KEY_SYNC_TO_THIRD", true);
			mCbAutoShareToBlog.setChecked(syncToThird);
			boolean syncToWeixin = SharedPreferenceUtil.getBooleanValueByKey(this, "SHAREDPEREFRENCE_FILE_NAME_SYSTEM", "KEY_SYNC_TO_WEIXIN",true);
			mCbAutoShareToWeixin.setChecked(syncToWeixin);
			if (StringUtil.isNullOrEmpty(mDishName)
					|| StringUtil.isNullOrEmpty(mShopName)) {
				mTVShopDishName.setText("");
			} else {
				mTVShopDishName.setText(mDishName + "  @" + mShopName);
			}
		}
	}

	private void initViews() {
		mLoadingUpView = new LoadingUpView(this, true);
		mIVDishImg = (ImageView) findViewById(R.id.iv_dish_img);
		mETDeclare = (EditText) findViewById(R.id.et_dish_declare);
		mRLSelectShop = (RelativeLayout) findViewById(R.id.rl_shop_select);
		mRLTag = (RelativeLayout) findViewById(R.id.rl_tag);
		mTVShopDishName = (TextView) findViewById(R.id.tv_extras_info_left);
		mTVTag = (TextView) findViewById(R.id.tv_tag);
		mIVDishSorce = (ImageView) findViewById(R.id.iv_dish_score);
		mIVTagScore = (ImageView) findViewById(R.id.iv_tag_score);
		mHotTagListView = (HorizontalListView) findViewById(R.id.hl_tag_list);
		// The adapter holds mTagList itself, which is why getHotTagList changes that list in place
		// and never replaces it.
		mHotTagListView.setAdapter(new HotTagListAdapter(this,mTagList));
		mHotTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Each tap appends to both buffers without a duplicate check, so tapping the same
				// tag twice lists it twice.
				Tag tag = (Tag) adapterView.getItemAtPosition(position);  
				displayResult.append("#"+tag.getTag_name()+" ");
				mTVTag.setText(displayResult.toString());
				submitResult.append("#"+tag.getTag_name());
				if (mIVTagScore != null && mIVTagScore.getVisibility() != View.VISIBLE) {
					mIVTagScore.setVisibility(View.VISIBLE);		    
				}
			}
		});
		mCbAutoShareToBlog = (CheckBox) findViewById(R.id.cb_auto_share_to_blog);
		mCbAutoShareToWeixin = (CheckBox) findViewById(R.id.cb_auto_share_to_weixin);
		mLlAutoShareLayout = (LinearLayout) findViewById(R.id.ll_auto_share_layout);
		// The auto-share rows get click listeners only for a new share. In edit mode the row
		// fields stay null, and doUpLoadShareImg is never reached.
		if(!mIsEditShare){
			mLlAutoShareLayout.setVisibility(View.VISIBLE);
			mRlAutoShareToSina = (RelativeLayout) findViewById(R.id.rl_auto_share_to_sina);
			mRlAutoShareToWeixin = (RelativeLayout) findViewById(R.id.rl_auto_share_to_weixin);
			mRlAutoShareToSina.setOnClickListener(this);
			mRlAutoShareToWeixin.setOnClickListener(this);
		}
	}

	public void initTitleViews() {
		LinearLayout llLeft = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_left);
		TextView tvMid = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		TextView tvRight = (TextView) findViewById(R.id.tv_title_with_right);
		LinearLayout llRight = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_right);

		tvMid.setText("分享");
		llLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvRight.setText("发送");
		llRight.setVisibility(View.VISIBLE);
		llRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The send runs through doActionAgain, keyed by the button id. mIsLoading then
				// blocks repeat sends until a failure path clears it.
				doActionAgain(String.valueOf(v.getId()), new PdwActivityBase.ActionListener() {
					
					@Override
					public void doAction() {
						if (!mIsLoading) {
							mIsLoading = true;
							showLoadingUpView(mLoadingUpView);
							doShareOnCLick();
						}
					}
				});
			}
		});
	}
	
	/**
	 * For a share with no activity (id empty or "0"), only a member id is needed. For an activity
	 * share, a numeric mobile is also needed. Any missing piece goes through
	 * loginUserInfoAndDoShare. This method runs again after a Weibo bind, so it must stay safe to
	 * repeat.
	 */
	protected void doShareOnCLick() {
		if(mIsEditShare){	
			getShareModel();
			editShare();
		}else{		
			if(StringUtil.isNullOrEmpty(mActivityId) || mActivityId.equals("0")){
				if(StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId()) || UserMgr.getLocalMemberId().equals("0")){
					loginUserInfoAndDoShare(false);
				}else{
					doUpLoadShareImg();
				}				
			} else {	
				if(StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId()) || UserMgr.getLocalMemberId().equals("0") ){						
					loginUserInfoAndDoShare(true);
				} else {
					if(StringUtil.isNumberString(UserMgr.getLocalMobile())){
						doUpLoadShareImg();
					}else{
						loginUserInfoAndDoShare(true);
					}
				}	
			}
		}
	}
	
	/**
	 * Returns false only when auto-share is shown, the Sina box is checked, and the Sina platform
	 * exists but is not client-valid. In that case it starts a showUser authorization with SSO
	 * off, and this activity receives the callbacks. The upload then stops and resumes from
	 * onComplete.
	 */
	private boolean isShareToThirdOk() {
		boolean shareOk = false;
		if (mLlAutoShareLayout.getVisibility() == View.VISIBLE && mCbAutoShareToBlog.isChecked()) {
			Platform currentPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
			if (currentPlatform != null && !currentPlatform.isClientValid()) {
				currentPlatform.setPlatformActionListener(this); // 设置分享事件回调
				currentPlatform.SSOSetting(false);	
				currentPlatform.showUser(null);
				return shareOk;
			}			
		}
		return true;
	}

	/**
	 * The background step gives result code "3" and clears the login status when there is no
	 * member id. If mustMobile is true and no mobile is stored, it opens the bind-mobile screen
	 * and leaves the code unset; otherwise it sets "1". Both outcomes are posted to mHandler:
	 * success runs the upload and error clears the loading state.
	 */
	public void loginUserInfoAndDoShare(final Boolean mustMobile) {
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(LOAD_USERINFO_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(LOAD_USERINFO_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				ActionResult result = new ActionResult();
				if(StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId()) || UserMgr.getLocalMemberId().equals("0")){				
					result.ResultCode = "3";
					UserMgr.setLoginStatus(false);
					return result;
				}else{
					if(StringUtil.isNullOrEmpty(UserMgr.getLocalMobile()) && mustMobile){
						jumpToChangeBindMobileActivity();
					}else{
						result.ResultCode = "1";
					}		
				}
				return result;
			}
		});
	}
	/**
	 * The activity id goes along to the bind screen. Its result arrives under
	 * REQUESTCODE_BIND_MOBILE in onActivityResult.
	 */
	protected void  jumpToChangeBindMobileActivity(){
		Intent intent = new Intent(this,ChangeBindMobileActivity.class);
		intent.putExtra("_activity_id",mActivityId);
		startActivityForResult(intent, REQUESTCODE_BIND_MOBILE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hot tags are fetched on every resume, including the return from the tag and shop
		// screens.
		getHotTagList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImeUtil.hideSoftInput(this, mETDeclare);	
	}

	/**
	 * mTagList is created before the null check on the intent, so it is never null when initViews
	 * uses it. Coordinates default to -1 and Data_Type to 1 in new-share mode. Edit mode leaves
	 * the coordinates at 0.0 unless onNewIntent sets them.
	 */
	private void initVariables() {
		Intent intent = getIntent();
		mTagList = new ArrayList<Tag>();
		if (intent != null) {
			mIsEditShare = intent.getBooleanExtra("_edit_share",false);	
			
			if(!mIsEditShare){
				mShopName = intent.getStringExtra("_shop_name");
				mDishName = intent.getStringExtra("_dish_name");
				mShopId = intent.getStringExtra("_shop_id");
				mDishId = intent.getStringExtra("_dish_id");
				mTopicId = intent.getStringExtra("_topic_id");
				mTopicName = intent.getStringExtra("topicName");
				mActivityId = intent.getStringExtra("_activity_id");
				mLatitude = intent.getDoubleExtra("_latitude", -1);
				mLongitude = intent.getDoubleExtra("_longitude", -1);
				mDishUri = intent.getData();
				mDataType = intent.getIntExtra("Data_Type", 1);
				
			}else{
				// Edit mode copies the shop and dish from the passed model. The image options show
				// dish_img_bg while loading, for an empty URL and on failure, and cache in memory
				// and on disk at RGB_565.
				mSharedModel = (SharedModel) intent.getSerializableExtra("_share_model");
				mShopName = mSharedModel.getShop_name();
				mDishName = mSharedModel.getDish_name();
				mShopId = mSharedModel.getShop_id();
				mDishId = mSharedModel.getDish_id();
				mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dish_img_bg)
				.showImageForEmptyUri(R.drawable.dish_img_bg)
				.showImageOnFail(R.drawable.dish_img_bg)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
			}		
		}
	}
	
	/**
	 * A share needs both a dish name and a shop name; the ids are not checked.
	 */
	protected boolean checkDataIsFull(){
		if(StringUtil.isNullOrEmpty(mDishName) || StringUtil.isNullOrEmpty(mShopName)){
			return false ;
		}
		return true ;
	}

	/**
	 * The method ends in one of three ways. Missing shop or dish shows a toast and clears the
	 * loading state. A needed Sina authorization leaves loading on and waits for the callback.
	 * Otherwise the upload model is filled, broadcast, and the screen moves on.
	 */
	protected void doUpLoadShareImg() {	
		if(!checkDataIsFull()){
			toast("请填写店铺及美食");
			mIsLoading = false;
			dismissLoadingUpView(mLoadingUpView);
		}else if(!isShareToThirdOk()){
			// 等待新浪微博授权回调后再继续
		}else{
			if(uploadModel == null){
				uploadModel = new UploadShareModel();
				uploadModel.setUuid(UUID.randomUUID().toString());
			}
			if(mETDeclare.getText() != null){
				mDishDeclare = mETDeclare.getText().toString();
			}else{
				mDishDeclare = "";
			}
			// The description is sent Base64 encoded, in the same form bindDataWithViews decodes
			// in edit mode.
			uploadModel.set_desc(YWBase64.encedoToString(mDishDeclare));									
			uploadModel.set_dish_id(mDishId);
			uploadModel.set_dish_name(mDishName);
			uploadModel.setSinaName(mSinaNickName);
			boolean needBlog = false ; 
			boolean needWeixin = false ; 
			// Counts the chosen third-party targets, 0 to 2. Both are counted only while the
			// auto-share layout is visible.
			int shareCount = 0 ;
			if(mLlAutoShareLayout.getVisibility() == View.VISIBLE){
				if(mCbAutoShareToBlog.isChecked()){
					needBlog = true ;
				}	
			}			
			if(mLlAutoShareLayout.getVisibility() == View.VISIBLE){
				if(mCbAutoShareToWeixin.isChecked()){
					needWeixin = true ; 
				}	
			}	
			uploadModel.setNeedAutoShareToSina(needBlog);
			uploadModel.setNeedAutoShareToWeixin(needWeixin);
			if(needBlog){
				shareCount = shareCount + 1 ;
			}
			if(needWeixin){
				shareCount = shareCount + 1 ;
			}			
			uploadModel.setShareCount(shareCount);
			// The checkbox states are saved only when the user could see them, so they become the
			// defaults for the next share.
			if(mLlAutoShareLayout.getVisibility() == View.VISIBLE){
				SharedPreferenceUtil.saveValue(this, "SHAREDPEREFRENCE_FILE_NAME_SYSTEM", "KEY_SYNC_TO_THIRD", mCbAutoShareToBlog.isChecked());
				SharedPreferenceUtil.saveValue(this, "SHAREDPEREFRENCE_FILE_NAME_SYSTEM", "KEY_SYNC_TO_WEIXIN", mCbAutoShareToWeixin.isChecked());
			}		
			// A shop picked on the selection screen supplies the coordinates and address. If none
			// was picked, the intent's values are used, and the default -1 is sent as "-1.0".
			ShopListModel selectShopListModel = SharedManager.getInstance().getSharedShopListModel();
			if(selectShopListModel != null){
				uploadModel.set_latitude(selectShopListModel.getLatitude());
				uploadModel.set_longitude(selectShopListModel.getLongitude());
			}else{
				uploadModel.set_latitude(mLatitude + "");
				uploadModel.set_longitude(mLongitude + "");
			}		
			uploadModel.set_member_id(UserMgr.getLocalMemberId());
			uploadModel.set_shop_id(mShopId);
			uploadModel.setTopicId(mTopicId);
			uploadModel.set_shop_name(mShopName);
			if(selectShopListModel != null){
				uploadModel.setAddress(selectShopListModel.getAddress());
			}
			uploadModel.set_tag_list(submitResult.toString());
			String submitTag = submitResult.toString();
			// The submitted tags are also merged into the local tag history.
			saveHistoryTag(submitTag);
			uploadModel.setData_type(mDataType);
			uploadModel.setImg_uri(mDishUri);
			// For a video, the original path is kept, and a thumbnail is saved through BitmapUtil
			// under a name built from the current millisecond time plus ".webp" to serve as the
			// image file.
			if(mDataType == 2){
				uploadModel.setVideoFilePath(mDishUri.getPath());
				Bitmap bitmap = ThumbnailUtils .createVideoThumbnail(mDishUri.getPath(), 1);
				String filePath = BitmapUtil.saveBitmap2file(bitmap, System.currentTimeMillis()+".webp");
				uploadModel.setImgFilePath(filePath);
			}else{		
				uploadModel.setImgFilePath(getFileImgPathByUri(mDishUri));
			}								
			uploadModel.set_activity_id(mActivityId);
			// The upload itself happens outside this screen: the model is handed off under the
			// action "com.rallefen.yw.upload_shared", and the result code 999 is set before
			// leaving.
			sendBroadCastP("com.rallefen.yw.upload_shared", uploadModel);
			setResult(999);	
			saveSharedShopHistory();				
			// The credits score is saved before leaving in both branches. An activity share goes
			// to the activity detail screen, a topic share to its topic page, and any other share
			// to MainActivity, each with CLEAR_TOP.
			if(!StringUtil.isNullOrEmpty(mActivityId) && !mActivityId.equals("0")){	
				SharedPreferenceUtil.saveValue(this, "constantset", "credits", getInfoTotalSorce());
				jumpToActivityDetailActivity();						
			}else{
				
				SharedPreferenceUtil.saveValue(this, "constantset", "credits", getInfoTotalSorce());
				Intent intent ;
				if(!StringUtil.isNullOrEmpty(mTopicName)){
					intent = new Intent(this, TopicTagDetailActivity.class);
					intent.putExtra("_topic_id", mTopicId);
					intent.putExtra("topicName", mTopicName);
				}else{
					intent = new Intent(this, MainActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				startActivity(intent);
			}						
		}		
	}

	/**
	 * Merges the new tags, in order, with the stored "KEY_HISTORY_TAG" list, dropping repeats, and
	 * stores the result joined by '#'. For example, new "A#B" and stored "B#C" give "A#B#C". The
	 * loops stop only once the list passes 10, so up to 11 names can be kept. The stored list is
	 * read only when fewer than 10 new names were collected.
	 */
	private void saveHistoryTag(String submitTag) {
		if(!StringUtil.isNullOrEmpty(submitTag)){
			StringBuffer stringBuffer = new StringBuffer();
			String[] tagArray = submitTag.split("#");
			List<String> resultStr = new ArrayList<String>();//存放去重后的标签
			for (int i = 0; i < tagArray.length && resultStr.size() <= 10; i++) {
				String string = tagArray[i];
				if (!resultStr.contains(string)) {
					resultStr.add(string);
				}
			}
			if(resultStr.size() < 10){
				String historyTagName = SharedPreferenceUtil.getStringValueByKey(this, "SHAREDPEREFRENCE_FILE_NAME_SYSTEM", "KEY_HISTORY_TAG");
				if(!StringUtil.isNullOrEmpty(historyTagName)){
					String[] historyArray = historyTagName.split("#");
					for (int i = 0; i < historyArray.length && resultStr.size() <= 10; i++) {
						String string = historyArray[i];
						if (!resultStr.contains(string)) {
							resultStr.add(string);
						}
					}
				}
			}
			for (String string : resultStr) {
				if(stringBuffer.length() == 0){
					stringBuffer.append(string);
				}else{
					stringBuffer.append("#" + string);
				}
			}
			SharedPreferenceUtil.saveValue(this, "SHAREDPEREFRENCE_FILE_NAME_SYSTEM", "KEY_HISTORY_TAG", stringBuffer.toString());
		}
	}

	/**
	 * The shop history is saved on a plain new thread so the main thread is not blocked while the
	 * screen navigates away.
	 */
	private void saveSharedShopHistory(){
		new Thread(){
			@Override
			public void run() {
				SharedManager.getInstance().saveSharedShopHistory();
			}
		} .start();
	}
		
	/**
	 * If a Sina nickname is already stored locally, the server bind is skipped and the share is
	 * retried at once. Otherwise bindThirdPart runs in the background. On success the nickname
	 * comes from the authorization and the share is retried.
	 */
	private void sendBindInfoToServer(final String userId,final long expiresIn,final String accessToken,final int weiboType,final String nickName) {
		if(!StringUtil.isNullOrEmpty(UserMgr.getLocalSinaName())){
			mSinaNickName = UserMgr.getLocalSinaName();
			doShareOnCLick();
		}else{
			new ActionProcessor().startActionOnUiCallBack(this, new IActionListener() {
				
				@Override
				public void onSuccess(ActionResult result) {
					mSinaNickName = nickName;
					doShareOnCLick();
				}
				
				@Override
				public void onError(ActionResult result) {		
					ShareSDK.removeCookieOnAuthorize(true);	
					Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
					if (platform.isClientValid()){
						platform.removeAccount();
					}								
					SharedDishActivity.this.toast(getString(R.string.blog_has_been_bind));
					mIsLoading = false;
					dismissLoadingUpView(mLoadingUpView);	
				}
				
				@Override
				public ActionResult onAsyncRun() {
					return UserReq.instance().bindThirdPart(userId,accessToken,expiresIn,weiboType);					
				}

			});
		}

	}
	
	/**
	 * Copies the edited fields back into mSharedModel before editShare sends it. The description
	 * is Base64 encoded and the tags use the submit form.
	 */
	protected void getShareModel() {
		if(mETDeclare.getText() != null){
			mDishDeclare = mETDeclare.getText().toString();	
		}else{
			mDishDeclare = "";
		}	
		mSharedModel.setShare_desc(YWBase64.encedoToString(mDishDeclare));
		mSharedModel.setDish_id(mDishId);
		mSharedModel.setShop_id(mShopId);
		mSharedModel.setShop_name(mShopName);
		mSharedModel.setTag_list(submitResult.toString());
		mSharedModel.setDish_name(mDishName);		
	}
	
	/**
	 * The background step gives result code "3" with no request when there is no member id.
	 * Otherwise it sends the edit with the current coordinates as strings. Success finishes with
	 * RESULT_OK through mHandler.
	 */
	protected void editShare() {
		new ActionProcessor().startAction(this,new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(EDIT_SHARE_SUCCESS,result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(EDIT_SHARE_FIALE,result);
			}

			@Override
			public ActionResult onAsyncRun() {
				ActionResult result = new ActionResult();
				if(StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId()) || UserMgr.getLocalMemberId().equals("0")){					
					result.ResultCode = "3";
				}else{
					result = DishReq.instance().editShare(mSharedModel,mLatitude + "",mLongitude + "");
				}
				return result;
			}
		});
	}
	
	/**
	 * A file Uri gives its path directly. Any other Uri is looked up through MediaStore's DATA
	 * column, and the first row is read.
	 */
	private String getFileImgPathByUri(Uri uri) {
		if ("file".equals(uri.getScheme())) return uri.getPath();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String filePath = actualimagecursor.getString(actual_image_column_index);
		return filePath;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_shop_select:
			jumpToSelectShopActivity();
			break;
		case R.id.rl_tag:
			MobclickAgent.onEvent(this, getString(R.string.shared_label));
			jumpToAddTagActivity();
			break;
		// Tapping a row flips its checkbox; the checkbox state is what doUpLoadShareImg reads.
		case R.id.rl_auto_share_to_weixin:
		case R.id.cb_auto_share_to_weixin:
			MobclickAgent.onEvent(this, getString(R.string.shared_auto_share_weixin));
			mCbAutoShareToWeixin.setChecked(!mCbAutoShareToWeixin.isChecked() ? true : false);
			break;
		case R.id.rl_auto_share_to_sina:
		case R.id.cb_auto_share_to_blog:
			MobclickAgent.onEvent(this, getString(R.string.shared_auto_share_sina_weibo));
			mCbAutoShareToBlog.setChecked(!mCbAutoShareToBlog.isChecked() ? true: false);
			break;		
		default:
			break;
		}
	}

	private void jumpToAddTagActivity() {
		Intent intent = new Intent();
		intent.setClass(this, AddTagActivity.class);
		// The current display tags are passed in, and the edited string comes back under
		// REQUEST_ADD_TAG.
		intent.putExtra("tag", displayResult.toString());
		startActivityForResult(intent, REQUEST_ADD_TAG);
	}
	
	private void jumpToSelectShopActivity(){
		// This activity's own intent, with all its extras, is retargeted and reused. onNewIntent
		// reads the same shop and dish extras when the activity is brought back with a new intent.
		Intent intent = getIntent();
		if(intent == null){
			intent = new Intent();
		}
		intent.setClass(this, SharedSelectShopActivity.class);
		startActivity(intent);
	}
	
	public static final int REQUEST_ADD_TAG = 111;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		  case REQUEST_ADD_TAG:	
				// An empty returned string clears both tag buffers. A non-empty one is parsed and
				// replaces them. The label and the tag score icon are then updated to match.
				if(data != null && data.getStringExtra("tag") != null){
					String mTagList = data.getStringExtra("tag");
					if(mTagList != null){			
					    	if(!mTagList.equals("")){
					    		fliterTagList(mTagList);
					    	}else{
					    		submitResult.setLength(0);
					    		displayResult.setLength(0);
					    	}
					    	if(mTVTag!=null&&displayResult!=null){
					    		mTVTag.setText(displayResult.toString());
					    		if (StringUtil.isNullOrEmpty(mTVTag.getText().toString())) {
									mIVTagScore.setVisibility(View.GONE);
								} else {
									mIVTagScore.setVisibility(View.VISIBLE);
								}
					    	}
					}		
				}
		      break;
		  case REQUESTCODE_BIND_MOBILE:
			if(resultCode == Activity.RESULT_OK){
				// Only RESULT_OK from the bind-mobile screen resumes the upload.
				doUpLoadShareImg();
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Only the shop, dish and coordinates are replaced. The topic, activity, media Uri and tags
	 * keep their current values.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mShopName = intent.getStringExtra("_shop_name");
		mDishName = intent.getStringExtra("_dish_name");
		mShopId = intent.getStringExtra("_shop_id");
		mDishId = intent.getStringExtra("_dish_id");
		mLatitude = intent.getDoubleExtra("_latitude", -1);
		mLongitude = intent.getDoubleExtra("_longitude", -1);		
		mTVShopDishName.setText(mDishName + "  @" + mShopName);
	}

	/**
	 * Entries are split on '@'. An entry containing ';' is "id;name" and becomes one Tag with that
	 * integer id. An entry containing '#' becomes one Tag per non-blank name, each with id -1.
	 * Other entries are dropped. For example, "3;Spicy@#Hot#Sweet" gives Spicy(3), Hot(-1) and
	 * Sweet(-1), while "Hot" alone gives no tags and so empties both buffers.
	 */
	private void fliterTagList(String tagStr) {
		if (!TextUtils.isEmpty(tagStr)) {
			String[] tagList = tagStr.split("@");
			List<Tag> tags = new ArrayList<Tag>();
			for (String tagstring : tagList) {
				if (tagstring.contains(";")) {
					String[] tagItem = tagstring.split(";");
					Tag tag = new Tag(Integer.parseInt(tagItem[0]),tagItem[1]);
					tags.add(tag);
				} else if(tagstring.contains("#")){
					String[] tagItem = tagstring.split("#");
					for (String tagName : tagItem) {
						if(!StringUtil.isNullOrEmpty(tagName.trim())){
							Tag tag = new Tag(-1,tagName);
							tags.add(tag);
						}
					}
				}
			}
			fliterTagList(tags);
		}
	}

	/**
	 * Both buffers are replaced with new objects rather than appended to. For example, tags " A"
	 * and "B" give display "#A #B " and submit "A#B", because names are trimmed.
	 */
	private void fliterTagList(List<Tag> tagList) {

		displayResult = new StringBuffer() ;
		submitResult = new StringBuffer();
		
		for(Tag tag : tagList){
			displayResult.append("#"+tag.getTag_name().trim()+" ");
			if(submitResult.length() <=0) {
				submitResult.append(tag.getTag_name().trim());
			} else {
				submitResult.append("#"+tag.getTag_name().trim());
			}
		}
	}

	/**
	 * The results of ActionProcessor.startAction are routed here, so that mHandler handles them on
	 * the thread that created it, which is the activity's main thread.
	 */
	protected void sendMessage(int messid, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = messid;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * A successful user check continues the upload. A failed check or a failed edit clears the
	 * loading state. A successful edit returns RESULT_OK and closes the screen.
	 */
	private Handler	mHandler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case LOAD_USERINFO_SUCCESS:	
											doUpLoadShareImg();
											break;
										case LOAD_USERINFO_FAILE:
											mIsLoading = false;
											dismissLoadingUpView(mLoadingUpView);
											break;
										case EDIT_SHARE_FIALE:
											mIsLoading = false;
											dismissLoadingUpView(mLoadingUpView);
											break;
										case EDIT_SHARE_SUCCESS:
											setResult(Activity.RESULT_OK);
											finish();
											break;
										default:
											break;
										}
									}
								};

	@Override
	public String statisticsName() {
		// The statistics name depends on the mode: share edit or new dish share.
		return mIsEditShare ? getString(R.string.share_edit_activity) : getString(R.string.share_dish_activity);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// A cancelled authorization ends the pending send, so the user can tap send again.
		mIsLoading = false;
		dismissLoadingUpView(mLoadingUpView);
		toast("您已放弃分享");
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		String userId ;
		// For Wechat the user id is the "openid" entry of the response, or "" when it is absent.
		// For other platforms it comes from the platform's stored data.
		if(res != null && Wechat.NAME.equals(platform.getName())){
			if( res.get("openid") == null){
				userId = "" ;
			}else{
				userId = res.get("openid").toString();
			}				
		}else{
			userId = platform.getDb().getUserId();
		}	
		long expiresIn = platform.getDb().getExpiresIn();
		String accessToken = platform.getDb().getToken();
		String niceName = platform.getDb().get("nickname");
		ShareSDK.removeCookieOnAuthorize(false);	
		// The bind runs only for a user-info action with a non-empty user id, and it always sends
		// WEIBO_TYPE_SINA. Otherwise loading stays on.
		if (!StringUtil.isNullOrEmpty(userId) && action == Platform.ACTION_USER_INFOR) {
			sendBindInfoToServer(userId,expiresIn,accessToken,WEIBO_TYPE_SINA,niceName);
			}				
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// An authorization error ends the pending send and shows the error text.
		mIsLoading = false;
		dismissLoadingUpView(mLoadingUpView);
		toast("发送分享失败," + throwable.getMessage());
	}
}
