/*
 * Renders a scrolling feed of shared dish posts and handles every tap inside a row. getView reuses
 * a Holder per row view, tags each clickable child with its row position and holder, then binds
 * video, follow button, comments, tags, likers and images; all taps come back to the single
 * onClick, which dispatches on view id. Likes and follows change the model and the row first, then
 * send a server request through ActionProcessor; results and share-image events come back as
 * Messages to mHandler, which undoes a failed like, flips the follow state, records share
 * statistics or opens the share dialog. mVideoMap remembers each bound holder so only one video
 * plays at a time.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.rallefen.framework.util.ClickUtil.OnActionReflactListener;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallefen.yw.util.SharedSDKUtil;
import com.rallefen.yw.util.SpannableStringUtil;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.YWBase64;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 分享列表Adapter
 * @ClassName: SharedListAdapter 
 */
public class SharedListAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Log tag used by the video error listener.
	 */
	private static final String TAG = "SharedListAdapter";
	
	/**
	 * Host screen: inflates rows, resolves strings and starts every target activity.
	 */
	private Activity mActivity;
	/**
	 * Backing list, shared with the caller; positions stored in view tags index into it, and async
	 * callbacks read it again later by position.
	 */
	private List<SharedModel> mDataList;
	/**
	 * Popup for credit gain or loss, shown when the user likes or unlikes someone else's post.
	 */
	public CreditsView mCreditsView;
	/**
	 * Dish photo options, built in the constructor.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Avatar options with rounded corners, built in the constructor.
	 */
	private DisplayImageOptions mUserIconOptions;
	/**
	 * Holders of rows bound since the last notifyDataSetChanged, keyed by the holder's default
	 * toString (Holder does not override it), so stopAllVideoVIew can pause every row's video.
	 */
	private Map<String,Holder> mVideoMap = new HashMap<String, SharedListAdapter.Holder>();
	/**
	 * 列表所在界面类型,用于确定友盟统计的头部
	 */
	private int mActivityType;

	/**
	 * Message codes for mHandler; failures use the negated success value, and DO_AWARD_SUCCESS and
	 * DO_CONCERN_FAILE have no work in handleMessage.
	 */
	private static final int DO_AWARD_SUCCESS = 100;
	private static final int DO_AWARD_FAILE = -100;
	private static final int DO_CONCERN_SUCCESS = 101;
	private static final int DO_CONCERN_FAILE = -101;
	private static final int DO_SHARE_COMPLETE = 104;
	/**
	 * Codes expected from SharedSDKUtil.drawShareToImage, which is given mHandler when the share
	 * button is tapped.
	 */
	private static final int DRAW_COMPOSE_BITMAP_COMPLETE = 100000;
	private static final int DRAW_COMPOSE_BITMAP_ERROR= -100000;
	
	/**
	 * When false, tapping an avatar does nothing.
	 */
	private boolean mIsJumpToCenter = true;
	private boolean mIsInVisibleHeader = false;
	/**
	 * Only read and written through its accessors in this class.
	 */
	private boolean mIsShowNewRecommentFlag = false;
	/**
	 * When true, the first row (position 0) shows the recommendation banner.
	 */
	private boolean mIsRecommend = false;
	
	
	

	  /**
	   * activityType selects the analytics header: 1, 2, 10 and 13 have their own strings, any
	   * other value gives an empty header.
	   */
	  public SharedListAdapter(Activity activity, List<SharedModel> dataList,	int activityType) {
		  mActivityType = activityType;
		 mActivity = activity;
		 mDataList = dataList;
		 mCreditsView = new CreditsView(mActivity);
         BitmapFactory.Options opt = new BitmapFactory.Options();
         opt.inPurgeable = true;
         // Decodes dish images at a quarter of width and height, so a 1600x1600 source becomes
         // 400x400, one sixteenth of the pixels; with RGB_565 each pixel takes two bytes instead
         // of four.
         opt.inSampleSize = 4;
         mOptions = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.dish_img_bg)
         .showImageForEmptyUri(R.drawable.dish_img_bg)
         .showImageOnFail(R.drawable.dish_img_bg)
         .cacheInMemory(true)
         .cacheOnDisk(true)
         .resetViewBeforeLoading(true)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .decodingOptions(opt)
         .imageScaleType(ImageScaleType.EXACTLY)
         .build();
         // Avatars get no loading placeholder, only a default icon for empty or failed URIs, and
         // corners rounded with radius 4.
         mUserIconOptions = new DisplayImageOptions.Builder()
         .showImageForEmptyUri(R.drawable.touxiang_list_default)
         .showImageOnFail(R.drawable.touxiang_list_default)
         .cacheInMemory(true)
         .resetViewBeforeLoading(true)
         .cacheOnDisk(true)
         .imageScaleType(ImageScaleType.EXACTLY)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .displayer(new RoundedBitmapDisplayer(4))
         .build();
	}
	 
	 /**
	  * 根据ICOM 判断集合中是否这个人
	  * @param list
	  * @param ico
	  * @return
	  */
	 public int isContain(List<MemberListModel> list,String ico) {
		// A null icon matches nothing and returns -1; otherwise each list entry must have a
		// non-null icon, and the list itself must be non-null, or the loop throws.
		if (ico != null) {
			for (int i = 0; i < list.size(); i++) {
				// Returns the index of the first member with this icon, so duplicates beyond the
				// first are never found.
				if (list.get(i).getIco().equals(ico))
					return i;
			}
		}
		return -1;
	}


	 
	
	 /**
	  * Brings the liker list in line with the model's like flag after it changed: on like, the
	  * local member is put at the head if absent; on unlike, the first entry with the member's
	  * icon is removed. For example with likers [B, C], liking gives [me, B, C] and unliking
	  * returns [B, C]. Nothing changes when the list already matches, so calling it twice is
	  * harmless.
	  */
	 public void notifyAwardList(SharedModel sharedModel,Holder holder){
		 if (sharedModel.is_award()) {  //如果被点击
				int position = isContain(sharedModel.getAward_model(), UserMgr.getLocalMemberIco());
				if (position==-1) {		 //没有找到
					MemberListModel model = new MemberListModel();
					model.setIco(UserMgr.getLocalMemberIco());
					model.setMember_id(UserMgr.getLocalMemberId());
					// Inserting at index 0 makes the current user appear first in the horizontal
					// liker strip.
					sharedModel.getAward_model().add(0,model);
					resetLineAndAwardList(sharedModel,holder);
					holder.mainAwardedManListAdapter.notificationData(sharedModel.getAward_model());
				}
			}else {
				int position = isContain(sharedModel.getAward_model(), UserMgr.getLocalMemberIco());
				if (position!=-1) {
					sharedModel.getAward_model().remove(position);
					resetLineAndAwardList(sharedModel,holder);
					holder.mainAwardedManListAdapter.notificationData(sharedModel.getAward_model());
				}
			}
	 }

	 
	 /**
	  * Keeps the divider consistent: it shows when there are likers, and hides only when there are
	  * no likers and the comment list is also hidden.
	  */
	 private void resetLineAndAwardList(SharedModel sharedModel ,Holder holder){
		 if (sharedModel.getAward_model()!=null && sharedModel.getAward_model().size() > 0) {
				holder.mLine.setVisibility(View.VISIBLE);
				holder.mMeasureHorizontalLayout.setVisibility(View.VISIBLE);
			}else {
				if (holder.mLeaveMsgListView.getVisibility() == View.GONE) {
					holder.mLine.setVisibility(View.GONE);
				}
				holder.mMeasureHorizontalLayout.setVisibility(View.GONE);
			}
	 }
	 
	 
    /**
     * 根据事件类型添加友盟统计
     * @param type
     * 事件类型
     */
    private void addMobClickEventByType(int type){
    	// Combines the screen's header with an event-specific string; type 1 like, 2 comment, 3
    	// follow, 4 shop, 5 tag, 6 share, 7 liker list.
    	String analysizeHead = getAnalysizeHeaderByActivityType();
    	String eventContent = "";
    	switch (type) {
		case 1:
			eventContent=mActivity.getString(R.string.adapter_on_award_click,analysizeHead);
			break;
		case 2:
			eventContent=mActivity.getString(R.string.adapter_on_comment_click,analysizeHead);
			break;
		case 3:
			eventContent=mActivity.getString(R.string.adapter_on_concern_click,analysizeHead);
			break;
		case 4:
			eventContent=mActivity.getString(R.string.adapter_on_shop_click,analysizeHead);
			break;
		case 5:
			eventContent=mActivity.getString(R.string.adapter_on_label_click,analysizeHead);
			break;
		case 6:
			eventContent=mActivity.getString(R.string.adapter_on_share_click,analysizeHead);
			break;
		case 7:
			eventContent=mActivity.getString(R.string.adapter_on_award_list_click,analysizeHead);
			break;
		default:
			break;
		}
    	// Any other type leaves eventContent empty, and that empty event is still sent.
    	MobclickAgent.onEvent(mActivity,eventContent);
    }
	

	@Override
	public void notifyDataSetChanged() {
		// Rebinding starts from an empty holder registry; getView registers holders again as rows
		// are drawn.
		if (mVideoMap!=null) {
			mVideoMap.clear();
		}
		super.notifyDataSetChanged();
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
		// Row id is just the position, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates the row and looks up its children only once per row view; recycled views take
        // the holder from their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.shared_list_item, parent, false);

            //初始化childviews 
            holder.mRLTuiJian = (RelativeLayout) convertView.findViewById(R.id.rl_tuijian);
            holder.mRLDishImg = (RelativeLayout) convertView.findViewById(R.id.rl_dish_img);
            holder.mIVUserIco = (ImageView) convertView.findViewById(R.id.iv_user_icon);
            holder.mEmtUserName = (EmojiconTextView) convertView.findViewById(R.id.tv_user_name);
            holder.mTvConcern = (TextView) convertView.findViewById(R.id.tv_concern);
            holder.mTVDishName = (TextView) convertView.findViewById(R.id.tv_dish_name);
            holder.mTVShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.mTvLabel = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.mLeaveMsgListView = (LinearListView) convertView.findViewById(R.id.ll_leave_word_linearlistview);
            holder.mLlShareLayout = (LinearLayout) convertView.findViewById(R.id.ll_share_layout);
            holder.mLlComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.mMeasureHorizontalLayout = (MeasureHorizontalLayout) convertView.findViewById(R.id.hl_measure_list);
            holder.mTVTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mLLAward = (LinearLayout) convertView.findViewById(R.id.ll_award);
            holder.mIVDishImg = (ImageView) convertView.findViewById(R.id.iv_dish_img);
            // Makes the photo, its container and the video as tall as the screen is wide.
            ViewUtil.setHeightWithScreenWidth(holder.mIVDishImg);
            ViewUtil.setHeightWithScreenWidth(holder.mRLDishImg);
            holder.mTVDishDescibe = (TextView) convertView.findViewById(R.id.tv_dish_describe);
            holder.mTVDishDescibe.setMaxLines(3);
            holder.mProgressBar = (RoundProgressBar) convertView.findViewById(R.id.progress);
            holder.mIvPlay = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.mVVVideo = (VideoView) convertView.findViewById(R.id.vv_video);
            holder.mIvVideoSound = (ImageView) convertView.findViewById(R.id.iv_video_sound_flag);
            // Liker adapter starts with no data; initAwardListView fills it on every bind.
            holder.mainAwardedManListAdapter = new MainAwardedManListAdapter(mActivity,null);
            holder.mLine = (View)convertView.findViewById(R.id.ml_line);
            ViewUtil.setHeightWithScreenWidth(holder.mVVVideo);
            convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
        
        //初始化viewTag
        holder.mLeaveMsgListView.setTag(R.id.position,position);
        holder.mLLAward.setTag(R.id.position,position); 
        holder.mLLAward.setTag(R.id.tag_view_holder,holder);   
        holder.mLlComment.setTag(R.id.position,position);
        holder.mTVDishName.setTag(R.id.position,position);
        holder.mTVShopName.setTag(R.id.position,position);
        holder.mIvVideoSound.setTag(holder);
        holder.mTvConcern.setTag(R.id.position,position);
        holder.mTvConcern.setTag(R.id.tag_view_holder,holder);
        holder.mIVUserIco.setTag(R.id.position,position);
        holder.mLlShareLayout.setTag(R.id.position,position);
        holder.mIVDishImg.setTag(R.id.position, position);
        holder.mIVDishImg.setTag(R.id.tag_view_holder,holder);
        holder.mVVVideo.setTag(R.id.position, position);
        holder.mVVVideo.setTag(R.id.tag_view_holder,holder);
        // Binding order matters: video first, because it stops the previous item's playback in
        // this recycled view, and bindDataWithViews runs after the comment and liker blocks
        // because it sets the divider from their visibility.
        final SharedModel item = mDataList.get(position);
        // Member names are Base64 encoded in the model and decoded for display.
        holder.mEmtUserName.setText(YWBase64.decodeToString(item.getMember_name()));
        initVideoPlay(holder,item);
        initConcern(holder,item);
        initLeaveMsgBlock(holder,item);
        initLabelItem(holder,item);
        initAwardListView(holder,item);
        holder.mTVShopName.setTag(R.id.position, position);
        // Banner appears only on the first row of a recommend list.
        if (position==0&&ismIsRecommend()) {
        	holder.mRLTuiJian.setVisibility(View.VISIBLE);
		}else {
			holder.mRLTuiJian.setVisibility(View.GONE);
		}
        bindDataWithViews(position, holder);
        // Listeners are set again on every bind; they point to this adapter, so repeating them is
        // harmless.
        setListener(holder);
		return convertView;
	}

	private void initVideoPlay(final Holder holder, SharedModel item) {
		// Every bind starts with the video hidden and paused, so a recycled row never keeps
		// playing the previous item's clip.
		holder.mVVVideo.setVisibility(View.GONE);
		if (mVideoMap.get(holder.toString())==null) {
			mVideoMap.put(holder.toString(), holder);
		}
		stopPlayer(holder);
		if (StringUtil.isNullOrEmpty(item.getVideo_url())) {
			// Clearing the R.id.video tag is how stopPlayer knows this row has no video and must
			// hide the play icon.
			holder.mIvPlay.setTag(R.id.video,null);
			holder.mIvPlay.setVisibility(View.GONE);
			holder.mIvVideoSound.setVisibility(View.GONE);
		}else {
			// Restarts playback when a clip ends; the prepared listener also sets looping, so
			// clips repeat either way.
			holder.mVVVideo.setOnCompletionListener(new OnCompletionListener() { 
				@Override 
				public void onCompletion(MediaPlayer mp) { 
					holder.mVVVideo.start(); 
				} 
			});
			holder.mVVVideo.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setLooping(true);
					mp.start();
				}
			});
			holder.mIvPlay.setTag(R.id.video,holder.mVVVideo);
			// Opens the clip as soon as the row is bound, muted and with the sound-off icon; the
			// sound toggle in onClick turns volume up to 1.
			holder.mVVVideo.openVideo(Uri.parse(item.getVideo_url()));
			holder.mIvPlay.setVisibility(View.VISIBLE);
			holder.mIvPlay.setImageResource(R.drawable.main_play);
			holder.mVVVideo.setVolume(0f);
			holder.mIvVideoSound.setImageResource(R.drawable.main_video_sound_off);
			holder.mIvVideoSound.setVisibility(View.VISIBLE);
		}
	}

	  
	/**
	 * Hides the comment block only for a non-null empty list; a null list leaves it visible. A new
	 * comment adapter is made on every bind with the share id and total comment count.
	 */
	private void initLeaveMsgBlock(Holder holder, SharedModel item) {
		if (item.getComment_model()!=null&&item.getComment_model().size() == 0) {
			holder.mLeaveMsgListView.setVisibility(View.GONE);
		}else {
			holder.mLeaveMsgListView.setVisibility(View.VISIBLE);
		}
		holder.mLeaveMsgListView.setAdapter( new MainCommentListAdapter(mActivity,item.getComment_model(),item.getMember_share_id(),item.getComment_count()));
	}
	
	/**
	 * Shows the liker strip only when there is at least one liker, and reuses the holder's adapter
	 * by pushing the new list into it.
	 */
	private void initAwardListView(Holder holder, SharedModel item) {
		if (item.getAward_model()==null || item.getAward_model().size() == 0) {
			holder.mMeasureHorizontalLayout.setVisibility(View.GONE);
		}else {
			holder.mMeasureHorizontalLayout.setVisibility(View.VISIBLE);
		}
		if (holder.mainAwardedManListAdapter!=null) {
			holder.mainAwardedManListAdapter.notificationData(item.getAward_model());
		}else {
			holder.mainAwardedManListAdapter = new MainAwardedManListAdapter(mActivity,item.getAward_model());
		}
		
		// Listeners are attached only the first time this row view's strip gets an adapter, so
		// recycled rows keep the first set; they read everything from the clicked view, not from
		// this item.
		if (holder.mMeasureHorizontalLayout.getAdapter()==null) {
			holder.mMeasureHorizontalLayout.setAdapter(holder.mainAwardedManListAdapter);
			holder.mMeasureHorizontalLayout.setOnCountClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mActivity,mActivity.getString(R.string.recommend_on_award_list_click));
					// The share id comes from the count view's R.id.tag_txt tag, not from the
					// bound item.
					String shareId = (String) v.getTag(R.id.tag_txt);
					jumpToShareAwardListActivity(shareId);
				}
			});
			holder.mMeasureHorizontalLayout.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Negative positions are ignored; otherwise the tapped liker's profile opens.
					if (position>=0) {
						MemberListModel model = (MemberListModel) parent.getItemAtPosition(position); 
						Intent intent = new Intent(mActivity,OtherCenterPagerActivity.class);
						intent.putExtra("_login_member_id", model.getMember_id());
						mActivity.startActivity(intent);
					}
				}
			});
		}
		
	
	}
	
	/**
	 * Makes the post's tag string clickable through SpannableStringUtil; each clickable span's
	 * view carries R.id.isTopic, R.id.name and R.id.id tags.
	 */
	private void initLabelItem(Holder holder,SharedModel model){
		holder.mTvLabel.setVisibility(View.VISIBLE);
		SpannableStringUtil.setSpannableStringClick(holder.mTvLabel, model.getMember_share_tag(), "#", " ", new OnClickListener() {
			@Override
			public void onClick(View v) {
				addMobClickEventByType(5);
				Boolean isTopic = (Boolean) v.getTag(R.id.isTopic);
				Intent intent = new Intent();
				// A plain tag opens the tag-filtered share list (ShareListType 4); a topic opens
				// the topic detail. A missing name becomes "" and a missing id becomes "0".
				if (!isTopic) {
					intent.setClass(mActivity, SharedListActivity.class);
					intent.putExtra("TitleName", v.getTag(R.id.name)!=null?v.getTag(R.id.name).toString():"");
					intent.putExtra("_tag_id", v.getTag(R.id.id)!=null?v.getTag(R.id.id).toString():"0");
					intent.putExtra("ShareListType", 4);
				}else {
					intent.setClass(mActivity,TopicTagDetailActivity.class);
					intent.putExtra("_topic_id", v.getTag(R.id.id)!=null?v.getTag(R.id.id).toString():"0");
					intent.putExtra("topicName", v.getTag(R.id.name)!=null?v.getTag(R.id.name).toString():"");
				}
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Hides the follow button when the author is already followed (subscribe value 1 or more) or
	 * when the author is the logged-in member; an empty member id or "0" never counts as the
	 * author. Otherwise shows the not-followed style.
	 */
	private void initConcern(Holder holder, SharedModel item) {
		String memberId = UserMgr.getLocalMemberId();
		// The subscribe string must be a valid integer, or parseInt throws while binding the row.
		if (Integer.parseInt(item.getSubscribe())>=1  || 
				(!StringUtil.isNullOrEmpty(memberId) && !memberId.equals("0") && memberId.equals(item.getMember_id()))) {
			holder.mTvConcern.setVisibility(View.GONE);
		}else {
			notifyConcernStatus(item, holder);
		}
	}
	
	/**
	 * Flag kept only for callers through isFirst and setFirst; nothing else in this class reads
	 * it.
	 */
	private boolean isFirst ;
	
    public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * 为组件注册监听事件
	 * @param holder
	 */
	private void setListener(Holder holder) {
		// Every clickable child goes to this adapter's onClick, which tells them apart by view id.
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
		 holder.mVVVideo.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Errors are only logged; false is returned to the VideoView.
				EvtLog.d(TAG, "video on error");
				return false;
			}
		});
        holder.mTVShopName.setOnClickListener(this);
	}
    
	/**
	 * 绑定数据和视图
	 * @param position
	 * @param holder
	 */
    private void bindDataWithViews(int position,final Holder holder) {
    	 final  SharedModel item = mDataList.get(position);
         ImageLoader.getInstance().displayImage(item.getIco(), holder.mIVUserIco,mUserIconOptions);
         // While the dish photo loads, the round progress bar shows percent done and hides on
         // success or failure.
         ImageLoader.getInstance().displayImage(item.getMain_photo_url(), holder.mIVDishImg, mOptions, new SimpleImageLoadingListener() {
   	  	       final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
                 @Override
                 public void onLoadingStarted(String imageUri, View view) {
                     holder.mProgressBar.setProgress(0);
                     holder.mProgressBar.setVisibility(View.VISIBLE);
                 }

                 @Override
                 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                	 holder.mProgressBar.setVisibility(View.GONE);
                 }

                 @Override
                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                     holder.mProgressBar.setVisibility(View.GONE);
                     if (loadedImage != null) {
                         ImageView imageView = (ImageView) view;
                         // Fades in only the first time a URI is shown by this listener.
                         boolean firstDisplay = !displayedImages.contains(imageUri);
                         if (firstDisplay) {
                             FadeInBitmapDisplayer.animate(imageView, 500);
                             displayedImages.add(imageUri);
                         }
                     }
                 }
             }, new ImageLoadingProgressListener() {
                 @Override
                 public void onProgressUpdate(String imageUri, View view, int current, int total) {
                	 // Converts bytes to percent, for example 30 of 120 gives round(25.0) = 25.
                	 holder.mProgressBar.setProgress(Math.round(100.0f *current/total));
                 }
             });
         holder.mTVDishName.setText(new StringBuilder().append(item.getDish_name()).toString());
         holder.mTVShopName.setText(new StringBuilder().append(item.getShop_name()).toString());
         holder.mTVTime.setText(item.getTime_tips());
         // Like member names, descriptions are Base64 decoded; an empty result hides the
         // description view.
         String descibe = YWBase64.decodeToString(item.getShare_desc());
         if(StringUtil.isNullOrEmpty(descibe)){
        	 holder.mTVDishDescibe.setVisibility(View.GONE);
         }else{
        	 holder.mTVDishDescibe.setVisibility(View.VISIBLE);
        	 holder.mTVDishDescibe.setText(descibe);
         }
		  // Divider shows when the comment list or the liker strip is visible, and hides when both
		  // are not.
		  if (holder.mLeaveMsgListView.getVisibility() != View.VISIBLE && holder.mMeasureHorizontalLayout.getVisibility() != View.VISIBLE) {
			  holder.mLine.setVisibility(View.GONE);
		  }else {
			  holder.mLine.setVisibility(View.VISIBLE);
		  }
		  // Like count and button state are set last, from the same item.
		  notifyAwardInfo(holder,item);
	}

    /**
     * Refreshes the like button background and the liker strip's count; any holder with a like
     * view is updated, even if it now shows another row.
     */
    private void notifyAwardInfo(Holder holder,SharedModel item){
    	if (holder!=null && holder.mLLAward!=null) {
    		//点赞用户列表
    		if (item.getAward_model()!=null && item.getAward_model().size() > 0) {
    			holder.mMeasureHorizontalLayout.setVisibility(View.VISIBLE);
    		}else {
    			holder.mMeasureHorizontalLayout.setVisibility(View.GONE);
    		}
    		// Passes the count as text together with the share id for this row.
    		holder.mMeasureHorizontalLayout.notifiCount(new StringBuilder().append(item.getAward_count()).toString(), item.getMember_share_id());

    		if (item.is_award()) {
    			holder.mLLAward.setBackgroundResource(R.drawable.share_list_award_check);
    		}else {
    			holder.mLLAward.setBackgroundResource(R.drawable.share_list_award_not_check);
    		}
		}
    }

	@Override
	public void onClick(final View v) {
		// Each case reads the row position or holder that getView stored in the clicked view's
		// tags.
		switch (v.getId()) {
		case R.id.iv_user_icon:
			if (ismIsJumpToCenter()) {
				jumpToCenterPager((Integer)v.getTag(R.id.position));
			}
			break;
		case R.id.tv_concern:
			addMobClickEventByType(3);
			int concernPosition = (Integer) v.getTag(R.id.position);
			doConcern(v,concernPosition);
			break;
		case R.id.ll_comment:
			addMobClickEventByType(2);
			int position = (Integer) v.getTag(R.id.position);
			SharedModel commentModel = mDataList.get(position);
			jumpToCommentList(commentModel,"");
			break;
		case R.id.tv_shop_name:
			addMobClickEventByType(4);
			int shopPosition = (Integer) v.getTag(R.id.position);
			// Positions below 1 are treated as 0.
			if(shopPosition <= mDataList.size()){
				if(shopPosition < 1){shopPosition = 0;}
				SharedModel shopModel = mDataList.get(shopPosition);
				jumpToShopDetail(shopModel); 
			}
			break;
		case R.id.iv_dish_img:
		case R.id.vv_video:
			// Photo and video taps share this case; ClickUtil calls back doDoubleClick or doClick
			// for the tap, keyed by the photo URL with the argument 200.
			final Integer clickIndex = (Integer) v.getTag(R.id.position);
			final SharedModel sharedModel = (SharedModel) getItem(clickIndex);
			final Holder holder = (Holder)v.getTag(R.id.tag_view_holder);
			ClickUtil.getInstance().doAction(sharedModel.getMain_photo_url(),200,new OnActionReflactListener(){
				@Override
				public void doDoubleClick() {
					// Double tap only likes; it never removes an existing like.
					if(!sharedModel.is_award()){//是否被点过
						doSyncAward(holder.mLLAward,clickIndex,sharedModel);
					}
				}
				@Override
				public void doClick() {
					// With a video, a single tap toggles play; without one, it opens the detail
					// screen with share and dish ids.
					if(!StringUtil.isNullOrEmpty(sharedModel.getVideo_url())){
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								 switchPlayState(holder);
							}
						});
						}else{
							Intent intent = new Intent(mActivity,SharedDetailActivity.class);
							intent.putExtra("_share_id", sharedModel.getMember_share_id());
							intent.putExtra("_dish_id", sharedModel.getDish_id());
							mActivity.startActivity(intent);
						}
					}
				});
			break;
		case R.id.ll_award:
			// The like button toggles; doSyncAward gets this view because its tags hold the holder
			// used to redraw the row.
			addMobClickEventByType(1);
			int awardPosition = (Integer) v.getTag(R.id.position);
			SharedModel model = mDataList.get(awardPosition);
			doSyncAward(v,awardPosition, model);
			break;
        case R.id.iv_video_sound_flag:
        	// The sound icon is tagged with the holder itself, not a position.
        	Holder vHolder = (Holder) v.getTag();
        	// Volume 1 with the sound-on icon, or 0 with the sound-off icon; the flag lives in the
        	// holder, so it follows the row view, not the item.
        	vHolder.mNeedPlaySounds = !vHolder.mNeedPlaySounds;
            if (vHolder.mNeedPlaySounds) {
                vHolder.mIvVideoSound.setImageResource(R.drawable.main_video_sound_on);
                vHolder.mVVVideo.setVolume(1f);
            } else {
                vHolder.mIvVideoSound.setImageResource(R.drawable.main_video_sound_off);
                vHolder.mVVVideo.setVolume(0f);
            }
			break;
        case R.id.ll_share_layout:
        	addMobClickEventByType(6);
        	Integer index = (Integer) v.getTag(R.id.position);
        	// Builds a composite share image for the item; its result arrives in mHandler as
        	// DRAW_COMPOSE_BITMAP_COMPLETE or DRAW_COMPOSE_BITMAP_ERROR.
        	SharedSDKUtil.getInstance().drawShareToImage((SharedModel) getItem(index), mHandler);
        	break;
		default:
			break;
		}
		
	}
	
	private void jumpToShareAwardListActivity(String shareId){
		Intent intent = new Intent(mActivity, AwardMemberListActivity.class);
		intent.putExtra("_share_id", shareId);
		mActivity.startActivity(intent);
	}

	/**
	 * Optimistic like: flips the flag, adjusts the count, updates the liker list and button, then
	 * sends the request; a failure makes mHandler flip it all back. Posts with an empty share id
	 * are left untouched. For example count 7 and not liked becomes liked with 8; unliking at 0
	 * stays at "0".
	 */
	private void doSyncAward(View v, int position2, SharedModel model) {
		if(!StringUtil.isNullOrEmpty(model.getMember_share_id())){
			model.setIs_award(model.is_award()?"0":"1");
			if (model.is_award()) {
				model.setAward_count(new StringBuilder().append(model.getAward_count()+1).toString());
				// Credits show only for a logged-in member (id not "0") liking someone else's
				// post.
				if(!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(model.getMember_id())){
					mCreditsView.show(ConstantSet.CREDIT_AWARD.getHintText(), ConstantSet.CREDIT_AWARD.getNum());
				}
			}else {
				model.setAward_count(model.getAward_count()-1<0?"0":new StringBuilder().append(model.getAward_count()-1).toString());
				if(!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(model.getMember_id())){
					mCreditsView.show(ConstantSet.CREDIT_CANCLE_AWARD.getHintText(), ConstantSet.CREDIT_CANCLE_AWARD.getNum());
				}
			}
			// Both redraws use the holder tagged on v, so v must carry R.id.tag_view_holder, as
			// the like button and photo do.
			notifyAwardList(model,(Holder)v.getTag(R.id.tag_view_holder));
			notifyAwardInfo((Holder)v.getTag(R.id.tag_view_holder), model);
			// The model is already flipped, so the request sends the new state.
			doAwardRequst(v,position2);
		}
	}
	


    /**
     * 改变VideoView当前状态
     * @param holder
     */
	private void switchPlayState(Holder holder){
		// A hidden video is shown and started after pausing every other row; a visible playing one
		// is paused and gets its play icon back; a visible paused one is restarted after pausing
		// the others.
		VideoView videoView = holder.mVVVideo;
         if (videoView != null) {
             ImageView playIcon = holder.mIvPlay;
             if (videoView.getVisibility() == View.GONE) {
                 // Stopping all before starting keeps one video playing at a time; it also hides
                 // this row's video, which is shown again just below.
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
	/**
	 * 分享跳转
	 * @param uploadShareModel
	 */
    private void showShare(UploadShareModel uploadShareModel) {  
        // Opens the share dialog with content built from the composite model; SSO is disabled
        // during authorization and QQ-auth sharing is turned off.
        OnekeyShare oks = new OnekeyShare();  
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallbackLinstener(uploadShareModel));  
        oks.disableSSOWhenAuthorize();  
		oks.setSilent(false);
		oks.setShareFromQQAuthSupport(false);
        oks.setDialogMode();
        oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action,
					Throwable throwable) {
			}
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				// Only success is reported; errors and cancels do nothing. The platform name is
				// posted to mHandler for statistics.
				ActionResult result = new ActionResult();
				result.ResultObject = platform.getName();
				sendMessage(DO_SHARE_COMPLETE,result);
			}
			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
        oks.show(mActivity); 
        
	}
    
    /**
     * Posts obj with no position; sendMsg is the variant that also carries a position and view.
     */
    protected void sendMessage(int what, Object obj){
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	/**
	 * 处理点赞失败、关注成功、分享完成及分享图片合成结果
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			  switch (msg.what) {
			// Undoes the optimistic like from doSyncAward using the same flip-and-count rules, so
			// the model returns to its state before the tap.
			case DO_AWARD_FAILE:
				View result = (View)msg.obj;
				int position = msg.arg1;
				SharedModel model = mDataList.get(position);
				model.setIs_award(model.is_award()?"0":"1");
				if (model.is_award()) {
					model.setAward_count(new StringBuilder().append(model.getAward_count()+1).toString());
				}else {
					model.setAward_count(model.getAward_count()-1<0?"0":new StringBuilder().append(model.getAward_count()-1).toString());
				}
				notifyAwardList(model,(Holder)result.getTag(R.id.tag_view_holder));
				// The button and count are redrawn only if the view still shows the same position,
				// since a recycled row may now hold another item.
				if(Integer.valueOf(position).equals(result.getTag(R.id.position))){	
					notifyAwardInfo((Holder)result.getTag(R.id.tag_view_holder), model);
				}
				break;
			case DO_AWARD_SUCCESS:
				break;
			case DO_CONCERN_SUCCESS:
				// Follow succeeded, so the local subscribe flag flips to match; a failure has no
				// case and leaves the button unchanged.
				SharedModel sharedModel = mDataList.get(msg.arg1);
				sharedModel.setSubscribe(sharedModel.isSubscribe() ? "0" : "1");
                View v = (View) msg.obj;
                Holder holder = (Holder)v.getTag(R.id.tag_view_holder);
                notifyConcernStatus(sharedModel, holder);
				break;
			case DO_SHARE_COMPLETE:
				ActionResult shareResult = (ActionResult)msg.obj;
				// Stores the repost credit value in shared preferences after a finished share.
				SharedPreferenceUtil.saveValue(mActivity, "constantset", "credits", ConstantSet.CREDIT_TRANSPOND.getNum());
				if (shareResult.ResultObject!=null) {
					addStatisticsEvent(shareResult.ResultObject.toString());
				}
				break;
				//画图成功,进行分享
			case DRAW_COMPOSE_BITMAP_COMPLETE:
				// The composite image is ready, so the share dialog opens with it.
				UploadShareModel uploadSharedModel = (UploadShareModel) msg.obj;
				showShare(uploadSharedModel);
				break;
			case DRAW_COMPOSE_BITMAP_ERROR:
				Toast.makeText(mActivity, "组合图片出错", 200).show();
				break;
			}
		};
	};
	/**
	 * 根据分享成功的SNS添加友盟统计
	 * @param string
	 */
	private void addStatisticsEvent(String string) {
		// Sends a share event with the screen header only for QQ, QZone, Sina Weibo, WeChat and
		// WeChat Moments; other platforms are not counted.
		if (!StringUtil.isNullOrEmpty(string)) {
			String header = getAnalysizeHeaderByActivityType();
			if (string.equals(QQ.NAME)){
				MobclickAgent.onEvent(mActivity,mActivity.getString(R.string.adapter_share_qq), header);
			}else if (string.equals(QZone.NAME)) {
				MobclickAgent.onEvent(mActivity,mActivity.getString(R.string.adapter_share_qqzone), header);
			}else if (string.equals(SinaWeibo.NAME)) {
				MobclickAgent.onEvent(mActivity,mActivity.getString(R.string.adapter_share_sina), header);
			}else if (string.equals(Wechat.NAME)) {
				MobclickAgent.onEvent(mActivity,mActivity.getString(R.string.adapter_share_wechat), header);
			}else if (string.equals(WechatMoments.NAME)) {
				MobclickAgent.onEvent(mActivity,mActivity.getString(R.string.adapter_share_wechatmoments), header);
			}
		}
	}

	/**
	 * 根据当前列表类型获取友盟统计的头部类型
	 * @return
	 */
	private String getAnalysizeHeaderByActivityType() {
		// Types other than 1, 2, 10 and 13 return an empty header.
		String analysizeHead = "";
    	switch (mActivityType) {
		case 1:
			analysizeHead = mActivity.getString(R.string.adapter_header_activity_detail);
			break;
		case 2:
			analysizeHead = mActivity.getString(R.string.adapter_header_concern);
			break;
		case 10:
			analysizeHead = mActivity.getString(R.string.adapter_header_my_center_shared);
			break;
		case 13:
			analysizeHead = mActivity.getString(R.string.adapter_header_topic_detail_list);
			break;
		}
		return analysizeHead;
	}
	 
	 /**
	  * 跳转至评论列表界面
	  * @param sharedModel
	  * @param selectName
	  */
	  private void jumpToCommentList(SharedModel sharedModel,String selectName){
		  // Opens comments for the post with shop, dish, share and author ids; selectName is
		  // Base64 decoded, and onClick passes "".
		  Intent intent = new Intent(mActivity,SharedCommentListActivity.class);
		  intent.putExtra("_shop_name", sharedModel.getShop_name());
		  intent.putExtra("_dish_name", sharedModel.getDish_name());
		  intent.putExtra("_shop_id", sharedModel.getShop_id());
		  intent.putExtra("_share_id", sharedModel.getMember_share_id());
		  intent.putExtra("member_id", sharedModel.getMember_id());
		  intent.putExtra("member_name", YWBase64.decodeToString(selectName));
		  mActivity.startActivity(intent);    
	  }
	  
	  /**
	   * 暂停 所有播放视频 恢复至初始状态
	   */
	  public void stopAllVideoVIew(){
		  // Pauses and hides the video of every registered holder, including rows off screen but
		  // still in the registry.
		  if(mVideoMap!=null){
			  Set<Entry<String, Holder>> set = mVideoMap.entrySet();
			  Iterator<Entry<String, Holder>> iterator = set.iterator();
			  while(iterator.hasNext()){
				  Entry<String, Holder> entry = iterator.next();
				  if(entry.getValue()!=null){
					   Holder holder = entry.getValue();
					   stopPlayer(holder);
				  }
			  }
		  }
	  }
	  
	  /**
	   * 停止播放视频
	   * @param holder
	   */
	  private void stopPlayer(Holder holder){
		  // Pausing before hiding keeps a hidden video from playing on; the play icon comes back
		  // only if initVideoPlay tagged the row as having a video.
		  holder.mVVVideo.pause();
		  holder.mVVVideo.setVisibility(View.GONE);
		  holder.mIvPlay.setImageResource(R.drawable.main_play);
		  if (holder.mIvPlay.getTag(R.id.video)!=null) {
			  holder.mIvPlay.setVisibility(View.VISIBLE);
		  }else {
			  holder.mIvPlay.setVisibility(View.GONE);
		  }
	  }
	  
	  /**
	   * 跳转到店铺详情界面
	   * @param model
	   */
	  private void jumpToShopDetail(SharedModel model){
		  // An empty or "0" shop id means no shop record, so the list is opened by shop name;
		  // otherwise the shop detail opens by id.
		  if(StringUtil.isNullOrEmpty(model.getShop_id())||model.getShop_id().equals("0")){
			  Intent intent = new Intent(mActivity, NoShopShareListActivity.class);
			  intent.putExtra("_shop_name", model.getShop_name());
			  mActivity.startActivity(intent);
		  }else{
			  Intent intent = new Intent(mActivity, ShopDetailActivity.class);
			  intent.putExtra("_shop_id", model.getShop_id());
			  intent.putExtra("_shop_name",model.getShop_name());
			  mActivity.startActivity(intent);
		  }
	  }
	  
	 
	  /**
	   * 跳转至个人中心主页
	   * @param position
	   */
	  private void jumpToCenterPager(Integer position) {
		  // A null position falls back to the first row, and positions below 1 are treated as 0.
		  if (position == null) {
			  position = 0;
		  }
		  Intent intent = new Intent(mActivity,OtherCenterPagerActivity.class);
		  if (position<=mDataList.size()) {
			  position = position<1?0:position;
			  intent.putExtra("_login_member_id", mDataList.get(position).getMember_id());
			  intent.putExtra("jump_from", false);
			  mActivity.startActivity(intent);
		  }
	  }
	  
	  /**
	   * 执行关注和取消关注动作，并向服务端请求执此类动作
	   * @param v
	   * @param position
	   */
	  private void doConcern(final View v,final int position) {
		  // Follows or unfollows the author: onAsyncRun reads the model at run time and sends 0
		  // when already followed, 1 otherwise; success or failure is posted to mHandler with the
		  // view and position.
		  new ActionProcessor().startAction(mActivity, new IActionListener(){
				@Override
				public void onSuccess(ActionResult result) {
	                sendMsg(DO_CONCERN_SUCCESS,v,position);
				}
				@Override
				public void onError(ActionResult result) {
					sendMsg(DO_CONCERN_FAILE,v,position);
				}
				@Override
				public ActionResult onAsyncRun() {
					SharedModel model = mDataList.get(position);
					return MemberReq.instance().doConcern(model.getMember_id(), (model.isSubscribe() ? 0 : 1));

				}
			});
	  }
	  
	  /**
	   * 执行喜欢和不喜欢动作，并向服务端请求执此类动作 
	   * @param v
	   * @param position
	   */
	  private void doAwardRequst(final View v,final int position) {
		  // Sends the like state held in the model when the request runs: 1 when liked, 0 when
		  // not; failure is posted as DO_AWARD_FAILE so mHandler can roll the like back.
		  new ActionProcessor().startAction(mActivity, new IActionListener(){
	@Override
	public void onSuccess(ActionResult result) {
		sendMsg(DO_AWARD_SUCCESS,v,position);
	}
	@Override
	public void onError(ActionResult result) {
		sendMsg(DO_AWARD_FAILE,v,position);
	}
	@Override
	public ActionResult onAsyncRun() {
		 SharedModel model = mDataList.get(position);
		return DishReq.instance().doAward(model.getMember_share_id(), model.is_award()?1:0);
	}
          });
	  }

	public boolean ismIsShowNewRecommentFlag() {
		return mIsShowNewRecommentFlag;
	}

	public void setmIsShowNewRecommentFlag(boolean mIsShowNewRecommentFlag) {
		this.mIsShowNewRecommentFlag = mIsShowNewRecommentFlag;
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
     * 将关注关系转化为文字显示  
     * @param model
     * @param holder
     */
    private void notifyConcernStatus(SharedModel model, Holder holder){
            // Followed shows a mutual text when the author also follows back, otherwise a one-way
            // text, in black; not followed uses the follow style. The button is always made
            // visible.
            boolean isConcern = model.isSubscribe();
            if (isConcern) {
                    if (model.isBeSubscribe()) {
                            holder.mTvConcern.setText(mActivity.getString(R.string.subscribe_both));
                    } else {
                            holder.mTvConcern.setText(mActivity.getString(R.string.subscribe_u_only));
                    }
                    holder.mTvConcern.setBackgroundResource(R.drawable.yiguanzhu);
                    holder.mTvConcern.setTextColor(mActivity.getResources().getColor(R.color.TextColorBlack));
            } else {
                    holder.mTvConcern.setText(mActivity.getString(R.string.no_subscribe));
                    holder.mTvConcern.setBackgroundResource(R.drawable.guanzhu);
                    holder.mTvConcern.setTextColor(mActivity.getResources().getColor(R.color.guanzhu));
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
	 * 封装sendMessage方法,点赞、关注请求结束后发送带view和位置的message
	 * 后续表现为对view的响应
	 * @param what
	 * @param v
	 * @param position
	 */
	private void sendMsg(int what,View v,int position){
		// Carries the row position in arg1 and the clicked view in obj, so the handler can find
		// the model and the holder tagged on the view.
		Message msg = mHandler.obtainMessage();
		msg.arg1 =  position;
		msg.what = what;
		msg.obj = v;
		mHandler.sendMessage(msg);
	}
	
    /**
     * Child views of one row view, created once per inflated view and reused as the row is
     * recycled; stored in the view's tag.
     */
    public class Holder {
    	public RelativeLayout mRLDishImg;
    	public RelativeLayout mRLTuiJian;
		public RoundProgressBar mProgressBar;
		public LinearListView mLeaveMsgListView;
		public LinearLayout mLLAward;
		public LinearLayout mLlComment;
		public LinearLayout mLlShareLayout;
		public ImageView mIVUserIco;
		public EmojiconTextView mEmtUserName;
		public ImageView mIVDishImg;
		public TextView mTVTime;
		public TextView mTVDishName;
		public TextView mTVShopName;
		public TextView mTVDishDescibe;
		public ImageView mIvPlay;
		public TextView mTvConcern;
		public View mLine;
		public VideoView mVVVideo;
	    public ImageView mIvVideoSound;
	    private TextView mTvLabel;
	    public TextView mTvComment;
	    public TextView mTVHeader;
	    /**
	     * Per-row liker adapter, refreshed with new data instead of replaced.
	     */
	    private MainAwardedManListAdapter mainAwardedManListAdapter;
	    /**
	     * Sound-on state toggled by the sound icon; starts false.
	     */
	    private boolean mNeedPlaySounds ;
	    private MeasureHorizontalLayout mMeasureHorizontalLayout; 
	}
	

	
}
