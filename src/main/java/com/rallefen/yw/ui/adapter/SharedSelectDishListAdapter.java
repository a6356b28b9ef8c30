/*
 * Lists dishes to pick from and narrows them by querying the server as the user types. getFilter
 * returns one reused filter: its background step sends the lowercased query to the dish search
 * request, and its publish step swaps the shown list and notifies the view. An empty query
 * restores the list given to the constructor. Rows whose dish id is "-1" show a create-dish label
 * instead of the arrow.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.DishListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择菜品列表 Adapter，输入内容时从服务端搜索菜品
 */
public class SharedSelectDishListAdapter extends BaseAdapter {

	private List<DishListModel> mDataList = new ArrayList<DishListModel>();
	/**
	 * This starts as the same list object as mDataList. Filtering replaces mDataList but never
	 * this field, so this is the list an empty query brings back.
	 */
	private List<DishListModel> mSourceDataList = new ArrayList<DishListModel>();

	private Context mCtx;

	private DishArrayFilter mFilter;
	private final Object mLock = new Object();

	public SharedSelectDishListAdapter(Context context, List<DishListModel> dataList) {
		this.mDataList = dataList;
		this.mSourceDataList = dataList;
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
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.shared_select_dish_list_item, null);
			holder.mTVDishName = (TextView) convertView.findViewById(R.id.tv_dish_name);
			holder.mTVCreateDish = (TextView) convertView.findViewById(R.id.tv_create_dish);
			holder.mArrowImageView = (ImageView) convertView.findViewById(R.id.img_right_more_listitem);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DishListModel dishModel = mDataList.get(position);

		holder.mTVDishName.setText(dishModel.getDish_name() + "");
		
		// The id "-1" marks a row for creating a new dish; getDish_id must not return null, since
		// equals is called on its result.
		if (dishModel.getDish_id().equals("-1")) {
			holder.mTVCreateDish.setVisibility(View.VISIBLE);
			holder.mArrowImageView.setVisibility(View.GONE);
		} else {
			holder.mTVCreateDish.setVisibility(View.GONE);
			holder.mArrowImageView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new DishArrayFilter();
		}
		return mFilter;
	}

	private class DishArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					List<DishListModel> list = mSourceDataList;
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();

				ActionResult actionResult = DishReq.instance().getSearchDishList(
						prefixString);
				List<DishListModel> dataList = new ArrayList<DishListModel>();
				// Only result code "1" counts as success; any other code gives an empty list, so
				// no rows are shown.
				if ("1".equals(actionResult.ResultCode)) {
					dataList = (List<DishListModel>) actionResult.ResultObject;
				}
				results.values = dataList;
				results.count = dataList.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// This runs on the UI thread. Zero results call notifyDataSetInvalidated rather than
			// notifyDataSetChanged.
			mDataList = (List<DishListModel>) results.values;

			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	public List<DishListModel> getmDataList() {
		return mDataList;
	}

	/**
	 * Replacing the list here does not notify the view, so callers must call notifyDataSetChanged
	 * themselves. A list set here is also not what an empty query restores.
	 */
	public void setmDataList(List<DishListModel> mDataList) {
		this.mDataList = mDataList;
	}

	class Holder {
		public TextView mTVDishName;
		public ImageView mArrowImageView;
		public TextView mTVCreateDish;
	}
}
