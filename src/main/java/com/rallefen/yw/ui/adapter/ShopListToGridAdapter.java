/*
 * Fills a two-column grid with shared-dish items from mDataList, the same list handed to
 * YWListToGridAdapter. It loads the dish photo with a round progress ring, loads the user icon,
 * and shows the names, time and award state. Every click in a cell goes to the adapter's single
 * onClick, which reads the cell's position back from view tags and acts on the view's id. An award
 * click changes the model and redraws at once. doAward then sends the request in the background,
 * and the outcome is posted to mHandler, which reverses the change on failure.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.YWBase64;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ShopListToGridAdapter extends YWListToGridAdapter<SharedModel>implements View.OnClickListener{
	/**
	 * Caches one cell's child views so a recycled cell skips findViewById; it is stored as the
	 * cell's plain tag, and the award layout also carries it under R.id.object.
	 */
	public class Holder{
		public RelativeLayout mRLDishImg;
		public TextView mTVDishName;
		public TextView mTVShopName;
		public TextView mTVTime;
		public ImageView mIVDishImg;
		public Button mBtnAward;
		private ImageView mIvUserImg;
		public LinearLayout mLlAward;
		private TextView mTvAwardCount;
		private TextView mTvUserName;
		public RoundProgressBar mProgressBar;
	}
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mUserIconOptions;
	/**
	 * The same list reference given to the superclass; every position tag written in
	 * getGridItemView is an index into it.
	 */
	private List<SharedModel> mDataList;
	private Activity mActivity;
	private static final String TAG = "SharedListGridAdapter";
	private static final int DO_AWARD_SUCCESS = 100;
	private boolean isFirst;
	private static final int DO_AWARD_FAILE = -100;
	// On a failed award request, undo the optimistic toggle made in onClick
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View v = (View)msg.obj;
			switch (msg.what) {
			case DO_AWARD_FAILE:
				{
					// arg1 is the position captured when the request was sent, so the item whose
					// optimistic toggle failed is the one restored.
					SharedModel item = mDataList.get(msg.arg1);
					// Reverses the toggle from onClick: an item moved from not awarded with count
					// 4 to awarded with count 5 goes back to not awarded with 4, and the count
					// never drops below 0.
					item.setIs_award(item.is_award() ? "0":"1");
					if (item.is_award()) {
						item.setAward_count(String.valueOf(item.getAward_count()+1));
					}else {
						item.setAward_count(item.getAward_count()-1 < 0 ? "0":String.valueOf(item.getAward_count()-1));
					}
					
					// v is the award layout, and its position tag is rewritten whenever the cell
					// is recycled; the view is redrawn only if it still shows this position,
					// otherwise the next bind reads the restored model.
					if (v != null && Integer.valueOf(msg.arg1).equals(v.getTag(R.id.position))) {
						notifyAwardInfo((Holder)v.getTag(R.id.object), item);
					}
				}
				break;
			}
		}
	};
	public CreditsView mCreditsView;
	
	@Override
	protected int columnNum() {
		// Two items share each grid row.
		return 2;
	}
	@Override
	protected View getGridItemView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.shop_shared_list_grid_item, null, false);
			holder.mRLDishImg = (RelativeLayout)convertView.findViewById(R.id.rl_dish_img);
			holder.mTVDishName = (TextView)convertView.findViewById(R.id.tv_dish_name);
			holder.mTVShopName = (TextView)convertView.findViewById(R.id.tv_shop_name);
			holder.mTVTime = (TextView)convertView.findViewById(R.id.tv_time);
			holder.mIVDishImg = (ImageView)convertView.findViewById(R.id.iv_dish_img);
			// Both the photo and its container are sized from the screen width with factor 0.5, so
			// each column's image area keeps a fixed shape.
			ViewUtil.setHeightWithScreenWidth(holder.mIVDishImg, 0.5f);
			ViewUtil.setHeightWithScreenWidth(holder.mRLDishImg, 0.5f);
			holder.mBtnAward = (Button)convertView.findViewById(R.id.btn_award);
			holder.mLlAward = (LinearLayout)convertView.findViewById(R.id.ll_btn_award);
			holder.mProgressBar = (RoundProgressBar)convertView.findViewById(R.id.progress);
			holder.mIvUserImg = (ImageView)convertView.findViewById(R.id.iv_user_icon);
			holder.mTvUserName = (TextView)convertView.findViewById(R.id.tv_user_name);
			holder.mTvAwardCount = (TextView)convertView.findViewById(R.id.tv_award_count);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		// Tags are rewritten on every bind because a recycled cell may now show another position;
		// onClick reads them back, and R.id.object lets an award click redraw without looking the
		// views up again.
		holder.mLlAward.setTag(R.id.position,position);
		holder.mLlAward.setTag(R.id.object, holder);
		holder.mIvUserImg.setTag(R.id.position, position);
		holder.mTVDishName.setTag(R.id.position,position);
		holder.mTVShopName.setTag(R.id.position,position);
		
		// The whole cell also reports clicks to onClick, whose ll_shared_grid_main case opens the
		// share detail for this position.
		convertView.setTag(R.id.position,position);
		convertView.setOnClickListener(this);
		bindDataWithViews(position, holder);
		setListener(holder);
		return convertView;
	}
	public ShopListToGridAdapter(Activity act,List<SharedModel> data) {
		super(act,data);
		mActivity = act;
		this.mDataList = data;
		// inSampleSize 4 decodes at a quarter of the width and height, one sixteenth of the
		// pixels; inPurgeable lets the system reclaim pixel memory on older Android versions.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inSampleSize = 4;
		
		// Shows the credit hint popup when an award is given or withdrawn.
		mCreditsView = new CreditsView(act);
		// Dish photos show the same placeholder while loading, for an empty URI and on failure,
		// and are cached in memory and on disk. Reset before loading keeps a recycled cell from
		// briefly showing the previous photo, and RGB_565 uses two bytes per pixel.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.dish_img_bg)
		.showImageForEmptyUri(R.drawable.dish_img_bg)
		.showImageOnFail(R.drawable.dish_img_bg)
		.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.decodingOptions(opt)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		// User icons fall back to the default avatar and are drawn with corners rounded to radius
		// 4.
		mUserIconOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.touxiang_list_default)		// resource or drawable
			.showImageOnFail(R.drawable.touxiang_list_default) 				// resource or drawable
			.cacheInMemory(true).resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(4)).build();
	}
	
	public boolean isFirst() {
		return isFirst;
	}
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	private void bindDataWithViews(final int position,final Holder holder) {
		final SharedModel item = mDataList.get(position);
		
		ImageLoader.getInstance().displayImage(item.getMain_photo_url(), holder.mIVDishImg,mOptions,new SimpleImageLoadingListener() {
			// A new listener, and so a new empty list, is made on every bind, so the list only
			// tracks URIs seen within this one load.
			final  List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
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
				if(loadedImage != null){
					ImageView imageView = (ImageView) view;
					// The fade-in is skipped only if this listener has already shown the same URI.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		},new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {
				
				// Converts bytes to a percentage: 300 of 1200 gives round(25.0) = 25.
				holder.mProgressBar.setProgress(Math.round(100.0f * current / total));
			}
		});
		ImageLoader.getInstance().displayImage(item.getIco(), holder.mIvUserImg,mUserIconOptions);
				
		holder.mTVDishName.setText(new StringBuilder(String.valueOf(item.getDish_name())).toString());
		// The member name is stored Base64-encoded and is decoded before display.
		holder.mTvUserName.setText(YWBase64.decodeToString(item.getMember_name()));
		holder.mTVShopName.setText(item.getShop_name());
		holder.mTVTime.setText(item.getTime_tips());
		
		// Award drawing is shared with the failure handler so both paths render the model the same
		// way.
		notifyAwardInfo(holder, item);
	}
	/**
	 * Picks the checked or unchecked award background from is_award and prints the current count.
	 */
	private void notifyAwardInfo(Holder holder ,SharedModel item) {
		if (item.is_award()) {
			holder.mBtnAward.setBackgroundResource(R.drawable.share_list_award_check);
		}else {
			holder.mBtnAward.setBackgroundResource(R.drawable.share_list_award_not_check);
		}
		holder.mTvAwardCount.setText(new StringBuilder(String.valueOf(item.getAward_count())).toString());
	}

	/**
	 * Returns the same header string whatever the click type; it is used as the prefix of every
	 * analytics event name.
	 */
	private String getAnalysizeByActivityType() {
		final String analysizeHead = mActivity.getString(R.string.adapter_header_topic_detail_grid);
		
		return analysizeHead;
	}
	/**
	 * Type 1 is an award click and type 4 is a shop-name click; any other value leaves the event
	 * name empty.
	 */
	private void addMobClickEventByType(int clickType) {
		final String analysizeHead = getAnalysizeByActivityType();
		String addToWhat = "";
		switch (clickType) {
		case 1:
			addToWhat = mActivity.getString(R.string.adapter_on_award_click, analysizeHead);
			break;
		case 4:
			addToWhat = mActivity.getString(R.string.adapter_on_shop_click, analysizeHead);
			break;
		}
		
		MobclickAgent.onEvent(mActivity, addToWhat);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_icon:
			jumpToCenterPager((Integer)v.getTag(R.id.position));
			break;
		case R.id.tv_shop_name:{
				addMobClickEventByType(4);
				int position = (Integer)v.getTag(R.id.position);
				// Only positions up to the list size pass, and values below 1 are read as 0.
				if (position <= mDataList.size()) {
					if (position < 1) {
						position = 0;
					}
					final SharedModel item = mDataList.get(position);
					jumpToShopDetail(item);
				}
			}
			
			break;
		case R.id.ll_shared_grid_main:
			jumpToSharedDetail((Integer)v.getTag(R.id.position));
			break;
		case R.id.ll_btn_award:{
			addMobClickEventByType(1);
			int position = (Integer)v.getTag(R.id.position);
			Holder holder = (Holder)v.getTag(R.id.object);
			SharedModel item = mDataList.get(position);
			// Without a share id there is nothing to award, so neither the model nor the view
			// changes.
			if (StringUtil.isNullOrEmpty(item.getMember_share_id())) return;
			// The model is toggled before the request returns, for example not awarded with 4
			// becomes awarded with 5; withdrawing at count 0 stays at 0.
			item.setIs_award(item.is_award() ? "0":"1");
			if (item.is_award()) {
				item.setAward_count(String.valueOf(item.getAward_count()+1));
				// The credit hint is shown only when the local member id is not "0" and differs
				// from the author of the share.
				if (!(UserMgr.getLocalMemberId().equals("0"))
						&& !UserMgr.getLocalMemberId().equals(item.getMember_id())) {
					mCreditsView.show(ConstantSet.CREDIT_AWARD.getHintText(),ConstantSet.CREDIT_AWARD.getNum());
				}
			}else {
				item.setAward_count(item.getAward_count()-1 < 0 ? "0":String.valueOf(item.getAward_count()-1));
				if (!(UserMgr.getLocalMemberId().equals("0"))
						&& !UserMgr.getLocalMemberId().equals(item.getMember_id())) {
					mCreditsView.show(ConstantSet.CREDIT_CANCLE_AWARD.getHintText(),ConstantSet.CREDIT_CANCLE_AWARD.getNum());
				}
			}
			
			notifyAwardInfo(holder, item);
			// Called after the toggle so the background request sends the new state.
			doAward(v, position);
		}
			break;
		default:
			break;
		}
	}
	/**
	 * A missing shop id, or an id of "0", opens the list of shares by shop name; otherwise the
	 * shop detail opens with both the id and the name.
	 */
	private void jumpToShopDetail(SharedModel item) {
		if (StringUtil.isNullOrEmpty(item.getShop_id()) ||  item.getShop_id().equals("0")) {
			Intent intent = new Intent(mActivity, NoShopShareListActivity.class);
			intent.putExtra("_shop_name", item.getShop_name());
			mActivity.startActivity(intent);
		}else {
			Intent intent = new Intent(mActivity, ShopDetailActivity.class);
			intent.putExtra("_shop_id", item.getShop_id());
			intent.putExtra("_shop_name", item.getShop_name());
			mActivity.startActivity(intent);
		}
	}
	
	private void jumpToCenterPager(Integer position) {
		// getItem comes from the base adapter; position is the icon's tag from the last bind.
		SharedModel item = (SharedModel)getItem(position);
		Intent intent = new Intent(mActivity, OtherCenterPagerActivity.class);
		intent.putExtra("_login_member_id", item.getMember_id());
		intent.putExtra("jump_from", false);
		mActivity.startActivity(intent);
	}
	
	private void doAward(final View v,final int position) {
		// onAsyncRun reads the item when it runs and sends award flag 1 or 0 from its current
		// state. Both outcomes go through sendMsg, so the model and view changes happen on the
		// thread of mHandler's looper. No case handles success, because the model already holds
		// the new state.
		new ActionProcessor().startAction(mActivity, new IActionListener() {
			@Override
			public void onSuccess(ActionResult result) {
				sendMsg(DO_AWARD_SUCCESS, v, position);
			}
			@Override
			public void onError(ActionResult result) {
				sendMsg(DO_AWARD_FAILE, v, position);
			}
			@Override
			public ActionResult onAsyncRun() {
				SharedModel item = mDataList.get(position);
				
				return DishReq.instance().doAward(item.getMember_share_id(), item.is_award() ? 1 : 0);
			}
		});
	}
	
	/**
	 * Opens the share detail using the item's share id and dish id.
	 */
	private void jumpToSharedDetail(int position) {
		SharedModel item = (SharedModel)getItem(position);
		Intent intent = new Intent(mActivity, SharedDetailActivity.class);
		intent.putExtra("_share_id",item.getMember_share_id());
		intent.putExtra("_dish_id", item.getDish_id());
		mActivity.startActivity(intent);
	}
	
	/**
	 * Listeners are attached again on every bind, and the adapter is the one listener for all four
	 * views.
	 */
	private void setListener(Holder holder) {
		holder.mLlAward.setOnClickListener(this);
		holder.mTVDishName.setOnClickListener(this);
		holder.mTVShopName.setOnClickListener(this);
		holder.mIvUserImg.setOnClickListener(this);
	}
	/**
	 * Packs the outcome in what, the position in arg1 and the clicked view in obj; obtainMessage
	 * takes a message from the shared pool.
	 */
	private void sendMsg(int what,View v,int position) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = position;
		msg.what = what;
		msg.obj = v;
		mHandler.sendMessage(msg);
	}
}
