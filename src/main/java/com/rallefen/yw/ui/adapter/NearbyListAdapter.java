/*
 * Shows nearby shops as rows, each with name, share count, optional average spend and distance,
 * and a horizontal strip of share photos. getView recycles rows through Holder, tags the shop-info
 * area with the row position and attaches a click that opens the shop detail. bindDataWithView
 * formats the numbers and parses the model's packed "url,id" list with builderData into a new
 * SharedPhotoAdapter for the strip. A tap on a strip photo opens that share's detail.
 * mIsShowDistance is stored and exposed but not read by the binding code.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.util.UIUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.NearByListModel;
import com.rallefen.yw.model.viewmodel.PhotoModel;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.activity.shop.ShopDetailActivity;
import com.rallefen.yw.ui.widget.HorizontalListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NearbyListAdapter extends BaseAdapter {

	private Context mCtx;
	private List<NearByListModel> mDataList;
	private boolean mIsShowDistance;

	public NearbyListAdapter(Context ctx, List<NearByListModel> list) {
		this.mCtx = ctx;
		this.mDataList = list;

	}

	public boolean isShowDistance() {
		return mIsShowDistance;
	}

	public void setIsShowDistance(boolean isShowDistance) {
		this.mIsShowDistance = isShowDistance;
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
		Holder holder = null;
		if (convertView == null) {

			holder = new Holder();
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.nearby_share_item, null);
			holder.mTVShopName = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.mTVAverage = (TextView) convertView
					.findViewById(R.id.tv_average);
			holder.mTVShareCount = (TextView) convertView
					.findViewById(R.id.tv_share_count);
			holder.mTVDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);

			holder.mRLShopInfo = (RelativeLayout) convertView
					.findViewById(R.id.rl_shop_info);
			holder.mHLVShareImg = (HorizontalListView) convertView
					.findViewById(R.id.hl_relative_share_list);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}

		holder.mRLShopInfo.setTag(R.id.position, position);
		// The position is read from the tag rather than captured, and checked against the current
		// list size before the shop detail opens.
		holder.mRLShopInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer position = (Integer) v.getTag(R.id.position);
				if (position != null) {
					if (position < mDataList.size()) {
						NearByListModel model = mDataList.get(position);
						Intent intent = new Intent(mCtx,
								ShopDetailActivity.class);
						intent.putExtra("_shop_id", model.getShop_id());
						intent.putExtra("_shop_name", model.getShop_name());
						mCtx.startActivity(intent);
					}
				}
			}
		});

		bindDataWithView(position, holder);
		return convertView;
	}

	private void bindDataWithView(int position, Holder holder) {

		NearByListModel model = mDataList.get(position);

		// Share count is followed by a fixed suffix, e.g. 12 shows as "12分享".
		holder.mTVShareCount.setText(new StringBuilder().append(
				model.getSharecount()).append("分享"));
		// Pattern "#" prints no decimals and rounds half-even, e.g. average spend "35.5" shows as
		// "￥36/人".
		DecimalFormat df0 = new DecimalFormat("#");
		if (!StringUtil.isNullOrEmpty(model.getArg_spend())) {

			// The average spend and the distance strings must parse as floats.
			float avg = Float.parseFloat(model.getArg_spend());

			holder.mTVAverage.setText(new StringBuilder().append("￥")
					.append(df0.format(avg)).append("/人").toString());
			holder.mTVAverage.setVisibility(View.VISIBLE);
		} else {
			holder.mTVAverage.setVisibility(View.GONE);
		}

		if (!StringUtil.isNullOrEmpty(model.getDistance())) {
			
			float distance = Float.parseFloat(model.getDistance());
			// Distances are in metres: from 1000 up they show in km with one decimal, e.g. "1530"
			// gives "1.5km"; below that whole metres, e.g. "850.6" gives "851m".
			if (distance >= 1000) {
				DecimalFormat df1 = new DecimalFormat("#.#");
				holder.mTVDistance.setText(df1.format((distance / 1000))+"km");
			} else {
				holder.mTVDistance.setText(new StringBuilder().append(
						df0.format(distance)).append("m"));
			}
			holder.mTVDistance.setVisibility(View.VISIBLE);
		} else {
			holder.mTVDistance.setVisibility(View.GONE);
		}
		holder.mTVShopName.setText(model.getShop_name());
		final List<PhotoModel> listPhoto = builderData(model
				.getShare_url_and_id());
		// Each bind builds a new photo adapter and click listener for the strip.
		final SharedPhotoAdapter adapter = new SharedPhotoAdapter(mCtx,
				listPhoto);
		holder.mHLVShareImg.setAdapter(adapter);
		// An empty BitmapDrawable leaves the gap blank, and the gap width matches the 8dp side
		// padding.
		holder.mHLVShareImg.setDivider(new BitmapDrawable());
		int padding = UIUtil.dip2px(mCtx, 8);
		holder.mHLVShareImg.setPadding(padding, 0, padding, 0);
		holder.mHLVShareImg.setDividerWidth(padding);
		holder.mHLVShareImg
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens the share detail using the tapped photo's share id and dish id.
						if (position <= ((Adapter) parent.getAdapter()).getCount()) {
							PhotoModel model = (PhotoModel) parent
									.getItemAtPosition(position);

							Intent intent = new Intent(mCtx,
									SharedDetailActivity.class);
							intent.putExtra("_share_id",
									model.getMember_share_id());
							intent.putExtra("_dish_id", model.getDish_id());

							mCtx.startActivity(intent);
						}
					}
				});

	}

	// Parses "url,id;url,id;..." into photo models, stopping after the tenth entry
	private List<PhotoModel> builderData(String share_url_and_id) {

		List<PhotoModel> list = new ArrayList<PhotoModel>();
		if (!StringUtil.isNullOrEmpty(share_url_and_id)) {
			// Entries without exactly two comma parts, or whose second part is not numeric, are
			// skipped; e.g. "a,1;b;c,2" yields photos a and c with ids 1 and 2.
			String[] srcData = share_url_and_id.split(";");
			if (srcData != null) {
				for (int i = 0; i < srcData.length; i++) {
					String[] srcItem = srcData[i].split(",");

					if (srcItem.length == 2
							&& StringUtil.isNumberString(srcItem[1])) {
						PhotoModel model = new PhotoModel();
						model.setMember_share_id(srcItem[1]);
						model.setMain_photo_url(srcItem[0]);
						list.add(model);
						// The cutoff checks the source index, not the list size, so it fires only
						// when the entry at index 9 is itself valid.
						if (i == 9) {
							return list;
						}
					}
				}
			}
		}
		return list;
	}

	class Holder {
		public TextView mTVShopName;
		public TextView mTVAverage;
		public TextView mTVShareCount;
		public TextView mTVDistance;
		public RelativeLayout mRLShopInfo;
		public HorizontalListView mHLVShareImg;
	}
}
