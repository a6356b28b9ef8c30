/*
 * Binds a list of message models into rows of message_list_item and turns taps on a row's avatar,
 * photo or body into navigation. getView reuses row views through Holder and tags each clickable
 * child with its row position. bindDataWithView then fills text and images according to the
 * model's message type, and setListener routes all three clicks to this adapter's onClick. onClick
 * reads the position tag back, looks the model up in the shared list, and picks a jump method by
 * view id and message type. Type-2 body taps go to an optional OnImeInputLinstener instead of
 * starting an activity; the list is held by reference, not copied.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.common.listener.AnimateFirstDisplayListener;
import com.rallefen.yw.model.viewmodel.MessageListModel;
import com.rallefen.yw.ui.activity.acitivty.ActivityCutActivity;
import com.rallefen.yw.ui.activity.acitivty.ActivityDetailActivity;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.activity.memeber.MasterMemberActivity;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MessageListAdapter extends BaseAdapter implements View.OnClickListener {
	private final static String TAG = "MessageListAdapter";
	/**
	 * Passed only to the main-photo load in bindDataWithView; avatar loads use no listener.
	 */
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

	private Context mCtx;
	private List<MessageListModel> mDataList;

	/**
	 * Main-photo options: dish_img_bg while loading, for an empty URI and on failure, cached in
	 * memory and on disk, decoded as RGB_565 with the BitmapFactory options built in the
	 * constructor.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Avatar options with the launcher icon as fallback; used by message types 4, 5 and 8.
	 */
	private DisplayImageOptions mUserIconOptions;
	/**
	 * Avatar options with the default-avatar drawable as fallback; used by types 1, 2, 3 and 7.
	 * Both avatar option sets round corners with radius 4.
	 */
	private DisplayImageOptions mUserIconOptions1;
	/**
	 * Stays null until setOnImeInputLinstener is called; the type-2 row click checks for null
	 * before calling it.
	 */
	private OnImeInputLinstener mOnImeInputLinstener;

	public MessageListAdapter(Context ctx, List<MessageListModel> DataList) {

		this.mCtx = ctx;
		this.mDataList = DataList;
		// These decode options take effect only through mOptions, the main-photo options.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inSampleSize = 4;

		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dish_img_bg)
				.showImageForEmptyUri(R.drawable.dish_img_bg)
				.showImageOnFail(R.drawable.dish_img_bg).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(opt)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		mUserIconOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(4)).build();

		mUserIconOptions1 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.touxiang_list_default)
				.showImageOnFail(R.drawable.touxiang_list_default)
				.cacheInMemory(true).resetViewBeforeLoading(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(4))
				.build();

	}

	public void setOnImeInputLinstener(OnImeInputLinstener onImeInputLinstener) {
		this.mOnImeInputLinstener = onImeInputLinstener;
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
		// The row id is just the position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only a fresh inflate looks views up; a recycled row reuses the Holder stored in its tag.
		if (convertView == null) {

			holder = new Holder();
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.message_list_item, parent, false);
			holder.mIVImage = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.mIVUserIcon = (ImageView) convertView
					.findViewById(R.id.iv_user_icon);
			holder.mTVMsgContent = (TextView) convertView
					.findViewById(R.id.tv_message_content);
			holder.mTVMsgTime = (TextView) convertView
					.findViewById(R.id.tv_message_time);
			holder.mTVMsgTitle = (TextView) convertView
					.findViewById(R.id.tv_message_title);
			holder.mItem = convertView.findViewById(R.id.item);
			holder.mLineView = convertView.findViewById(R.id.view_line);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		// Positions are re-tagged on every call because a recycled row may have shown a different
		// item; the jump methods read R.id.position back from the clicked view.
		holder.mIVUserIcon.setTag(R.id.position, position);
		holder.mIVImage.setTag(R.id.position, position);
		holder.mItem.setTag(R.id.position, position);

		bindDataWithView(holder, position);
		// Re-sets the same adapter as listener each time, which is harmless for recycled rows.
		setListener(holder);
		return convertView;
	}

	private void setListener(Holder holder) {
		holder.mIVImage.setOnClickListener(this);
		holder.mIVUserIcon.setOnClickListener(this);
		holder.mItem.setOnClickListener(this);
	}

	private void bindDataWithView(Holder holder, int position) {
		// A previous binding of a recycled row may have hidden these views, so both start visible
		// and each message type hides what it does not use.
		holder.mTVMsgContent.setVisibility(View.VISIBLE);
		holder.mIVImage.setVisibility(View.VISIBLE);
		MessageListModel model = mDataList.get(position);

		holder.mTVMsgTime.setText(model.getTime_tips());

		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.mLineView
				.getLayoutParams();
		// On the last row a RIGHT_OF anchor of 0 removes the rule, so the separator is not aligned
		// after the avatar; every other row's separator starts right of the avatar.
		if (position == mDataList.size() - 1) {
			params.addRule(RelativeLayout.RIGHT_OF, 0);
		} else {
			params.addRule(RelativeLayout.RIGHT_OF, holder.mIVUserIcon.getId());
		}
		holder.mLineView.setLayoutParams(params);
		// The main photo is requested for every type, including types 3 to 5, 8 and 11, which then
		// hide the image view.
		ImageLoader.getInstance().displayImage(model.getMain_photo_url(),
				holder.mIVImage, mOptions, mAnimateFirstListener);
		String title = null;

		// Most titles are HTML with the member name or a fixed label in bold, rendered through
		// Html.fromHtml.
		switch (model.getMessage_type()) {
		case 1:
			title = "<b>" + model.getMember_name() + "</b> 赞了你";

			holder.mTVMsgTitle.setText(Html.fromHtml(title));

			holder.mTVMsgContent.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(model.getIco(),
					holder.mIVUserIcon, mUserIconOptions1);
			break;
		case 2:
			// Status 1 and status 2 differ only in title text; any other status sets neither title
			// nor content, so those views keep what they last showed.
			if(1 == model.getMessage_status()){
				title = "<b>" + model.getMember_name() + "</b> 给你留言";
				holder.mTVMsgTitle.setText(Html.fromHtml(title));
				holder.mTVMsgContent.setText(model.getComment());
			}else if(model.getMessage_status() == 2){
				title = "<b>" + model.getMember_name() + "</b> 回复了你";
				holder.mTVMsgTitle.setText(Html.fromHtml(title));
				holder.mTVMsgContent.setText(model.getComment());
			}

			ImageLoader.getInstance().displayImage(model.getIco(),
					holder.mIVUserIcon, mUserIconOptions1);
			break;
		case 3:
			holder.mIVImage.setVisibility(View.GONE);

			title = "<b>" + model.getMember_name() + "</b> 已关注你";

			holder.mTVMsgTitle.setText(Html.fromHtml(title));
			holder.mTVMsgContent.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(model.getIco(),
					holder.mIVUserIcon, mUserIconOptions1);
			break;
		case 4:
			holder.mIVImage.setVisibility(View.GONE);
			// An empty or null comment hides the content line; otherwise the text comes from
			// getComment(false).
			if (StringUtil.isNullOrEmpty(model.getComment())) {
				holder.mTVMsgContent.setVisibility(View.GONE);
			} else {
				holder.mTVMsgContent.setText(model.getComment(false));
			}
			title = "<b>因味</b>  推荐专题  " + model.getTitle();
			holder.mTVMsgTitle.setText(Html.fromHtml(title));
			ImageLoader.getInstance().displayImage(model.getIco(),
					holder.mIVUserIcon, mUserIconOptions);
			break;
		case 5:
		// Types 5 and 8 render the same, but a body tap differs: type 5 goes to the cut page or
		// the web, type 8 to the activity detail.
		case 8:
			holder.mIVImage.setVisibility(View.GONE);
			if (StringUtil.isNullOrEmpty(model.getComment())) {
				holder.mTVMsgContent.setVisibility(View.GONE);
			} else {
				holder.mTVMsgContent.setText(model.getComment(false));
			}
			title = "<b>因味</b>  邀请参加  " + model.getTitle();
			holder.mTVMsgTitle.setText(Html.fromHtml(title));
			ImageLoader.getInstance().displayImage(model.getIco(),
					holder.mIVUserIcon, mUserIconOptions);
			break;
		case 6:

			title = "<b>因味</b>  你的分享已被推荐";
			holder.mTVMsgTitle.setText(Html.fromHtml(title));
			holder.mTVMsgContent.setVisibility(View.GONE);
			// Type 6 sets a fixed icon instead of loading the model's avatar.
			holder.mIVUserIcon.setImageResource(R.drawable.ic_launcher);
			break;
		case 7:
			
			holder.mTVMsgTitle.setText("中奖啦！");
			if (StringUtil.isNullOrEmpty(model.getComment())) {
				holder.mTVMsgContent.setVisibility(View.GONE);
			} else {
				holder.mTVMsgContent.setText(model.getComment(false));
			}
			ImageLoader.getInstance().displayImage(model.getIco(),
					holder.mIVUserIcon, mUserIconOptions1);
			break;
		case 11:
			title = "<b>因味&nbsp;&nbsp;达人榜</b>";
			holder.mTVMsgTitle.setText(Html.fromHtml(title));
			String comment = model.getComment();
			// Falls back to a string resource when the comment is empty; e.g. a null comment shows
			// message_master_ranking_up_comment.
			holder.mTVMsgContent.setText(StringUtil.isNullOrEmpty(comment) ?mCtx.getString(R.string.message_master_ranking_up_comment):comment);
			holder.mIVImage.setVisibility(View.GONE);
			holder.mIVUserIcon.setImageResource(R.drawable.ic_launcher);
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the id of the clicked child: avatar, main photo, or the whole item.
		switch (v.getId()) {
		case R.id.iv_user_icon:

			jumpToUserCenter(v);
			break;
		case R.id.iv_img:
			jumpToShareDetail(v);
			break;
		case R.id.item:
			jumpToWebUrlOrTopicDetail(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到WebUrl或者跳转到推荐专题
	 * 
	 * @param v
	 */
	private void jumpToWebUrlOrTopicDetail(View v) {
		// A missing tag means row 0, a tag beyond the list size returns with no action, and a
		// value below 1 becomes 0; e.g. tag 3 with five items selects item 3.
		Integer position = (Integer) v.getTag(R.id.position);
		if (position == null)
			position = 0;
		if (position > mDataList.size())
			return;
		if (position < 1)
			position = 0;
		MessageListModel model = mDataList.get(position);
		switch (model.getMessage_type()) {
		case 1:
		case 3:
			jumpToUserCenter(v);
			break;

		case 2:
			// Type-2 body taps hand the model to the listener, which may be absent.
			if (mOnImeInputLinstener != null) {
				mOnImeInputLinstener.onImeInputLinstener(model);
			}
			break;
		case 5:
			// isCutType decides between the in-app cut page and opening activity_url.
			if (model.isCutType()) {
				jumpToActivityCut(model);
			} else {
				jumpToWebApp(model);
			}
			break;
		case 6:
			jumpToShareDetail(v);
			break;
		case 8:
			jumpToInerActivityDetailActivity(model);
			break;
			
		case 11:
			jumpToMasterUserRankingActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the cut page with title, activity URL, share URL and activity id.
	 */
	private void jumpToActivityCut(MessageListModel model) {
		Intent intent = new Intent(mCtx, ActivityCutActivity.class);
		intent.putExtra("TitleName", model.getTitle());
		intent.putExtra("url", model.getActivity_url());
		intent.putExtra("key_Shared_url", model.getShare_url());
		intent.putExtra("_activity_id", model.getActivity_id());
		mCtx.startActivity(intent);
	}
	
	private void jumpToMasterUserRankingActivity(){
		Intent intent = new Intent(mCtx, MasterMemberActivity.class);
		mCtx.startActivity(intent);
	}

	private void jumpToInerActivityDetailActivity(MessageListModel model) {
		Intent intent = new Intent(mCtx, ActivityDetailActivity.class);
		// The model's topic id is sent under the _activity_id key.
		intent.putExtra("_activity_id", model.getTopic_id());
		mCtx.startActivity(intent);
	}

	/**
	 * 跳转到原生网址
	 * 
	 * @param model
	 */
	private void jumpToWebApp(MessageListModel model) {
		if (!StringUtil.isNullOrEmpty(model.getActivity_url())) {
			String url;
			if (model.getActivity_url().startsWith("www.")) {
				url = "http://" + model.getActivity_url();
			} else {
				url = model.getActivity_url();
			}

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setComponent(null);

			// Asks the package manager which activities handle this view intent; the activity
			// starts only if at least one matches, so a device without a handler does nothing.
			List<ResolveInfo> rList = mCtx.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY
									| PackageManager.GET_RESOLVED_FILTER);
			int browserSize = rList.size();
			EvtLog.d(TAG, "the count of the browser:" + browserSize);
			if (browserSize > 0) {
				EvtLog.d(TAG, "name:" + rList.get(0).activityInfo.name);
				mCtx.startActivity(intent);
			}
		}
	}

	/**
	 * 跳转到分享详情
	 * 
	 * @param v
	 */
	private void jumpToShareDetail(View v) {
		Integer position = (Integer) v.getTag(R.id.position);
		if (position == null)
			position = 0;
		if (position > mDataList.size())
			return;
		if (position < 1)
			position = 0;
		MessageListModel model = mDataList.get(position);
		// Types 3, 4 and 5 have no share to open; every other type, including 6 via a body tap,
		// opens the share detail.
		switch (model.getMessage_type()) {
		case 3:
		case 4:
		case 5:
			break;
		default:
			Intent intent = new Intent(mCtx, SharedDetailActivity.class);
			intent.putExtra("_share_id", model.getMember_share_id());
			// The member share id is sent as both the share id and the dish id.
			intent.putExtra("_dish_id", model.getMember_share_id());
			mCtx.startActivity(intent);
			break;
		}
	}

	private void jumpToUserCenter(View v) {
		Integer position = (Integer) v.getTag(R.id.position);
		if (position == null)
			position = 0;
		// The intent is built before the bounds check, but it starts only for types 1 to 3,
		// carrying the member id and jump_from false.
		Intent intent = new Intent(mCtx, OtherCenterPagerActivity.class);
		if (position > mDataList.size())
			return;
		if (position < 1)
			position = 0;
		MessageListModel model = mDataList.get(position);
		switch (model.getMessage_type()) {
		case 1:
		case 2:
		case 3:
			intent.putExtra("_login_member_id", model.getMember_id());
			intent.putExtra("jump_from", false);
			mCtx.startActivity(intent);
			break;

		default:
			break;
		}

	}

	class Holder {
		ImageView mIVUserIcon;
		ImageView mIVImage;
		TextView mTVMsgTime;
		TextView mTVMsgTitle;
		TextView mTVMsgContent;
		View mLineView;
		View mItem;
	}

	/**
	 * Implemented by the screen hosting the list; receives the model of a type-2 row when its body
	 * is tapped.
	 */
	public interface OnImeInputLinstener {

		public void onImeInputLinstener(MessageListModel model);
	}
}
