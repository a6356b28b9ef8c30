/*
 * Backs a list of phone contacts, splitting rows into those that carry a member model and those
 * that do not, each under its own header. getView inflates one row layout for both kinds and fills
 * it through bindDataWithMemberInfo or bindDataWithoutMemberInfo. Tapping the action button on a
 * non-member row opens an SMS invite. On a member row it runs a follow toggle through
 * ActionProcessor, whose result comes back through mHandler, flips the model's subscribe flag and
 * refreshes the list. getCount reads mSize, which is refreshed only in notifyDataSetChanged, so
 * callers must call that after filling or changing the list.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.ContactListModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.yw.util.YWBase64;

import java.util.List;

public class ContactListAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity mActivity;
	private List<ContactListModel> mDataList;
	private DisplayImageOptions mOptions;
	/**
	 * Row count reported by getCount. It stays 0 until the first notifyDataSetChanged call and is
	 * refreshed only there.
	 */
	private int mSize;
	/**
	 * Chooses which id is compared with the local member to hide the action button: member_id when
	 * true, member_id_sub when false.
	 */
	private boolean mIsSearchMember;
	/**
	 * Set only by openConcernBroadCast. When true, a successful follow toggle also sends a
	 * broadcast carrying the member id.
	 */
	private boolean mSendConcernBroad;
	
	class Holder {
		public TextView mTVItemTitle;
		public ImageView mIVUserImg;
		public TextView mTVUserName;
		public TextView mTVConcern;
		public TextView mTVContactName;
		public LinearLayout mLLItemTitle;
		public View mVMarginTop;
		public View mLineView;
	}

	public ContactListAdapter(Activity ctx,List<ContactListModel> list) {
		mActivity = ctx;
		mDataList = list;
		// Member avatars load through ImageLoader with these options: the default avatar for an
		// empty URI or a failed load, memory and disk caching, and corners rounded with radius 4.
		mOptions = new DisplayImageOptions.Builder()  
			.showImageForEmptyUri(R.drawable.touxiang_list_default)  
			.showImageOnFail(R.drawable.touxiang_list_default)  
				.cacheInMemory(true)  
				.cacheOnDisk(true)  
				.displayer(new RoundedBitmapDisplayer(4))
				.build();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The cached count is refreshed before the base class notifies observers, so getCount
		// already reports the new size when the list rebinds.
		mSize = mDataList.size();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSize;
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
		
		ContactListModel item = mDataList.get(position);
		Holder holder;
		// One Holder is made per inflated row and stored as the view tag, so recycled rows skip
		// the findViewById lookups.
		if(convertView == null){
			holder = new Holder();
			convertView = createWithMemberInfoViews(parent, holder);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		// The member model decides the row kind; both kinds share one layout and one Holder.
		if(item.getMemberModel() == null){
			bindDataWithoutMemberInfo(holder,position);
		}else{
			bindDataWithMemberInfo(holder,position);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.mLineView.getLayoutParams();
		// On the last row the divider's RIGHT_OF rule gets anchor 0, which clears the rule, so the
		// divider is laid out from the parent's left edge. Every other row starts its divider
		// right of the avatar.
		if(position == mDataList.size()-1){
			params.addRule(RelativeLayout.RIGHT_OF, 0);
		}else{
			params.addRule(RelativeLayout.RIGHT_OF,holder.mIVUserImg.getId());
		}
		holder.mLineView.setLayoutParams(params);
		// Both clickable views carry the row position, because this adapter is the one shared
		// click listener for every row and onClick needs the tag to find the model.
		holder.mTVConcern.setTag(R.id.position, position);
		holder.mIVUserImg.setTag(R.id.position, position);
		setListener(holder);
		return convertView;
	}

	

	private View createWithMemberInfoViews(ViewGroup parent, Holder holder) {
		View convertView;
		convertView = LayoutInflater.from(mActivity).inflate(R.layout.telephone_member_list_item, parent, false);
		holder.mLLItemTitle = (LinearLayout)convertView.findViewById(R.id.ll_item_title);
		holder.mTVItemTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
		holder.mIVUserImg = (ImageView) convertView
				.findViewById(R.id.iv_user_img);
		holder.mTVUserName = (TextView) convertView
				.findViewById(R.id.tv_user_name);
		holder.mTVConcern = (TextView) convertView.findViewById(R.id.tv_concern);
		holder.mTVContactName = (TextView) convertView.findViewById(R.id.tv_share_fans);
		holder.mLineView = (View)convertView.findViewById(R.id.ml_line);
		holder.mVMarginTop = (View)convertView.findViewById(R.id.v_title_margin_top);
		return convertView;
	}
	
	private void bindDataWithoutMemberInfo(Holder holder,int position){
		
		ContactListModel item = mDataList.get(position);
		// The non-member header appears only on the first non-member row of a run, at position 0
		// or right after a member row. For example, members at 0-2 and non-members from 3 on give
		// the header at 3 only. Together with bindDataWithMemberInfo this assumes all member rows
		// come before all non-member rows.
		if(position > 0 && mDataList.get(position-1).getMemberModel() == null){
			holder.mLLItemTitle.setVisibility(View.GONE);
		}else{
			holder.mLLItemTitle.setVisibility(View.VISIBLE);
			holder.mTVItemTitle.setText("未加入");
			holder.mVMarginTop.setVisibility(View.VISIBLE);
		}
			
		// Non-member rows hide the contact-name line and turn the action button into an invite
		// with the unfollowed style. The avatar is the contact's own bitmap rather than a URL
		// loaded through ImageLoader.
		holder.mTVContactName.setVisibility(View.GONE);
		holder.mTVConcern.setText("邀请");
		holder.mTVConcern.setBackgroundResource(R.drawable.guanzhu);
		holder.mTVConcern.setTextColor(mActivity.getResources().getColor(R.color.guanzhu));
	    holder.mIVUserImg.setImageBitmap(item.getPhoto());
	    holder.mTVUserName.setText(item.getName());
	}
	
	private void setListener(Holder holder) {
		holder.mTVConcern.setOnClickListener(this);
		holder.mIVUserImg.setOnClickListener(this);
	}
	
	private void bindDataWithMemberInfo(Holder holder,int position){
		
		ContactListModel item = mDataList.get(position);
		// The member header shows only at position 0, so it labels the whole leading run of member
		// rows; its top margin is hidden because nothing sits above it.
		if(position == 0){
			holder.mLLItemTitle.setVisibility(View.VISIBLE);
			holder.mTVItemTitle.setText("已加入");
			
			holder.mVMarginTop.setVisibility(View.GONE);
		}else{
			holder.mLLItemTitle.setVisibility(View.GONE);
		}
		

		holder.mTVContactName.setVisibility(View.VISIBLE);
		holder.mTVContactName.setText("联系人："+item.getName());
		// The button state comes from two flags. Not subscribed gives the follow label and style.
		// Subscribed gives the mutual label when isBeSubscribe is also true and the followed label
		// otherwise, both with the followed style.
		if (!item.getMemberModel().isSubscribe()) {
			holder.mTVConcern.setText("关注");
			holder.mTVConcern.setBackgroundResource(R.drawable.guanzhu);
			holder.mTVConcern.setTextColor(mActivity.getResources().getColor(R.color.guanzhu));
		} else {
			if(item.getMemberModel().isBeSubscribe()){
				holder.mTVConcern.setText("相互关注");
			}else{
				holder.mTVConcern.setText("已关注");
			}
			holder.mTVConcern.setBackgroundResource(R.drawable.yiguanzhu);
			holder.mTVConcern.setTextColor(mActivity.getResources().getColor(R.color.yiguanzhu));
		}
		
		// Hides the button on the row whose id equals the local member id, so users get no follow
		// button on their own row. A null id keeps the button visible.
		if(mIsSearchMember){
			if( item.getMemberModel().getMember_id()!= null &&
					item.getMemberModel().getMember_id().equals(UserMgr.getLocalMemberId()) ){
				holder.mTVConcern.setVisibility(View.GONE);
			}else{
				holder.mTVConcern.setVisibility(View.VISIBLE);
			}
		}else{
			
			if( item.getMemberModel().getMember_id_sub()!=null && item.getMemberModel().getMember_id_sub().equals(UserMgr.getLocalMemberId())){
				holder.mTVConcern.setVisibility(View.GONE);
			}else{
				holder.mTVConcern.setVisibility(View.VISIBLE);
			}
		}
		
		// The member name goes through YWBase64.decodeToString before display, while the contact's
		// own name fills the contact-name line above.
		holder.mTVUserName.setText(YWBase64.decodeToString(item.getMemberModel()
				.getMember_name()));
		ImageLoader.getInstance().displayImage(item.getMemberModel().getIco(),
				holder.mIVUserImg, mOptions);
	}
	
	public void openConcernBroadCast(){
		mSendConcernBroad = true;
	}
	
	
	/**
	 * Runs the follow toggle for the row at position. The callbacks only post the result through
	 * sendMsg, leaving every list change to mHandler.
	 */
	private void doConcern(final int position) {

		ActionProcessor aProcessor = new ActionProcessor();
		aProcessor.startAction(mActivity, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {

				sendMsg(DO_CONCERN_SUCCESS,result,position);
			}

			@Override
			public void onError(ActionResult result) {

				sendMsg(DO_CONCERN_FAILE,result,position);
			}

			@Override
			public ActionResult onAsyncRun() {
				// The request targets member_id_sub when it is non-empty, otherwise member_id. It
				// sends 0 when the row is currently subscribed and 1 when not, asking for the
				// opposite of the current state.
				ContactListModel model = mDataList.get(position);
				return MemberReq.instance().doConcern(
						StringUtil.isNullOrEmpty(model.getMemberModel().getMember_id_sub()) 
								?model.getMemberModel().getMember_id(): model.getMemberModel().getMember_id_sub() ,
								model.getMemberModel().isSubscribe()?0:1);
			}
		});
	}
	
	
	/**
	 * Created without an explicit Looper, so it handles messages on the thread that built the
	 * adapter. Failure messages change nothing.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	ActionResult obj = (ActionResult) msg.obj;

            switch (msg.what) {
            case DO_CONCERN_FAILE:
                break;

            case DO_CONCERN_SUCCESS:
            	// msg.arg1 holds the row position set by sendMsg. The subscribe flag is flipped
            	// through the strings 0 and 1, then notifyDataSetChanged rebinds the button with
            	// its new label and style.
            	ContactListModel item = mDataList.get(msg.arg1);
            	if(item.getMemberModel() != null){
            		if(mSendConcernBroad){
            			((ActivityBase)mActivity).sendBroadCastV("BROACST_ADD_CONCERN_USER", item.getMemberModel().getMember_id());
            		}
            		item.getMemberModel().setSubscribe(item.getMemberModel().isSubscribe() ? "0" : "1"); //关注状态取反
            		notifyDataSetChanged();
            	}
            	
                break;
            }
            
        }
    };
    
    /**
     * Packs the outcome into a Message: what is the outcome code, arg1 the row position and obj
     * the ActionResult.
     */
    private void sendMsg(int what,ActionResult result,int position) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = position;
		msg.what = what;
		msg.obj = result;
		mHandler.sendMessage(msg);
    }
    
	private static final int DO_CONCERN_SUCCESS = 101;
	private static final int DO_CONCERN_FAILE = -101;


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.tv_concern:
				int position = (Integer)v.getTag(R.id.position);
				ContactListModel model = mDataList.get(position);
				
				// Non-members get an SMS invite whose body includes the local user's name, passed
				// through YWBase64.decodeToString; members get the follow toggle.
				if(model.getMemberModel() == null){
					//发邀请
					String content = "我在「因味」分享纯粹的味道，在「因味」里搜“"+YWBase64.decodeToString(UserMgr.getLocalUserName())+"”，加我！下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.rallefen.yw";
					sendMessage(model.getNumber(), content);
				}else{
					doConcern(position);
				}
				
				break;
			case R.id.iv_user_img:
				position = (Integer)v.getTag(R.id.position);
				jumpToMemberPagerCenter(position);
			
				break;


		}
		
	}
	 
	 
	 private void sendMessage(String number,String content){
			Uri uri = Uri.parse("smsto:"+number);  
		    // ACTION_VIEW on an smsto: URI with an sms_body extra opens a message composer with
		    // the number and text already filled in.
		    Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW,uri);  
		    sendIntent.putExtra("sms_body", content);   
		    mActivity.startActivity(sendIntent);  
	 } 
	 
	 private void jumpToMemberPagerCenter(int position){
		 
		 // Out-of-range positions and rows without a member are ignored, since only members have a
		 // profile page to open. The member id goes under the _login_member_id extra.
		 if(position < 0 || position >= mDataList.size())
			 return;
		 
		 ContactListModel item = mDataList.get(position);
		 if(item.getMemberModel() != null){
			 Intent it =new Intent(mActivity,OtherCenterPagerActivity.class);
			
			 it.putExtra("_login_member_id", item.getMemberModel().getMember_id());
			 it.putExtra("jump_from", false);
			 mActivity.startActivity(it);
		 }
	 }

	public boolean ismIsSearchMember() {
		return mIsSearchMember;
	}

	public void setmIsSearchMember(boolean mIsSearchMember) {
		this.mIsSearchMember = mIsSearchMember;
	}

}
