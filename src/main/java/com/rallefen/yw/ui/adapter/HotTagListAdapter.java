/*
 * Shows each Tag's name with a leading "#" in a recycled row. The text view is looked up on every
 * call, and a null list gives an empty list.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.yw.R;
import com.rallefen.yw.ui.widget.couldtag.Tag;

import java.util.List;

/**
 * 分享时的热门标签(横向列表)
 */
public class HotTagListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<Tag> mDataList;

	public HotTagListAdapter(Activity activity, List<Tag> dataList) {
		mActivity = activity;
		mDataList = dataList;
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.hot_tag_list_item, parent, false);
		}
		TextView tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
		// For example, a tag named food shows as #food.
		tvTag.setText("#" + mDataList.get(position).getTag_name());
		return convertView;
	}
}
