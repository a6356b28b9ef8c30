/*
 * Shows a feed of shared dish posts and handles every tap on them. getView reuses one Holder per
 * row view and tags the clickable child views with the row position and the Holder. The single
 * onClick reads those tags to find the post. Likes are applied to the model and the views first,
 * then sent as a background request; a failure reply through mHandler reverts them. Follow
 * requests change the model only after success. Every bound Holder is kept in mVideoMap so that
 * starting one video can stop the others. Sharing draws an image through SharedSDKUtil, opens the
 * share dialog and records credits and statistics.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rallefen.framework.util.ClickUtil;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.emojiicon.EmojiconTextView;
import com.rallefen.framework.widget.linearlistview.LinearListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.common.listener.ShareContentCustomizeCallbackLinstener;
import com.rallefen.yw.model.viewmodel.MemberListModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.model.viewmodel.UploadShareModel;
import com.rallefen.yw.ui.activity.dish.AwardMemberListActivity;
import com.rallefen.yw.ui.activity.dish.NoShopShareListActivity;
import com.rallefen.yw.ui.activity.dish.SharedCommentListActivity;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.activity.dish.SharedListActivity;
import com.rallefen.yw.ui.activity.dish.TopicTagDetailActivity;
import com.rallefen.yw.ui.activity.shop.ShopDetailActivity;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.rallefen.yw.ui.widget.CreditsView;
import com.rallefen.yw.ui.widget.MeasureHorizontalLayout;
import com.rallefen.yw.ui.widget.RoundProgressBar;
import com.rallefen.yw.ui.widget.VideoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.yw.util.SharedSDKUtil;
import com.rallefen.yw.util.SpannableStringUtil;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.YWBase64;
import com.umeng.analytics.MobclickAgent;
import com.yw.framework.bitmapfun.util.ImageFetcher;
import com.yw.framework.bitmapfun.util.ImageWorker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainSharedListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static final String TAG = "SharedListAdapter";
	/**
	 * Message codes handled by mHandler. Like and follow results arrive through sendMsg, with the
	 * clicked view in obj and the row position in arg1. DO_SHARE_COMPLETE carries an ActionResult
	 * holding the platform name.
	 */
	private static final int DO_AWARD_FAILE = -100;
	private static final int DO_AWARD_SUCCESS = 100;
	private static final int DO_CONCERN_SUCCESS = 101;
	private static final int DO_CONCERN_FAILE = -101;
	private static final int DO_SHARE_COMPLETE = 104;
	private List<SharedModel> mDataList;

	private Activity mActivity;

	private ImageFetcher mImageFetcher;
	private DisplayImageOptions mUserIconOptions;// 加载用户头像的空间配置

	/**
	 * Holders keyed by their default toString, one entry per Holder instance. stopAllVideoVIew
	 * walks this map. notifyDataSetChanged empties it, and getView registers each Holder again
	 * when it rebinds the row.
	 */
	private Map<String, Holder> mVideoMap = new HashMap<String, MainSharedListAdapter.Holder>();
	/**
	 * When false, taps on the avatar do nothing.
	 */
	private boolean mIsJumpToCenter = true; // 是否需要跳转到个人中心

	private boolean mIsInVisibleHeader = false;
	/**
	 * Pops up the credit hint when the user likes or unlikes another member's post.
	 */
	public CreditsView mCreditsView;

	/**
	 * When true, row 0 shows the recommendation block mRLTuiJian.
	 */
	private boolean mIsRecommend = false; // 是否在首页中嵌套使用Adapter;

	private boolean isFirst;

	/**
	 * Keeps the caller's list itself, so the caller must call notifyDataSetChanged after changing
	 * it. The avatar options show a default image for a missing URI or a failed load. They cache
	 * in memory and on disk and reset the view before loading, so a recycled row never shows the
	 * previous user's avatar. Avatars are decoded as RGB_565 with 4-pixel rounded corners.
	 */
	public MainSharedListAdapter(Activity activity, List<SharedModel> data,
			int mType, ImageFetcher imageFetcher) {
		this.mImageFetcher = imageFetcher;
		this.mActivity = activity;
		this.mDataList = data;
		mCreditsView = new CreditsView(mActivity);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inSampleSize = 4;
		mUserIconOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.touxiang_list_default)// 设置图片Uri为空的时候显示的图片
				.showImageOnFail(R.drawable.touxiang_list_default)// 设置图片加载失败的时候显示的图片
				.cacheInMemory(true)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(4))// 设置成圆角图片
				.build();
	}

	/**
	 * Linear search that returns the index of the first member whose icon equals ico, or -1. A
	 * null ico returns -1 without searching. data and every element's icon must be non-null,
	 * because equals is called on each element's icon.
	 */
	public int isContain(List<MemberListModel> data, String ico) {
		if (ico != null) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getIco().equals(ico)) {
					return i;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}

	/**
	 * Keeps the current user's entry in a post's liker list in step with is_award, matching by
	 * icon. Liked and absent: an entry with the local icon and member id is inserted at index 0.
	 * Not liked and present: the entry is removed. If the list already agrees, nothing is
	 * refreshed, so repeated calls add no duplicates. Used after a local toggle and after a failed
	 * request is reverted.
	 */
	public void notifyAwardList(SharedModel sharedModel, Holder holder) {
		if (sharedModel.is_award()) {
			int position = isContain(sharedModel.getAward_model(),
					UserMgr.getLocalMemberIco());
			if (position == -1) {
				MemberListModel model = new MemberListModel();
				model.setIco(UserMgr.getLocalMemberIco());
				model.setMember_id(UserMgr.getLocalMemberId());
				sharedModel.getAward_model().add(0, model);
				resetLineAndAwardList(sharedModel, holder);
				holder.mainAwardedManListAdapter.notificationData(sharedModel
						.getAward_model());
			}
		} else {
			int position = isContain(sharedModel.getAward_model(),
					UserMgr.getLocalMemberIco());
			if (position != -1) {
				sharedModel.getAward_model().remove(position);
				resetLineAndAwardList(sharedModel, holder);
				holder.mainAwardedManListAdapter.notificationData(sharedModel
						.getAward_model());
			}
		}
	}

	/**
	 * Shows the divider and the liker strip when the post has likers. With no likers the strip is
	 * hidden, and the divider is hidden only if the comment block is also gone, because the
	 * divider separates the two.
	 */
	private void resetLineAndAwardList(SharedModel sharedModel, Holder holder) {
		if (sharedModel.getAward_model() != null
				&& sharedModel.getAward_model().size() > 0) {
			holder.mLine.setVisibility(View.VISIBLE);
			holder.mMeasureHorizontalLayout.setVisibility(View.VISIBLE);
		} else {
			if (holder.mLeaveMsgListView.getVisibility() == View.GONE) {
				holder.mLine.setVisibility(View.GONE);
			}
			holder.mMeasureHorizontalLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the video registry before rows rebind. Until getView runs again for a row,
	 * stopAllVideoVIew cannot reach that row's Holder.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (mVideoMap != null) {
			mVideoMap.clear();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int index) {
		return mDataList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter. Results from background requests and share callbacks are brought back to that
	 * thread here before any view is touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DO_SHARE_COMPLETE:
				ActionResult shareResult = (ActionResult) msg.obj;

				// 累积积分 分享美食
				SharedPreferenceUtil.saveValue(mActivity,
						"constantset", "credits",
						ConstantSet.CREDIT_TRANSPOND.getNum());

				// Only platforms that report a name are counted in the analytics events.
				if (shareResult.ResultObject != null) {
					// 统计友盟分享
					String name = shareResult.ResultObject.toString();
					addStatisticsEvent(name);
				}
				break;
			case DO_AWARD_SUCCESS:
				break;
			// Undoes the optimistic toggle from doSyncAward with the same arithmetic. Example: a
			// like on a post with 5 likes showed 6. On failure is_award flips back to false and
			// the count becomes 6-1=5. The count is floored at "0".
			case DO_AWARD_FAILE:
				// 请求失败，还原本地已修改的喜欢状态
				View result = (View) msg.obj;
				SharedModel model = mDataList.get(msg.arg1);
				model.setIs_award(model.is_award() ? "0" : "1");
				if (model.is_award()) {
					model.setAward_count(model.getAward_count() + 1 + "");
				} else {
					model.setAward_count(model.getAward_count() - 1 > 0 ? (model
							.getAward_count() - 1) + "" : "0");
				}
				notifyAwardList(model, (Holder) result
						.getTag(R.id.tag_view_holder));

				// The row view may have been recycled for another post while the request ran. The
				// like button is redrawn only if its position tag still matches this post.
				if (Integer.valueOf(msg.arg1).equals(result.getTag(R.id.position))) {
					notifyAwardInfo((Holder) result
							.getTag(R.id.tag_view_holder), model);
				}
				break;
			// Unlike likes, following is not applied optimistically. The subscribe flag flips only
			// here, after the server confirms, and a failure leaves the model untouched.
			case DO_CONCERN_SUCCESS:
				SharedModel model1 = mDataList.get(msg.arg1);
				model1.setSubscribe(model1.isSubscribe() ? "0" : "1");

				View v = (View) msg.obj;
				Holder holder = (Holder) v.getTag(R.id.tag_view_holder);

				notifyConcernStatus(model1, holder);
				break;
			case DO_CONCERN_FAILE:
				break;
			// Outcome of drawShareToImage. 100000 carries the UploadShareModel to share, and
			// -100000 reports that combining the images failed.
			case 100000:
				UploadShareModel uploadSharedModel = (UploadShareModel) msg.obj;
				showShare(uploadSharedModel);
				break;
			case -100000:
				Toast.makeText(mActivity, "组合图片出错", 200).show();
				break;
			}
		};
	};

	/**
	 * Inflates the layout once per recycled view and caches its children in a Holder stored as the
	 * view tag. Every call then re-tags the clickable views with the current position, because
	 * onClick reads these tags rather than any captured index.
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.shared_list_item, parent, false);
			holder.mRLTuiJian = (RelativeLayout) convertView
					.findViewById(R.id.rl_tuijian);
			holder.mRLDishImg = (RelativeLayout) convertView
					.findViewById(R.id.rl_dish_img);

			holder.mIVUserIco = (ImageView) convertView
					.findViewById(R.id.iv_user_icon);
			holder.mEmtUserName = (EmojiconTextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.mTvConcern = (TextView) convertView
					.findViewById(R.id.tv_concern);
			holder.mTVDishName = (TextView) convertView
					.findViewById(R.id.tv_dish_name);
			holder.mTVShopName = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.mTvLabel = (TextView) convertView.findViewById(R.id.tv_topic);
			holder.mLeaveMsgListView = (LinearListView) convertView
					.findViewById(R.id.ll_leave_word_linearlistview);
			holder.mLlShareLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_share_layout);
			holder.mLlComment = (LinearLayout) convertView
					.findViewById(R.id.ll_comment);
			holder.mMeasureHorizontalLayout = (MeasureHorizontalLayout) convertView
					.findViewById(R.id.hl_measure_list);

			holder.mTVTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mTVDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);

			holder.mLLAward = (LinearLayout) convertView
					.findViewById(R.id.ll_award);

			holder.mIVDishImg = (ImageView) convertView
					.findViewById(R.id.iv_dish_img);
			// The dish image and its container are sized from the screen width by ViewUtil. The
			// video view gets the same sizing further down.
			ViewUtil.setHeightWithScreenWidth(holder.mIVDishImg);
			ViewUtil.setHeightWithScreenWidth(holder.mRLDishImg);
			holder.mTVDishDescibe = (TextView) convertView
					.findViewById(R.id.tv_dish_describe);
			holder.mTVDishDescibe.setMaxLines(3);

			holder.mTvComment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.mProgressBar = (RoundProgressBar) convertView
					.findViewById(R.id.progress);
			// 以下是VideoView用的
			holder.mIvPlay = (ImageView) convertView.findViewById(R.id.iv_play);
			holder.mVVVideo = (VideoView) convertView
					.findViewById(R.id.vv_video);
			holder.mIvVideoSound = (ImageView) convertView
					.findViewById(R.id.iv_video_sound_flag);
			holder.mLine = convertView.findViewById(R.id.ml_line);
			// Starts with no data. initAwardListView feeds it each post's liker list on every
			// bind.
			holder.mainAwardedManListAdapter = new MainAwardedManListAdapter(
					mActivity, null);
			ViewUtil.setHeightWithScreenWidth(holder.mVVVideo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.mLeaveMsgListView.setTag(R.id.position, index);
		holder.mLLAward.setTag(R.id.position, index);
		holder.mLLAward.setTag(R.id.tag_view_holder, holder);
		holder.mLlComment.setTag(R.id.position, index);
		holder.mTVDishName.setTag(R.id.position, index);
		holder.mTVShopName.setTag(R.id.position, index);
		// The sound icon carries the Holder as its plain tag, which the iv_video_sound_flag branch
		// of onClick reads back with getTag().
		holder.mIvVideoSound.setTag(holder);
		holder.mTvConcern.setTag(R.id.position, index);
		holder.mTvConcern.setTag(R.id.tag_view_holder, holder);
		holder.mIVUserIco.setTag(R.id.position, index);
		holder.mLlShareLayout.setTag(R.id.position, index);
		holder.mIVDishImg.setTag(R.id.position, index);
		holder.mIVDishImg.setTag(R.id.tag_view_holder, holder);
		holder.mVVVideo.setTag(R.id.position, index);
		holder.mVVVideo.setTag(R.id.tag_view_holder, holder);
		final SharedModel item = mDataList
				.get(index);
		holder.mEmtUserName.setText(YWBase64.decodeToString(item
				.getMember_name()));
		// Order matters. The comment and liker blocks must have their visibility set before
		// bindDataWithViews, because it decides the divider from those two visibilities.
		initVideoPlay(holder, item);
		initConcern(holder, item);

		initLeaveMsgBlock(holder, item);
		// 设置标签
		initLabelItem(holder, item);
		// 设置 喜欢用户数
		initAwardListView(holder, item);
		holder.mTVShopName.setTag(R.id.position, index);
		if (index == 0 && ismIsRecommend()) { // 如果是首页点击为其处理一个View
			holder.mRLTuiJian.setVisibility(View.VISIBLE);
		} else {
			holder.mRLTuiJian.setVisibility(View.GONE);
		}
		bindDataWithViews(index, holder);
		setListener(holder);

		return convertView;

	}

	/**
	 * Resets the row's video before the new post is bound: the video is hidden and paused, and the
	 * Holder is registered in mVideoMap. Without a URL, the play icon's video tag is cleared so
	 * stopPlayer later keeps the icon hidden. With a URL, the video is opened muted behind a play
	 * icon and a sound-off icon. Once prepared it loops and starts, and on completion it is
	 * started again.
	 */
	private void initVideoPlay(final Holder holder,
			SharedModel item) {
		holder.mVVVideo.setVisibility(View.GONE);
		if (mVideoMap.get(holder.toString()) == null) {
			mVideoMap.put(holder.toString(), holder);
		}
		stopPlayer(holder);
		if (StringUtil.isNullOrEmpty(item.getVideo_url())) {
			holder.mIvPlay.setTag(R.id.video, null);
			holder.mIvPlay.setVisibility(View.GONE);
			holder.mIvVideoSound.setVisibility(View.GONE);
		} else {
			holder.mVVVideo
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							holder.mVVVideo.start();
						}
					});
			holder.mVVVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setLooping(true);
					mp.start();
				}
			});
			holder.mIvPlay.setTag(R.id.video, holder.mVVVideo);
			holder.mVVVideo.openVideo(Uri.parse(item.getVideo_url()));
			holder.mIvPlay.setVisibility(View.VISIBLE);
			holder.mIvPlay.setImageResource(R.drawable.main_play);
			holder.mVVVideo.setVolume(0);
			holder.mIvVideoSound.setImageResource(R.drawable.main_video_sound_off);
			holder.mIvVideoSound.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the comment block only when the comment list exists and is empty; a null list leaves
	 * it visible. A new comment adapter is built on every bind with the list, the share id and the
	 * total comment count.
	 */
	private void initLeaveMsgBlock(Holder holder,
			SharedModel item) {
		if (item.getComment_model() != null
				&& item.getComment_model().size() == 0) {
			holder.mLeaveMsgListView.setVisibility(View.GONE);

		} else {
			holder.mLeaveMsgListView.setVisibility(View.VISIBLE);
		}

		holder.mLeaveMsgListView.setAdapter(new MainCommentListAdapter(
				mActivity, item.getComment_model(), item.getMember_share_id(),
				item.getComment_count()));
	}

	/**
	 * The Holder's liker adapter is reused and only given the new list. The strip keeps its
	 * adapter across recycling, so its adapter and listeners are attached only the first time,
	 * when it has no adapter yet.
	 */
	private void initAwardListView(Holder holder, SharedModel item) {

		if (item.getAward_model() != null && item.getAward_model().size() != 0) {
			holder.mMeasureHorizontalLayout.setVisibility(View.VISIBLE);
		} else {
			holder.mMeasureHorizontalLayout.setVisibility(View.GONE);
		}

		if (holder.mainAwardedManListAdapter != null) {
			holder.mainAwardedManListAdapter.notificationData(item
					.getAward_model());
		} else {
			holder.mainAwardedManListAdapter = new MainAwardedManListAdapter(
					mActivity, item.getAward_model());
		}

		if (holder.mMeasureHorizontalLayout.getAdapter() == null) {
			holder.mMeasureHorizontalLayout
					.setAdapter(holder.mainAwardedManListAdapter);
			holder.mMeasureHorizontalLayout
					.setOnCountClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_on_award_list_click));

							// The share id is read from the clicked view's tag_txt tag, not from a
							// captured post, so this one listener works for whatever post the row
							// shows.
							String shareId = (String) v
									.getTag(R.id.tag_txt);
							jumpToShareAwardListActivity(shareId);
						}
					});
			holder.mMeasureHorizontalLayout
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Negative positions are ignored. Other positions open the member page
							// of the tapped liker.
							if (position >= 0) {
								MemberListModel model = (MemberListModel) parent
										.getItemAtPosition(position);
								Intent intent = new Intent(mActivity,
										OtherCenterPagerActivity.class);
								intent.putExtra("_login_member_id",
										model.getMember_id());
								mActivity.startActivity(intent);
							}
						}
					});
		}
	}

	/**
	 * Passes the post's tag string, with "#" and "  ", to SpannableStringUtil to build clickable
	 * spans. The click handler reads isTopic, id and name from the clicked view's tags. isTopic
	 * must be present, because it is unboxed. Topics open the topic page. Other tags open
	 * SharedListActivity with ShareListType 4. A missing id falls back to "0" and a missing name
	 * to "".
	 */
	private void initLabelItem(Holder holder,
			final SharedModel item) {
		holder.mTvLabel.setVisibility(View.VISIBLE);
		SpannableStringUtil.setSpannableStringClick(
				holder.mTvLabel,
				item.getMember_share_tag(),
				"#",
				"  ", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_on_label_click));
						Boolean isTopic = (Boolean) v
								.getTag(R.id.isTopic);
						Intent intent = new Intent();
						if (isTopic) {
							intent.setClass(mActivity,
									TopicTagDetailActivity.class);
							intent.putExtra("_topic_id", v.getTag(R.id.id) != null ? v
									.getTag(R.id.id).toString() : "0");
							intent.putExtra("topicName", v.getTag(R.id.name) != null ? v
									.getTag(R.id.name).toString() : "");
						} else {
							intent.setClass(mActivity, SharedListActivity.class);
							intent.putExtra("TitleName",
									v.getTag(R.id.name) != null ? v.getTag(
											R.id.name).toString() : "");
							intent.putExtra(
									"_tag_id",
									v.getTag(R.id.id) != null ? v.getTag(
											R.id.id).toString() : "0");
							intent.putExtra("ShareListType", 4);
						}
						mActivity.startActivity(intent);
					}
				});
	}

	/**
	 * Shows the follow button only when the post is not yet followed (subscribe below 1) and the
	 * post is not by the viewer. The viewer counts as other if no member id is stored, if it is
	 * "0", or if it differs from the author's. Example: subscribe "0", viewer "12", author "34"
	 * shows the follow button. subscribe must be numeric, or parseInt throws.
	 */
	private void initConcern(Holder holder,
			SharedModel item) {
		String memberId = UserMgr.getLocalMemberId();
		if (Integer.parseInt(item.getSubscribe()) < 1
				&& (StringUtil.isNullOrEmpty(memberId) || memberId.equals("0") || !memberId
						.equals(item.getMember_id()))) {
			notifyConcernStatus(item, holder);
		} else {
			holder.mTvConcern.setVisibility(View.GONE);
		}
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * Every click is routed to this adapter's onClick, which tells views apart by id. Video errors
	 * are only logged, and returning false reports them as unhandled.
	 */
	private void setListener(Holder holder) {
		holder.mLLAward.setOnClickListener(this);
		holder.mLlComment.setOnClickListener(this);
		holder.mTVDishName.setOnClickListener(this);
		holder.mTVShopName.setOnClickListener(this);
		holder.mIVUserIco.setOnClickListener(this);
		holder.mTvConcern.setOnClickListener(this);
		holder.mLlShareLayout.setOnClickListener(this);
		holder.mIvVideoSound.setOnClickListener(this);
		holder.mIVDishImg.setOnClickListener(this);
		holder.mVVVideo.setOnClickListener(this);
		holder.mVVVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				EvtLog.d(TAG, "video on error");
				return false;
			}
		});
		holder.mTVShopName.setOnClickListener(this);
	}

	/**
	 * The avatar loads through the universal image loader. The dish photo loads through
	 * ImageFetcher, whose callbacks drive the round progress bar: shown at 0 when a download
	 * starts, updated by percent, and hidden on start from cache and on completion.
	 */
	private void bindDataWithViews(final int index, final Holder holder) {
		final SharedModel item = mDataList.get(index);
		ImageLoader.getInstance().displayImage(item.getIco(),
				holder.mIVUserIco, mUserIconOptions);
		mImageFetcher.loadImage(item.getMain_photo_url(), holder.mIVDishImg,
				new ImageWorker.OnImageLoadingListener() {
					@Override
					public void onImageLoadCompelete() {
						holder.mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onImageDownloadingStart() {
						// The download-start reset is posted through mHandler, so the progress bar
						// change runs on the handler's thread.
						mHandler.post(new Runnable() {
							public void run() {
								holder.mProgressBar.setProgress(0);
								holder.mProgressBar.setVisibility(View.VISIBLE);
							}
						});

					}

					@Override
					public void onImageLoadProgressChange(int percent) {
						EvtLog.d(TAG, "变化，此时进度为 ：　　" + percent);
						holder.mProgressBar.setProgress(percent);
					}

					@Override
					public void onImageLoadStart() {
						holder.mProgressBar.setVisibility(View.GONE);
					}
				});

		holder.mTVDishName.setText(item.getDish_name() + "");
		holder.mTVShopName.setText(item.getShop_name() + "");
		holder.mTVTime.setText(item.getTime_tips());

		// 美食描述
		String descibe = YWBase64.decodeToString(item.getShare_desc());
		// The description is Base64-decoded first, and an empty result hides the text view.
		if (!StringUtil.isNullOrEmpty(descibe)) {
			holder.mTVDishDescibe.setVisibility(View.VISIBLE);
			holder.mTVDishDescibe.setText(descibe);
		} else {
			holder.mTVDishDescibe.setVisibility(View.GONE);
		}

		if (item.needDisplayDistance()) {
			holder.mTVDistance.setText(item.getDistance());
			holder.mTVDistance.setVisibility(View.VISIBLE);
		} else {
			holder.mTVDistance.setVisibility(View.GONE);
		}

		// 设置线的是否可见
		if (holder.mLeaveMsgListView.getVisibility() == View.VISIBLE
				|| holder.mMeasureHorizontalLayout.getVisibility() == View.VISIBLE) {
			holder.mLine.setVisibility(View.VISIBLE);
		} else {
			holder.mLine.setVisibility(View.GONE);
		}
		notifyAwardInfo(holder, item);
	}

	/**
	 * Redraws the like area: strip visibility, the like count with the share id through
	 * notifiCount, and the checked or unchecked button background. A missing Holder or button
	 * makes it return without changes.
	 */
	private void notifyAwardInfo(Holder holder, SharedModel item) {

		if (holder == null || holder.mLLAward == null) {
			return;
		}

		if (item.getAward_model() != null && item.getAward_model().size() > 0) {
			holder.mMeasureHorizontalLayout.setVisibility(View.VISIBLE);
		} else {
			holder.mMeasureHorizontalLayout.setVisibility(View.GONE);
		}

		holder.mMeasureHorizontalLayout.notifiCount(
				item.getAward_count() + "", item.getMember_share_id());

		if (item.is_award()) {
			holder.mLLAward
					.setBackgroundResource(R.drawable.share_list_award_check);
		} else {
			holder.mLLAward
					.setBackgroundResource(R.drawable.share_list_award_not_check);
		}
	}

	/**
	 * Each branch rebuilds the post from the tags that getView put on the clicked view. Most
	 * branches log an analytics event first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_icon:
			if (ismIsJumpToCenter()) {
				jumpToCenterPager((Integer) v.getTag(R.id.position));
			}
			break;
		case R.id.tv_concern:
			MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_on_concern_click));
			// 添加关注
			int position0 = (Integer) v.getTag(R.id.position);
			doConcern(v, position0);
			break;
		case R.id.ll_comment:
			MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_on_comment_click));
			// 评论
			int position = (Integer) v.getTag(R.id.position);
			SharedModel model1 = mDataList.get(position);
			jumpToCommentList(model1, "");
			break;
		case R.id.tv_shop_name:
			MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_on_shop_click));
			int position3 = (Integer) v.getTag(R.id.position);
			if (position3 <= mDataList.size()) {
				// Positions below 1 are used as 0.
				if (position3 < 1) {
					position3 = 0;
				}
				SharedModel model3 = mDataList.get(position3);
				jumpToShopDetail(model3);
			}
			break;
		case R.id.iv_dish_img:
		case R.id.vv_video:
			// ClickUtil separates single and double taps on the same photo URL with a 200
			// interval. A double tap only ever likes and never unlikes. A single tap toggles the
			// video if the post has one, otherwise it opens the post detail.
			final Integer clickIndex = (Integer) v.getTag(R.id.position);
			final SharedModel sharedModel = (SharedModel) getItem(clickIndex);
			final Holder holder = (Holder) v.getTag(R.id.tag_view_holder);

			// 双击为喜欢，单击播放视频或进入详情
			ClickUtil.getInstance().doAction(
					sharedModel.getMain_photo_url(), 200,
					new ClickUtil.OnActionReflactListener() {

						@Override
						public void doDoubleClick() {
							if (!sharedModel.is_award()) {
								doSyncAward(holder.mLLAward, clickIndex,
										sharedModel);
							}
						}

						@Override
						public void doClick() {
							if (!StringUtil.isNullOrEmpty(sharedModel
									.getVideo_url())) {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchPlayState(holder);
									}
								});
							} else {
								Intent intent = new Intent(mActivity,
										SharedDetailActivity.class);
								intent.putExtra("_share_id",
										sharedModel.getMember_share_id());
								intent.putExtra("_dish_id",
										sharedModel.getDish_id());
								mActivity.startActivity(intent);
							}
						}
					});
			break;
		case R.id.ll_award:
			MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_on_award_click));
			int position2 = (Integer) v.getTag(R.id.position);
			SharedModel model = mDataList.get(position2);
			// 添加喜欢
			doSyncAward(v, position2, model);
			break;
		// Flips the row's sound flag and sets the volume to 1.0 or 0 with the matching icon. The
		// flag belongs to the Holder, so it stays with the row view rather than the post.
		case R.id.iv_video_sound_flag:

			Holder vHolder = (Holder) v.getTag();
			vHolder.mNeedPlaySounds = !vHolder.mNeedPlaySounds;
			if (vHolder.mNeedPlaySounds) {
				vHolder.mIvVideoSound
						.setImageResource(R.drawable.main_video_sound_on);
				vHolder.mVVVideo.setVolume(1.0f);
			} else {
				vHolder.mIvVideoSound
						.setImageResource(R.drawable.main_video_sound_off);
				vHolder.mVVVideo.setVolume(0);
			}

			break;
		case R.id.ll_share_layout:
			MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_on_share_click));
			Integer index = (Integer) v.getTag(R.id.position);
			// mHandler is handed over. handleMessage then treats code 100000 as a ready
			// UploadShareModel to share and -100000 as a failed image combine.
			SharedSDKUtil.getInstance().drawShareToImage(
					(SharedModel) getItem(index), mHandler);
			break;
		}
	}

	private void jumpToShareAwardListActivity(String shareId) {

		Intent intent = new Intent(mActivity, AwardMemberListActivity.class);
		intent.putExtra("_share_id", shareId);
		mActivity.startActivity(intent);
	}

	/**
	 * Optimistic like toggle, ignored for posts without a share id. Example: 3 likes, not liked:
	 * is_award becomes true and the count "4"; tapping again goes back to false and "3", never
	 * below "0". A credit hint appears only if the viewer is logged in (id not "0") and is not the
	 * author. The liker list and the button are redrawn before the request starts, so the UI does
	 * not wait for the network.
	 */
	private void doSyncAward(View v, int position2, SharedModel model) {
		if (!StringUtil.isNullOrEmpty(model.getMember_share_id())) {
			// 同步修改
			model.setIs_award(model.is_award() ? "0" : "1");
			if (model.is_award()) {
				model.setAward_count(model.getAward_count() + 1 + "");
				if (!UserMgr.getLocalMemberId().equals("0")
						&& !UserMgr.getLocalMemberId().equals(
								model.getMember_id())) {
					mCreditsView.show(ConstantSet.CREDIT_AWARD.getHintText(),
							ConstantSet.CREDIT_AWARD.getNum());
				}
			} else {
				model.setAward_count(model.getAward_count() - 1 > 0 ? (model
						.getAward_count() - 1) + "" : "0");
				if (!UserMgr.getLocalMemberId().equals("0")
						&& !UserMgr.getLocalMemberId().equals(
								model.getMember_id())) {
					mCreditsView.show(
							ConstantSet.CREDIT_CANCLE_AWARD.getHintText(),
							ConstantSet.CREDIT_CANCLE_AWARD.getNum());
				}
			}

			notifyAwardList(model, (Holder) v.getTag(R.id.tag_view_holder));
			notifyAwardInfo((Holder) v.getTag(R.id.tag_view_holder), model);

			// 请求 异步修改
			doAwardRequst(v, position2);
		}
	}

	/**
	 * A hidden video, or a visible paused one, first stops every registered video, then is shown
	 * and started with the play icon hidden. A visible playing video is paused and the play icon
	 * is shown again.
	 */
	private void switchPlayState(Holder holder) {// 切换播放的状态
		VideoView videoView = holder.mVVVideo;
		if (videoView != null) {
			ImageView playIcon = holder.mIvPlay;
			if (videoView.getVisibility() == View.GONE) {
				stopAllVideoVIew();
				videoView.setVisibility(View.VISIBLE);
				videoView.start();
				playIcon.setVisibility(View.GONE);
			} else {
				if (videoView.isPlaying()) {
					videoView.pause();
					playIcon.setVisibility(View.VISIBLE);
				} else {
					stopAllVideoVIew();
					videoView.setVisibility(View.VISIBLE);
					videoView.start();
					playIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	// 分享
	private void showShare(UploadShareModel uploadShareModel) {
		OnekeyShare oks = new OnekeyShare();
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallbackLinstener(
				uploadShareModel));
		oks.disableSSOWhenAuthorize();
		oks.setSilent(false);
		oks.setShareFromQQAuthSupport(false);
		oks.setDialogMode();
		// 设置分享事件回调
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				ActionResult result = new ActionResult();
				result.ResultObject = arg0.getName();
				sendMessage(DO_SHARE_COMPLETE, result);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});

		// 启动分享GUI
		oks.show(mActivity);
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 * @param obj
	 */
	protected void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * Maps a share platform name to its analytics event. Names of other platforms are ignored.
	 */
	private void addStatisticsEvent(String string) {
		if (!StringUtil.isNullOrEmpty(string)) {
			if (string.equals(QQ.NAME)) {
				MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_share_qq));
			} else if (string.equals(QZone.NAME)) {
				MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_share_qqzone));

			} else if (string.equals(SinaWeibo.NAME)) {
				MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_share_sina));
			} else if (string.equals(Wechat.NAME)) {
				MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_share_wechat));
			} else if (string.equals(WechatMoments.NAME)) {
				MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_share_wechatmoments));
			}
		}
	}

	/**
	 * Opens the post's comment list. selectName is Base64-decoded. The only caller in this adapter
	 * passes "".
	 */
	private void jumpToCommentList(final SharedModel sharedModel,
			String selectName) {
		Intent intent = new Intent(mActivity, SharedCommentListActivity.class);
		intent.putExtra("_shop_name", sharedModel.getShop_name());
		intent.putExtra("_dish_name", sharedModel.getDish_name());
		intent.putExtra("_shop_id", sharedModel.getShop_id());
		intent.putExtra("_share_id", sharedModel.getMember_share_id());
		intent.putExtra("member_id", sharedModel.getMember_id());
		intent.putExtra("member_name", YWBase64.decodeToString(selectName));
		mActivity.startActivity(intent);
	}

	/**
	 * 停止所有视频，将所有视频隐藏，且图片变为播放图片
	 */
	public void stopAllVideoVIew() {
		if (mVideoMap != null) {
			Set<Map.Entry<String, Holder>> set = mVideoMap.entrySet();
			Iterator<Map.Entry<String, Holder>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Holder> entry = iterator.next();
				if (entry.getValue() != null) {
					Holder holder = entry.getValue();
					stopPlayer(holder);
				}
			}
		}
	}

	/**
	 * Pauses, hides and resets the icon. The play icon stays visible only when initVideoPlay
	 * stored a video under R.id.video for this row, meaning the current post has a video.
	 */
	private void stopPlayer(Holder holder) {
		holder.mVVVideo.pause();
		holder.mVVVideo.setVisibility(View.GONE);
		holder.mIvPlay.setImageResource(R.drawable.main_play);
		if (holder.mIvPlay.getTag(R.id.video) != null) {
			holder.mIvPlay.setVisibility(View.VISIBLE);
		} else {
			holder.mIvPlay.setVisibility(View.GONE);
		}
	}

	/**
	 * A post without a shop id, or with "0", opens the list of posts for that shop name. Otherwise
	 * the shop detail page opens.
	 */
	private void jumpToShopDetail(SharedModel model) {
		if (StringUtil.isNullOrEmpty(model.getShop_id())
				|| model.getShop_id().equals("0")) {
			Intent intent = new Intent(mActivity, NoShopShareListActivity.class);
			intent.putExtra("_shop_name", model.getShop_name());
			mActivity.startActivity(intent);
		} else {

			Intent intent = new Intent(mActivity, ShopDetailActivity.class);
			intent.putExtra("_shop_id", model.getShop_id());
			intent.putExtra("_shop_name", model.getShop_name());

			mActivity.startActivity(intent);
		}

	}

	/**
	 * A missing position falls back to 0. Opens the author's member page with jump_from set to
	 * false.
	 */
	private void jumpToCenterPager(Integer position) {
		if (position == null) {
			position = 0;
		}

		Intent intent = new Intent(mActivity, OtherCenterPagerActivity.class);
		// 跳转到个人中心
		if (position <= mDataList.size()) {
			if (position < 1) {
				position = 0;
			}
			intent.putExtra("_login_member_id", mDataList.get(position)
					.getMember_id());
			intent.putExtra("jump_from", false);
			mActivity.startActivity(intent);
		}

	}

	/**
	 * The background step reads the current subscribe flag: a followed author is sent 0
	 * (unfollow), otherwise 1. Success and failure go to mHandler with the view and position, and
	 * only success flips the local flag.
	 */
	private void doConcern(final View v, final int position) {
		new ActionProcessor().startAction(mActivity, new IActionListener() {

			@Override
			public void onSuccess(ActionResult resultObject) {
				sendMsg(DO_CONCERN_SUCCESS, v, position);
			}

			@Override
			public void onError(ActionResult resultObject) {
				sendMsg(DO_CONCERN_FAILE, v, position);
			}

			@Override
			public ActionResult onAsyncRun() {
				SharedModel model = mDataList.get(position);
				return MemberReq.instance().doConcern(model.getMember_id(),
						model.isSubscribe() ? 0 : 1);
			}
		});
	}

	/**
	 * Runs after doSyncAward has already flipped the model, so it sends the new state: 1 when now
	 * liked, 0 when not. A failure reverts the toggle in mHandler.
	 */
	private void doAwardRequst(final View v, final int position2) {
		new ActionProcessor().startAction(mActivity, new IActionListener() {

			@Override
			public void onSuccess(ActionResult resultObject) {
				sendMsg(DO_AWARD_SUCCESS, v, position2);
			}

			@Override
			public void onError(ActionResult resultObject) {
				sendMsg(DO_AWARD_FAILE, v, position2);
			}

			@Override
			public ActionResult onAsyncRun() {
				SharedModel model = mDataList.get(position2);
				return DishReq.instance().doAward(model.getMember_share_id(),
						model.is_award() ? 1 : 0);
			}
		});
	}

	/**
	 * Views of one row, plus the row's own liker adapter and sound flag. Rows are recycled, so
	 * these belong to the row view, not to a post.
	 */
	public class Holder {
		public RelativeLayout mRLTuiJian;
		public RelativeLayout mRLDishImg;
		public ImageView mIVUserIco;
		public TextView mTVHeader;
		public EmojiconTextView mEmtUserName;
		public TextView mTvConcern;
		public TextView mTVDishName;
		public TextView mTVShopName;
		public TextView mTVTime;
		public ImageView mIVDishImg;
		public LinearListView mLeaveMsgListView;
		public LinearLayout mLLAward;
		public LinearLayout mLlComment;
		public LinearLayout mLlShareLayout;
		public TextView mTVDishDescibe;
		public TextView mTvComment;
		private MeasureHorizontalLayout mMeasureHorizontalLayout;
		public TextView mTVDistance;
		private MainAwardedManListAdapter mainAwardedManListAdapter;
		private TextView mTvLabel;
		public RoundProgressBar mProgressBar;

		// 以下是VideoView用的
		public ImageView mIvPlay;
		public VideoView mVVVideo;
		public ImageView mIvVideoSound;
		/**
		 * Starts false, which means muted. The sound icon click toggles it.
		 */
		private boolean mNeedPlaySounds;

		public View mLine;// 评论跟喜欢 之间的分割线

	}

	public boolean ismIsInVisibleHeader() {
		return mIsInVisibleHeader;
	}

	public void setmIsInVisibleHeader(boolean mIsInVisibleHeader) {
		this.mIsInVisibleHeader = mIsInVisibleHeader;
	}

	public boolean ismIsRecommend() {
		return mIsRecommend;
	}

	public void setmIsRecommend(boolean mIsRecommend) {
		this.mIsRecommend = mIsRecommend;
	}

	/**
	 * 通知关注状态更新
	 * 
	 * @param model
	 * @param holder
	 */
	private void notifyConcernStatus(SharedModel model, Holder holder) {
		boolean isConcern = model.isSubscribe();

		if (isConcern) {
			// 已经关注：相互关注 与 单方面关注
			if (model.isBeSubscribe()) {
				holder.mTvConcern.setText(mActivity
						.getString(R.string.subscribe_both));
			} else {
				holder.mTvConcern.setText(mActivity
						.getString(R.string.subscribe_u_only));
			}

			holder.mTvConcern.setBackgroundResource(R.drawable.yiguanzhu);
			holder.mTvConcern.setTextColor(mActivity.getResources().getColor(
					R.color.TextColorBlack));

		} else {
			holder.mTvConcern.setText(mActivity.getString(R.string.no_subscribe));
			holder.mTvConcern.setBackgroundResource(R.drawable.guanzhu);
			holder.mTvConcern.setTextColor(mActivity.getResources().getColor(
					R.color.guanzhu));
		}

		holder.mTvConcern.setVisibility(View.VISIBLE);

	}

	public boolean ismIsJumpToCenter() {
		return mIsJumpToCenter;
	}

	public void setmIsJumpToCenter(boolean mIsJumpToCenter) {
		this.mIsJumpToCenter = mIsJumpToCenter;
	}

	/**
	 * arg1 carries the row position and obj the clicked view. handleMessage uses them to find the
	 * post and the row's Holder.
	 */
	private void sendMsg(int msgType, View v, int position) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = position;
		msg.what = msgType;
		msg.obj = v;
		mHandler.sendMessage(msg);
	}

}
