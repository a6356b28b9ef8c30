/*
 * Shows one avatar per MemberListModel, loaded asynchronously with Universal Image Loader. The
 * display options are built once in the constructor and shared by every row. notificationData
 * swaps the whole list and redraws it, and a null list shows no avatars.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.MemberListModel;

import java.util.List;

/**
 * 点赞人头像列表
 */
public class MainAwardedManListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<MemberListModel> mDataList;
	private DisplayImageOptions mOptions;

	public MainAwardedManListAdapter(Activity activity, List<MemberListModel> dataList) {
		mActivity = activity;
		mDataList = dataList;
		// Rows with an empty URI or a failed load show the default avatar. Images are cached in
		// memory and on disk and drawn with corners rounded to radius 4.
		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.touxiang_list_default)
				.showImageOnFail(R.drawable.touxiang_list_default).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(4)).build();
	}

	/**
	 * 更换数据并刷新
	 */
	public void notificationData(List<MemberListModel> dataList) {
		// Keeps the passed list by reference, so later changes to that list appear at the next
		// redraw.
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.main_awarded_man_item, parent, false);
		}
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
		// The icon URL is handed straight to the loader, which shows the default avatar if it is
		// empty.
		ImageLoader.getInstance().displayImage(mDataList.get(position).getIco(), ivIcon, mOptions);
		return convertView;
	}
}
