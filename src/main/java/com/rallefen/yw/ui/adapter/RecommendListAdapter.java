/*
 * Lays out a list of dishes for a ListView in a repeating three-row pattern: one row holding two
 * dishes, then two rows holding one dish each, so every four dishes fill three rows.
 * calculateDataSize turns the list length into a row count. getDataItemByViewPosition maps a row
 * and slot back to a list index. getView picks the two-dish or one-dish layout by row number
 * modulo 3. Row views are recycled through tags that record the layout type and a holder of child
 * views, and each clickable dish area carries its row and slot so the click handler can look the
 * dish up again and pass it to the registered OnDishClickListener.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.UIUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.common.listener.AnimateFirstDisplayListener;
import com.rallefen.yw.model.viewmodel.DishListModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rallefen.yw.util.ViewUtil;

import java.util.List;

public class RecommendListAdapter extends BaseAdapter {
	
	/**
	 * Number of rows shown. It starts at 0 and is set only by calculateDataSize, which runs from
	 * notifyDataSetChanged, so getCount reports no rows until that has been called.
	 */
	private int mSize;
	/**
	 * Values stored under the R.id.type tag, used to tell a one-dish row view from a two-dish one
	 * when a view is offered back for reuse.
	 */
	private static final int ONE_TYPE = 1;
	private static final int TWO_TYPE = 2;
	/**
	 * The constructor stores the caller's list itself, so changes the caller makes to it appear
	 * after the next notifyDataSetChanged.
	 */
	private List<DishListModel> mDataLiset;
	private Context mCtx;
	private DisplayImageOptions mOptions;
	/**
	 * A single listener instance is shared by every image load this adapter starts.
	 */
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	private OnDishClickListener mOnDishClickListener;
	
	public RecommendListAdapter(Context ctx, List<DishListModel> list) {
		mCtx = ctx;
		this.mDataLiset = list;

		// Every image load uses the same drawable while loading, for an empty URL and on failure.
		// It caches in memory and on disk and decodes to RGB_565.
		this.mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.dish_img_bg) 
		.showImageForEmptyUri(R.drawable.dish_img_bg)
		.showImageOnFail(R.drawable.dish_img_bg) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The row count must be recomputed before the base class notifies observers, because they
		// ask getCount right away.
		calculateDataSize();
		super.notifyDataSetChanged();
	}
	
	public interface OnDishClickListener{
		/**
		 * data is the dish and position is the row index. i is the slot within the row: 0 for the
		 * left or only dish, 1 for the right dish of a two-dish row.
		 */
		public void onClick(DishListModel data, int position, int i);
	};
	
	public void setOnDishClickListener(OnDishClickListener onDishClickListener){
		mOnDishClickListener = onDishClickListener;
	}
	
	
	/**
	 * datasize=viewsize+viewsize/N+(1 or 0)
	 * 计算 viewSize
	 */
	private void calculateDataSize() {
		int ds = mDataLiset.size();
		// Each full group of four dishes takes three rows, so a quarter of the count is
		// subtracted. A remainder of 2 or 3 shares one two-dish row, so one more is subtracted.
		// For 6 dishes: 6 - 1 - 1 = 4 rows. For 5: 5 - 1 - 0 = 4, the last a two-dish row with one
		// dish. For 0: 0 rows.
		mSize = ds - ds / 4 - ((ds % 4 <= 1) ? 0 : 1);
	}
	
	// every three rows hold four items: the first row shows two, the next two rows one each
	public DishListModel getDataItemByViewPosition(int position, int i) {
		// Each completed group of three rows adds one extra index (position / 3). Rows 1 and 2 of
		// a group shift by one more to step past the second dish of row 0. Row 0 gives 0 and 1,
		// row 1 gives 2, row 2 gives 3, row 3 gives 4 and 5, row 4 gives 6.
		int pos = (position / 3) + position + i + 
				((position % 3 < 1) ? 0 : 1);
		// A slot past the end of the list, such as the right slot of a final two-dish row with one
		// dish, returns null, and the binders treat that as an empty slot.
		if(pos < mDataLiset.size())
			return mDataLiset.get(pos);
		return null;
	}
	
	@Override
	public int getCount() {
		return mSize;
	}

	@Override
	public Object getItem(int position) {
		return mDataLiset.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertViewByShowType(position, convertView, parent);
	}
	
	private View getConvertViewByShowType(int position, View convertView,ViewGroup parent){
		View view = null;
		// Rows 0, 3, 6 and so on use the two-dish layout and all other rows the one-dish layout,
		// which matches the index mapping in getDataItemByViewPosition.
		switch(position%3){
			case 0:
				view = getConverViewTwo(position, convertView, parent);
				break;
			default:
				view = getConverViewOne(position, convertView, parent);
				break;	
		}
		return view;
	}
	
	private View getConverViewOne(int position, View convertView,ViewGroup parent){
		ShowTypeItem item;
		View view;
		// A recycled view is reused only when its type tag says one-dish and it carries a holder;
		// otherwise a fresh layout is inflated.
		if(!(isSameShowType(convertView, ONE_TYPE))){
			item = new ShowTypeItem();
			view = initOneViews(item);
		}
		else {
			ShowTypeItem tempItem = (ShowTypeItem)convertView.getTag(R.id.tag_view_holder);
			if(tempItem == null){
				item = new ShowTypeItem();
				view = initOneViews(item);
			}
			else{
				item = tempItem;
				view = convertView;
			}
		}
		viewBindOneData(item, position);
		// Both tags are written on every call, whether the view was inflated or reused, so it is
		// recognized the next time it is offered back.
		view.setTag(R.id.type, ONE_TYPE);
		view.setTag(R.id.tag_view_holder, item);
		
		// The click listener reads these row and slot tags, so they are refreshed on each bind; a
		// recycled view then reports the dish of its current row.
		item.mRLDishItem.setTag(R.id.i, 0);
		item.mRLDishItem.setTag(R.id.position, position);
		return view;
	}
	
	private View getConverViewTwo(int position, View convertView,ViewGroup parent){
		ShowTwoTypeItem item;
		View view;
		if(!(isSameShowType(convertView, TWO_TYPE))){
			item = new ShowTwoTypeItem();
			view = initTwoViews(item);
		}
		else {
			ShowTwoTypeItem tempItem = (ShowTwoTypeItem)(convertView.getTag(R.id.tag_view_holder));
			if(tempItem == null) {
				item = new ShowTwoTypeItem();
				view = initTwoViews(item);
			}
			else {
				item = tempItem;
				view = convertView;
			}
		}
		viewBindTwoData(item, position);
		view.setTag(R.id.tag_view_holder, item);
		view.setTag(R.id.type, TWO_TYPE);
		
		item.mRLDishItem.setTag(R.id.i, 0);
		item.mRLDishItem.setTag(R.id.position, position);
		
		// The right slot is tagged 1 so that a click on it resolves to the second dish of the row.
		item.mRLDishItem2.setTag(R.id.i, 1);
		item.mRLDishItem2.setTag(R.id.position, position);
		return view;
	}
	
	private void viewBindOneData(ShowTypeItem item, int position){
		final DishListModel dataItem = getDataItemByViewPosition(position, 0);
		// A missing dish collapses the whole item with GONE.
		if(null != dataItem){
			item.mRLDishItem.setVisibility(View.VISIBLE);
			item.mTVDishName.setText("" + dataItem.getName());
			
			// The award count is shown only when it is greater than zero.
			if(dataItem.getAward_count() <= 0)
				item.mTVAwardCount.setVisibility(View.GONE);
			else{
				item.mTVAwardCount.setVisibility(View.VISIBLE);
				item.mTVAwardCount.setText("" + dataItem.getAward_count());
			}
			
			// One-dish rows load getUrl, while two-dish rows load getUrl_thumb.
			ImageLoader.getInstance().displayImage(dataItem.getUrl(), item.mIVDishImg, 
					mOptions, mAnimateFirstListener);
			item.mRLDishItem.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Row and slot are parsed back from the clicked view's tags instead of being
					// captured, so the handler stays correct after the view is recycled for
					// another row. The dish is looked up twice: once for the null check and once
					// for the call.
					if(null != mOnDishClickListener && 
							null != getDataItemByViewPosition(Integer.parseInt(v.getTag(R.id.position).toString()), 
									Integer.parseInt(v.getTag(R.id.i).toString())) )
						mOnDishClickListener.onClick(
								getDataItemByViewPosition(Integer.parseInt(v.getTag(R.id.position).toString()), 
										Integer.parseInt(v.getTag(R.id.i).toString())),
								Integer.parseInt(v.getTag(R.id.position).toString()),
								Integer.parseInt(v.getTag(R.id.i).toString()));
				}
			});
		}
		else
			item.mRLDishItem.setVisibility(View.GONE);
	}
	
	private void viewBindTwoData(ShowTwoTypeItem item, int position){
		// dataItem1 is null when the list ends on a two-dish row that holds a single dish.
		DishListModel dataItem = getDataItemByViewPosition(position, 0);
		DishListModel dataItem1 = getDataItemByViewPosition(position, 1);
		if(null != dataItem) {
			item.mRLDishItem.setVisibility(View.VISIBLE);
			item.mTVDishName.setText("" + dataItem.getName());

			if(dataItem.getAward_count() <= 0)
				item.mTVAwardCount.setVisibility(View.GONE);
			else{
				item.mTVAwardCount.setVisibility(View.VISIBLE);
				item.mTVAwardCount.setText("" + dataItem.getAward_count());
			}
			
			ImageLoader.getInstance()
					.displayImage(dataItem.getUrl_thumb(), item.mIVDishImg,
							mOptions, mAnimateFirstListener);
			item.mRLDishItem.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(null != mOnDishClickListener && 
							null != getDataItemByViewPosition(Integer.parseInt(v.getTag(R.id.position).toString()), 
									Integer.parseInt(v.getTag(R.id.i).toString())) )
						mOnDishClickListener.onClick(
								getDataItemByViewPosition(Integer.parseInt(v.getTag(R.id.position).toString()), 
										Integer.parseInt(v.getTag(R.id.i).toString())),
								Integer.parseInt(v.getTag(R.id.position).toString()),
								Integer.parseInt(v.getTag(R.id.i).toString()));
				}
			});
		}
		else
			item.mRLDishItem.setVisibility(View.INVISIBLE);
		
		// Empty halves are set INVISIBLE rather than GONE, so the remaining half keeps its place
		// and width in the row.
		if(null != dataItem1) {
			item.mRLDishItem2.setVisibility(View.VISIBLE);
			item.mTVDishName2.setText("" + dataItem1.getName());
			
			if(dataItem1.getAward_count() <= 0)
				item.mTVAwardCount2.setVisibility(View.GONE);
			else{
				item.mTVAwardCount2.setVisibility(View.VISIBLE);
				item.mTVAwardCount2.setText("" + dataItem1.getAward_count());
			}
			
			ImageLoader.getInstance().displayImage(dataItem1.getUrl_thumb(), item.mIVDishImg2, 
					mOptions, mAnimateFirstListener);
			item.mRLDishItem2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(null != mOnDishClickListener && 
							null != getDataItemByViewPosition(Integer.parseInt(v.getTag(R.id.position).toString()), 
									Integer.parseInt(v.getTag(R.id.i).toString())) )
						mOnDishClickListener.onClick(
								getDataItemByViewPosition(Integer.parseInt(v.getTag(R.id.position).toString()), 
										Integer.parseInt(v.getTag(R.id.i).toString())),
								Integer.parseInt(v.getTag(R.id.position).toString()),
								Integer.parseInt(v.getTag(R.id.i).toString()));
				}
			});
		}
		else
			item.mRLDishItem2.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Holder of a one-dish row's child views, stored under R.id.tag_view_holder so findViewById
	 * runs only when a layout is inflated.
	 */
	class ShowTypeItem{
		ImageView mIVDishImg;
		ImageView mIVDishImgRound;
		TextView mTVDishName;
		TextView mTVAwardCount;
		RelativeLayout mRLDishItem;
	}
	
	/**
	 * Adds the right slot's views; the left slot uses the inherited fields.
	 */
	class ShowTwoTypeItem extends ShowTypeItem {
		ImageView mIVDishImg2;
		ImageView mIVDishImgRound2;
		TextView mTVDishName2;
		TextView mTVAwardCount2;
		RelativeLayout mRLDishItem2;
	}
	
	
	private View initOneViews(ShowTypeItem item){
		View converView = LayoutInflater.from(mCtx).inflate(R.layout.recommend_list_item1, null);
		item.mIVDishImg = (ImageView) converView.findViewById(R.id.iv_dish_img);
		item.mIVDishImgRound = (ImageView) converView.findViewById(R.id.iv_dish_img_round);
		item.mTVAwardCount = (TextView) converView.findViewById(R.id.tv_award_count);
		// ViewUtil receives the display width in pixels minus UIUtil.dip2px(mCtx, 12), together
		// with the ratio 0.493.
		ViewUtil.setHeightWithWidthRatio(item.mIVDishImg, mCtx.getResources().getDisplayMetrics().widthPixels - UIUtil.dip2px(mCtx, 12), 0.493f);
		ViewUtil.setHeightWithWidthRatio(item.mIVDishImgRound, mCtx.getResources().getDisplayMetrics().widthPixels - UIUtil.dip2px(mCtx, 12), 0.493f);
		item.mRLDishItem = (RelativeLayout) converView.findViewById(R.id.rl_dish_item);
		item.mTVDishName = (TextView) converView.findViewById(R.id.tv_dish_name);
		// 255 / 5 * 2 uses integer division: 51 * 2 = 102, so the name background is drawn at
		// alpha 102 of 255.
		item.mTVDishName.getBackground().setAlpha(255 / 5 * 2);
		return converView;
	}
	

	private View initTwoViews(ShowTwoTypeItem item){
		View converView = LayoutInflater.from(mCtx).inflate(R.layout.recommend_list_item2, null);
		item.mIVDishImg = (ImageView) converView.findViewById(R.id.iv_dish_img);
		item.mIVDishImgRound = (ImageView)converView.findViewById(R.id.iv_dish_img_round1);
		item.mTVAwardCount = (TextView) converView.findViewById(R.id.tv_award_count);
		item.mRLDishItem = (RelativeLayout) converView.findViewById(R.id.rl_dish_item);
		item.mTVDishName = (TextView) converView.findViewById(R.id.tv_dish_name);
		item.mTVDishName.getBackground().setAlpha(255 / 5 * 2);
		
		// Each half receives half of the display width minus UIUtil.dip2px(mCtx, 18), with ratio
		// 0.78. On a 1080-pixel display, if that call returns 54, this is (1080 - 54) / 2 = 513.
		ViewUtil.setHeightWithWidthRatio(item.mIVDishImg, (mCtx.getResources().getDisplayMetrics().widthPixels - UIUtil.dip2px(mCtx, 18)) / 2, 0.78f);
		ViewUtil.setHeightWithWidthRatio(item.mIVDishImgRound, (mCtx.getResources().getDisplayMetrics().widthPixels - UIUtil.dip2px(mCtx, 18)) / 2, 0.78f);
		
		item.mIVDishImg2 = (ImageView) converView.findViewById(R.id.iv_dish2_img);
		item.mIVDishImgRound2 = (ImageView) converView.findViewById(R.id.iv_dish_img_round2);
		item.mTVAwardCount2 = (TextView) converView.findViewById(R.id.tv_award_count2);
		item.mTVDishName2 = (TextView) converView.findViewById(R.id.tv_dish2_name);
		item.mTVDishName2.getBackground().setAlpha(255 / 5 * 2);
		item.mRLDishItem2 = (RelativeLayout) converView.findViewById(R.id.rl_dish_item2);
		
		ViewUtil.setHeightWithWidthRatio(item.mIVDishImg2, (mCtx.getResources().getDisplayMetrics().widthPixels - UIUtil.dip2px(mCtx, 18)) / 2, 0.78f);
		ViewUtil.setHeightWithWidthRatio(item.mIVDishImgRound2, (mCtx.getResources().getDisplayMetrics().widthPixels - UIUtil.dip2px(mCtx, 18)) / 2, 0.78f);
		return converView;
	}
	
	private boolean isSameShowType(View convertView, int showType){
		boolean b = false;
		if(null != convertView){
			// Only views this adapter returned carry the type tag, which getConverViewOne and
			// getConverViewTwo write.
			Integer i = (Integer) convertView.getTag(R.id.type);
			if(showType == i)
				b = true;
		}
		return b;
	}
}
