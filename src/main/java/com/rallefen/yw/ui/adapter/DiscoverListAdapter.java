/*
 * Lists discover categories; each row shows a description, an optional local image and a row of
 * tappable tags built from the item's property list string. getView recycles rows through a
 * Holder, and bindDataWithViews fills them. parse turns the property string into LabelModel
 * entries, and notifyTags inflates one tag view per entry. Tapping a tag logs an analytics event
 * and opens SharedListActivity for that tag.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.FlowLayout;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.DiscoverInfoModel;
import com.rallefen.yw.model.viewmodel.DiscoverTypeItem;
import com.rallefen.yw.model.viewmodel.LabelModel;
import com.rallefen.yw.ui.activity.dish.SharedListActivity;
import com.rallefen.yw.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DiscoverListAdapter extends BaseAdapter {

	private Context mCtx;
	private List<DiscoverTypeItem> mDataList;
	private DiscoverInfoModel mInfoModel;
	class Holder {
		public TextView mTVDesc;
		public FlowLayout mFLTags;
		public ImageView mIVImg;
		public TextView mTVHeight;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public DiscoverListAdapter(Context ctx,List<DiscoverTypeItem> dataList,DiscoverInfoModel infoModel)  {
		mCtx = ctx;
		mInfoModel = infoModel;
		mDataList = dataList;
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
					R.layout.discover_content_item, null);
			holder.mTVDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.mFLTags = (FlowLayout)convertView.findViewById(R.id.fl_tags);
			holder.mIVImg = (ImageView)convertView.findViewById(R.id.iv_img);
		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		bindDataWithViews(position, holder);

		return convertView;
	}

	private void bindDataWithViews(int position,Holder holder){
		DiscoverTypeItem model = mDataList.get(position);
		holder.mTVDesc.setText(model.getProperty_name_list());
		// A photo resource id of 0 or less means the row has no image. When one is set, the view
		// height is set through ViewUtil, passing 456 and 225.
		if(model.getPhoto_res() > 0){
			holder.mIVImg.setImageResource(model.getPhoto_res());
			ViewUtil.setViewHeighWithScreenWidthByRate(holder.mIVImg, 456,225);
		}
		
		notifyTags(holder, parse(model.getProperty_list()));
		setListener(holder);
		
	}
	/**
	 * Expects entries separated by @, each holding an id and a name separated by ;. For example,
	 * "3;Spicy@7;Sweet" yields two labels, (3, Spicy) and (7, Sweet). Null or empty input gives an
	 * empty list, and an entry without ; makes models[1] throw ArrayIndexOutOfBoundsException.
	 */
	private List<LabelModel> parse(String property_list) {
		List<LabelModel> list = new ArrayList<LabelModel>();
		if (!StringUtil.isNullOrEmpty(property_list)) {
			String[] strs = property_list.split("@");
			if (strs != null) {
				for (int i = 0; i < strs.length; i++) {
					String[] models = strs[i].split(";");
					LabelModel model = new LabelModel();
					model.setDish_property_id(models[0]);
					model.setProperty_name(models[1]);
					list.add(model);
				}

				return list;
			}
		}
		return list;

	}

	/**
	 * 渲染自定义标签
	 */
	private void notifyTags(Holder holder,List<LabelModel> list) {
		
		// Tags left from a recycled row are cleared before this row's are added, so tags never
		// pile up across binds.
		holder.mFLTags.removeAllViews();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			View view = LayoutInflater.from(mCtx).inflate(R.layout.dish_label_list_item, null);

			TextView mTVTag = (TextView) view.findViewById(R.id.tv_label);
			mTVTag.setClickable(true);
			mTVTag.setText(list.get(i).getProperty_name());
			// The name and id ride on the view as tags, so the click listener reads them from the
			// clicked view.
			mTVTag.setTag(R.id.name, list.get(i).getProperty_name());
			mTVTag.setTag(R.id.id, list.get(i).getDish_property_id());
			
		

			mTVTag.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Only tags with an id react. The name is logged as the analytics event value,
					// then SharedListActivity opens if the name is non-null.
					if (v.getTag(R.id.id) != null) {
						String dish_name = (String) v.getTag(R.id.name);
						MobclickAgent.onEvent(mCtx, mCtx.getString(R.string.discover_search_label), dish_name );
						String pro_id = (String) v.getTag(R.id.id);
						if(dish_name != null){
							jumpToShareListActivity(dish_name,pro_id);
						}
					}
				
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.mFLTags.addView(view,params);

		}
	}
	/**
	 * The tag name is both the screen title and the search key, and the property id goes under the
	 * _dish_property_id extra.
	 */
	private void jumpToShareListActivity(String dish_name,String pro_id){
		Intent it = new Intent(mCtx,SharedListActivity.class);
		it.putExtra("ShareListType", 6);
		it.putExtra("TitleName", dish_name);
		it.putExtra("SearchKey", dish_name);
		it.putExtra("_dish_property_id", pro_id);
		mCtx.startActivity(it);
	}
	private void setListener(Holder holder) {
	}

}
