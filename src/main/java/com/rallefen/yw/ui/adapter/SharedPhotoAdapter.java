/*
 * Shows shared photos, loading each one's main image URL through Universal Image Loader and
 * marking items that have a video URL with a flag. A bottom view appears only under the last item.
 * The image view's tag records the position it last showed, so a recycled view is blanked before a
 * different photo loads into it.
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

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.PhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分享图片列表Adapter
 */
public class SharedPhotoAdapter extends BaseAdapter{
	
	private List<PhotoModel> mDataList;
	private Context mActivity;

	private DisplayImageOptions mOptions;
	
	public SharedPhotoAdapter(Context context, List<PhotoModel> list){
		this.mActivity = context;
		this.mDataList = list;
		
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		// A sample size of 4 decodes each image at a quarter of its width and height, so a
		// 2000×1600 photo becomes 500×400, one sixteenth of the pixels.
		decodingOptions.inSampleSize = 4;
		// RGB_565 stores two bytes per pixel instead of four, and decoded images are kept in both
		// the memory cache and the disk cache.
		mOptions =
				new DisplayImageOptions.Builder().decodingOptions(decodingOptions)
						.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
						.cacheOnDisk(true).build();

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
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.shared_photo_item, parent, false);
			holder.mSharedPhoto = (ImageView)convertView.findViewById(R.id.iv_photo);
			holder.mBottomView = convertView.findViewById(R.id.iv_share_image_bottem_view);
			holder.mIvVideoFlag = (ImageView)convertView.findViewById(R.id.iv_video_flag);
			
			convertView.setTag(holder);
		}
		else{
			holder = (Holder)convertView.getTag();
			
			// 复用的视图原先显示的是其他位置时，先清掉旧图片
			Integer reviewPos = (Integer) holder.mSharedPhoto.getTag();
			// A view that last showed position 3 and is reused for position 7 gets an empty
			// drawable, so the old photo is not visible while the new one loads; a missing tag
			// counts as position 0.
			if ((reviewPos == null ? 0 : reviewPos.intValue()) != position) {
				holder.mSharedPhoto.setImageDrawable(new BitmapDrawable());
			}
		}
		
		holder.mSharedPhoto.setTag(position);
		
		//只有最后一项显示底部视图
		if (mDataList == null || position != mDataList.size()-1) {
			holder.mBottomView.setVisibility(View.GONE);
		} else {
			holder.mBottomView.setVisibility(View.VISIBLE);
		}
		
		bindData(holder, position);
		
		return convertView;
	}
	
	private void bindData(Holder holder, int position) {
		PhotoModel photo = mDataList.get(position);
		if (!StringUtil.isNullOrEmpty(photo.getVideo_url())) {
			holder.mIvVideoFlag.setVisibility(View.VISIBLE);
		} else {
			holder.mIvVideoFlag.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(photo.getMain_photo_url(), holder.mSharedPhoto, mOptions);
	}

	class Holder {
		public ImageView mSharedPhoto;
		
		public ImageView mIvVideoFlag;
		
		public View mBottomView;
	
	}
}
