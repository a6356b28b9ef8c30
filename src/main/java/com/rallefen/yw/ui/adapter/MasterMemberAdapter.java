/*
 * Lists members as rows that show the name, award and share counts, a level badge, an avatar, a
 * follow button and a horizontal strip of shared photos. getView reuses rows through a holder, and
 * bindDataWithView fills each one. The row layout's tag holds its position, which is used to open
 * the member page. The follow button's tag holds the member model itself. A follow tap runs
 * doConcern through ActionProcessor: the request runs in onAsyncRun, and on success the model's
 * subscribe flag is flipped and the button restyled through mHandler. mIsLoading ignores further
 * follow taps while a request is in flight.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MasterMemberModel;
import com.rallefen.yw.model.viewmodel.PhotoModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.rallefen.yw.ui.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.yw.ui.widget.universalimageloader.core.listener.PauseOnScrollStateChangeListener;
import com.rallefen.yw.util.YWBase64;

import java.util.ArrayList;
import java.util.List;

/**
 * 美食达人 adapter
 */
public class MasterMemberAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context mCtx;
	/**
	 * Avatars show the same placeholder while loading, for an empty URI and on failure; they are
	 * cached in memory and on disk and drawn with rounded corners of radius 4.
	 */
	private DisplayImageOptions mOptions;
	private List<MasterMemberModel> mDataList;
	/**
	 * Created on the thread that builds the adapter; doConcern posts its view updates through it.
	 */
	private Handler mHandler;
	/**
	 * When true, a successful follow toggle also sends a broadcast, which casts the context to
	 * ActivityBase.
	 */
	private boolean mSendConcernBroad;
	/**
	 * Set when a follow request starts and cleared in both onSuccess and onError, so only one
	 * request runs at a time across all rows.
	 */
	private boolean mIsLoading;
	
	public MasterMemberAdapter(
			Context ctx, List<MasterMemberModel> list) {
		this(ctx, list, false);
	}
	
	public MasterMemberAdapter(
			Context ctx, List<MasterMemberModel> list,boolean sendConcernBroad) {
		this.mCtx 		 = ctx;
		this.mDataList    = list;
		this.mSendConcernBroad = sendConcernBroad;
		initVariables();
	}
	private void initVariables() {
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.touxiang_gerenzhongxin) 
		.showImageForEmptyUri(R.drawable.touxiang_gerenzhongxin) 
		.showImageOnFail(R.drawable.touxiang_gerenzhongxin) 
		.cacheInMemory(true)
		.cacheOnDisk(true) 
		.displayer(new RoundedBitmapDisplayer(4))
		.build();
		mHandler = new Handler();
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
		if (convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.master_user_item, null);
			holder.mTvUserName     =  (TextView)convertView.findViewById(R.id.tv_master_user_name);
			holder.mTvUserAward  =  (TextView)convertView.findViewById(R.id.tv_master_user_good);
			holder.mTvShareCount=  (TextView)convertView.findViewById(R.id.tv_master_user_shared_num);
			holder.mTvUserLevel    =  (TextView)convertView.findViewById(R.id.tv_master_user_level);
			holder.mIvUserIcon     =  (ImageView) convertView.findViewById(R.id.iv_master_user_icon);
			holder.mTvCare         =  (TextView) convertView.findViewById(R.id.tv_master_user_care);
			holder.mRLMasterUserItem =  (RelativeLayout) convertView.findViewById(R.id.rl_master_user_item);
			holder.mHLVShareImg      =  (HorizontalListView)convertView.findViewById(R.id.hl_relative_share_list);
			//点击跳转用户个人中心
			holder.mRLMasterUserItem.setOnClickListener(this);
			holder.mTvCare.setOnClickListener(this);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		bindDataWithView(position, holder);
		return convertView;
	}
	
	/**
	 * 绑定数据到view中
	 * @param position
	 * @param holder
	 */
	private void bindDataWithView(int position, Holder holder) {
		// onClick reads this position tag to open the member page.
		holder.mRLMasterUserItem.setTag(position);
		//显示用户名称
		MasterMemberModel userMemModel = (MasterMemberModel) getItem(position);
		holder.mTvUserName.setText(YWBase64.decodeToString(userMemModel.getMember_name()));
		holder.mTvUserAward.setText(mCtx.getString(R.string.award_num,userMemModel.getAward_sum()));
		holder.mTvShareCount.setText(mCtx.getString(R.string.share_num,userMemModel.getShare_sum()));
		holder.mTvUserLevel.setText(userMemModel.getMember_level_name());
		// The level arrives as a string, so a non-numeric value makes parseInt throw
		// NumberFormatException while the row is being bound.
		int level = Integer.parseInt(userMemModel.getLevel());
		//根据用户等级绘制相应勋章
		Drawable drawableLevel = UserMgr.getGradeImageDrawable(level);
		holder.mTvUserLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableLevel, null);
		ImageLoader.getInstance().displayImage(userMemModel.getIco(), holder.mIvUserIcon, mOptions);
		
		//关注or 已关注
		holder.mTvCare.setTag(userMemModel);
		setCareTextViewStyle(userMemModel, holder.mTvCare);
		//展示用户分享照片
		initHorizontalPhotoView(holder, userMemModel);
	}
	
	private void setCareTextViewStyle(MasterMemberModel userMemModel,TextView tvCare) {
		//已关注
		int iHasCare = userMemModel.getSubscribe();
		//被关注 >0 说明有被用户关注
		int isBeCare = userMemModel.getBe_subscribe();
		// The follow button is hidden on the local user's own row.
		if (UserMgr.getLocalMemberId().equals(userMemModel.getMember_id())) {
			tvCare.setVisibility(View.GONE);
		}else {
			tvCare.setVisibility(View.VISIBLE);
			String msg;
			int colorRes;
			Drawable backgroundRes;
			// For example, subscribe 1 with be_subscribe 2 gives the mutual label, and subscribe 1
			// with be_subscribe 0 gives the followed-only label, both white on the followed
			// background. Any subscribe of 0 gives the follow label and style, whatever
			// be_subscribe is.
			if(iHasCare > 0 && isBeCare > 0){
				msg          = mCtx.getString(R.string.subscribe_both);
				colorRes     = mCtx.getResources().getColor(R.color.white);
				backgroundRes= mCtx.getResources().getDrawable(R.drawable.yiguanzhu);
			}//只有我自己关注了对方
			else if(iHasCare > 0){
				msg = mCtx.getString(R.string.subscribe_u_only);
				colorRes     = mCtx.getResources().getColor(R.color.white);
				backgroundRes= mCtx.getResources().getDrawable(R.drawable.yiguanzhu);
			}//我没有关注对方
			else{
				msg = mCtx.getString(R.string.no_subscribe);
				colorRes     = mCtx.getResources().getColor(R.color.guanzhu);
				backgroundRes= mCtx.getResources().getDrawable(R.drawable.guanzhu);
			}
			tvCare.setTextColor(colorRes);
			tvCare.setBackgroundDrawable(backgroundRes);
			tvCare.setText(msg);
		}
	}
	
	/**
	 * 横向分享图片列表展示
	 * @param holder
	 * @param userMemModel
	 */
	private void initHorizontalPhotoView(Holder holder,
			final MasterMemberModel userMemModel) {
		// A new photo adapter is set on every bind, so a recycled row shows this member's photos
		// and not the previous member's.
		List<PhotoModel> listPhoto = builderData(userMemModel);
		SharedPhotoAdapter adapter = new SharedPhotoAdapter(mCtx, listPhoto);
		holder.mHLVShareImg.setAdapter(adapter);
		holder.mHLVShareImg.setOnScrollStateChangedListener(new PauseOnScrollStateChangeListener
				(ImageLoader.getInstance(), false, false,null));
		holder.mHLVShareImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//根据listview位置取相应的shared id
				if(position <= parent.getAdapter().getCount()){
					// Each photo carries the share id it was paired with in builderData, and that
					// id opens the share's detail page.
					PhotoModel photoModel = (PhotoModel)parent.getItemAtPosition(position);
					Intent intent = new Intent(mCtx, SharedDetailActivity.class);
					intent.putExtra("_share_id", photoModel.getMember_share_id());
					mCtx.startActivity(intent);
				}
			}
		});
	}
	
	private void jumpToOtherCenterPager(Integer position){
		// A missing tag falls back to the first member.
		if(position == null){
			position = 0;
		}
		Intent otherCenterIntent = new Intent(mCtx, OtherCenterPagerActivity.class);
		if(position <= mDataList.size()){
			// A negative position is clamped to 0 before the lookup.
			if(position < 1){
				position = 0;
			}
			MasterMemberModel userMemModel = (MasterMemberModel) getItem(position);
			otherCenterIntent.putExtra("_login_member_id", userMemModel.getMember_id());
			otherCenterIntent.putExtra("jump_from", false);
			mCtx.startActivity(otherCenterIntent);
		}
	}
	
	class Holder {
		public TextView mTvUserName;
		public TextView mTvUserAward;
		public TextView mTvShareCount;
		public TextView mTvUserLevel;
		public ImageView mIvUserIcon;
		public TextView mTvCare;
		public RelativeLayout mRLMasterUserItem;
		public HorizontalListView mHLVShareImg;
	}

	/**
	 * Pairs photo URLs with share ids by index from two comma-separated strings. Empty input or
	 * lists of different lengths give an empty list.
	 */
	private List<PhotoModel> builderData(MasterMemberModel masterMemberModel) {
		List<PhotoModel> list = new ArrayList<PhotoModel>();
		String photoUrlList = masterMemberModel.getPhoto_url_list();
		String memberSharedList = masterMemberModel.getMember_share_id_list();
		if(null == masterMemberModel|| 
				StringUtil.isNullOrEmpty(photoUrlList) || 
				StringUtil.isNullOrEmpty(memberSharedList)){
			return list;
		}
		String[] photoData = photoUrlList.split(",");
		String[] memberSharedData = memberSharedList.split(",");
		if (null == photoData || 
				null == memberSharedData || 
				photoData.length != memberSharedData.length) {
			return list;
		}
		int photoLength = photoData.length;
		int memberLength = memberSharedData.length;
		if (0 == photoLength || 0 == memberLength) {
			return list;
		}
		if (photoLength > 0) {
			//从最新的开始取,最多10张
			for (int i = photoLength - 1; i >= 0; i--) {
				PhotoModel photoModel = new PhotoModel();
				photoModel.setMember_share_id(memberSharedData[i]);
				photoModel.setMain_photo_url(photoData[i]);
				list.add(photoModel);
				if(list.size() == 10){
					break;
				}
			}
			return list;
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_master_user_item:
			// The position tag is the one set in bindDataWithView.
			jumpToOtherCenterPager((Integer)v.getTag());
			break;
		case R.id.tv_master_user_care:
			
			doConcern((MasterMemberModel)v.getTag(),(TextView)v);
			break;
		default:
			break;
		}
		
	}

	private void doConcern(final MasterMemberModel mem, final TextView textView) {
		if (mem==null || mIsLoading) {
			return ;
		}
		// The flag is set before the action starts, so a second tap during the request returns
		// early.
		mIsLoading = true;
		ActionProcessor actionProcessor = new ActionProcessor();
		actionProcessor.startAction((Activity)mCtx, new IActionListener() {
			
			@Override
			public void onSuccess(ActionResult actionResult) {
				mIsLoading = false;
				// A subscribe of 0 becomes 1 and any other value becomes 0, matching the value
				// onAsyncRun sent, because the flip happens only after success.
				mem.setSubscribe(mem.getSubscribe()==0?1:0);
				// The restyle and the optional broadcast are posted through mHandler, so they run
				// on the handler's thread rather than on the callback's.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						setCareTextViewStyle(mem, textView);
						if (mSendConcernBroad) {
							((ActivityBase)mCtx).sendBroadCastV(
								"BROACST_ADD_CONCERN_USER", 
								mem.getMember_id());
						}
						
					}
				});
			}
			
			@Override
			public void onError(ActionResult actionResult) {
				// On error the model is left unchanged, so the button keeps its previous style and
				// can be tapped again.
				mIsLoading = false;
			}
			
			@Override
			public ActionResult onAsyncRun() {
				// Sends 1 to follow when subscribe is 0 and 0 to unfollow otherwise. It reads the
				// flag before onSuccess flips it.
				ActionResult result = 
						MemberReq.instance().doConcern(mem.getMember_id(), 
								mem.getSubscribe()==0?1:0);
				return result;
			}
		});
	}
}
