/*
 * Serves a two-page ViewPager whose pages are two copies of the same recommend-list layout,
 * inflated once in the constructor. Pages are only attached and detached, never rebuilt. getView
 * lets callers reach a page by index to fill its contents.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallefen.yw.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendPageAdapter extends PagerAdapter {

	private List<View> mItemViewList;

	public RecommendPageAdapter(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		mItemViewList = new ArrayList<View>();
		View recommendListView1 = mInflater.inflate(R.layout.home_recommend_list_layout, null);
		mItemViewList.add(recommendListView1);
		View recommendListView2 = mInflater.inflate(R.layout.home_recommend_list_layout, null);
		mItemViewList.add(recommendListView2);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mItemViewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 重复使用部分位置的View
		container.addView(mItemViewList.get(position), 0);
		return mItemViewList.get(position);
	}

	@Override
	public int getCount() {
		return null == mItemViewList ? 0 : mItemViewList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * 获取对应ViewPager的View
	 */
	public View getView(int index) {
		// Indexes at or beyond the page count return null.
		if (null == mItemViewList || mItemViewList.isEmpty() || index >= mItemViewList.size()) {
			return null;
		}
		return mItemViewList.get(index);
	}
}
