/*
 * Dish detail page built on ActivityNetBase's normal and network-error views. onCreate reads the
 * dish id and source tag, then loads the detail through ActionProcessor, whose callbacks post to
 * mHandler. The handler stores the DishDetailModel, fills the views and reveals the scroll view.
 * The favourite button toggles collection with a second request, and on success the new flag is
 * taken from that result. Clicks do nothing until the first load has set mDetailModel.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.DishDetailModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.activity.shop.ShopDetailActivity;
import com.rallefen.yw.util.ViewUtil;

/**
 * 菜品详情：图片、店铺、赞数，收藏，进入菜品评论和同款分享
 */
public class DishDetailActivity extends ActivityNetBase implements View.OnClickListener {

	/** 收藏异步请求成功*/
	private static final int DO_COLLECT_SUCCESS = 101;
	/** 收藏异步请求失败*/
	private static final int DO_COLLECT_FAILE = -101;

	private String mDishId;
	/** 上个页面的来源标识*/
	private String mJumpFrom;
	private DishDetailModel mDetailModel;
	private LoadingUpView mLoadingUpView;
	private DisplayImageOptions mOptions;

	private ImageView mIVDishImg;
	private TextView mTVDishName;
	private TextView mTVShopName;
	private TextView mTVAwardCount;
	private TextView mTVFavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingUpView = new LoadingUpView(this, true);
		Intent intent = getIntent();
		if (intent != null) {
			mDishId = intent.getStringExtra("_dish_id");
			mJumpFrom = intent.getStringExtra("jump_from");
		}
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.dish_img_bg)
		.showImageForEmptyUri(R.drawable.dish_img_bg)
		.showImageOnFail(R.drawable.dish_img_bg)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		setTitleResourceId(R.string.disn_detail);
		// Offline at start shows the error view, and tapping it later retries through
		// onNetErrorViewClick.
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			showLoadingUpView(mLoadingUpView);
			loadData();
		} else {
			setContentNetErrorView();
		}
	}

	@Override
	protected void initNormalView() {
		mNormalView = LayoutInflater.from(this).inflate(R.layout.dish_detail_layout, null);
		mIVDishImg = (ImageView) mNormalView.findViewById(R.id.iv_dish_img);
		mTVDishName = (TextView) mNormalView.findViewById(R.id.tv_dish_name);
		mTVShopName = (TextView) mNormalView.findViewById(R.id.tv_shop_name);
		mTVAwardCount = (TextView) mNormalView.findViewById(R.id.tv_award_count);
		mTVFavorite = (TextView) mNormalView.findViewById(R.id.tv_favorite);
		ViewUtil.setHeightWithScreenWidth(mIVDishImg);
		// Hidden until the first load fills it.
		mNormalView.findViewById(R.id.scrollview).setVisibility(View.INVISIBLE);
		mTVShopName.setOnClickListener(this);
		mTVFavorite.setOnClickListener(this);
		mNormalView.findViewById(R.id.rl_comment).setOnClickListener(this);
		mNormalView.findViewById(R.id.rl_share_relative_title).setOnClickListener(this);
	}

	@Override
	protected void onNetErrorViewClick() {
		// Retries only once the network is back; otherwise the tap does nothing and the error view
		// stays.
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			showLoadingUpView(mLoadingUpView);
			loadData();
		}
	}

	@Override
	protected void loadData() {
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				// Results are passed to mHandler so that views are only updated on the thread the
				// handler was created on.
				sendMessage(LOAD_DATA_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(LOAD_DATA_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				// Runs in the background and sends the local member id together with the dish id.
				return DishReq.instance().getDishDetailById(UserMgr.getLocalMemberId(), mDishId);
			}
		});
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		loadData();
	}

	@Override
	public boolean ismIsUseBroadcase() {
		return true;
	}

	@Override
	protected void processBroadReceiver(String action, Object data) {
		// A comment on the dish page marks this page for reload when it comes back.
		if ("refresh_dish_detail".equals(action)) {
			setmIsRefreshData(true);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActionResult result = (ActionResult) msg.obj;
			switch (msg.what) {
			case LOAD_DATA_SUCCESS:
				// On success ResultObject is taken to be a DishDetailModel.
				mDetailModel = (DishDetailModel) result.ResultObject;
				showData();
				dismissLoadingUpView(mLoadingUpView);
				break;
			case LOAD_DATA_FAILE:
				dismissLoadingUpView(mLoadingUpView);
				// A failure while offline switches to the error view; otherwise the error from the
				// result is shown.
				if (!NetUtil.isNetworkAvailable()) {
					setContentNetErrorView();
				} else {
					showErrorMsg(result);
				}
				break;
			case DO_COLLECT_SUCCESS:
				dismissLoadingUpView(mLoadingUpView);
				// Stores the result object's string form as the new flag, then redraws the button
				// from it.
				mDetailModel.setIs_fav_dish(String.valueOf(result.ResultObject));
				notifyFavorite();
				// The collect list that opened this page reloads when it comes back.
				if ("jump_from_dish_collect".equals(mJumpFrom)) {
					sendBroadCastV("refresh_dish_collect", null);
				}
				break;
			case DO_COLLECT_FAILE:
				dismissLoadingUpView(mLoadingUpView);
				showErrorMsg(result);
				break;
			default:
				break;
			}
		}
	};

	protected void sendMessage(int what, Object obj) {
		// Shared by both requests; msg.what selects the handler branch and msg.obj carries the
		// ActionResult.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private void showData() {
		ImageLoader.getInstance().displayImage(mDetailModel.getUrl(), mIVDishImg, mOptions);
		mTVDishName.setText(mDetailModel.getDish_name());
		mTVShopName.setText("@" + mDetailModel.getShop_name());
		mTVAwardCount.setText(getString(R.string.screens_b_award_count, mDetailModel.getAward_count()));
		notifyFavorite();
		// Shown only after a successful load, which undoes the INVISIBLE set in initNormalView.
		mNormalView.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
	}

	private void notifyFavorite() {
		// The button text follows the model flag, so it changes only after a collect request
		// succeeds.
		mTVFavorite.setText(mDetailModel.is_fav_dish() ? R.string.screens_b_collected : R.string.screens_b_collect);
	}

	/**
	 * 收藏或取消收藏
	 */
	private void doCollect() {
		// The loading view covers the page while the toggle runs and is dismissed in both the
		// success and failure branches.
		showLoadingUpView(mLoadingUpView);
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(DO_COLLECT_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(DO_COLLECT_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				// Sends the opposite of the current state: "0" to remove when already collected,
				// "1" to add otherwise.
				return DishReq.instance().doCollect(mDishId, mDetailModel.is_fav_dish() ? "0" : "1");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every branch below reads mDetailModel, so taps before the first successful load are
		// dropped.
		if (mDetailModel == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_favorite:
			doCollect();
			break;
		case R.id.tv_shop_name:
			Intent shop;
			// A dish without a shop id has only a shop name; its share list is opened instead.
			if (StringUtil.isNullOrEmpty(mDetailModel.getShop_id()) || mDetailModel.getShop_id().equals("0")) {
				shop = new Intent(this, NoShopShareListActivity.class);
			} else {
				shop = new Intent(this, ShopDetailActivity.class);
				shop.putExtra("_shop_id", mDetailModel.getShop_id());
			}
			shop.putExtra("_shop_name", mDetailModel.getShop_name());
			startActivity(shop);
			break;
		case R.id.rl_comment:
			Intent comment = new Intent(this, CommentListActivity.class);
			comment.putExtra("_shop_id", mDetailModel.getShop_id());
			comment.putExtra("_dish_id", mDishId);
			// Tags the source as jump_from_dish_detail alongside the shop and dish ids.
			comment.putExtra("jump_from", "jump_from_dish_detail");
			startActivity(comment);
			break;
		case R.id.rl_share_relative_title:
			Intent relative = new Intent(this, RelativeSharedListActivity.class);
			// Related shares are looked up by dish name only.
			relative.putExtra("_dish_name", mDetailModel.getDish_name());
			startActivity(relative);
			break;
		default:
			break;
		}
	}
}
