/*
 * Supplies frame thumbnails for a horizontal strip, one cell per Bitmap in the list, each sized so
 * that eleven cells fit the given width less 40 dp. Every fifth frame, and the last one, carries a
 * ":NN" label and a long tick line; every other frame shows a short tick and no label.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.framework.util.UIUtil;
import com.rallefen.yw.R;

import java.util.List;

public class VideoPreviewAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	/**
	 * Number of cells per visible page; initImageWidth divides the usable width by it.
	 */
	private int mItemCountPerPage = 11;
	private List<Bitmap> mBitmapList;
	private Context mContext;
	private int mImageWidth;
	private Bitmap iconBitmap;
	private int selectIndex;
	
	public  VideoPreviewAdapter(Context context, List<Bitmap> bitmapList,int mWidth){   
		mContext = context;
		mBitmapList = bitmapList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
		initImageWidth(mWidth);
	}
	
	@Override
	public int getCount() {
		return mBitmapList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bitmap.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.video_preview_item, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.img_list_item);
            ViewGroup.LayoutParams para = holder.mImage.getLayoutParams();
      	  	// The width is set only when the cell is inflated; recycled cells keep it.
      	  	para.width = mImageWidth;
            holder.mImage.setLayoutParams(para);
            holder.mTitle = (TextView) convertView.findViewById(R.id.text_list_item);
            holder.mLongLine = (ImageView) convertView.findViewById(R.id.img_list_long_line);
            holder.mShortLine = (ImageView) convertView.findViewById(R.id.img_list_short_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
           // Labelled ticks fall on every fifth index and on the last one, so index 0 shows ":00",
           // 5 shows ":05", and a last index of 12 shows ":12".
           if(position % 5 == 0 || position == mBitmapList.size()-1){
        	holder.mTitle.setText(":"+String.format("%02d", position));
        	holder.mLongLine.setVisibility(View.VISIBLE);
        	holder.mShortLine.setVisibility(View.GONE);
           }else{
        	   holder.mTitle.setText("");
           	holder.mLongLine.setVisibility(View.GONE);
           	holder.mShortLine.setVisibility(View.VISIBLE);
           }
      	  iconBitmap =  mBitmapList.get(position);
      	  holder.mImage.setImageBitmap(iconBitmap);
        return convertView;
	}

	private void initImageWidth(int mWidth){
		Log.d("HorizontalListViewAdapter", String.format("HorizontalListViewAdapter %d",mWidth));
		// Integer division; for example, a width of 1080 px with 40 dp at 120 px gives (1080 -
		// 120) / 11 = 87 px per cell.
		mImageWidth = (mWidth -UIUtil.dip2px(mContext, 40))/mItemCountPerPage;
	}
	
	/**
	 * Cell width in pixels, computed once in the constructor.
	 */
	public int getImageItemWidth(){
		return mImageWidth;
	}
	
	public int getItemCountPerPage(){
		return mItemCountPerPage;
	}
	
	private static class ViewHolder {
		private ImageView mImage;
        private TextView mTitle;
        private ImageView mLongLine;
        private ImageView mShortLine;
    }

	public void setSelectIndex(int i) {
		selectIndex = i;
	}
}
