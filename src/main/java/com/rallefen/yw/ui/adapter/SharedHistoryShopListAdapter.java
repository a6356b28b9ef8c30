/*
 * Backs a list of previously shared shops in which each row shows the shop name with a right
 * arrow, and the new-shop label in the same layout is always hidden. Rows come from the list
 * passed to the constructor, and views are recycled through a Holder stored in each row's tag.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.ShopListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享过的餐厅列表Adapter
 */
public class SharedHistoryShopListAdapter extends BaseAdapter {

	/**
	 * The constructor overwrites this empty-list initializer, so the field holds the caller's own
	 * list; a null argument makes getCount throw as soon as the list view asks for rows.
	 */
	private List<ShopListModel> mDataList = new ArrayList<ShopListModel>();

	private Context mCtx;

	public SharedHistoryShopListAdapter(Context context, List<ShopListModel> dataList) {
		this.mDataList = dataList;
		this.mCtx = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.shared_select_shop_list_item, null);
			holder.mTVShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.mIVArrow = (ImageView) convertView.findViewById(R.id.img_right_more_listitem);
			holder.mTVNewShop = (TextView) convertView.findViewById(R.id.tv_create_new_shop);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ShopListModel shopModle = mDataList.get(position);

		// Appending an empty string turns a null shop name into the visible text null rather than
		// an empty row.
		holder.mTVShopName.setText(shopModle.getShop_name() + "");
		
		holder.mIVArrow.setVisibility(View.VISIBLE);
		holder.mTVNewShop.setVisibility(View.GONE);

	

	
		return convertView;
	}

	class Holder {
		public TextView mTVShopName;
		public TextView mTVNewShop;
		public ImageView mIVArrow;
	}
}
