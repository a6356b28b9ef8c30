/*
 * Shows each phone number string as one text row, reusing recycled views but looking up the text
 * view on every call. A null list shows no rows.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.yw.R;

import java.util.List;

/**
 * 店铺拨号菜单中的电话号码, 点击由页面处理
 */
public class DialListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<String> mDataList;

	public DialListAdapter(Activity activity, List<String> dataList) {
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
		TextView tvPhone;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.dial_list_item, parent, false);
		}
		// No holder is cached, so the text view is looked up again even on a recycled row.
		tvPhone = (TextView) convertView.findViewById(R.id.tv_item);
		// Only the displayed text is trimmed. getItem still returns the original string, spaces
		// included.
		tvPhone.setText(mDataList.get(position).trim());
		return convertView;
	}
}
