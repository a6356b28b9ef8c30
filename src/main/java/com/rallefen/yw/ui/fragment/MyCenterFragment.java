/*
 * Shows a member's profile page: a pull-to-refresh grid of that member's shared posts, under a
 * square header that pages between a user-info fragment and a tag fragment over a blurred
 * background image. Loads go through ActionProcessor, which calls DishReq.getMemberPage. Both
 * callbacks post the result to mHandler, which fills the two child fragments and passes the share
 * list to showData to append or replace items in mSharedModels. mLoadingData blocks overlapping
 * requests, and mPageIndex takes the requested page only in the success callback. The right title
 * button opens system settings on the local member's own page; on another member's page it starts
 * the login check that leads to a chat with that member.
 */
package com.rallefen.yw.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.framework.widget.viewpager.CirclePageIndicator;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.LoginMgr;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MemberPageInfoModel;
import com.rallefen.yw.model.viewmodel.MemberPageModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.chat.ChatActivity;
import com.rallefen.yw.ui.activity.setting.SystemSettingActivity;
import com.rallefen.yw.ui.adapter.UserCenterListToGridAdapter;
import com.rallefen.yw.ui.adapter.ViewPagerAdapter;
import com.rallefen.yw.ui.widget.pulltorefresh.internal.ViewCompat;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallefen.yw.util.BlurUtil;
import com.rallefen.yw.util.YWBase64;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyCenterFragment extends YWFragmentBase implements View.OnClickListener {

	private LinearLayout mLLLeft;
	private RelativeLayout mRlTitle;
	private LinearLayout mLlNoDataLayout;
	private PullToRefreshListView mPullToRefresView;
	private UserCenterListToGridAdapter mSharedListToGridAdapter;
	/**
	 * 1-based page of the last successful load; pull-up asks for mPageIndex + 1.
	 */
	private int mPageIndex = 1;
	private List<SharedModel> mSharedModels = new ArrayList<SharedModel>();
	private boolean mIsFirstLoad = false;
	/**
	 * Id of the member whose page is shown; becomes "0" when the argument is missing or empty.
	 */
	private String mMember;
	/**
	 * Local member id as last seen by loadData, which reloads when the current id no longer
	 * matches it.
	 */
	private String mCurrentLocalMemberId;
	/**
	 * True from the start of loadSharedData until mHandler handles the result, including its
	 * early-return guard.
	 */
	private boolean mLoadingData;
	private TextView mTvSetting;
	/**
	 * Set once in initVariables when the shown member equals the local member; picks settings over
	 * chat and turns statistics on.
	 */
	private boolean mIsCurrentMember;
	/**
	 * From the "jump_from" argument; when true the page always loads the local member and the back
	 * button is hidden.
	 */
	private boolean mIsToMainCenter;
	private LinearLayout mLlSetting;
	public static final int LOAD_DATA_LIST_SUCCESS = 102;
	public static final int LOAD_DATA_LIST_FAILE = -102;
	private static final int JUMP_CHAT_OPERATE = 104;
	
	private List<Fragment> mPagerList = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	private ViewPagerAdapter adapter;
	private CirclePageIndicator mIndicator;
	/**
	 * Page titles, in the same order as the fragments added to mPagerList.
	 */
	private String[] mColumns = new String[] { "用户信息", "标签" };
	private UserInfoFragment mUserInfoFragment;
	private UserTagFragment mUserTagFragment;
	private ImageView mIvUserGlassBg;
	/**
	 * Fallback background, decoded lazily and recycled in onDestroy.
	 */
	private Bitmap mDefaultBitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(R.layout.account_center, container,
				false);

		// initVariables must come first because initHeader reads mIsToMainCenter and mMember, and
		// setListener needs the views found by initViews.
		this.initVariables();
		this.initViews(layout);
		this.setListener();
		return layout;
	}

	/**
	 * Runs on every resume; loadData decides whether a request is actually sent.
	 */
	public void onResume() {
		super.onResume();
		this.loadData();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_with_back_title_btn_left:
			getActivity().finish();
			break;
		case R.id.ll_title_with_back_title_btn_right:
			if (mIsCurrentMember) {
				// 去系统设置
				Intent intent = new Intent(getActivity(),
						SystemSettingActivity.class);
				startActivity(intent);
			} else {
				// 如果按钮点击之前还没有登录，则跳转到登录界面，登录成功后跳转的对应的用户聊天界面
				checkLoionAndJumpToChatActivity();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * onAsyncRun reports ResultCode "1" when a local member id other than "0" exists and "3"
	 * otherwise. onSuccess posts JUMP_CHAT_OPERATE so the chat jump runs through mHandler, and an
	 * error does nothing.
	 */
	private void checkLoionAndJumpToChatActivity() {
		//如果已经登录，不用执行登录的异步操作
		new ActionProcessor().startAction(getActivity(), new IActionListener() {
			
			@Override
			public void onSuccess(ActionResult actionResult) {
				sendMessage(0, JUMP_CHAT_OPERATE, actionResult);
			}
			
			@Override
			public void onError(ActionResult actionResult) {
				
			}
			
			@Override
			public ActionResult onAsyncRun() {
				ActionResult actionResult = new ActionResult();
				if (!"0".equals(UserMgr.getLocalMemberId()))
					actionResult.ResultCode = "1";
				else
					actionResult.ResultCode = "3";
				
				return actionResult;
			}
		});
	}
	
	/**
	 * Pull-down-only mode stops pull-up paging once a short page shows there is nothing more to
	 * fetch.
	 */
	private void setLastPage() {
		mPullToRefresView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
	}

	/**
	 * Removes only the first share with this id; the loop breaks right after remove, so the
	 * shifted indices are never read. memberShareId must not be null.
	 */
	public void deleteLocalShare(String memberShareId) {
		int count = mSharedModels.size();
		for (int i = 0; i < count; i++) {
			SharedModel model = mSharedModels.get(i);
			if (memberShareId.equals(model.getMember_share_id())) {
				mSharedModels.remove(i);
				mSharedListToGridAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void initViews(View view) {
		mLlNoDataLayout = (LinearLayout) view.findViewById(R.id.ll_no_data);
		mPullToRefresView = (PullToRefreshListView) view
				.findViewById(R.id.pl_listview);
		// The adapter is given mSharedModels, and every later change to that list here is followed
		// by notifyDataSetChanged.
		mSharedListToGridAdapter = new UserCenterListToGridAdapter(
				getActivity(), mSharedModels);
		mSharedListToGridAdapter.setColumnMargin(5);
		mSharedListToGridAdapter.setLineMargin(5);
		mPullToRefresView.getRefreshableView().setAdapter(
				mSharedListToGridAdapter);
		initHeader(view);
		// Must run after initHeader, which assigns mIvUserGlassBg.
		initUserIcon();
	}

	private void initHeader(View mainLayout) {
		mRlTitle = (RelativeLayout) mainLayout.findViewById(R.id.title_layout);
		mRlTitle.setBackgroundColor(getResources()
				.getColor(R.color.transparent));
		mLlSetting=(LinearLayout) mainLayout.findViewById(R.id.ll_title_with_back_title_btn_right);
		View sperateLine = mainLayout.findViewById(R.id.sperate_line);
		sperateLine.setVisibility(View.GONE);
		mLLLeft = (LinearLayout) mainLayout
				.findViewById(R.id.ll_title_with_back_title_btn_left);
		// Settings icon by default; replaced by the chat icon only when the page is not the main
		// center and mMember differs from the local id. For example, mMember "42" with local id
		// "7" gets the chat icon.
		int resId = R.drawable.tongyong_shezhi_btn_bk;
		if (mIsToMainCenter) {
			mLlSetting.setVisibility(View.VISIBLE);
			mLLLeft.setVisibility(View.GONE);
		} else {
			mLLLeft.setVisibility(View.VISIBLE);
			TextView tvBack = (TextView) mLLLeft
					.findViewById(R.id.tv_title_with_back_left);
			tvBack.setBackgroundResource(R.drawable.user_center_back_bg);
			if (mMember != null
					&& mMember.equals(UserMgr.getLocalMemberId())) {

			} else {
				resId = R.drawable.sixin_bg;
			}
		}
		mTvSetting = (TextView) mainLayout
				.findViewById(R.id.tv_title_with_right);
		mTvSetting.setBackgroundResource(resId);

		// 加入ViewPager
		View headerView = View.inflate(getActivity(),
				R.layout.account_center_header_layout, null);
		Point size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		// Header height equals the screen width, so the header is square: a 1080-pixel-wide screen
		// gives a 1080-pixel-high header.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, size.x);

		headerView.setLayoutParams(layoutParams);
		mViewPager = (ViewPager) headerView.findViewById(R.id.viewpager);
		// A limit of 2 keeps both pages instantiated whichever one is showing.
		mViewPager.setOffscreenPageLimit(2);
		initPages();
		// The indicator is bound only after initPages has set the pager's adapter.
		mIndicator = (CirclePageIndicator) headerView
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		mIvUserGlassBg=(ImageView) headerView.findViewById(R.id.iv_user_glass_bg);
		mPullToRefresView.getRefreshableView().addHeaderView(headerView);
	}

	private Bitmap getDefaultGlassBg() {
		if (mDefaultBitmap == null) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Decodes at half width and half height, a quarter of the pixels; a 720x720 image
			// becomes 360x360.
			option.inSampleSize = 2;
			option.inPurgeable = true;
			mDefaultBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.gerenzhongxin_morenbeijing, option);
		}
		return mDefaultBitmap;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDefaultBitmap != null) {
			// After recycling, the field is cleared so a later getDefaultGlassBg decodes a fresh
			// bitmap instead of returning a recycled one.
			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}
	}

	private void initVariables() {
		mCurrentLocalMemberId = UserMgr.getLocalMemberId();
		Bundle data = getArguments();
		if (data != null) {
			mMember = data.getString("_login_member_id");
			mIsToMainCenter = data.getBoolean("jump_from");
		}
		// A missing or empty id becomes "0", so the equals call below cannot meet null.
		if (StringUtil.isNullOrEmpty(mMember)) {
			mMember = "0";
		}
		if (mMember.equals(mCurrentLocalMemberId)) {
			mIsCurrentMember = true;
		}
	}

	private void initPages() {
		mUserInfoFragment=new UserInfoFragment();
		// hasFail is reset at the start of each load and set on failure, so a completion after a
		// failure falls back to the default image.
		mUserInfoFragment.setOnUserIconInflateFinish(new SimpleImageLoadingListener(){
			 private boolean hasFail;

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					hasFail=false;
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// The image loader can call back after the fragment has left its activity,
					// when getActivity and getResources are no longer usable.
					if(getActivity() == null || !isAdded())
						return ;
					
					if(loadedImage == null||hasFail){
						initUserIcon();
						return ;
					}
					
					BitmapFactory.Options opt=new BitmapFactory.Options();
					opt.inSampleSize=4;
					opt.inPurgeable=true;
					Bitmap bitmap=null;
					// If blurring runs out of memory, the background stays as it was.
					try{
						bitmap=BlurUtil.fastblur(getActivity(), loadedImage, 4);
					}catch(OutOfMemoryError e){
						return ;
					}
					ViewGroup.LayoutParams layoutParams = mIvUserGlassBg.getLayoutParams();
					// Keeps the bitmap's aspect ratio across the view's measured width, using
					// integer division: width 1080 and a 200x100 bitmap give height 540. A view
					// that has not been measured yet gets height 0.
					layoutParams.height =  mIvUserGlassBg.getMeasuredWidth() * bitmap.getHeight() / bitmap.getWidth();
					mIvUserGlassBg.setLayoutParams(layoutParams);
					ViewCompat.setBackground(mIvUserGlassBg,
							new BitmapDrawable(getResources(), bitmap));
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					if(getActivity() == null || !isAdded())
						return ;
					hasFail=true;
					//加载失败时显示默认的背景图
					initUserIcon();
				}
		
		});
		// The info page reads the same arguments as this fragment.
		mUserInfoFragment.setArguments(getArguments());
		mUserTagFragment = new UserTagFragment();
		// Clearing first keeps repeated calls from adding the pages twice.
		mPagerList.clear();
		mPagerList.add(mUserInfoFragment);
		mPagerList.add(mUserTagFragment);
		adapter = new ViewPagerAdapter(this.getChildFragmentManager(),
				mPagerList, mColumns);
		mViewPager.setAdapter(adapter);
	}
	private void initUserIcon() {
		Bitmap bitmap = getDefaultGlassBg();
		
		ViewGroup.LayoutParams layoutParams = mIvUserGlassBg.getLayoutParams();
		layoutParams.height =  mIvUserGlassBg.getMeasuredWidth() * bitmap.getHeight() / bitmap.getWidth();
		mIvUserGlassBg.setLayoutParams(layoutParams);
		ViewCompat.setBackground(mIvUserGlassBg,
				new BitmapDrawable(getResources(), bitmap));
	}
	private void setListener() {
		mLLLeft.setOnClickListener(this);
		mLlSetting.setOnClickListener(this);
		mPullToRefresView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					// With no network, a pull-down only shows a toast and ends the refresh
					// animation, so no request is sent.
					@Override
					public void onPullDownToRefresh() {

						if (!NetUtil.isNetworkAvailable()) {
							toast(getActivity().getResources().getString(
									R.string.network_is_not_available));
							mPullToRefresView.onRefreshComplete();
						} else {
							loadSharedData(1);
						}
					}

					@Override
					public void onPullUpToRefresh() {
						// mPageIndex is not changed here; it moves to the next page only when that
						// load succeeds.
						loadSharedData(mPageIndex + 1);
					}
				});
	}

	public void loadMore(int index) {
		//not implement ,do nothing
	}

	@Override
	public void loadData() {
		// On the main center the info page is refreshed on every call, as long as it is attached.
		if (this.mIsToMainCenter) {
		 if(mUserInfoFragment != null && mUserInfoFragment.isAdded())
				mUserInfoFragment.loadUserInfo();
		}

		// Reloads from page 1 when the list is empty, or when the stored local id is not the same
		// String object as the one UserMgr returns now.
		if (mIsFirstLoad
				|| mSharedModels.size() < 1
				|| mCurrentLocalMemberId != UserMgr
						.getLocalMemberId()) {
			mCurrentLocalMemberId = UserMgr.getLocalMemberId();
			mPageIndex = 1;
			loadSharedData(mPageIndex);
		}
	}

	/**
	 * Resets paging and empties the grid; null checks let this run before the views exist.
	 */
	public void doLogout() {
		mPageIndex = 1;
		if (mSharedModels != null && mSharedListToGridAdapter != null) {
			mSharedModels.clear();
			mSharedListToGridAdapter.notifyDataSetChanged();

		}
		if (mPullToRefresView != null) {
			mPullToRefresView.scrollTo(0, 0);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}
	
	private void loadSharedData(final int page) {
		// A request already in flight makes this call return silently, so the gesture gets no new
		// load.
		if(this.isLoadingData()) {
			return;
		}
		
		if(mIsFirstLoad) {
			mIsFirstLoad = !mIsFirstLoad;
		}
		
		if(mLlNoDataLayout != null) {
			mLlNoDataLayout.setVisibility(View.GONE);
		}
		this.setLoadingData( true );
		
		ActionProcessor processor = new ActionProcessor();
		// Both callbacks hand the result to mHandler instead of touching views. onSuccess sets
		// mPageIndex first so showData can tell a first page from a later one: a pull-down loads
		// page 1, mPageIndex becomes 1, and showData replaces the old items.
		processor.startAction(getActivity(),new IActionListener() {
					@Override
					public void onSuccess(ActionResult actionResult) {
						mPageIndex = page;
						sendMessage(0, LOAD_DATA_LIST_SUCCESS, actionResult);
					}

					@Override
					public void onError(ActionResult actionResult) {
						sendMessage(0, LOAD_DATA_LIST_FAILE, actionResult);
					}

					@Override
					public ActionResult onAsyncRun() {
						// 15 is the page size; showData compares against the same number.
						int startIndex = ConstantSet
								.getStartIndex(page, 15);
						// On the main center the id is read when the request runs, so it follows
						// the member logged in at that moment.
						String member = mIsToMainCenter?UserMgr.getLocalMemberId():mMember;
						ActionResult actionResult = DishReq.instance()
								.getMemberPage(member, startIndex, 15);
						return actionResult;
					}
				});
		

	}
	protected void showData(ActionResult result) {
		if (result == null || getActivity() == null)
			return;
		// By this point mHandler has replaced ResultObject with the member_share list taken from
		// the page model.
		List<SharedModel> list = (List<SharedModel>) result.ResultObject;
		if (mPullToRefresView != null)
			mPullToRefresView.setVisibility(View.VISIBLE);
		if(list != null ) {
			if(mUserInfoFragment != null && mUserInfoFragment.isAdded())
				mUserInfoFragment.refreshUserInfo();
			// Page 1 replaces the current items; later pages are appended.
			if (mPageIndex <= 1 && mSharedModels.size() > 0) {
				mSharedModels.clear();
			}

			mSharedModels.addAll(list);
			mSharedListToGridAdapter.notifyDataSetChanged();

			// A page with fewer than 15 items is taken as the last one: 7 items leave only
			// pull-down, while 15 keep both directions.
			if (list.size() < 15) {
				this.setLastPage();
			} else {
				 mPullToRefresView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mPullToRefresView.onRefreshComplete();
		}
	}
	
	/**
	 * Copies the award flag, as "1" or "0", and the award count, as text, into the first share
	 * with the same id.
	 */
	public void updateLocalShareData(SharedModel share) {
		if(share == null || mPullToRefresView == null || mSharedModels == null) {
			return;
		}
				
		for(SharedModel item: mSharedModels) {
			if(item.getMember_share_id().equals(share.getMember_share_id())) {
				item.setIs_award( share.is_award() ? "1" : "0" );
				item.setAward_count( share.getAward_count()+"" );
				
				mSharedListToGridAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	public boolean isLoadingData() {
		return mLoadingData;
	}
	
	public void setLoadingData(boolean loadingData) {
		this.mLoadingData = loadingData;
	}

	protected void sendMessage(int comm, int what, Object obj) {
		// The message comes from mHandler's pool; what selects the branch in handleMessage.
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.obj = obj;
		message.arg2 = comm;
		mHandler.sendMessage(message);
	}

	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler mHandler = new Handler() { // 定义一个Handler，用于处理下载线程与UI间通讯
		@Override
		public void handleMessage(Message msg) {
			ActionResult actionResult = (ActionResult) msg.obj;
			// When the result is missing or either child page is detached, only the loading flag
			// and refresh state are cleared. This drops JUMP_CHAT_OPERATE as well.
			if(actionResult == null || getActivity() == null|| mUserInfoFragment == null ||mUserTagFragment == null|| !mUserInfoFragment.isAdded()|| !mUserTagFragment.isAdded()) {
				setLoadingData(false);
				if(mPullToRefresView != null) {
					mPullToRefresView.onRefreshComplete();
				}
				return;
			}
			
			
			switch (msg.what) {
			case LOAD_DATA_LIST_SUCCESS:
				// A null page model is replaced by an empty one, which has no member info and so
				// takes the no-data branch.
				MemberPageModel pageModel = (MemberPageModel) actionResult.ResultObject;
				if (pageModel == null)
					pageModel = new MemberPageModel();
				// Content is shown only for an active member; otherwise the no-data layout appears
				// and the right button is hidden.
				if(pageModel.getMember_info()!=null&&pageModel.getMember_info().isActive()){
					if(mIsToMainCenter){
						mLlSetting.setVisibility(View.VISIBLE);
					}
					mLlNoDataLayout.setVisibility(View.GONE);
					mUserInfoFragment
							.setMemberPageInfoModel(pageModel.getMember_info());
					mUserTagFragment.setMemberPageInfoModel(pageModel.getMember_info());
					// Swaps the page model for its share list so showData receives the list it
					// expects.
					actionResult.ResultObject = pageModel.getMember_share();
					if (msg.obj != null) {
						// State code "100" brings up the offline toast, and the data is still
						// shown.
						if ("100".equals(actionResult.ResultStateCode)) {
							// 断网提示用户
							toast(getString(R.string.off_line_toast));
						}
						showData(actionResult);
					}
				}else{
					mLlNoDataLayout.setVisibility(View.VISIBLE);
					mLlSetting.setVisibility(View.GONE);
					mPullToRefresView.onRefreshComplete();
				}
				mPullToRefresView.onRefreshComplete();
				setLoadingData(false);
				break;
			case LOAD_DATA_LIST_FAILE:
				// On failure the list stays visible with its current items, and the loading flag
				// is cleared so another pull can start a request.
				showErrorMsg(actionResult);
				mPullToRefresView.setVisibility(View.VISIBLE);
				mPullToRefresView.onRefreshComplete();
				setLoadingData(false);
				break;
				
			case JUMP_CHAT_OPERATE:
				jumpToChatActivity();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void lazyLoad() {

	}

	/**
	 * Runs only for a logged-in member (id other than "0"). It signs in to chat and opens
	 * ChatActivity with "yw" plus the member id, and the member name decoded by YWBase64. Nothing
	 * opens before the info page has its model, and chat login errors are ignored.
	 */
	private void jumpToChatActivity() {
		  String localMemberId = UserMgr.getLocalMemberId();
			if (!localMemberId.equals("0")) {
				LoginMgr.getInstance().loginChat(new EMCallBack() {
					@Override
					public void onSuccess() {
						MemberPageInfoModel mMemberPageInfo = mUserInfoFragment
								.getMemberPageInfoModel();
						if (mMemberPageInfo != null) {
							Intent intent = new Intent(getActivity(),
									ChatActivity.class);
							intent.putExtra("userId", 
									"yw"+mMemberPageInfo.getMember_id());
							intent.putExtra("TitleName", YWBase64.decodeToString(mMemberPageInfo.getMember_name()));
							intent.putExtra("chatType", 1);
							intent.putExtra("left_icon",""+mMemberPageInfo.getIco());
							startActivity(intent);
						}

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {

					}
				});
			}
		}
	@Override
	public boolean isOpenStatistics() {
		// Statistics are collected only on the local member's own page.
		return mIsCurrentMember;
	}
	@Override
	public String statisticsName() {
		return getString(R.string.mycenter);
	}
	
	public void loadUserInfoFromNet(){
		// Has an effect only after initPages has created the info page.
		if(mUserInfoFragment!=null){
			mUserInfoFragment.loadUserInfoFromNet();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*将客户的标签选择传递回来刷新页面*/
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from request 1000 that carries extras is used: the
		// "KEY_JUMP_DATA_TAG_LIST_STR" string and "@" are passed to the tag page, provided it is
		// attached.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		switch (requestCode) {
		case 1000:
			if(data!=null&&data.getExtras()!=null){
				if(mUserTagFragment!=null&&mUserTagFragment.isAdded())
					mUserTagFragment.refreshData(data.getStringExtra("KEY_JUMP_DATA_TAG_LIST_STR") , "@");
				
				}
			break;
		}
	}
}
