/*
 * Turns a list of CityModel items into rows that show the city name and a check mark only for
 * selected cities. Row views are recycled with a Holder stored as the view tag, and a null list
 * shows no rows.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.CityModel;

import java.util.ArrayList;

/**
 * 城市列表, 已选城市打勾
 */
public class CityListAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<CityModel> mDataList;

	public CityListAdapter(Activity activity, ArrayList<CityModel> dataList) {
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
		Holder holder;
		// The row is inflated and its views are looked up only once. Recycled rows reuse the
		// Holder from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.city_list_item, parent, false);
			holder.mTVCityName = (TextView) convertView.findViewById(R.id.tv_city_name);
			holder.mTVSelected = (TextView) convertView.findViewById(R.id.selected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CityModel model = mDataList.get(position);
		holder.mTVCityName.setText(model.getCityName());
		// 已选中的城市显示勾
		boolean selected = model.isSelected() != null && model.isSelected();
		// Visibility is set on every call because a recycled row may still show the previous
		// city's check mark. GONE hides the mark and frees its space.
		holder.mTVSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class Holder {
		TextView mTVCityName;
		TextView mTVSelected;
	}
}
