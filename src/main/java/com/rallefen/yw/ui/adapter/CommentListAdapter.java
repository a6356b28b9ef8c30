/*
 * Renders a list of comments, each with the author's avatar, name, time and comment text, and
 * opens that author's personal page when the avatar is tapped. getView reuses row views through a
 * Holder, records the row position on the avatar as a view tag and registers the adapter itself as
 * the click listener. onClick reads that tag back to find the comment. Comment text and member
 * names are stored encoded and are decoded with YWBase64 before display.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.yw.util.SpannableStringUtil;
import com.rallefen.yw.util.YWBase64;

import java.util.List;

/**
 * 
 * <p>
 * Title: CommentListAdapter
 * </p>
 * <p>
 * Description: 评论列表展示
 * </p>
 * 
 * 
 */
public class CommentListAdapter extends BaseAdapter implements View.OnClickListener{
	private Context mCtx;
	/**
	 * The caller's list is stored as is, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	private List<CommentListModel> mDataList;
	private DisplayImageOptions mOptions;

	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public CommentListAdapter(Context ctx, List<CommentListModel> dataList) {
		this.mCtx = ctx;
		this.mDataList = dataList;
		//构建选项，主要是应用展示到保存本地的时圆角用
		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(
					R.drawable.touxiang_list_default)
					.showImageOnFail(R.drawable.touxiang_list_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(4))
					.build();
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
		// Row ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Child views are looked up only when a row is first inflated; reused rows get them back
		// from the Holder kept in the view tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.comment_list_item, parent, false);
			holder.mIVUserImg = (ImageView) convertView
					.findViewById(R.id.iv_user_img);
			holder.mTVComment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.mTVTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mTVUserName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.mDivider = convertView.findViewById(R.id.divider);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The position is set on every bind, not just at inflation, because a reused row may now
		// show a different comment.
		holder.mIVUserImg.setTag(R.id.position, position);
		holder.mIVUserImg.setOnClickListener(this);
		
		bindData(holder,position);

		return convertView;
	}

	private void bindData(Holder holder,int position) {
		CommentListModel model = mDataList.get(position);
		String text = YWBase64.decodeToString(model.getComment());
		// The decoded text is highlighted with "@" and a space passed as the bounds, in the
		// share-list user-name color.
		SpannableStringUtil.setHighLightInString(mCtx, holder.mTVComment, text, "@", " ", R.color.share_list_comment_user_name_color);
		// Appending an empty string turns the time tip into text whatever its type.
		holder.mTVTime.setText(model.getTime_tips() + "");
		
		holder.mTVUserName.setText(YWBase64.decodeToString(model
				.getMember_name()));
		//加载图片
		ImageLoader.getInstance().displayImage(model.getIco(), holder.mIVUserImg,mOptions);
		
		// Only the last row hides its divider; with a count of 3, position 2 hides it and
		// positions 0 and 1 show it.
		if(position >= getCount() - 1){
			holder.mDivider.setVisibility(View.GONE);
		}else{
			holder.mDivider.setVisibility(View.VISIBLE);
		}
	}
	
	class Holder {
		public ImageView mIVUserImg;
		public TextView mTVUserName;
		public TextView mTVComment;
		public TextView mTVTime;
		public View mDivider;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_img:
			// The tag set in getView gives the row index of the tapped avatar.
			int position = ((Integer) v.getTag(R.id.position)).intValue();
			jumpToMemberPagerCenter(position);
			break;
		}
	}

	/**
	 * 
	 * <p>
	 * Discription:跳转到 个人中心界面
	 * </p>
	 */
	private void jumpToMemberPagerCenter(int position) {
		// Negative positions are turned away before the list is read.
		if(position < 0 || position > mDataList.size()){
			return;
		}
		CommentListModel model = mDataList.get(position);
		Intent intent = new Intent(mCtx, OtherCenterPagerActivity.class);
		intent.putExtra("_login_member_id", model.getMember_id());
		// The member page gets the comment author's id and a jump_from flag of false.
		intent.putExtra("jump_from",
				false);
		mCtx.startActivity(intent);
	}

}
