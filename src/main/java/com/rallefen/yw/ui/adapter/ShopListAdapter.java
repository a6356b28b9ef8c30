/*
 * Shows shops in a list, each row with name, address, an average spend such as "￥49/人" and a share
 * count such as "12个分享", with the price or count part colored red. A row hides the spend line when
 * the spend is empty, and hides the count line when the count is empty or not above zero. Views
 * are recycled through a ShopItemHolder kept in each row's tag.
 */
package com.rallefen.yw.ui.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.ShopListModel;
import com.rallefen.yw.ui.activity.ActivityBase;

import java.text.DecimalFormat;
import java.util.List;

public class ShopListAdapter extends BaseAdapter{
	
	private List<ShopListModel> mDataList ;	
	private ActivityBase mActivity;
	
	public ShopListAdapter(ActivityBase activity, List<ShopListModel> dataList){
		this.mActivity = activity;
		this.mDataList = dataList;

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
		ShopItemHolder holder;
		if(convertView == null){
			holder = new ShopItemHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.shop_list_item, parent, false);
			holder.mTVShopName = (TextView)convertView.findViewById(R.id.tv_shop_name);
			holder.mTVAddress = (TextView)convertView.findViewById(R.id.tv_shop_address);
			holder.mTVAverage = (TextView)convertView.findViewById(R.id.tv_average);
			holder.mTVSharedCount = (TextView)convertView.findViewById(R.id.tv_shared_count);
			holder.mLineView = convertView.findViewById(R.id.divider);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ShopItemHolder) convertView.getTag();
		}
		
		bindViewData(holder, position);
		
		return convertView;
	}
	
	private void bindViewData(ShopItemHolder holder, int position){	
		// Positions past the end of the list leave the recycled row's old contents in place
		// instead of throwing.
		if(position < mDataList.size()){	
			final ShopListModel shopInfo = mDataList.get(position);
			holder.mTVAddress.setText(shopInfo.getAddress() + "");
			
			if (StringUtil.isNullOrEmpty(shopInfo.getArg_spend())) {
				holder.mTVAverage.setVisibility(View.GONE);	
			} else {
				SpannableStringBuilder average=new SpannableStringBuilder();  
	        	// The "#" pattern rounds to a whole number with half-even rounding: "48.6" gives
	        	// "49" and "34.5" gives "34", so the text becomes "￥49/人". A non-numeric spend
	        	// makes parseFloat throw.
	        	DecimalFormat df=new DecimalFormat("#");
	        	float f=Float.parseFloat(shopInfo.getArg_spend()); 
	        	String temp = df.format(f);
	        	average.append("￥"+temp+"/人");    
	        	// The span ends at temp.length() + 1 so that it covers the currency sign and the
	        	// digits. For "￥49/人" that is characters 0 to 3, leaving "/人" in the default
	        	// color.
	        	average.setSpan( new ForegroundColorSpan(mActivity.getResources().getColor(R.color.text_color_topic_count_red)),
	        			0,temp.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
	        	holder.mTVAverage.setVisibility(View.VISIBLE);
	        	holder.mTVAverage.setText(average);
			}
			
			// A non-numeric share count makes parseInt throw, and "0" or a negative value hides
			// the line.
			if (StringUtil.isNullOrEmpty(shopInfo.getSharecount()) || Integer.parseInt(shopInfo.getSharecount()) <= 0) {
				holder.mTVSharedCount.setVisibility(View.GONE);	
			} else {
	        	SpannableStringBuilder sharecountStringBuilder = new SpannableStringBuilder();  
	        	String tempShareCount = shopInfo.getSharecount();
	        	sharecountStringBuilder.append(shopInfo.getSharecount() + "个分享");    
	        	// For "12" the text is "12个分享" and the span covers characters 0 to 3, the digits
	        	// and 个, leaving 分享 uncolored.
	        	sharecountStringBuilder.setSpan( new ForegroundColorSpan(mActivity.getResources().getColor(R.color.text_color_topic_count_red)),
	        			0,tempShareCount.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
	        	
	        	holder.mTVSharedCount.setVisibility(View.VISIBLE);	
	        	holder.mTVSharedCount.setText(sharecountStringBuilder);



			}
			
			holder.mTVShopName.setText(shopInfo.getName());	
		}
	}
	
	private class ShopItemHolder {
		public TextView mTVShopName;
		public TextView mTVAddress;
		public TextView mTVAverage;
		public TextView mTVSharedCount;
		public View mLineView;
	}
}
