/*
 * Shows recent shared photos in an adapter view, followed by one extra trailing cell that shows a
 * show-all label. getCount adds that cell only when there is at least one photo, and getItem
 * returns null for it. bindData switches between photo content and show-all content by comparing
 * the position with the list size. Photos load through ImageLoader with downsampled, low-memory
 * decoding.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.PhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LastestSharedPhotoAdapter extends BaseAdapter {

	private Context mActivity;
	private List<PhotoModel> mDataList;
	private DisplayImageOptions mOptions;
	
	
	class Holder {
		public ImageView mSharedPhoto;
		public View mBottomView;
		public TextView mTvShowAll;
		public ImageView mIvVideoFlag;
	}

	public LastestSharedPhotoAdapter(Context ctx,List<PhotoModel> list) {
		mActivity = ctx;
		mDataList = list;
		// inSampleSize 4 decodes at a quarter of the width and height, which is 1/16 of the
		// pixels. RGB_565 uses 2 bytes per pixel instead of 4.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		mOptions = new DisplayImageOptions.Builder()  
				.showImageOnLoading(R.drawable.dish_img_bg)
				.decodingOptions(options)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)  
				.cacheOnDisk(true)  
				.build();
	}

	@Override
	public int getCount() {
		// For 3 photos this gives 4 cells, and the last one, at position 3, is the show-all cell.
		// An empty list gives 0 cells, with no show-all cell.
		return (mDataList.size()  == 0) ? 0 : mDataList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return position >= mDataList.size() ? null : mDataList.get(position);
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
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.shared_photo_item, parent, false);
			holder.mSharedPhoto = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.mBottomView = (View) convertView
					.findViewById(R.id.iv_share_image_bottem_view);
			
			holder.mIvVideoFlag = (ImageView)convertView.findViewById(R.id.iv_video_flag); //视频标记
			holder.mTvShowAll = (TextView) convertView.findViewById(R.id.tv_photo_all);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

			// A recycled view whose photo was last bound for another position has its image
			// cleared, so the old photo does not show while the new one loads. An untagged view
			// counts as position 0.
			Integer reviewPos = (Integer) holder.mSharedPhoto.getTag(R.id.position);
			int setPostion = (reviewPos != null ? reviewPos : 0);

			if (setPostion != position) {
				holder.mSharedPhoto.setImageDrawable(new BitmapDrawable());
			}

		}
		holder.mSharedPhoto.setTag(R.id.position, position);
		
		bindData(holder,position);

		return convertView;
	}

	
	private void bindData(Holder holder,int position){
		
		// Positions at or past the list size are the trailing show-all cell, which shows the label
		// and bottom view and hides the video flag.
		if(mDataList != null && position >= mDataList.size()){
			holder.mTvShowAll.setVisibility(View.VISIBLE);
			holder.mBottomView.setVisibility(View.VISIBLE);
		}else{
			holder.mBottomView.setVisibility(View.GONE);
			holder.mTvShowAll.setVisibility(View.GONE);
		}
		if(position < mDataList.size()){
			PhotoModel item = mDataList.get(position);
			// A non-empty video URL marks the photo as a video with the flag icon.
			if(!StringUtil.isNullOrEmpty(item.getVideo_url())){
				holder.mIvVideoFlag.setVisibility(View.VISIBLE);
			}else{
				holder.mIvVideoFlag.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(item.getMain_photo_url(),holder.mSharedPhoto, mOptions);
		}else{
			holder.mIvVideoFlag.setVisibility(View.GONE);
		}
		
	
	}


	
}
