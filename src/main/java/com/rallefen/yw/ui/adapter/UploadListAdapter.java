/*
 * Shows a list of uploads, each row with a thumbnail, a status text, a progress bar and reload and
 * cancel buttons, and lets outside code push progress for one upload by its uuid. getView reuses
 * rows through a Holder, tags both buttons with the row position for one shared click listener,
 * and records the row's progress bar in a map keyed by uuid. bindDataWithView then decodes the
 * thumbnail and sets the status text and visibility. notifyUploadProgress uses that map, but
 * updates a bar only while its uuid tag still matches.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.UploadShareModel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadListAdapter extends BaseAdapter {

	private static final String TAG = UploadListAdapter.class.getSimpleName();
	private List<UploadShareModel> mDataList;
	private Context mCtx;
	/**
	 * Entries are added on each bind and never removed, so after recycling several uuids can point
	 * at the same bar; the uuid tag on the bar tells which one it currently shows.
	 */
	private Map<String, ProgressBar> mPBBarMap = new HashMap<String, ProgressBar>();
    private View.OnClickListener mOnClickListener;
	public UploadListAdapter(Context ctx, List<UploadShareModel> list) {
		this.mCtx = ctx;
		this.mDataList = list;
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
					R.layout.upload_list_item, null);
			initViews(convertView, holder);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// The position is stored under R.id.position so that the one shared listener can tell
		// which row was clicked, and it is set again on every bind because a recycled row moves to
		// a new position.
		holder.mIVReload.setTag(R.id.position, position);
    	holder.mIVCancle.setTag(R.id.position, position);
        if(getmOnClickListener() != null){
        	holder.mIVReload.setOnClickListener(getmOnClickListener());
        	holder.mIVCancle.setOnClickListener(getmOnClickListener());
        }
        
        final UploadShareModel model = mDataList.get(position);
        // The tag and the map entry are written together on each bind, which keeps the tag naming
        // the upload the bar shows now.
        holder.mPBProcessBar.setTag(R.id.uuid, model.getUuid());
        mPBBarMap.put(model.getUuid(), holder.mPBProcessBar);
		bindDataWithView(position, holder);
		return convertView;
	}
	
	public void notifyUploadProgress(String uuid, int progress) {
		ProgressBar pb =  mPBBarMap.get(uuid);
		// Example: a bar bound to uuid A is recycled for uuid B, so both map entries point to it
		// and its tag is B; a call for A finds the bar, sees B and leaves it unchanged.
		if (pb == null || pb.getTag(R.id.uuid) == null) {
			return;
		}
		String tempUuid = pb.getTag(R.id.uuid).toString();
		if (tempUuid.equals(uuid)) {
			pb.setProgress(progress);
		}
	}

	private void bindDataWithView(int position, Holder holder) {
		UploadShareModel model = mDataList.get(position);
		// These defaults are reset each time because a recycled row may still show the failed
		// layout, with the buttons visible and the bar hidden.
		holder.mLLOperate.setVisibility(View.GONE);
		holder.mPBProcessBar.setVisibility(View.VISIBLE);
		holder.mPBProcessBar.setProgress(model.getProcess());
		if(model.getImg_uri() != null){
			try {
				// Data type 2 is read from a file path and decoded at full size; any other type is
				// opened through the content resolver from its URI.
				if(model.getData_type() == 2){
					InputStream in = new FileInputStream(model.getImgFilePath());
					try {
						Bitmap bmp = BitmapFactory.decodeStream(in);
			    		if (bmp != null) {
			    			holder.mIVImg.setImageBitmap(bmp);
			    		}
					} finally {
						in.close();
					}
				}else{
					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		    		// 按比例缩小读取
		    		bmpFactoryOptions.inSampleSize = 8;
		    		InputStream in = mCtx.getContentResolver().openInputStream(model.getImg_uri());
		    		try {
			    		Bitmap bmp = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			    		if (bmp != null) {
			    			holder.mIVImg.setImageBitmap(bmp);
			    		}
		    		} finally {
		    			if (in != null) {
		    				in.close();
		    			}
		    		}
				}
				
			} catch (Exception e) {
				EvtLog.e(TAG, e);
			}
		}
			
		// Status 1 hides the bar and shows success, 2 shows uploading with the model's progress, 0
		// zeroes the bar and shows waiting, and 4 shows the reload and cancel buttons and hides
		// the bar; any other value leaves the status text as it was.
		switch (model.getStatus()) {
		case 1:
			holder.mTVUploadStatus.setText(mCtx.getResources().getString(R.string.upload_success));
			holder.mPBProcessBar.setVisibility(View.GONE);
			break;
		case 2:
			holder.mTVUploadStatus.setText(mCtx.getResources().getString(R.string.uploading));
			break;
		case 0:
			holder.mPBProcessBar.setProgress(0);
			holder.mTVUploadStatus.setText(mCtx.getResources().getString(R.string.waiting));
			break;
		case 4:
			holder.mLLOperate.setVisibility(View.VISIBLE);
			holder.mPBProcessBar.setVisibility(View.GONE);
			holder.mTVUploadStatus.setText(mCtx.getResources().getString(R.string.upload_faile));
			break;

		default:
			break;
		}
	}

	private void initViews(View layout, Holder holder) {
		holder.mIVImg = (ImageView) layout.findViewById(R.id.iv_img);
		holder.mTVUploadStatus = (TextView) layout.findViewById(R.id.tv_upload_status);
		holder.mIVReload = (ImageView) layout.findViewById(R.id.iv_reload);
		holder.mIVCancle = (ImageView) layout.findViewById(R.id.iv_cancle);
		holder.mPBProcessBar = (ProgressBar) layout.findViewById(R.id.pb_upload_process);
		holder.mLLOperate = (LinearLayout) layout.findViewById(R.id.ll_operate);
	}

	class Holder {
		public TextView mTVUploadStatus;
		public ImageView mIVImg, mIVReload, mIVCancle;
		public ProgressBar mPBProcessBar;
		public LinearLayout mLLOperate;
	}

	/**
	 * The listener is attached only while binding rows, so one set after rows are shown reaches
	 * them only when they are bound again.
	 */
	public View.OnClickListener getmOnClickListener() {
		return mOnClickListener;
	}

	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}
}
