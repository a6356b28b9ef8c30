/*
 * Feeds a two-column grid with SharedModel entries (dish shares) in a ranking list, and handles
 * clicks on each cell. getGridItemView creates or recycles a cell and its Holder, stamps the
 * current position onto clickable views through tags, and calls bindDataWithViews.
 * bindDataWithViews loads the dish photo with a progress ring, loads the avatar, and shows either
 * "我" or a rank number. onClick reads those tags back to act on the right item. A like (award) is
 * applied to the model and the cell at once; doAward then sends the request, and on error mHandler
 * reverses the flag and count.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.dish.NoShopShareListActivity;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.activity.shop.ShopDetailActivity;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.rallefen.yw.ui.widget.CreditsView;
import com.rallefen.yw.ui.widget.RoundProgressBar;
import com.rallefen.yw.ui.widget.pulltorefresh.internal.ViewCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.YWBase64;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RankingListToGridAdapter extends YWListToGridAdapter<SharedModel> implements View.OnClickListener {

	private static final String TAG = "SharedListGridAdapter";

	private Activity mActivity;

	/**
	 * The list passed to the superclass, indexed by grid position; award requests and the failure
	 * handler look items up by position again later, so items must keep their index while a
	 * request is pending.
	 */
	private List<SharedModel> mDataList;

	private DisplayImageOptions mOptions;

	/**
	 * Shows the credit hint when a signed-in user likes or unlikes someone else's share.
	 */
	public CreditsView mCreditsView;

	/**
	 * Codes for messages sent through sendMsg; the success code changes nothing, because the cell
	 * was already updated before the request.
	 */
	private static final int DO_AWARD_SUCCESS = 100;

	private static final int DO_AWARD_FAILE = -100;

	private DisplayImageOptions mUserIconOptions;
	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the adapter must
	 * be built on the UI thread for the rollback to touch views safely.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View v = (View) msg.obj;
			SharedModel sharedModel = null;
			switch (msg.what) {
			case DO_AWARD_SUCCESS:

				break;
			case DO_AWARD_FAILE:
				// 请求失败，回滚赞的标识
				sharedModel = (SharedModel) mDataList.get(msg.arg1);
				sharedModel.setIs_award(sharedModel.is_award() ? "0" : "1");

				// 修改赞的数量
				if (sharedModel.is_award()) {
					sharedModel.setAward_count((sharedModel.getAward_count() + 1) + "");
				} else {
					int awadrCount = sharedModel.getAward_count() - 1;
					sharedModel.setAward_count((awadrCount < 0) ? "0" : (awadrCount + ""));
				}
				// A recycled cell may show another item by the time the reply arrives, so it is
				// redrawn only if its position tag still equals msg.arg1; the model is fixed
				// either way.
				if (v != null && Integer.valueOf(msg.arg1).equals(v.getTag(R.id.position))) {
					Holder holder = (Holder) v.getTag(R.id.object);
					notifyAwardInfo(holder, sharedModel);
				}
				break;
			default:
				break;
			}
		}
	};

	public RankingListToGridAdapter(Activity activity, List<SharedModel> dataList) {
		super(activity, dataList);
		this.mActivity = activity;
		this.mDataList = dataList;
		// inSampleSize 4 decodes at a quarter of each side (1/16 of the pixels); these options are
		// used for dish photos only.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inSampleSize = 4;
		mCreditsView = new CreditsView(activity);
		// The dish placeholder covers loading, empty URI and failure; RGB_565 uses 2 bytes per
		// pixel.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dish_img_bg) // resource
																								// or
																								// drawable
				.showImageForEmptyUri(R.drawable.dish_img_bg) // resource or
																// drawable
				.showImageOnFail(R.drawable.dish_img_bg) // resource
															// or drawable
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(opt).imageScaleType(ImageScaleType.EXACTLY).build();

		// Avatar options set no loading image, so resetViewBeforeLoading leaves a recycled avatar
		// blank until the new one loads; corners are rounded with radius 4.
		mUserIconOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.touxiang_list_default) // resource
																		// or
																		// drawable
				.showImageOnFail(R.drawable.touxiang_list_default) // resource
																	// or
																	// drawable
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(4))
				.build();
	}

	/**
	 * Fills a holder from mDataList[position] on every bind, so each field must be set here,
	 * including cases that only reset a recycled cell.
	 */
	private void bindDataWithViews(int position, final Holder holder) {
		SharedModel sharedModel = mDataList.get(position);
		ImageLoader.getInstance().displayImage(sharedModel.getMain_photo_url(), holder.mIVDishImg, mOptions,
				new SimpleImageLoadingListener() {
					// URIs this listener has already faded in, so one URI animates only once
					// within this listener.
					final List<String>	displayedImages	= Collections.synchronizedList(new LinkedList<String>());

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The ring is reset because a recycled holder may still show the last
						// image's progress.
						holder.mProgressBar.setProgress(0);
						holder.mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.mProgressBar.setVisibility(View.GONE);
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !displayedImages.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								displayedImages.add(imageUri);
							}
						}
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// Turns byte counts into a percentage; 30000 of 120000 gives round(25.0) =
						// 25.
						holder.mProgressBar.setProgress(Math.round(100.0f * current / total));
					}
				});
		// The local member id is compared with the owner's; equals is called on it, so it must not
		// be null.
		if (UserMgr.getLocalMemberId().equals(sharedModel.getMember_id())) {
			holder.mTvUserFlag.setText("我");
			ViewCompat.setBackground(holder.mTvUserFlag, mActivity.getResources().getDrawable(R.drawable.ph_me));

		} else {
			// Non-own entries show position + 4 as the rank: position 0 shows 4, position 5 shows
			// 9.
			holder.mTvUserFlag.setText((position + 4) + "");
			ViewCompat.setBackground(holder.mTvUserFlag, mActivity.getResources().getDrawable(R.drawable.ph_other));

		}
		holder.mTvUserFlag.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(sharedModel.getIco(), holder.mIvUserImg, mUserIconOptions);
		holder.mTVDishName.setText(sharedModel.getDish_name());
		// Member names arrive Base64-encoded and are decoded for display.
		holder.mTvUserName.setText(YWBase64.decodeToString(sharedModel.getMember_name()));
		holder.mTVShopName.setText(sharedModel.getShop_name());
		holder.mTVTime.setText(sharedModel.getTime_tips());
		notifyAwardInfo(holder, sharedModel);
	}

	/**
	 * Child views of one grid cell, kept as the cell's default tag and as the R.id.object tag of
	 * the award layout, so the failure handler can find them.
	 */
	public class Holder {
		public RelativeLayout		mRLDishImg;

		public TextView				mTVDishName;

		public TextView				mTVShopName;

		public TextView				mTVTime;

		public ImageView			mIVDishImg;

		private ImageView			mIvUserImg;

		public Button				mBtnAward;

		private TextView			mTvAwardCount;

		private TextView			mTvUserFlag;

		public LinearLayout			mLlAward;

		public RoundProgressBar		mProgressBar;

		private TextView			mTvUserName;
	}

	/**
	 * Shared by bind, click and rollback, so the button background and count text always follow
	 * the model's current flag and count.
	 */
	private void notifyAwardInfo(Holder holder, SharedModel sharedModel) {
		if (sharedModel.is_award()) {
			holder.mBtnAward.setBackgroundResource(R.drawable.share_list_award_check);
		} else {
			holder.mBtnAward.setBackgroundResource(R.drawable.share_list_award_not_check);
		}
		holder.mTvAwardCount.setText(sharedModel.getAward_count() + "");
	}

	/**
	 * Returns the same header string every time; it is formatted into each analytics event id.
	 */
	private String getAnalysizeByActivityType() {
		String analysizeValue = mActivity.getString(R.string.adapter_header_topic_detail_grid);
		return analysizeValue;
	}

	/**
	 * Type 1 is the award click and 4 the shop click; each event id is built from its string
	 * resource and the header string.
	 */
	private void addMobClickEventByType(int type) {
		String analysizeHeadValue = getAnalysizeByActivityType();

		String analysizeValue = "";
		switch (type) {
		case 1:
			analysizeValue = mActivity.getString(R.string.adapter_on_award_click, analysizeHeadValue);
			break;
		case 4:
			analysizeValue = mActivity.getString(R.string.adapter_on_shop_click, analysizeHeadValue);
			break;

		}
		MobclickAgent.onEvent(mActivity, analysizeValue);
	}

	/**
	 * Dispatches on view id; positions come from the R.id.position tags set in getGridItemView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap anywhere else on the cell opens the share's detail.
		case R.id.ll_shared_grid_main:
			jumpToSharedDetail((Integer) v.getTag(R.id.position));
			break;
		// 喜欢
		case R.id.ll_btn_award:
			addMobClickEventByType(1);
			int position = (Integer) v.getTag(R.id.position);
			Holder holder = (Holder) v.getTag(R.id.object);
			SharedModel sharedModel = mDataList.get(position);

			// A share without an id cannot be liked, so it is left untouched; the analytics event
			// has already been sent.
			if (StringUtil.isNullOrEmpty(sharedModel.getMember_share_id())) {
				return;
			}

			// 修改赞的标识
			sharedModel.setIs_award(sharedModel.is_award() ? "0" : "1");

			// 修改赞的数量
			if (sharedModel.is_award()) {
				// Like adds one; the credit hint is shown only when the user is signed in (id not
				// "0") and the share is someone else's.
				sharedModel.setAward_count((sharedModel.getAward_count() + 1) + "");
				// 赞积分通知
				if (!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(sharedModel.getMember_id())) {
					mCreditsView.show(ConstantSet.CREDIT_AWARD.getHintText(), ConstantSet.CREDIT_AWARD.getNum());
				}
			} else {
				// Unlike subtracts one but never goes below 0: a count of 0 stays 0.
				int awadrCount = sharedModel.getAward_count() - 1;
				sharedModel.setAward_count((awadrCount < 0) ? "0" : (awadrCount + ""));
				if (!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(sharedModel.getMember_id())) {
					mCreditsView.show(ConstantSet.CREDIT_CANCLE_AWARD.getHintText(), ConstantSet.CREDIT_CANCLE_AWARD.getNum());
				}
			}
			// The cell is updated before the request goes out; v is the award layout, whose tags
			// let the failure handler find the position and holder again.
			notifyAwardInfo(holder, sharedModel);
			doAward(v, position);
			break;
		// 店名
		case R.id.tv_shop_name:
			addMobClickEventByType(4);
			position = (Integer) v.getTag(R.id.position);
			if (position <= mDataList.size()) {
				// Negative tag values are treated as 0.
				position = position < 1 ? 0 : position;
				sharedModel = mDataList.get(position);
				jumpToShopDetail(sharedModel);
			}
			break;
		// The avatar opens that member's personal page.
		case R.id.iv_user_icon:
			position = (Integer) v.getTag(R.id.position);
			jumpToCenterPager(position);
			break;
		}
	}

	/**
	 * A share with no shop id, or id "0", has no shop record, so it opens the list of shares for
	 * that shop name; otherwise the shop page gets both id and name.
	 */
	private void jumpToShopDetail(SharedModel sharedModel) {
		if (StringUtil.isNullOrEmpty(sharedModel.getShop_id()) || sharedModel.getShop_id().equals("0")) {
			Intent iShopDetail = new Intent(mActivity, NoShopShareListActivity.class);
			iShopDetail.putExtra("_shop_name", sharedModel.getShop_name());
			mActivity.startActivity(iShopDetail);
		} else {
			Intent iShopDetail = new Intent(mActivity, ShopDetailActivity.class);
			iShopDetail.putExtra("_shop_id", sharedModel.getShop_id());
			iShopDetail.putExtra("_shop_name", sharedModel.getShop_name());
			mActivity.startActivity(iShopDetail);
		}

	}

	private void jumpToCenterPager(Integer position) {
		SharedModel sharedModel = (SharedModel) getItem(position);
		Intent intet = new Intent(mActivity, OtherCenterPagerActivity.class);
		intet.putExtra("_login_member_id", sharedModel.getMember_id());
		intet.putExtra("jump_from", false);
		mActivity.startActivity(intet);

	}

	/**
	 * onAsyncRun reads the model when it runs, so it sends the flag already toggled by onClick: 1
	 * to like, 0 to unlike. Both outcomes go through sendMsg to mHandler.
	 */
	private void doAward(final View v, final int position) {
		new ActionProcessor().startAction(mActivity, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMsg(DO_AWARD_SUCCESS, v, position);
			}

			@Override
			public void onError(ActionResult actionResult) {
				sendMsg(DO_AWARD_FAILE, v, position);
			}

			@Override
			public ActionResult onAsyncRun() {
				SharedModel sharedModel = (SharedModel) mDataList.get(position);
				return DishReq.instance().doAward(sharedModel.getMember_share_id(), (sharedModel.is_award() ? 1 : 0));
			}
		});
	}

	/**
	 * The detail screen is opened with the share id and dish id.
	 */
	private void jumpToSharedDetail(int position) {
		SharedModel sharedModel = (SharedModel) getItem(position);
		Intent sharedDetailIntent = new Intent(mActivity, SharedDetailActivity.class);
		sharedDetailIntent.putExtra("_share_id", sharedModel.getMember_share_id());
		sharedDetailIntent.putExtra("_dish_id", sharedModel.getDish_id());
		mActivity.startActivity(sharedDetailIntent);
	}

	/**
	 * Builds or reuses a cell; tags and listeners are set again on every call, because a recycled
	 * view may now stand for a different position.
	 */
	@Override
	protected View getGridItemView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			// 获取视图
			view = LayoutInflater.from(mActivity).inflate(R.layout.shop_shared_list_grid_item, null, false);
			// 赋值给ViewHolder
			holder.mRLDishImg = (RelativeLayout) view.findViewById(R.id.rl_dish_img);
			holder.mTVDishName = (TextView) view.findViewById(R.id.tv_dish_name);
			holder.mTVShopName = (TextView) view.findViewById(R.id.tv_shop_name);
			holder.mTVTime = (TextView) view.findViewById(R.id.tv_time);

			holder.mIVDishImg = (ImageView) view.findViewById(R.id.iv_dish_img);
			holder.mTvUserFlag = (TextView) view.findViewById(R.id.tv_user_flag);
			// The photo and its container get a height of half the screen width.
			ViewUtil.setHeightWithScreenWidth(holder.mIVDishImg, 0.5F);
			ViewUtil.setHeightWithScreenWidth(holder.mRLDishImg, 0.5F);
			holder.mBtnAward = (Button) view.findViewById(R.id.btn_award);
			holder.mLlAward = (LinearLayout) view.findViewById(R.id.ll_btn_award);

			holder.mProgressBar = (RoundProgressBar) view.findViewById(R.id.progress);
			holder.mIvUserImg = (ImageView) view.findViewById(R.id.iv_user_icon);
			holder.mTvUserName = (TextView) view.findViewById(R.id.tv_user_name);
			holder.mTvAwardCount = (TextView) view.findViewById(R.id.tv_award_count);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// The award layout carries both position and holder; onClick and the failure handler
		// depend on these two tags.
		holder.mLlAward.setTag(R.id.position, position);
		holder.mLlAward.setTag(R.id.object, holder);

		holder.mIvUserImg.setTag(R.id.position, position);
		holder.mTVDishName.setTag(R.id.position, position);
		holder.mTVShopName.setTag(R.id.position, position);
		// The cell root's position tag serves the tap that opens the share detail.
		view.setTag(R.id.position, position);

		view.setOnClickListener(this);
		bindDataWithViews(position, holder);
		setListener(holder);
		return view;
	}

	private void setListener(Holder holder) {

		holder.mLlAward.setOnClickListener(this);
		holder.mTVDishName.setOnClickListener(this);
		holder.mTVShopName.setOnClickListener(this);
		holder.mIvUserImg.setOnClickListener(this);

	}

	/**
	 * Packs the code in what, the position in arg1 and the view in obj; obtainMessage takes a
	 * Message from the pool.
	 */
	private void sendMsg(int what, View v, int position) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = position;
		msg.what = what;
		msg.obj = v;
		mHandler.sendMessage(msg);
	}

	/**
	 * The grid shows two cells per row.
	 */
	@Override
	protected int columnNum() {
		return 2;
	}

}
