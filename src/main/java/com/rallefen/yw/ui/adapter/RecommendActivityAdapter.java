/*
 * Serves ViewPager pages of activity banners, one page per ActivityItemModel. instantiateItem
 * builds pages lazily and keeps every Holder in listViews by index; destroyItem only detaches a
 * page, so cached pages are reused. bindDataWithView shows either a static image through
 * ImageLoader or a GIF from the model's stream, and skips a page that already shows the same
 * model. notifyDataSetChanged rebinds the cached pages, and POSITION_NONE makes the pager rebuild
 * them. A tap opens a screen chosen by the activity type.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.gifview.GifView;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.ActivityItemModel;
import com.rallefen.yw.ui.activity.WebViewActivity;
import com.rallefen.yw.ui.activity.acitivty.ActivityCutActivity;
import com.rallefen.yw.ui.activity.acitivty.ActivityDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rallefen.yw.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivityAdapter extends PagerAdapter {

	private Context			mCtx;

	/**
	 * Index equals page position; entries are added but never removed.
	 */
	private List<Holder>	listViews	= new ArrayList<Holder>();
	
	private DisplayImageOptions mOptions;

	/**
	 * Frees the GIF view of every cached page; the pages themselves stay in listViews.
	 */
	public void realeaseGifView() {
		if (null != listViews) {
			for (Holder recommendActivityHeader : listViews) {
				recommendActivityHeader.mGVImg.realease();
			}
		}
	}

	/**
	 * mModel is the model last bound to the page, compared by reference to skip rebinding.
	 */
	class Holder {
		public GifView	mGVImg;

		public ImageView	mIVActiveImg;

		public View		mPageView;

		public ActivityItemModel	mModel;
	}

	private List<ActivityItemModel> mDataList;

	/**
	 * Activity type values from the model; any other value opens a plain web view.
	 */
	private static final int ACTIVITY_TYPE_APP = 1;

	private static final int ACTIVITY_TYPE_CUT = 2;

	public RecommendActivityAdapter(Context context, List<ActivityItemModel> activityItemModelList) {
		mCtx = context;
		mDataList = activityItemModelList;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inSampleSize = 4;
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dish_img_bg) // resource
																								// or
																								// drawable
				.showImageForEmptyUri(R.drawable.dish_img_bg) // resource or
																// drawable
				.showImageOnFail(R.drawable.dish_img_bg) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(opt).imageScaleType(ImageScaleType.IN_SAMPLE_INT).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		// Null or empty data gives 0 pages.
		return ((null != mDataList) && (mDataList.size() > 0)) ? mDataList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The key object for each page is its root view, as returned by instantiateItem.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is only detached; its Holder stays in listViews and is added back later.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Holder mHolder;
		// Holders are kept by position. Any lower positions not yet created are filled first, so
		// listViews.get(position) always matches the requested position.
		while (listViews.size() <= position) {
			mHolder = new Holder();
			mHolder.mPageView = LayoutInflater.from(mCtx).inflate(R.layout.home_activity_detail_header, null);
			initPageView(mHolder);
			listViews.add(mHolder);
			// Data is bound when the page is created and again on notifyDataSetChanged when the
			// item at its position has changed.
			bindDataWithView(mHolder, listViews.size() - 1);
		}
		mHolder = listViews.get(position);
		// The position is stored on the page, and the click listener reads it back when tapped.
		mHolder.mPageView.setTag(R.id.position, position);
		mHolder.mPageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivityDetailActivity((Integer) v.getTag(R.id.position));
			}
		});
		container.addView(mHolder.mPageView);
		return listViews.get(position).mPageView;
	}

	/**
	 * A null position does nothing. Type 1 opens the activity detail by id; type 2 opens the cut
	 * screen with title, URL, id, share URL and image URL; others open a web view with title and
	 * URL.
	 */
	public void jumpToActivityDetailActivity(Integer position) {
		if (position != null) {
			ActivityItemModel activityItemModel = mDataList.get(position);
			if (StringUtil.toDigit(activityItemModel.getActivity_type()) == ACTIVITY_TYPE_APP) {
				Intent iDetail = new Intent(mCtx, ActivityDetailActivity.class);
				iDetail.putExtra("_activity_id", activityItemModel.getActivity_id());
				mCtx.startActivity(iDetail);
			} else if (StringUtil.toDigit(activityItemModel.getActivity_type()) == ACTIVITY_TYPE_CUT) {
				Intent iCut = new Intent(mCtx, ActivityCutActivity.class);
				iCut.putExtra("TitleName", activityItemModel.getName());
				iCut.putExtra("url", activityItemModel.getActivity_url());
				iCut.putExtra("_activity_id", activityItemModel.getActivity_id());
				iCut.putExtra("key_Shared_url", activityItemModel.getShareUrl());
				iCut.putExtra("key_image_url", activityItemModel.getImage_url());
				mCtx.startActivity(iCut);
			} else {
				Intent iCut = new Intent(mCtx, WebViewActivity.class);
				iCut.putExtra("jump_from", "jump_from_activity_detail");
				iCut.putExtra("TitleName", activityItemModel.getName());
				iCut.putExtra("url", activityItemModel.getActivity_url());
				mCtx.startActivity(iCut);
			}
		}
	}

	private void initPageView(Holder mHolder) {
		mHolder.mIVActiveImg = (ImageView) mHolder.mPageView.findViewById(R.id.iv_activity_img);
		ViewUtil.setViewHeighWithScreenWidthByRate(mHolder.mIVActiveImg, 480, 134);
		mHolder.mGVImg = (GifView) mHolder.mPageView.findViewById(R.id.gif2);
		mHolder.mGVImg.setGifImageType(GifView.GifImageType.COVER);
		ViewUtil.setViewHeighWithScreenWidthByRate(mHolder.mIVActiveImg, 480, 134);
		// 设置GifImageView显示的规格
		float dimensionRate = 480 / (float) 134; // 规定显示尺度
		mHolder.mGVImg.setShowDimension(ViewUtil.getWidth(), (int) (ViewUtil.getWidth() / dimensionRate));

	}

	private void bindDataWithView(Holder mHolder, int position) {
		// Positions past the end of the data leave the page as it is.
		if (mDataList.size() > position) {
			ActivityItemModel model = mDataList.get(position);
			// A page already showing this item is left as it is; a GIF's stream can be read once.
			if (model == mHolder.mModel) {
				return;
			}
			mHolder.mModel = model;
			// 如果gif 不为空，显示gif动画
			if (model.getImage_gif_url() == null || model.getImage_gif_url().isEmpty()) {
				ImageLoader.getInstance().displayImage(model.getImage_url(), mHolder.mIVActiveImg, mOptions);
			} else {
				try {
					mHolder.mGVImg.setGifImage(model.getInStrem());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Cached pages are rebound in index order before the pager is notified, so rebuilt pages
		// show the new items.
		for (int i = 0; i < listViews.size(); i++) {
			bindDataWithView(listViews.get(i), i);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop every page and call instantiateItem again after each
		// data change.
		return POSITION_NONE;
	}
}
