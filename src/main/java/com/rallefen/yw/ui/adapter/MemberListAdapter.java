/*
 * Binds a list of MemberListModel rows to item views, lets the user toggle following a member, and
 * opens a member's page. getView inflates or reuses a Holder, bindData fills it, and each
 * clickable view is tagged with its row position so the single onClick can find the model. A
 * follow tap runs doConcern through ActionProcessor, whose callbacks pass through sendMsg to
 * mHandler. On success the handler flips the row's subscribe flag and refreshes; on error it shows
 * a toast. The row count is cached in mSize and changes only in notifyDataSetChanged, so callers
 * must call it after changing the list.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MemberListModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.yw.util.YWBase64;

import java.util.List;

/**
 * 关注列表、粉丝列表Adapter
 */
public class MemberListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The caller's list is stored by reference, and a successful follow toggle changes the
     * subscribe state of its models in place.
     */
    private List<MemberListModel> mDataList;
    /**
     * Value returned by getCount. It stays 0 after construction until notifyDataSetChanged is
     * first called, and later list changes show up only after another call.
     */
    private int                   mSize;
    
    /**
     * When true, a successful toggle also sends a broadcast with the member id. Only
     * openConcernBroadcast sets it, and nothing here clears it.
     */
    private boolean               mSendConcernBroad;
    /**
     * Picks which id names the other member: true uses getMember_id and false uses
     * getMember_id_sub, both for hiding the button and for the page jump.
     */
    private boolean               mIsSearchMember;
    
    private Activity              mActivity;
    
    /**
     * Message codes that sendMsg puts in msg.what so the handler can tell the two outcomes apart.
     */
    private static final int      DO_CONCERN_SUCCESS = 101;
    private static final int      DO_CONCERN_FAILE   = -101;
    
    /**
     * Receives the follow outcome posted by sendMsg. arg1 holds the row position and obj holds the
     * ActionResult.
     */
    private Handler               mHandler           = new Handler() {
                                                         @Override
                                                         public void handleMessage(Message msg) {
                                                             super.handleMessage(msg);
                                                             ActionResult result = (ActionResult) msg.obj;
                                                             switch (msg.what) {
                                                                 case DO_CONCERN_SUCCESS:
                                                                     // The position indexes the list as it is when the
                                                                     // message is handled, not as it was when the request
                                                                     // started.
                                                                     MemberListModel model = (MemberListModel) MemberListAdapter.this.mDataList
                                                                             .get(msg.arg1);
                                                                     if(mSendConcernBroad){
                                                                    	 ((ActivityBase)mActivity).sendBroadCastV("BROACST_ADD_CONCERN_USER",model.getMember_id());
                                                                     }
																	// The flag is flipped locally instead of reloading
																	// the row. For example, a row where isSubscribe() is
																	// true gets "0", and after the refresh its button
																	// shows the no_subscribe text.
																	model
																			.setSubscribe(model
																					.isSubscribe() ? "0"
																					: "1");
																	// This calls the override, so mSize is refreshed
																	// before the list redraws.
																	notifyDataSetChanged();
                                                                     break;
                                                                 case DO_CONCERN_FAILE:
                                                                     // A toast appears only when the failure carries a
                                                                     // ResultObject, which is cast to String.
                                                                     if (result != null && result.ResultObject != null)
                                                                         Toast.makeText(MemberListAdapter.this.mActivity,
                                                                                 (String) result.ResultObject,
                                                                                 200).show();
                                                                     break;
                                                             }
                                                         }
                                                     };
                                                     
    /**
     * Shared by every row: a default avatar for an empty or failed URI, memory and disk caching,
     * and corners rounded with radius 4.
     */
    private DisplayImageOptions   mOptions;

    public MemberListAdapter(Activity ctx, List<MemberListModel> data) {
        this.mActivity = ctx;
        this.mDataList = data;
        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.touxiang_list_default)
                .showImageOnFail(R.drawable.touxiang_list_default).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(4)).build();
    }

    public void notifyDataSetChanged() {
        // The count must be updated before super notifies observers, because the list asks
        // getCount during the redraw that follows.
        this.mSize = this.mDataList.size();
        super.notifyDataSetChanged();
    }
    
    public void openConcernBroadcast(){
    	mSendConcernBroad=true;
    }

    @Override
    public int getCount() {
        return this.mSize;
    }

    @Override
    public Object getItem(int position) {
        return this.mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated and its views are looked up once, then kept in a Holder on the
        // view's tag for reuse.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(this.mActivity).inflate(R.layout.member_list_item, parent, false);
            holder.mRlContanerView = (RelativeLayout) convertView.findViewById(R.id.member_list_container_view);
            holder.mIVUserImg = (ImageView) convertView.findViewById(R.id.iv_user_img);
            holder.mTVUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.mTVConcern = (TextView) convertView.findViewById(R.id.tv_concern);
            holder.mTVShareFans = (TextView) convertView.findViewById(R.id.tv_share_fans);
            holder.mLineView = convertView.findViewById(R.id.ml_line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindData(holder, position);

        // the last item's divider spans the full width, others start right of the avatar
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) holder.mLineView.getLayoutParams();
        // This compares against the live list size, not mSize. An anchor of 0 clears the rule, and
        // both branches must run because a recycled view keeps whatever rule it had before.
        if (position == this.mDataList.size() - 1)
            lParams.addRule(RelativeLayout.RIGHT_OF, 0);
        else
            lParams.addRule(RelativeLayout.RIGHT_OF, holder.mIVUserImg.getId());
        holder.mLineView.setLayoutParams(lParams);
        // Positions are written again on every bind because a recycled view still carries its
        // earlier row's position. onClick reads these tags to find the model.
        holder.mTVConcern.setTag(R.id.position, position);
        holder.mRlContanerView.setTag(R.id.position, position);
        holder.mIVUserImg.setTag(R.id.position, position);
        // The adapter itself handles the clicks and tells the views apart by id.
        setListener(holder);

        return convertView;
    }

    private void setListener(Holder holder) {
        holder.mTVConcern.setOnClickListener(this);
        holder.mRlContanerView.setOnClickListener(this);
        holder.mIVUserImg.setOnClickListener(this);
    }

    private void bindData(Holder holder, int position) {
        MemberListModel model = this.mDataList.get(position);

        holder.mTVShareFans.setText(model.getShare_sum() + "篇分享  " + model.getFans_sum() + "个粉丝");

        // The button has three states: not following; following and followed back
        // (subscribe_both); and following only.
        if (!model.isSubscribe()) {
            holder.mTVConcern.setText(this.mActivity.getString(R.string.no_subscribe));
            holder.mTVConcern.setBackgroundResource(R.drawable.guanzhu);
            holder.mTVConcern.setTextColor(mActivity.getResources().getColor(R.color.guanzhu));
        } else {
            if (model.isBeSubscribe()) {
                holder.mTVConcern.setText(this.mActivity.getString(R.string.subscribe_both));
            } else
                holder.mTVConcern.setText(this.mActivity.getString(R.string.subscribe_u_only));
            holder.mTVConcern.setBackgroundResource(R.drawable.yiguanzhu);
            holder.mTVConcern.setTextColor(mActivity.getResources().getColor(R.color.yiguanzhu));
        }
        // The button is hidden on the local user's own row. For example, in search mode a row
        // whose member_id equals UserMgr.getLocalMemberId() gets GONE. Both branches set
        // visibility because the view may be recycled.
        if (mIsSearchMember) {
            if (model.getMember_id() != null && model.getMember_id().equals(UserMgr.getLocalMemberId())) {
                holder.mTVConcern.setVisibility(View.GONE);
            } else {
                holder.mTVConcern.setVisibility(View.VISIBLE);
            }
        } else {
            if (model.getMember_id_sub() != null && model.getMember_id_sub().equals(UserMgr.getLocalMemberId())) {
                holder.mTVConcern.setVisibility(View.GONE);
            } else {
                holder.mTVConcern.setVisibility(View.VISIBLE);
            }
        }
        // Names are stored Base64-encoded and decoded only for display.
        holder.mTVUserName.setText(YWBase64.decodeToString(model.getMember_name()));
        ImageLoader.getInstance().displayImage(model.getIco(), holder.mIVUserImg, mOptions);
    }

    /**
     * onAsyncRun builds the request. Its result is delivered to onSuccess or onError, which post
     * to mHandler instead of touching views themselves. The model is fetched again by position
     * inside onAsyncRun.
     */
    private void doConcern(final int position) {
        ActionProcessor mActionProcessor = new ActionProcessor();
        mActionProcessor.startAction(this.mActivity, new IActionListener() {
            @Override
            public void onSuccess(ActionResult result) {
                sendMsg(DO_CONCERN_SUCCESS, result, position);

            }

            @Override
            public void onError(ActionResult result) {
                sendMsg(DO_CONCERN_FAILE, result, position);

            }

            @Override
            public ActionResult onAsyncRun() {
                MemberListModel model = MemberListAdapter.this.mDataList.get(position);
                // The target is member_id_sub unless it is null or empty, and then member_id,
                // whatever the search mode. The second argument is 0 when the row is already
                // subscribed and 1 otherwise, so a followed row sends 0.
                return MemberReq.instance().doConcern(
                        StringUtil.isNullOrEmpty(model.getMember_id_sub()) ? model.getMember_id() : model
                                .getMember_id_sub(), model.isSubscribe() ? 0 : 1);
            }

        });
    }

    /**
     * Packs the outcome code into what, the row into arg1 and the ActionResult into obj, so the
     * handler can find the row again.
     */
    private void sendMsg(int key, ActionResult result, int position) {
        Message msg = this.mHandler.obtainMessage();
        msg.arg1 = position;
        msg.what = key;
        msg.obj = result;
        this.mHandler.sendMessage(msg);
    }

    /**
     * Caches one row's child views so getView does not repeat findViewById on reused rows.
     */
    class Holder {
        public RelativeLayout mRlContanerView;
        public ImageView      mIVUserImg;
        public TextView       mTVUserName;
        public TextView       mTVConcern;
        public TextView       mTVShareFans;
        public View           mLineView;

    }

    @Override
    public void onClick(View v) {
        // The follow button starts a toggle request. A tap on the row container or the avatar
        // opens that member's page instead.
        switch (v.getId()) {
            case R.id.tv_concern:
                int position = (Integer) v.getTag(R.id.position);
                MemberListModel model = this.mDataList.get(position);
                doConcern(position);
                break;
            case R.id.member_list_container_view:
            case R.id.iv_user_img:
                position = (Integer) v.getTag(R.id.position);
                jumpToMemberPagerCenter(position);
                break;
            default:
                break;
        }
    }

    /**
     * Opens OtherCenterPagerActivity for the row's member. The id under "_login_member_id" follows
     * the same search-mode choice as bindData, and "jump_from" is always false.
     */
    private void jumpToMemberPagerCenter(int position) {
        if (position < 0 || position > this.mDataList.size()) {
            return;
        }
        MemberListModel model = this.mDataList.get(position);
        Intent intent = new Intent(mActivity, OtherCenterPagerActivity.class);
        if (ismIsSearchMember())
            intent.putExtra("_login_member_id", model.getMember_id());
        else
            intent.putExtra("_login_member_id", model.getMember_id_sub());
        intent.putExtra("jump_from", false);
        mActivity.startActivity(intent);
    }
    
    

    public boolean ismIsSearchMember() {
        return mIsSearchMember;
    }

    /**
     * This does not refresh by itself, so rows already bound keep their old button visibility
     * until the next notifyDataSetChanged.
     */
    public void setmIsSearchMember(boolean mIsSearchMember) {
        this.mIsSearchMember = mIsSearchMember;
    }

}
