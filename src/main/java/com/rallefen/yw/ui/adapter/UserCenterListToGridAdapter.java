/*
 * Shows a member's shared dishes as a two-column grid, building on the row logic of
 * YWListToGridAdapter by supplying the single-cell view and a column count of two. Each cell loads
 * its photo through Universal Image Loader with a progress ring, and shows the dish, shop, time
 * and award state. All clicks go through one onClick, dispatched by view id, which uses the
 * position tag on each view to find its SharedModel. Awarding is optimistic: the model and the
 * cell change at once, the request runs through ActionProcessor, and on error mHandler flips the
 * state back.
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

public class UserCenterListToGridAdapter extends YWListToGridAdapter<SharedModel> implements View.OnClickListener
{
	private boolean mIsJumpToCenter = true;
	private boolean mIsInVisibleHeader = false;
	private boolean mIsShowNewRecommentFlag = false;
	private boolean mIsRecommend = false;
	/**
	 * Same activity the superclass keeps as mContext; used to inflate cells and start the detail
	 * activities.
	 */
	private Activity mActivity; 
	/**
	 * Same list reference the superclass holds, so positions used with it are item indexes, not
	 * row indexes.
	 */
	private List<SharedModel> mDataList;
	/**
	 * Message codes for mHandler; only DO_AWARD_FAILE has a branch there, and success falls to the
	 * default case.
	 */
	private static final int DO_AWARD_SUCCESS = 100;
	private static final int DO_AWARD_FAILE = -100;
	private DisplayImageOptions mOptions;
	private boolean isFirst;
	/**
	 * Pop-up that shows credit hints when someone else's share is awarded or unawarded.
	 */
	public CreditsView mCreditsView;
	public UserCenterListToGridAdapter(Activity context, List<SharedModel> dataList)
	{
		super(context, dataList);
		mActivity = (Activity)context;
		mDataList = dataList;
		
		// Thumbnails decode at a quarter of the width and height, one sixteenth of the pixels;
		// with RGB_565 each pixel also takes two bytes.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inSampleSize = 4;
		mCreditsView = new CreditsView(context);
		// The same placeholder shows while loading, for an empty URI and on failure;
		// resetViewBeforeLoading clears a recycled cell's old photo first.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dish_img_bg).showImageForEmptyUri(R.drawable.dish_img_bg)
				.showImageOnFail(R.drawable.dish_img_bg).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(opt)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	/**
	 * Two cells per row; the base class uses this for both the row count and the row layout.
	 */
	@Override
	protected int columnNum() 
	{
		return 2;
	}

	/**
	 * Builds or rebinds the cell for item index position; the base class passes a null parent, and
	 * for a recycled row it passes the previous cell as convertView.
	 */
	@Override
	protected View getGridItemView(int position, View convertView,
								   ViewGroup parent)
	{
		Holder holder;
		
		if( convertView == null )
		{
			holder = new Holder();
			// Inflated without a parent because the base class adds the cell to its row with its
			// own weighted layout params.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.my_center_shared_list_grid_item,
	                null, false);
			holder.mRLDishImg  = (RelativeLayout)convertView.findViewById(R.id.rl_dish_img);
			holder.mTVDishName = (TextView)convertView.findViewById(R.id.tv_dish_name);
			holder.mTVShopName = (TextView)convertView.findViewById(R.id.tv_shop_name);
			holder.mTVTime     = (TextView)convertView.findViewById(R.id.tv_time);
			holder.mIVDishImg  = (ImageView)convertView.findViewById(R.id.iv_dish_img);
			// Both the image and its container take their height from the screen width with a
			// factor of 0.5, so the cell's size does not wait for the photo.
			ViewUtil.setHeightWithScreenWidth(holder.mIVDishImg, 0.5f);
			ViewUtil.setHeightWithScreenWidth(holder.mRLDishImg, 0.5f);
			holder.mBtnAward   = (Button)convertView.findViewById(R.id.btn_award);
			holder.mLlAward    = (LinearLayout)convertView.findViewById(R.id.ll_btn_award);
			holder.mProgressBar = (RoundProgressBar) convertView
					.findViewById(R.id.progress);
			holder.mTvAwardNum = (TextView)convertView.findViewById(R.id.tv_award_count);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		
		// Position tags are rewritten on every bind because recycled cells move to other items;
		// onClick and the failure handler read them to find the model.
		holder.mBtnAward.setTag(R.id.position, position);
		holder.mLlAward.setTag(R.id.position, position);
		// The holder stored on the award layout lets onClick and the handler redraw this cell's
		// award state.
		holder.mLlAward.setTag(R.id.object, holder);
		holder.mTVDishName.setTag(R.id.position, position);
		holder.mTVShopName.setTag(R.id.position, position);
		convertView.setTag(R.id.position, position);
		convertView.setOnClickListener(this);
		
		bindDataWithViews(position, holder);
		setListener(holder);
		return convertView;
	}


	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	private void setListener(Holder holder) 
	{
		holder.mLlAward.setOnClickListener(this);
		holder.mTVDishName.setOnClickListener(this);
		holder.mTVShopName.setOnClickListener(this);
	}

	/**
	 * Fills one cell from mDataList; the photo loads asynchronously and its callbacks update the
	 * holder captured here.
	 */
	private void bindDataWithViews(int position, final Holder holder)
	{
		SharedModel item = mDataList.get(position);

		// 先添加一个默认图
		ImageLoader.getInstance().displayImage(item.getMain_photo_url(),
				holder.mIVDishImg, mOptions,
				new SimpleImageLoadingListener() {
					// Record of URIs this listener has already faded in; a fresh list is made on
					// each bind.
					final List<String> displayedImages = Collections
							.synchronizedList(new LinkedList<String>());

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The ring restarts at zero on each load because a recycled cell may still
						// show progress from an earlier image.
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
							// Fades in over 500 ms only the first time this listener sees the URI.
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
						// Percent done; for example, current 512 and total 2048 give round(25.0) =
						// 25.
						holder.mProgressBar.setProgress(Math.round(100.0f
								* current / total));
					}
				});
		
		
		holder.mTVDishName.setText(item.getDish_name() + "");
		holder.mTVShopName.setText(item.getShop_name() + "");
		holder.mTVTime.setText(item.getTime_tips());
		notifyAwardInfo(holder, item);
	}

	/**
	 * Sets the checked or unchecked award background from is_award, and the count beside it; used
	 * on bind, after a click and after a failed request.
	 */
	private void notifyAwardInfo(Holder holder, SharedModel item)
	{
		if( item.is_award() )
		{
			holder.mBtnAward.setBackgroundResource(R.drawable.share_list_award_check);
		}
		else
		{
			holder.mBtnAward.setBackgroundResource(R.drawable.share_list_award_not_check);
		}
		
		holder.mTvAwardNum.setText(item.getAward_count() + "");
	}
	
	
	/**
	 * Single listener for every clickable view in the cells; each case reads the position tag set
	 * in getGridItemView.
	 */
	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
			case R.id.ll_shared_grid_main:
			{
				jumpToSharedDetail((Integer) v.getTag(R.id.position));
			}
				break;
			case R.id.ll_btn_award:
			{
				Integer position = (Integer) v.getTag(R.id.position);
				Holder holder = (Holder) v.getTag(R.id.object);
				SharedModel model = mDataList.get(position);
				
				// Without a share id there is nothing to award, so the click is ignored and
				// nothing changes.
				if( StringUtil.isNullOrEmpty(model.getMember_share_id()) )
					return;
				
				// Toggle first, because doAward reads is_award on the worker thread to choose
				// between sending 1 (award) and 0 (cancel).
				model.setIs_award(model.is_award() ? "0" : "1");
				
				if( model.is_award() )
				{
					// The count is stored as a string; a count of 7 becomes "8".
					model.setAward_count((model.getAward_count() + 1) + "");
					/**
					 * 跳过自己主页时获取点赞积分
					 */
					if(!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(model.getMember_id()))
					{
						// Reached only when the local member id is not "0" and differs from the
						// share's member id.
						mCreditsView.show(ConstantSet.CREDIT_AWARD.getHintText(),ConstantSet.CREDIT_AWARD.getNum());
					}
					
				}
				else
				{
					// The decrement stops at zero: a count of 0 stays "0" rather than becoming -1.
					model.setAward_count(model.getAward_count() - 1 < 0 ? "0" : ((model.getAward_count() - 1) + ""));
					if(!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(model.getMember_id()))
					{
						mCreditsView.show(ConstantSet.CREDIT_CANCLE_AWARD.getHintText(),ConstantSet.CREDIT_CANCLE_AWARD.getNum());
					}
					
				}
				// The cell is redrawn before the request so the tap shows at once; the handler
				// reverts it if the request fails.
				notifyAwardInfo(holder, model);
				doAward(holder.mLlAward, position);
			}
				break;
			case R.id.iv_user_icon:
			{
				// Opens the author's page only when mIsJumpToCenter is set, which is true by
				// default.
				if(ismIsJumpToCenter())
					jumpToCenterPager((Integer) v.getTag(R.id.position));
			}
				break;
			case R.id.tv_shop_name:
			{
				Integer position2 = (Integer) v.getTag(R.id.position);
				// Only positions up to the list size are handled, and any position below 1 reads
				// item 0.
				if (position2 <= mDataList.size()) {
					if (position2 < 1)
						position2 = 0;
					SharedModel model3 = mDataList.get(position2);
					jumpToShopDetail(model3);
				}
					
			}
				break;
		}
	}
	
	
	/**
	 * A share with no shop id, or with id "0", opens the list for its shop name; any other share
	 * opens the shop's detail page with both id and name.
	 */
	private void jumpToShopDetail(SharedModel model) {
		Intent intent;
		if( StringUtil.isNullOrEmpty(model.getShop_id()) || model.getShop_id().equals("0") )
		{
			intent = new Intent(mActivity, NoShopShareListActivity.class);
			intent.putExtra("_shop_name", model.getShop_name());
			mActivity.startActivity(intent);
		}
		else
		{
			intent = new Intent(mActivity, ShopDetailActivity.class);
			intent.putExtra("_shop_id", model.getShop_id());
			intent.putExtra("_shop_name", model.getShop_name());
			mActivity.startActivity(intent);
		}
	}
	
	/**
	 * A null position falls back to item 0; jump_from is always sent as false from here.
	 */
	private void jumpToCenterPager(Integer position)
	{
		if( position == null )
			position = 0;
		
		Intent intent = new Intent(mActivity, OtherCenterPagerActivity.class);
		
		if (position <= mDataList.size()) {
			if (position < 1)
				position = 0;
			intent.putExtra("_login_member_id", mDataList.get(position).getMember_id());
			intent.putExtra("jump_from", false);
			mActivity.startActivity(intent);
		}
	}
		
	/**
	 * Sends the award change in the background through ActionProcessor; both outcomes post to
	 * mHandler with the cell's award layout and the item index.
	 */
	private void doAward(final View v, final int position)
	{
		new ActionProcessor().startAction(mActivity, new IActionListener()
		{
			@Override
			public void onSuccess(ActionResult result) 
			{
				sendMsg(DO_AWARD_SUCCESS, v, position);
			}

			@Override
			public void onError(ActionResult result) 
			{
				sendMsg(DO_AWARD_FAILE, v, position);
			}

			@Override
			public ActionResult onAsyncRun() 
			{
				// The model is read when the task runs, so it carries the state toggled in
				// onClick.
				SharedModel model = mDataList.get(position);
				ActionResult result = DishReq.instance().doAward(
						model.getMember_share_id(),
						model.is_award() ? 1 : 0);
				
				return result;
			}
		});

	}
	
	/**
	 * getItem here indexes mDataList directly, so position is an item index, not a row index.
	 */
	private void jumpToSharedDetail(int position)
	{
		SharedModel model = (SharedModel) getItem(position);
		
		Intent intent = new Intent(mActivity, SharedDetailActivity.class);
		intent.putExtra("_share_id", model.getMember_share_id());
		intent.putExtra("_dish_id", model.getDish_id());
		mActivity.startActivity(intent);
	}

	// ListView Item设置
	public class Holder 
	{
		/**
		 * View references for one cell, kept in the cell's tag so a rebind skips findViewById.
		 */
		public ImageView mIVDishImg;
		public RoundProgressBar mProgressBar;
		public TextView  mTVDishName;
		public TextView  mTVShopName;
		public TextView  mTVTime;
		public Button    mBtnAward;
		public LinearLayout mLlAward;
		public TextView  mTvAwardNum;
		public RelativeLayout  mRLDishImg;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter; the action callbacks post their results here.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			
			View result = (View)msg.obj;
			switch (msg.what) 
			{
				case DO_AWARD_FAILE:
				{
					// 请求失败，恢复点赞状态
					SharedModel model = mDataList.get(msg.arg1);
					// Undoes the optimistic toggle: is_award flips back and the count moves the
					// other way, again stopping at zero.
					model.setIs_award(model.is_award() ? "0" : "1");
					if( model.is_award() )
					{
						model.setAward_count((model.getAward_count() + 1) + "");
					}
					else
					{
						model.setAward_count(model.getAward_count() - 1 < 0 ? "0" : ((model.getAward_count() - 1) + ""));
					}
					
					// Redraws only if the award layout still carries this item's position; a
					// recycled cell now showing another item is left alone, and the restored model
					// shows on its next bind.
					if( result != null && Integer.valueOf(msg.arg1).equals(result.getTag(R.id.position)) )
						notifyAwardInfo((Holder) result.getTag(R.id.object), model);
				}
					break;
				default:
					break;
			}
			
		};
	};
	
	/**
	 * Packs the result code into what, the item index into arg1 and the award layout into obj for
	 * handleMessage.
	 */
	private void sendMsg(int i, View v, int position) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = position;
		msg.what = i;
		msg.obj = v;
		mHandler.sendMessage(msg);
	}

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

	public boolean ismIsRecommend() {
		return mIsRecommend;
	}

	public void setmIsRecommend(boolean mIsRecommend) {
		this.mIsRecommend = mIsRecommend;
	}

	public boolean ismIsJumpToCenter() {
		return mIsJumpToCenter;
	}

	public void setmIsJumpToCenter(boolean mIsJumpToCenter) {
		this.mIsJumpToCenter = mIsJumpToCenter;
	}
}
