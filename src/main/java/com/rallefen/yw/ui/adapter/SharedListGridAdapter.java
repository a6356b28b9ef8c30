/*
 * Adapter for a two-column grid of shared dish posts, where each cell shows a photo with a round
 * progress bar, the dish and shop names, a time hint and an award button. getView recycles cells
 * through Holder, stores the row position in view tags and routes every click to the single
 * onClick, which dispatches on view id. An award tap flips the model at once and redraws the
 * button, then doAward sends the request in the background. Its result is posted to mHandler,
 * which undoes the flip on failure or shows a credits popup on success. The list is held by
 * reference, and its models are changed in place.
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
import android.widget.BaseAdapter;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallefen.yw.util.ViewUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能描述：晒单--双列列表适配器
 */
public class SharedListGridAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Values for Message.what: sendMsg posts one of these after the award request ends, and
	 * mHandler switches on them.
	 */
	private static final int DO_AWARD_FAILE = -100;
	private static final int DO_AWARD_SUCCESS = 100;
	private static final String TAG = SharedListGridAdapter.class.getSimpleName();
	private DisplayImageOptions mOptions;

	private List<SharedModel> mDataList;
	private Activity mActivity;
	/**
	 * When false, clicks in the iv_user_icon case of onClick do nothing.
	 */
	private boolean mIsJumpToCenter = true;
	public boolean ismIsJumpToCenter() {
		return mIsJumpToCenter;
	}

	public void setmIsJumpToCenter(boolean mIsJumpToCenter) {
		this.mIsJumpToCenter = mIsJumpToCenter;
	}

	/**
	 * 是否是首次进入晒单界面
	 */
	private boolean isFirst;
	
	/**
	 * 是否显示头部可见榜单
	 */
	private boolean mIsInVisibleHeader = false;
	
	/**
	 * 是否显示新推荐类标记
	 */
	private boolean mIsShowNewRecommentFlag = false;
	public boolean ismIsShowNewRecommentFlag() {
		return mIsShowNewRecommentFlag;
	}

	public void setmIsShowNewRecommentFlag(boolean mIsShowNewRecommentFlag) {
		this.mIsShowNewRecommentFlag = mIsShowNewRecommentFlag;
	}

	public boolean ismIsInVisibleHeader() {
		return mIsInVisibleHeader;
	}

	public void setmIsInVisibleHeader(boolean mIsInVisibleHeader) {
		this.mIsInVisibleHeader = mIsInVisibleHeader;
	}

	
	/**
	 * 是否显示推荐标记
	 */
	private boolean mIsRecommend = false;
	public boolean ismIsRecommend() {
		return mIsRecommend;
	}

	public void setmIsRecommend(boolean mIsRecommend) {
		this.mIsRecommend = mIsRecommend;
	}

	/**
	 * 点赞视图展示对象
	 */
	public CreditsView mCreditsView;

	/**
	 * The list is stored as given, not copied, so the caller's changes show after
	 * notifyDataSetChanged. Decoding with inSampleSize 4 reads every fourth pixel in each
	 * direction, so a 2000x1600 photo decodes to 500x400.
	 */
	public SharedListGridAdapter(Activity mActivity, List<SharedModel> mDataList) {
		super();
		this.mActivity = mActivity;
		this.mDataList = mDataList;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inSampleSize = 4;

		// One CreditsView serves all cells; only the award success branch of mHandler uses it.
		mCreditsView = new CreditsView(mActivity);

		// The same placeholder is used while loading, for an empty URI and on failure, and
		// resetViewBeforeLoading clears a recycled cell's old photo first.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dish_img_bg)
				.showImageForEmptyUri(R.drawable.dish_img_bg)
				.showImageOnFail(R.drawable.dish_img_bg).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(opt)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a post when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold;
		// Views are inflated and looked up only for a new cell, and recycled cells reuse the
		// Holder stored as the view's tag.
		if (convertView == null) {
			hold = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.shared_list_grid_item, null,false);

			hold.mRLDishImg = (RelativeLayout) convertView
					.findViewById(R.id.rl_dish_img);

			hold.mTVDishName = (TextView) convertView
					.findViewById(R.id.tv_dish_name);
			hold.mTVShopName = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			hold.mTVTime = (TextView) convertView.findViewById(R.id.tv_time);

			hold.mIVDishImg = (ImageView) convertView
					.findViewById(R.id.iv_dish_img);
			// Sizing runs only at inflation, and recycled cells keep the height they got then.
			ViewUtil.setHeightWithScreenWidth(hold.mIVDishImg, 0.5f);
			ViewUtil.setHeightWithScreenWidth(hold.mRLDishImg, 0.5f);

			hold.mBtnAward = (Button) convertView.findViewById(R.id.btn_award);

			hold.mLlAward = (LinearLayout) convertView
					.findViewById(R.id.ll_btn_award);

			hold.mProgressBar = (RoundProgressBar) convertView
					.findViewById(R.id.progress);

			convertView.setTag(hold);
		} else {
			hold = (Holder) convertView.getTag();
		}

		// Tags are reset on every bind because a recycled cell still carries its previous row's
		// position, and onClick and mHandler read R.id.position to find the model.
		hold.mBtnAward.setTag(R.id.position, position);
		hold.mLlAward.setTag(R.id.position, position);
		// The award container also carries the Holder, so onClick can reach the button it must
		// redraw.
		hold.mLlAward.setTag(R.id.object, hold);
		hold.mTVDishName.setTag(R.id.position, position);
		hold.mTVShopName.setTag(R.id.position, position);
		convertView.setTag(R.id.position, position);
		convertView.setOnClickListener(this);
		bindDataWithViews(position, hold);
		setListener(hold);
		return convertView;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * Caches the views of one inflated cell so that binding skips findViewById.
	 */
	public class Holder {
		public ImageView mIVDishImg;
		public TextView mTVDishName;
		public TextView mTVShopName;
		public TextView mTVTime;
		public Button mBtnAward;

		public RelativeLayout mRLDishImg;

		public RoundProgressBar mProgressBar;

		public LinearLayout mLlAward;
	}

	private void setListener(Holder holder) {
		holder.mLlAward.setOnClickListener(this);
		holder.mTVDishName.setOnClickListener(this);
		holder.mTVShopName.setOnClickListener(this);
	}

	/**
	 * 功能描述： 绑定数据到视图<br>
	 * 参数及返回值说明：<br>
	 * 
	 * @param position
	 * @param holder
	 */
	private void bindDataWithViews(int position, final Holder holder) {
		SharedModel model = mDataList.get(position);
		// The progress bar is reset to 0 and shown when loading starts, filled by the progress
		// listener, and hidden on failure or completion.
		ImageLoader.getInstance().displayImage(model.getMain_photo_url(),
				holder.mIVDishImg, mOptions, new SimpleImageLoadingListener() {
					// Belongs to this listener instance, which is created anew on each bind; it
					// lets the 500 ms fade run once per URI for this listener.
					final List<String> displayedImages = Collections
							.synchronizedList(new LinkedList<String>());

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.mProgressBar.setProgress(0);
						holder.mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						holder.mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						holder.mProgressBar.setVisibility(View.GONE);
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								displayedImages.add(imageUri);
							}
						}
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Converts bytes read to a percentage: 300 of 1200 gives 25.
						holder.mProgressBar
								.setProgress(Math.round(100.0f * current / total));
					}
				});

		// Concatenating with "" shows a null name as the text null instead of throwing.
		holder.mTVDishName.setText(model.getDish_name() + "");
		holder.mTVShopName.setText(model.getShop_name() + "");
		holder.mTVTime.setText(model.getTime_tips());
		notifyAwardInfo(holder.mBtnAward, model);
	}

	/**
	 * Only the background drawable shows the award state, and it is set from the model's is_award
	 * each time.
	 */
	private void notifyAwardInfo(Button mBtnAward, SharedModel model) {
		if (model.is_award()) {
			mBtnAward.setBackgroundResource(R.drawable.zan_check_in_grid);
		} else {
			mBtnAward.setBackgroundResource(R.drawable.zan_normal_in_grid);
		}
	}

	@Override
	public void onClick(View v) {
		Holder holder = null;

		int pos = 0;
		// Each case reads the row from the R.id.position tag set in getView.
		switch (v.getId()) {
		case R.id.iv_user_icon:
			if (ismIsJumpToCenter()) {
				jumpToCenterPager((Integer) v.getTag(R.id.position));
			}
			break;
		case R.id.tv_shop_name:
			pos = (Integer) v.getTag(R.id.position);
			// Positions above the list size are ignored, and negative ones become 0.
			if (pos > mDataList.size()) {
				break;
			}
			if (pos < 1) {
				pos = 0;
			}
			SharedModel shopModel = mDataList.get(pos);

			jumpToShopDetail(shopModel);

			break;
		case R.id.ll_shared_grid_main:
			jumpToSharedDetail((Integer) v.getTag(R.id.position));
			break;
		case R.id.ll_btn_award:
			// The Holder comes from the tag, not from the clicked view, because the click lands on
			// the container while the button holds the drawable.
			pos = (Integer) v.getTag(R.id.position);
			holder = (Holder) v.getTag(R.id.object);
			SharedModel model = mDataList.get(pos);
			// Without a share id, neither the model nor the button changes.
			if (StringUtil.isNullOrEmpty(model.getMember_share_id())) {
				// 没有晒单ID，不进行点赞操作
				break;
			}
			// Optimistic toggle, with the flag stored as the string "0" or "1". A count of 3
			// becomes 4 when awarding, and cancelling at 0 stays 0 instead of going negative.
			model.setIs_award(model.is_award() ? "0" : "1");
			if (model.is_award()) {
				model.setAward_count((model.getAward_count() + 1) + "");
			} else {
				model.setAward_count((model.getAward_count() - 1) < 0 ? "0"
						: (model.getAward_count() - 1) + "");
			}
			// The button is redrawn before the request runs, and doAward sends the new state the
			// model now holds.
			notifyAwardInfo(holder.mBtnAward, model);
			doAward(holder.mBtnAward, pos);
			break;
		default:
			break;
		}
	}

	/**
	 * 功能描述：跳转到店铺页面<br>
	 * 参数及返回值说明：<br>
	 * 
	 * @param shopModel
	 */
	private void jumpToShopDetail(SharedModel shopModel) {
		// 若有有shop_id，跳转到店铺页
		if (!StringUtil.isNullOrEmpty(shopModel.getShop_id())
				&& !shopModel.getShop_id().equals("0")) {
			Intent toShopDetailIntent = new Intent(mActivity,
					ShopDetailActivity.class);
			toShopDetailIntent.putExtra("_shop_id", shopModel.getShop_id());
			mActivity.startActivity(toShopDetailIntent);
		} else {
			// 没有shop_id，跳转到无店铺页面
			Intent toNostoreIntent = new Intent(mActivity,
					NoShopShareListActivity.class);
			toNostoreIntent.putExtra("_shop_name", shopModel.getShop_name());
			mActivity.startActivity(toNostoreIntent);
		}
	}

	/**
	 * 功能描述： 跳转到个人中心<br>
	 * 参数及返回值说明：<br>
	 * 
	 * @param pos
	 */
	private void jumpToCenterPager(Integer pos) {
		// A missing tag is treated as row 0, and negative positions are also clamped to 0.
		if (pos == null) {
			pos = 0;
		}
		Intent centerPagerIntent = new Intent(mActivity,
				OtherCenterPagerActivity.class);
		if (pos > mDataList.size()) {
			return;
		}
		if (pos < 1) {
			pos = 0;
		}
		centerPagerIntent.putExtra("_login_member_id",
				mDataList.get(pos).getMember_id());
		centerPagerIntent.putExtra("jump_from", false);
		mActivity.startActivity(centerPagerIntent);
	}

	/**
	 * 功能描述：进行加赞操作<br>
	 * 参数及返回值说明：<br>
	 * 
	 * @param v
	 * @param position
	 */
	private void doAward(final View v, final int position) {
		// onAsyncRun reads the model when it runs, so it sends whatever award state the model
		// holds at that moment. Both outcomes go through sendMsg to mHandler.
		new ActionProcessor().startAction(mActivity, new IActionListener() {
			@Override
			public void onSuccess(ActionResult result) {
				// 处理加赞远程调用成功后UI显示操作(this运行在UI线程)服务端调用成功
				sendMsg(DO_AWARD_SUCCESS, v, position);
			}

			@Override
			public void onError(ActionResult result) {
				sendMsg(DO_AWARD_FAILE, v, position);
			}

			@Override
			public ActionResult onAsyncRun() {
				// 加赞接口调用：1 加赞，0 取消
				SharedModel model = mDataList.get(position);
				return DishReq.instance().doAward(
						model.getMember_share_id(),
						model.is_award() ? 1 : 0);
			}
		});
	}

	/**
	 * Packs the status into what, the row into arg1 and the button into obj for mHandler.
	 */
	private void sendMsg(int status, View v, int position) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = position;
		msg.what = status;
		msg.obj = v;
		mHandler.sendMessage(msg);
	}

	/**
	 * A Handler built with no arguments attaches to the looper of the thread that creates the
	 * adapter, so messages are handled there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj holds the award button that was passed to doAward; it stays null only if no
			// view came with the message.
			super.handleMessage(msg);
			Button v = null;
			int position = 0;
			Object obj = msg.obj;
			if (obj != null) {
				v = (Button) obj;
			}
			switch (msg.what) {
			case DO_AWARD_FAILE:
				// 加赞失败,还原加赞状态
				position = msg.arg1;
				SharedModel failmodel = mDataList.get(position);
				failmodel.setIs_award(failmodel.is_award() ? "0" : "1");
				if (failmodel.is_award()) {
					failmodel
							.setAward_count((failmodel.getAward_count() + 1) + "");
				} else {
					failmodel
							.setAward_count((failmodel.getAward_count() - 1) < 0 ? "0"
									: (failmodel.getAward_count() - 1) + "");
				}
				// The button may since have been recycled for another row, so it is redrawn only
				// if its position tag still matches this row.
				if (v != null && Integer.valueOf(position).equals(v.getTag(R.id.position))) {
					notifyAwardInfo(v, failmodel);
				}
				break;
			case DO_AWARD_SUCCESS:
				position = msg.arg1;
				SharedModel successModel = mDataList.get(position);
				// Credits are shown only when the post's author is not the local member and the
				// local member id is not "0". The popup shows the award or cancel-award hint and
				// amount that match the model's final state.
				if (!successModel.getMember_id().equals(
						UserMgr.getLocalMemberId())
						&& !UserMgr.getLocalMemberId().equals("0")) {
					if (successModel.is_award()) {
						mCreditsView.show(ConstantSet.CREDIT_AWARD.getHintText(),
								ConstantSet.CREDIT_AWARD.getNum());
					} else {
						mCreditsView.show(ConstantSet.CREDIT_CANCLE_AWARD.getHintText(),
								ConstantSet.CREDIT_CANCLE_AWARD.getNum());
					}
				}
				break;
			}
		}

	};

	/**
	 * 功能描述： 跳转到详细晒单页面<br>
	 * 参数及返回值说明：<br>
	 * 
	 * @param position
	 */
	private void jumpToSharedDetail(int position) {
		// The position comes from the root view's tag, and the share id and dish id are passed to
		// the detail screen.
		SharedModel model = (SharedModel) getItem(position);
		Intent toMyCookBook = new Intent(mActivity, SharedDetailActivity.class);
		toMyCookBook.putExtra("_share_id", model.getMember_share_id());
		toMyCookBook.putExtra("_dish_id", model.getDish_id());
		mActivity.startActivity(toMyCookBook);
	}

}
