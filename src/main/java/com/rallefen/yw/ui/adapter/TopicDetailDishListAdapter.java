/*
 * Fills a list with dish rows, each inflated from the topic_detail_dish_item layout and showing an
 * optional foreword, an optional description, the dish name and an image loaded from a URL.
 * getView reuses recycled rows through a Holder stored in the row's tag, and bindDataWithViews
 * copies one TopicDishModel into those cached views on every call.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.common.listener.AnimateFirstDisplayListener;
import com.rallefen.yw.model.viewmodel.TopicDishModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rallefen.yw.util.ViewUtil;

import java.util.List;

public class  TopicDetailDishListAdapter extends BaseAdapter {
	private static final String TAG = TopicDetailDishListAdapter.class
			.getSimpleName();
	
	private final static int DO_FAVOUR_SUCCESS = 100;
	private final static int DO_FAVOUR_FAILE = -100;
	
	private Activity mCtx;
	/**
	 * Stored by reference rather than copied, so getCount and getItem always read the caller's
	 * current list, and the caller must call notifyDataSetChanged after changing it.
	 */
	private List<TopicDishModel> mDataList;

	private DisplayImageOptions mOptions;
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

	public TopicDetailDishListAdapter(Activity ctx, List<TopicDishModel> dataList) {
		mCtx = ctx;
		mDataList = dataList;
		initVariables();
	}

	private void initVariables() {
		// The same placeholder drawable covers loading, a null or empty URI and a failed load, and
		// caching in memory and on disk avoids fetching again when a row scrolls back into view.
		mOptions =new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dish_img_bg)
				.showImageForEmptyUri(R.drawable.dish_img_bg)
				.showImageOnFail(R.drawable.dish_img_bg).cacheInMemory(true)
				.cacheOnDisk(true).build();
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
		// The id is just the position, so it does not stay with a dish if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Passing the parent with attachToRoot false lets the row use the parent's layout
			// params while the AdapterView attaches it itself.
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.topic_detail_dish_item, parent, false);
			initHolderViews(convertView, holder);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		bindDataWithViews(position, holder);
		return convertView;
	}

	private void bindDataWithViews(int position, Holder holder) {
		TopicDishModel model = (TopicDishModel) getItem(position);
		
		//设置Tips
		if(StringUtil.isNullOrEmpty(model.getForeword())){
			holder.mTVDishDirection1.setVisibility(View.GONE);
		}else{
			holder.mTVDishDirection1.setVisibility(View.VISIBLE);
			holder.mTVDishDirection1.setText(model.getForeword());
		}
		
		//设置描述
		if(StringUtil.isNullOrEmpty(model.getDesc())){
			holder.mTVDishDirection2.setVisibility(View.GONE);
		}else{
			holder.mTVDishDirection2.setVisibility(View.VISIBLE);
			holder.mTVDishDirection2.setText(model.getDesc());
		}
				
		holder.mTVDishName.setText(model.getDish_name());
		// The placeholder from mOptions stays in the ImageView until the image arrives, and the
		// listener handles how the image first appears.
		ImageLoader.getInstance().displayImage(model.getUrl(), holder.mIVImg, mOptions,
				mAnimateFirstListener);
	}

	private void initHolderViews(View layout, Holder holder) {
		holder.mTVDishDirection1 = (TextView) layout.findViewById(R.id.tv_dish_direction1);
		holder.mTVDishDirection2 = (TextView) layout.findViewById(R.id.tv_dish_direction2);
		holder.mTVDishName = (TextView) layout.findViewById(R.id.tv_dish_name);
		holder.mIVImg = (ImageView) layout.findViewById(R.id.iv_img);
		// This runs only when a row is inflated, not on each bind; with a 1080-pixel screen width,
		// 1056 is passed as the width together with the 0.5612903 ratio.
		ViewUtil.setHeightWithWidthRatio(holder.mIVImg, ViewUtil.getScreenWidth(holder.mIVImg) - 12 - 12, 0.5612903f);
		holder.mTVShopName = (TextView) layout.findViewById(R.id.tv_shop_name);
	}

	class Holder {
		public TextView mTVDishDirection1, mTVDishName, mTVDishDirection2, mTVShopName;
		public ImageView mIVImg;
	}
}
