/*
 * Shows a short list of comments on one share and, when the share's total comment count is above
 * three, adds one trailing "show all" row after them. Views are reused through a holder, and each
 * row's three text views carry their position as a tag and share this adapter as their click
 * listener. Tapping a user name opens that commenter's member page. Tapping the comment text or
 * the trailing row opens the full comment list for the share. Comment text and member names are
 * Base64-decoded before they are shown.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.ui.activity.dish.SharedCommentListActivity;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.rallefen.yw.util.SpannableStringUtil;
import com.rallefen.yw.util.YWBase64;

import java.util.List;

public class MainCommentListAdapter extends BaseAdapter implements View.OnClickListener{
	private Context mCtx;
	private List<CommentListModel> mDataList;
	private String mSharedId;
	/**
	 * Total comments on the share, which can be larger than the loaded list; it only decides
	 * whether the extra row exists and fills in that row's label.
	 */
	private int mCommentCount;
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	public MainCommentListAdapter(
			Context ctx, List<CommentListModel> list,String sharedId,int commentCount) {
		this.mCtx 		= ctx;
		this.mDataList  = list;
		this.mCommentCount = commentCount;
		this.mSharedId = sharedId;
	}
	
	@Override
	public int getCount() {
		if (mDataList==null) {
			return 0;
		}
		// For example, 3 loaded comments with a total of 12 give 4 rows, the fourth being the
		// show-all row; a total of exactly 3 gives 3 rows.
		return  (mCommentCount>3 ? mDataList.size()+1 : mDataList.size());//多出一项查看全部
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
			convertView = LayoutInflater.from(mCtx)
					.inflate(R.layout.main_comment_list_item, parent,false);
			holder.mTVComment = (TextView)convertView.findViewById(R.id.tv_comment);
			holder.mTVUserName = (TextView)convertView.findViewById(R.id.tv_user_name);
			holder.mTvCommentShowAll = (TextView)convertView.findViewById(R.id.tv_comment_show_all);
			//如果是评论item 的话,响应查看用户中心
			holder.mTVUserName.setOnClickListener(this);
			//如果是查看全部的话,响应跳转评论列表
			holder.mTvCommentShowAll.setOnClickListener(this);
			//对于点击评论响应,查看回复评论列表
			holder.mTVComment.setOnClickListener(this);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		//设置position的值
		holder.mTvCommentShowAll.setTag(R.id.position, position);
		holder.mTVComment.setTag(R.id.position, position);
		holder.mTVUserName.setTag(R.id.position, position);
		// A position past the data list can only be the trailing show-all row.
		if (position>=mDataList.size()) {
			//如果是最后一项的话
			holder.mTvCommentShowAll.setText(
					mCtx.getString(R.string.show_all_with_count,mCommentCount));
			// Visibility is set in both branches because a recycled view may last have shown the
			// other kind of row.
			holder.mTvCommentShowAll.setVisibility(View.VISIBLE);
			holder.mTVUserName.setVisibility(View.GONE);
			holder.mTVComment.setVisibility(View.GONE);
		}else {
			
			bindData(holder, position);
		}
		
		return convertView;
	}
	
	/**
	 * 绑定数据和view进行现实
	 * @param holder
	 * @param position
	 */
	private void bindData(Holder holder,int position) {
		CommentListModel comment = mDataList.get(position);
		//隐藏查看全部按钮
		holder.mTvCommentShowAll.setVisibility(View.GONE);
		holder.mTVComment.setVisibility(View.VISIBLE);
		holder.mTVUserName.setVisibility(View.VISIBLE);
		// The decoded text goes to SpannableStringUtil with "@", a space and the user-name color,
		// which set how parts of the comment are highlighted.
		String contentStr = YWBase64.decodeToString(comment.getComment());
		SpannableStringUtil.setHighLightInString(mCtx, 
				holder.mTVComment, contentStr, "@", 
				" ", R.color.share_list_comment_user_name_color);
		
		// A full-width colon follows the decoded name, so the name reads as a label in front of
		// the comment text.
		holder.mTVUserName.setText(YWBase64.decodeToString(comment.getMember_name())+"：");
		
	}
	

	class Holder {
		public TextView mTVComment;
		public TextView mTVUserName;
		private TextView mTvCommentShowAll;
	}
	
	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag(R.id.position);
		switch (v.getId()) {
		case R.id.tv_user_name:
			
			if (position>=mDataList.size()) {
				//如果点击最后一项,就跳转到评论列表
				jumpToCommentList(position);
				break;
			}
			jumpToMemberPagerCenter(position);
		    break;	
		case R.id.tv_comment:
		case R.id.tv_comment_show_all:
			//点击查看全部或者点击回复,取得当前评评论对象的用户名称
			jumpToCommentList(position);
			break;
		default:
			
			break;
		}
	}
	
	/**
	 * 查看评论列表
	 * @param position
	 */
	private void jumpToCommentList(int position){
		Intent intent = new Intent(mCtx, SharedCommentListActivity.class);
		intent.putExtra("_share_id", mSharedId);
		// Only a real comment row adds the commenter's id and decoded name; the show-all row sends
		// just the share id.
		if (position<mDataList.size()) {
			CommentListModel model = (CommentListModel) getItem(position);
			intent.putExtra("member_id", model.getMember_id());
			intent.putExtra("member_name", 
					YWBase64.decodeToString(model.getMember_name()));
		}
		mCtx.startActivity(intent);
	}
	
	/**
	 * 查看会员中心
	 * @param position
	 */
	private void jumpToMemberPagerCenter(int position) {
		// The bounds check keeps a tag that points at the extra row, or at a list that has since
		// shrunk, from reading past the data.
		if (position>=0 && position<mDataList.size()) {
			CommentListModel comment = mDataList.get(position);
			Intent intent = new Intent(mCtx, OtherCenterPagerActivity.class);
			intent.putExtra("_login_member_id", comment.getMember_id());
			intent.putExtra("jump_from", false);
			mCtx.startActivity(intent);
		}
		
	}
}
