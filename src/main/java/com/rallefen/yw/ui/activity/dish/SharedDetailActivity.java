/*
 * Shows one share and runs the actions on it: award, comment, report, delete, recommend, edit and
 * social sharing. The share is fetched by its "_share_id" through DishReq.getShareDetail, and the
 * page shows its photo, author, description, topic and property tags, award members, comments,
 * shop, related photos and hot shops. Every request runs through an ActionProcessor whose
 * callbacks only post a code and the ActionResult to mHandler through sendMessage, so all model
 * and view updates happen in handleMessage. mDetailModel is null until the first load succeeds,
 * and onClick ignores taps until then. Local changes reach other screens through the
 * "refresh_main_list_item" broadcast, and point hints pass through the "credits" preference that
 * onResume reads.
 */
package com.rallefen.yw.ui.activity.dish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.framework.widget.linearlistview.LinearListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.model.viewmodel.LabelModel;
import com.rallefen.yw.model.viewmodel.MemberListModel;
import com.rallefen.yw.model.viewmodel.PhotoModel;
import com.rallefen.yw.model.viewmodel.SharedDetailModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.model.viewmodel.ShopListModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.activity.shop.ShopDetailActivity;
import com.rallefen.yw.ui.activity.shop.ShopListActivity;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.rallefen.yw.ui.adapter.CommentListAdapter;
import com.rallefen.yw.ui.adapter.MainAwardedManListAdapter;
import com.rallefen.yw.ui.adapter.ShareDetailContentCustomizeAdapter;
import com.rallefen.yw.ui.adapter.SharedPhotoAdapter;
import com.rallefen.yw.ui.adapter.ShopListAdapter;
import com.rallefen.yw.ui.widget.CreditsView;
import com.rallefen.yw.ui.widget.HorizontalListView;
import com.rallefen.yw.ui.widget.MeasureHorizontalLayout;
import com.rallefen.yw.util.DialogUtil;
import com.rallefen.yw.util.SpannableStringUtil;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.YWBase64;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享详情界面：图片、描述、标签、点赞、评论、店铺，以及删除、编辑、举报、推荐和分享
 */
public class SharedDetailActivity extends ActivityNetBase implements View.OnClickListener {

	/** 点赞异步请求成功*/
	private static final int DO_AWARD_SUCCESS = 100;
	/** 点赞异步请求失败*/
	private static final int DO_AWARD_FAILE = -100;
	/** 评论异步请求成功*/
	private static final int ADD_COMMENT_SUCCESS = 102;
	/** 评论异步请求失败*/
	private static final int ADD_COMMENT_FAILE = -102;
	/** 分享完成*/
	private static final int DO_SHARE_COMPLETE = 104;
	/** 举报异步请求成功*/
	private static final int DO_INFORM_SUCCESS = 105;
	/** 举报异步请求失败*/
	private static final int DO_INFORM_FAILE = -105;
	/** 删除评论异步请求成功*/
	private static final int DELETE_COMMENT_SUCCESS = 106;
	/** 删除评论异步请求失败*/
	private static final int DELETE_COMMENT_FAILE = -106;
	/** 删除分享异步请求成功*/
	private static final int DELETE_SHARE_SUCCESS = 107;
	/** 删除分享异步请求失败*/
	private static final int DELETE_SHARE_FAILE = -107;
	/** 推荐分享异步请求成功*/
	private static final int RECOMMEND_SHARE_SUCCESS = 108;
	/** 推荐分享异步请求失败*/
	private static final int RECOMMEND_SHARE_FAILE = -108;
	/** 评论列表页面*/
	private static final int REQUEST_COMMENT_LIST = 1;
	/** 编辑分享页面*/
	private static final int REQUEST_EDIT_SHARE = 2;

	/** 分享ID*/
	private String mShareId;
	/**
	 * Replaced whole on each successful load. Award and comment changes edit it in place and then
	 * broadcast it.
	 */
	private SharedDetailModel mDetailModel;
	/** 数据有修改时，加载完成后通知各列表刷新该条分享*/
	private boolean mIsChanged;
	/** 当前是否正在添加评论*/
	private boolean mIsAddComment;

	private DisplayImageOptions mOptions;
	private DisplayImageOptions mUserIconOptions;
	public CreditsView mCreditsView;
	private LoadingUpView mLoadingUpView;
	/**
	 * Created on the first share and reused afterwards; it is set up again on every showShare
	 * call.
	 */
	private OnekeyShare oks;

	private ImageView mIVRight;
	private ImageView mIVUserIcon;
	private TextView mTVUserName;
	private TextView mTVTime;
	private ImageView mIVDishImg;
	private TextView mTVDishName;
	private TextView mTVShopName;
	private TextView mTVDescribe;
	private TextView mTVTopic;
	private LinearLayout mLLLabels;
	private Button mBtnAward;
	private MeasureHorizontalLayout mAwardLayout;
	private MainAwardedManListAdapter mAwardListAdapter;
	private LinearListView mLeaverWordListView;
	private List<CommentListModel> mCommentList;
	private CommentListAdapter mCommentListAdapter;
	private View mShopInfoView;
	private TextView mTVShopTitle;
	private TextView mTVShopAddress;
	private TextView mTVShopAverage;
	private HorizontalListView mShopShareListView;
	private View mRelativeView;
	private TextView mTVRelativeAll;
	private HorizontalListView mRelativeListView;
	private View mHotShopView;
	private LinearListView mHotShopListView;
	private EditText mETComment;

	/**
	 * Built on first use in showDeleteCommentDailog and reused after that.
	 */
	private AlertDialog mDeleteCommentDialog;
	/**
	 * The comment last chosen by long press; the Sure button and deleteCommentHint both act on it.
	 */
	private CommentListModel mDeleteCommentInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariables();
		setTitleResourceId(R.string.share_detail);
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			showLoadingUpView(mLoadingUpView);
			loadData();
		} else {
			setContentNetErrorView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The transpond credit saved on DO_SHARE_COMPLETE is shown once when the page comes back.
		int num = SharedPreferenceUtil.getIntegerValueByKey(this, "constantset", "credits");
		// Only a positive value is shown. The negative value stored after deleting a share, and
		// the -1 written here, are skipped, so each saved credit appears once.
		if (num > 0) {
			mCreditsView.show(ConstantSet.CREDIT_TRANSPOND.getHintText(), num);
			SharedPreferenceUtil.saveValue(this, "constantset", "credits", -1);
		}
	}

	private void initVariables() {
		mCreditsView = new CreditsView(this);
		mLoadingUpView = new LoadingUpView(this, true);
		Intent intent = getIntent();
		if (intent != null) {
			// _dish_id is sent by most callers as well, but the detail request needs only the
			// share id.
			mShareId = intent.getStringExtra("_share_id");
		}
		// The dish photo uses one placeholder for loading, empty and failed states, and is cached
		// in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.dish_img_bg)
		.showImageForEmptyUri(R.drawable.dish_img_bg)
		.showImageOnFail(R.drawable.dish_img_bg)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		mUserIconOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.touxiang_list_default)
		.showImageOnFail(R.drawable.touxiang_list_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}

	@Override
	protected void initTitle(View currentView) {
		super.initTitle(currentView);
		currentView.findViewById(R.id.tv_title_with_right).setVisibility(View.GONE);
		mIVRight = (ImageView) currentView.findViewById(R.id.iv_title_with_right);
		mIVRight.setBackgroundResource(R.drawable.fenxiang_button);
		// Shown once the detail is loaded, because the share needs its data.
		mIVRight.setVisibility(View.GONE);
		currentView.findViewById(R.id.ll_title_with_back_title_btn_right).setOnClickListener(this);
	}

	@Override
	protected void initNormalView() {
		mNormalView = LayoutInflater.from(this).inflate(R.layout.shared_detail_layout, null);
		mIVUserIcon = (ImageView) mNormalView.findViewById(R.id.iv_user_icon);
		mTVUserName = (TextView) mNormalView.findViewById(R.id.tv_user_name);
		mTVTime = (TextView) mNormalView.findViewById(R.id.tv_time);
		mIVDishImg = (ImageView) mNormalView.findViewById(R.id.iv_dish_img);
		mTVDishName = (TextView) mNormalView.findViewById(R.id.tv_dish_name);
		mTVShopName = (TextView) mNormalView.findViewById(R.id.tv_shop_name);
		mTVDescribe = (TextView) mNormalView.findViewById(R.id.tv_dish_describe);
		mTVTopic = (TextView) mNormalView.findViewById(R.id.tv_topic);
		mLLLabels = (LinearLayout) mNormalView.findViewById(R.id.ll_tag);
		mBtnAward = (Button) mNormalView.findViewById(R.id.btn_award);
		mAwardLayout = (MeasureHorizontalLayout) mNormalView.findViewById(R.id.hl_measure_list);
		mLeaverWordListView = (LinearListView) mNormalView.findViewById(R.id.ll_leave_word_linearlistview);
		mShopInfoView = mNormalView.findViewById(R.id.ll_shop_info);
		mTVShopTitle = (TextView) mNormalView.findViewById(R.id.tv_shop_title);
		mTVShopAddress = (TextView) mNormalView.findViewById(R.id.tv_shop_address);
		mTVShopAverage = (TextView) mNormalView.findViewById(R.id.tv_average);
		mShopShareListView = (HorizontalListView) mNormalView.findViewById(R.id.hl_shop_share_list);
		mRelativeView = mNormalView.findViewById(R.id.rl_share_relative_title);
		mTVRelativeAll = (TextView) mNormalView.findViewById(R.id.iv_show_all_relative_share);
		mRelativeListView = (HorizontalListView) mNormalView.findViewById(R.id.hl_relative_share_list);
		mHotShopView = mNormalView.findViewById(R.id.rl_hot_shop);
		mHotShopListView = (LinearListView) mNormalView.findViewById(R.id.ll_shops_linearlistview);
		View lyInputView = mNormalView.findViewById(R.id.ic_commint_input);
		mETComment = (EditText) lyInputView.findViewById(R.id.et_comment);

		// The photo is square, as wide as the screen.
		ViewUtil.setHeightWithScreenWidth(mIVDishImg);
		// The comment box always shows the local member's own icon, whatever share is loaded.
		ImageLoader.getInstance().displayImage(UserMgr.getLocalMemberIco(),
				(ImageView) lyInputView.findViewById(R.id.iv_user_ico_comment), mUserIconOptions);

		// Everything stays hidden until the first load fills it.
		mNormalView.findViewById(R.id.scrollview).setVisibility(View.INVISIBLE);

		// All these taps route to onClick, which does nothing until mDetailModel is set.
		mIVUserIcon.setOnClickListener(this);
		mTVUserName.setOnClickListener(this);
		mTVShopName.setOnClickListener(this);
		mShopInfoView.setOnClickListener(this);
		mBtnAward.setOnClickListener(this);
		mTVRelativeAll.setOnClickListener(this);
		mNormalView.findViewById(R.id.more).setOnClickListener(this);
		mNormalView.findViewById(R.id.rl_comment).setOnClickListener(this);
		mNormalView.findViewById(R.id.iv_show_all_hot_shops).setOnClickListener(this);
		lyInputView.findViewById(R.id.btn_send_comment).setOnClickListener(this);
		setListener();
	}

	private void setListener() {
		mETComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Send, Done and IME_NULL (for example the Enter key) all submit. Returning false
				// leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL) {
					sendCommint();
				}
				return false;
			}
		});

		mAwardLayout.setOnCountClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SharedDetailActivity.this, AwardMemberListActivity.class);
				// Tapping the count area opens the full list of members who awarded the share.
				intent.putExtra("_share_id", mShareId);
				startActivity(intent);
			}
		});
		mAwardLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) {
					MemberListModel model = (MemberListModel) parent.getItemAtPosition(position);
					jumpToCenterPager(model.getMember_id());
				}
			}
		});

		mLeaverWordListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {

			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				// The position is checked against the current list, which showData replaces on
				// every load.
				if (position >= 0 && position < mCommentList.size()) {
					// Tapping a comment starts a reply: "@name " is added to the input.
					CommentListModel model = mCommentList.get(position);
					String etStr = mETComment.getText().toString();
					// Example: input "nice" and a decoded name "name" give "nice @name ". An empty
					// input gives "@name ". The cursor is then moved to the end.
					String str = etStr + (etStr.length() > 0 ? " @" : "@") + YWBase64.decodeToString(model.getMember_name()) + " ";
					mETComment.requestFocusFromTouch();
					ImeUtil.showInputKeyboard(mETComment);
					mETComment.setText(str);
					mETComment.setSelection(str.length());
				}
			}
		});
		mLeaverWordListView.setOnItemLongClickListener(new LinearListView.OnItemLongClickListener() {

			@Override
			public void onItemLongClick(LinearListView parent, View view, final int position, long id) {
				if (position < 0 || position >= mCommentList.size()) {
					return;
				}
				// Other members' comments offer only the report entry; the member's own comments
				// can be deleted too.
				int arrayId = R.array.do_inform;
				if (isLocalMember(mCommentList.get(position).getMember_id())) {
					arrayId = R.array.do_my_inform;
				}
				Dialog dialog = DialogUtil.creatSelectDialog(SharedDetailActivity.this, arrayId, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int positionsub, long id) {
						CommentListModel model = mCommentList.get(position);
						// The dialog's own row id chooses the action: 0 reports the comment as
						// type 2, and any other id asks to delete it. The comment is found through
						// the long-pressed position captured as final.
						if (id == 0) {
							doInform(model.getComment_id(), 2);
						} else {
							mDeleteCommentInfo = model;
							showDeleteCommentDailog();
						}
					}
				});
				dialog.show();
			}
		});

		// One listener serves both photo strips. It opens a new SharedDetailActivity for the
		// tapped photo's share, stacked on top of this one.
		AdapterView.OnItemClickListener photoClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoModel photoModel = (PhotoModel) parent.getItemAtPosition(position);
				if (photoModel != null) {
					Intent intent = new Intent(SharedDetailActivity.this, SharedDetailActivity.class);
					intent.putExtra("_share_id", photoModel.getMember_share_id());
					intent.putExtra("_dish_id", photoModel.getDish_id());
					startActivity(intent);
				}
			}
		};
		mShopShareListView.setOnItemClickListener(photoClick);
		mRelativeListView.setOnItemClickListener(photoClick);

		mHotShopListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {

			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				// The shop list is read from mDetailModel at tap time; the adapter in showData was
				// built over the same list.
				List<ShopListModel> shops = mDetailModel.getShop_list_item();
				if (position >= 0 && position < shops.size()) {
					jumpToShopDetail(shops.get(position).getShop_id(), shops.get(position).getShop_name());
				}
			}
		});
	}

	@Override
	protected void onNetErrorViewClick() {
		// A retry happens only when the network is back; otherwise the error view stays.
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			showLoadingUpView(mLoadingUpView);
			loadData();
		}
	}

	@Override
	protected void loadData() {
		// Used for the first load and for every reload after a comment, an edit or a returning
		// result.
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(LOAD_DATA_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(LOAD_DATA_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				return DishReq.instance().getShareDetail(mShareId);
			}
		});
	}

	/**
	 * Created with the Activity on its thread, so every callback posted through sendMessage is
	 * handled on the UI thread. Every message carries an ActionResult in obj.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActionResult result = (ActionResult) msg.obj;
			switch (msg.what) {
			case LOAD_DATA_SUCCESS:
				// The new model replaces the old one, and showData rebuilds every block from it.
				mDetailModel = (SharedDetailModel) result.ResultObject;
				showData();
				dismissLoadingUpView(mLoadingUpView);
				// A reload after a comment or an edit tells the lists to update this share.
				if (mIsChanged) {
					mIsChanged = false;
					sendRefreshBroadcast();
				}
				break;

			case LOAD_DATA_FAILE:
				dismissLoadingUpView(mLoadingUpView);
				// If the network was lost, the page switches to the error view; otherwise the
				// server's message is shown and the current content stays.
				if (!NetUtil.isNetworkAvailable()) {
					setContentNetErrorView();
				} else {
					showErrorMsg(result);
				}
				break;

			case DO_AWARD_SUCCESS:
				// Success only flips the local award state; the body of the reply is not read.
				notifyAwardChanged();
				break;

			case ADD_COMMENT_SUCCESS:
				// The loading view shown by sendCommint stays up through the reload and is
				// dismissed by the LOAD_DATA_SUCCESS or LOAD_DATA_FAILE case.
				mIsAddComment = false;
				// The credit hint is shown only for a member's first comment on someone else's
				// share; the check runs on the list from before the reload.
				boolean isSumitComment = isLocalMember(getShare().getMember_id());
				// Example: the owner of the share is true at once. A non-owner with an earlier
				// comment in the old list becomes true in the loop. Anyone else stays false and
				// sees the hint.
				for (int i = 0; !isSumitComment && i < mCommentList.size(); i++) {
					isSumitComment = isLocalMember(mCommentList.get(i).getMember_id());
				}
				mETComment.getText().clear();
				ImeUtil.hideSoftInput(SharedDetailActivity.this, mETComment);
				if (!isSumitComment) {
					mCreditsView.show(ConstantSet.CREDIT_COMMENT.getHintText(), ConstantSet.CREDIT_COMMENT.getNum());
				}
				// The reload brings the new comment with its server id.
				mIsChanged = true;
				loadData();
				break;

			case ADD_COMMENT_FAILE:
				mIsAddComment = false;
				dismissLoadingUpView(mLoadingUpView);
				showErrorMsg(result);
				break;

			case DO_SHARE_COMPLETE:
				// The credit is saved rather than shown here; onResume shows it once when the page
				// resumes.
				SharedPreferenceUtil.saveValue(SharedDetailActivity.this, "constantset", "credits", ConstantSet.CREDIT_TRANSPOND.getNum());
				if (result.ResultObject != null) {
					addStatisticsEvent(result.ResultObject.toString());
				}
				break;

			case DO_INFORM_SUCCESS:
				dismissLoadingUpView(mLoadingUpView);
				toast(getString(R.string.do_infom_success_hint));
				break;

			case DELETE_COMMENT_SUCCESS:
				dismissLoadingUpView(mLoadingUpView);
				deleteCommentHint();
				break;

			case DELETE_SHARE_SUCCESS:
				dismissLoadingUpView(mLoadingUpView);
				// The owner check decides both the points deduction and the "1"/"0" flag in the
				// delete broadcast.
				boolean isDeleteBySelf = isLocalMember(getShare().getMember_id());
				// The points the share earned are taken off again; the lists show them once.
				if (isDeleteBySelf && result.ResultObject != null) {
					SharedPreferenceUtil.saveValue(SharedDetailActivity.this, "constantset", "credits",
							-Integer.parseInt(result.ResultObject.toString()));
				}
				// Listeners of "delete_share" get the id and who deleted it, and then this page
				// closes.
				sendBroadCastV("delete_share", UserMgr.combineDeleteShareParams(mShareId, isDeleteBySelf ? "1" : "0"));
				finish();
				break;

			case RECOMMEND_SHARE_SUCCESS:
				dismissLoadingUpView(mLoadingUpView);
				toast(getString(R.string.recomment_share_hint));
				break;

			// Each remaining failure dismisses the loading view and shows the server's message.
			// Local state is left as it was; for example, the award is not flipped.
			case DO_AWARD_FAILE:
			case DO_INFORM_FAILE:
			case DELETE_COMMENT_FAILE:
			case DELETE_SHARE_FAILE:
			case RECOMMEND_SHARE_FAILE:
				dismissLoadingUpView(mLoadingUpView);
				showErrorMsg(result);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Wraps the code and result in a message taken from mHandler. It is called from the
	 * ActionProcessor callbacks and from the share callback.
	 */
	protected void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * Valid only after the first load; callers rely on onClick's guard or run from handler cases
	 * that follow a load.
	 */
	private SharedModel getShare() {
		return mDetailModel.getMember_share_detail();
	}

	/**
	 * Member id "0" is a guest, never the owner of anything.
	 */
	private boolean isLocalMember(String memberId) {
		String localId = UserMgr.getLocalMemberId();
		return !"0".equals(localId) && localId.equals(memberId);
	}

	/**
	 * Runs after every successful load, so each block sets its visibility in both branches and
	 * label views are cleared before being added again.
	 */
	private void showData() {
		SharedModel share = getShare();
		ImageLoader.getInstance().displayImage(share.getIco(), mIVUserIcon, mUserIconOptions);
		ImageLoader.getInstance().displayImage(share.getMain_photo_url(), mIVDishImg, mOptions);
		mTVUserName.setText(YWBase64.decodeToString(share.getMember_name()));
		mTVTime.setText(share.getTime_tips());
		mTVDishName.setText(share.getDish_name());
		mTVShopName.setText("@" + share.getShop_name());
		String describe = YWBase64.decodeToString(share.getShare_desc());
		if (StringUtil.isNullOrEmpty(describe)) {
			mTVDescribe.setVisibility(View.GONE);
		} else {
			mTVDescribe.setVisibility(View.VISIBLE);
			mTVDescribe.setText(describe);
		}
		SpannableStringUtil.setSpannableStringClick(mTVTopic, share.getMember_share_tag(), "#", " ", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The tags come from SpannableStringUtil on the tapped span. A missing name falls
				// back to "" and a missing id to "0". isTopic chooses between the topic detail
				// page and share list type 4 for a plain tag.
				String name = v.getTag(R.id.name) != null ? v.getTag(R.id.name).toString() : "";
				String id = v.getTag(R.id.id) != null ? v.getTag(R.id.id).toString() : "0";
				if (!(Boolean) v.getTag(R.id.isTopic)) {
					intent.setClass(SharedDetailActivity.this, SharedListActivity.class);
					intent.putExtra("TitleName", name);
					intent.putExtra("_tag_id", id);
					intent.putExtra("ShareListType", 4);
				} else {
					intent.setClass(SharedDetailActivity.this, TopicTagDetailActivity.class);
					intent.putExtra("_topic_id", id);
					intent.putExtra("topicName", name);
				}
				startActivity(intent);
			}
		});
		notifyLabels();

		// Null lists from the server are replaced by empty lists in the model, so later size() and
		// add calls in notifyAwardInfo and notifyAwardChanged work on them.
		if (mDetailModel.getAwarded_member_item() == null) {
			mDetailModel.setAwarded_member_item(new ArrayList<MemberListModel>());
		}
		// The award adapter is created once and later handed the new list, whereas the comment
		// adapter below is rebuilt on every load.
		if (mAwardListAdapter == null) {
			mAwardListAdapter = new MainAwardedManListAdapter(this, mDetailModel.getAwarded_member_item());
			mAwardLayout.setAdapter(mAwardListAdapter);
		} else {
			mAwardListAdapter.notificationData(mDetailModel.getAwarded_member_item());
		}
		notifyAwardInfo();

		if (mDetailModel.getComment_list_item() == null) {
			mDetailModel.setComment_list_item(new ArrayList<CommentListModel>());
		}
		// The adapter shares this list object, so removing from it and notifying updates the view.
		mCommentList = mDetailModel.getComment_list_item();
		mCommentListAdapter = new CommentListAdapter(this, mCommentList);
		mLeaverWordListView.setAdapter(mCommentListAdapter);
		notifyCommentCount();

		notifyShopInfo();
		notifyPhotoList(mRelativeView, mRelativeListView, mDetailModel.getShare_photo_item());
		// The "all" label is updated only when the count is above 0; for example, 12 gives the
		// show_all text followed by "(12)".
		if (mDetailModel.getShare_photo_item_count() > 0) {
			mTVRelativeAll.setText(getString(R.string.show_all) + "(" + mDetailModel.getShare_photo_item_count() + ")");
		}
		List<ShopListModel> shops = mDetailModel.getShop_list_item();
		if (shops == null || shops.size() == 0) {
			mHotShopView.setVisibility(View.GONE);
		} else {
			mHotShopView.setVisibility(View.VISIBLE);
			mHotShopListView.setAdapter(new ShopListAdapter(this, shops));
		}

		// The content and the share button are revealed only once they are filled.
		mNormalView.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
		if (mIVRight != null) {
			mIVRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 菜品属性标签，点击进入该属性的分享列表
	 */
	private void notifyLabels() {
		// Old labels are removed first so a reload does not add them twice.
		mLLLabels.removeAllViews();
		List<LabelModel> labels = mDetailModel.getDish_property_item();
		if (labels == null || labels.size() == 0) {
			mLLLabels.setVisibility(View.GONE);
			return;
		}
		mLLLabels.setVisibility(View.VISIBLE);
		for (int i = 0; i < labels.size(); i++) {
			// Each label is held as final per pass, so every click listener keeps its own label.
			final LabelModel label = labels.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.share_detail_dish_label_list_item, null);
			TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
			tvLabel.setText(label.getProperty_name());
			tvLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SharedDetailActivity.this, SharedListActivity.class);
					intent.putExtra("ShareListType", 6);
					intent.putExtra("TitleName", label.getProperty_name());
					intent.putExtra("SearchKey", label.getProperty_name());
					intent.putExtra("_dish_property_id", label.getDish_property_id());
					startActivity(intent);
				}
			});
			mLLLabels.addView(view);
		}
	}

	private void notifyAwardInfo() {
		SharedModel share = getShare();
		// The button background shows whether the local member has awarded the share.
		if (share.is_award()) {
			mBtnAward.setBackgroundResource(R.drawable.xiangqing_zan_down);
		} else {
			mBtnAward.setBackgroundResource(R.drawable.xiangqing_zan_blue);
		}
		List<MemberListModel> members = mDetailModel.getAwarded_member_item();
		// The member strip is hidden when nobody has awarded, and the count text comes from the
		// share's award_count.
		mAwardLayout.setVisibility(members.size() > 0 ? View.VISIBLE : View.GONE);
		mAwardLayout.notifiCount(String.valueOf(share.getAward_count()), mShareId);
	}

	private void notifyCommentCount() {
		mLeaverWordListView.setVisibility(mCommentList.size() > 0 ? View.VISIBLE : View.GONE);
		// The entry row follows the server's comment_count while the inline list follows the
		// loaded items, so the two can differ in visibility.
		mNormalView.findViewById(R.id.rl_comment).setVisibility(getShare().getComment_count() > 0 ? View.VISIBLE : View.GONE);
	}

	private void notifyShopInfo() {
		ShopListModel shop = mDetailModel.getShop_deatil();
		if (shop == null) {
			mShopInfoView.setVisibility(View.GONE);
			return;
		}
		mShopInfoView.setVisibility(View.VISIBLE);
		mTVShopTitle.setText(shop.getShop_name());
		mTVShopAddress.setText(shop.getAddress());
		if (StringUtil.isNullOrEmpty(shop.getArg_spend())) {
			mTVShopAverage.setVisibility(View.GONE);
		} else {
			mTVShopAverage.setVisibility(View.VISIBLE);
			mTVShopAverage.setText(getString(R.string.share_detail_avg_price, shop.getArg_spend()));
		}
		// The shop photo strip has no separate wrapper, so the list view is passed as both the
		// block and the list.
		notifyPhotoList(mShopShareListView, mShopShareListView, mDetailModel.getShop_share());
	}

	private void notifyPhotoList(View block, HorizontalListView listView, List<PhotoModel> photos) {
		// A null or empty list hides the block; otherwise a new adapter is set on each call.
		if (photos == null || photos.size() == 0) {
			block.setVisibility(View.GONE);
		} else {
			block.setVisibility(View.VISIBLE);
			listView.setAdapter(new SharedPhotoAdapter(this, photos));
		}
	}

	/**
	 * The award state is flipped locally, mirroring the 0/1 that doAward sent.
	 */
	private void notifyAwardChanged() {
		SharedModel share = getShare();
		// Example: with award_count 5 and no award yet, is_award becomes "1", the count becomes 6
		// and the local member is put at the front. Cancelling from 0 keeps 0 through max, and the
		// first entry with the local id is removed.
		boolean isAward = !share.is_award();
		share.setIs_award(isAward ? "1" : "0");
		List<MemberListModel> members = mDetailModel.getAwarded_member_item();
		if (isAward) {
			share.setAward_count(String.valueOf(share.getAward_count() + 1));
			MemberListModel model = new MemberListModel();
			model.setIco(UserMgr.getLocalMemberIco());
			model.setMember_id(UserMgr.getLocalMemberId());
			members.add(0, model);
		} else {
			share.setAward_count(String.valueOf(Math.max(share.getAward_count() - 1, 0)));
			for (int i = 0; i < members.size(); i++) {
				if (UserMgr.getLocalMemberId().equals(members.get(i).getMember_id())) {
					members.remove(i);
					break;
				}
			}
		}
		mAwardListAdapter.notificationData(members);
		notifyAwardInfo();
		// Point hints appear only for a logged-in member (id not "0") on someone else's share.
		if (!"0".equals(UserMgr.getLocalMemberId()) && !isLocalMember(share.getMember_id())) {
			if (isAward) {
				mCreditsView.show(ConstantSet.CREDIT_AWARD.getHintText(), ConstantSet.CREDIT_AWARD.getNum());
			} else {
				mCreditsView.show(ConstantSet.CREDIT_CANCLE_AWARD.getHintText(), ConstantSet.CREDIT_CANCLE_AWARD.getNum());
			}
		}
		sendRefreshBroadcast();
	}

	/**
	 * Hands the changed share to every list that shows it.
	 */
	private void sendRefreshBroadcast() {
		sendBroadCastP("refresh_main_list_item", mDetailModel);
	}

	@Override
	public void onClick(View v) {
		// Nothing but the title works before the detail is loaded.
		if (mDetailModel == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_title_with_back_title_btn_right:
			showShare();
			break;
		case R.id.btn_award:
			doAward();
			break;
		case R.id.btn_send_comment:
			sendCommint();
			break;
		case R.id.more:
			showMoreDialog();
			break;
		case R.id.iv_user_icon:
		case R.id.tv_user_name:
			jumpToCenterPager(getShare().getMember_id());
			break;
		case R.id.tv_shop_name:
			jumpToShopDetail(getShare().getShop_id(), getShare().getShop_name());
			break;
		case R.id.ll_shop_info:
			// The shop block is visible only when shop detail exists, so it is read directly here.
			jumpToShopDetail(mDetailModel.getShop_deatil().getShop_id(), mDetailModel.getShop_deatil().getShop_name());
			break;
		case R.id.rl_comment:
			jumpToCommentList();
			break;
		case R.id.iv_show_all_relative_share:
			Intent relative = new Intent(this, RelativeSharedListActivity.class);
			relative.putExtra("_dish_name", getShare().getDish_name());
			startActivity(relative);
			break;
		case R.id.iv_show_all_hot_shops:
			Intent shops = new Intent(this, ShopListActivity.class);
			shops.putExtra("TitleName", getString(R.string.show_all_shop));
			shops.putExtra("_share_id", mShareId);
			startActivity(shops);
			break;
		default:
			break;
		}
	}

	private void jumpToCenterPager(String memberId) {
		Intent intent = new Intent(this, OtherCenterPagerActivity.class);
		intent.putExtra("_login_member_id", memberId);
		intent.putExtra("jump_from", false);
		startActivity(intent);
	}

	/**
	 * A share without a shop id ("" or "0") has only a shop name; its list is opened instead.
	 */
	private void jumpToShopDetail(String shopId, String shopName) {
		Intent intent;
		if (StringUtil.isNullOrEmpty(shopId) || shopId.equals("0")) {
			intent = new Intent(this, NoShopShareListActivity.class);
		} else {
			intent = new Intent(this, ShopDetailActivity.class);
			intent.putExtra("_shop_id", shopId);
		}
		intent.putExtra("_shop_name", shopName);
		startActivity(intent);
	}

	private void jumpToCommentList() {
		SharedModel share = getShare();
		Intent intent = new Intent(this, SharedCommentListActivity.class);
		intent.putExtra("_share_id", mShareId);
		intent.putExtra("_shop_id", share.getShop_id());
		intent.putExtra("_shop_name", share.getShop_name());
		intent.putExtra("_dish_name", share.getDish_name());
		intent.putExtra("member_id", share.getMember_id());
		// Started for a result, so a RESULT_OK return triggers a reload in onActivityResult.
		startActivityForResult(intent, REQUEST_COMMENT_LIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A comment added on the list page, or a saved edit, is fetched again.
		if ((requestCode == REQUEST_COMMENT_LIST || requestCode == REQUEST_EDIT_SHARE) && resultCode == RESULT_OK) {
			// mIsChanged makes the reload broadcast the updated share.
			mIsChanged = true;
			showLoadingUpView(mLoadingUpView);
			loadData();
		}
	}

	/**
	 * The owner may edit or delete the share, an admin may recommend, delete or report it, and
	 * anyone else may report it.
	 */
	private void showMoreDialog() {
		final boolean isOwner = isLocalMember(getShare().getMember_id());
		final boolean isAdmin = !isOwner && UserMgr.isAdmin();
		// Each role gets its own array, and the position handling below must follow that array's
		// row order.
		int arrayId = isOwner ? R.array.share_delete_select : (isAdmin ? R.array.share_admin_select : R.array.share_select);
		Dialog dialog = DialogUtil.creatSelectDialog(this, arrayId, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isOwner) {
					if (position == 0) {
						jumpToEditShare();
					} else {
						showDeleteShareDialog();
					}
				} else if (isAdmin) {
					if (position == 0) {
						recommendShare();
					} else if (position == 1) {
						showDeleteShareDialog();
					} else {
						doInform(mShareId, 1);
					}
				} else {
					doInform(mShareId, 1);
				}
			}
		});
		dialog.show();
	}

	private void jumpToEditShare() {
		Intent intent = new Intent(this, SharedDishActivity.class);
		intent.putExtra("_edit_share", true);
		// The cast lets the SharedModel go into the extra as Serializable; it fails at runtime if
		// the model does not implement it.
		intent.putExtra("_share_model", (Serializable) getShare());
		startActivityForResult(intent, REQUEST_EDIT_SHARE);
	}

	private void showDeleteShareDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is set, and then the sure_dialog layout
		// takes the place of the default content. Unlike the comment dialog, a new one is built on
		// every call.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.sure_dialog);
		((TextView) window.findViewById(R.id.tv_dialog_layout_msg)).setText(getString(R.string.delete_share_hint));
		Button btnCancle = (Button) window.findViewById(R.id.btn_dialog_layout_cancel);
		Button btnSure = (Button) window.findViewById(R.id.btn_dialog_layout_sure);
		btnCancle.setText(getString(R.string.btn_text_cancel));
		btnSure.setText(getString(R.string.btn_text_delete));
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is closed first; a successful delete finishes the page from the
				// handler.
				deleteShare();
			}
		});
	}

	private void deleteShare() {
		// Same flow as the other actions: the loading view goes up, the request runs in
		// onAsyncRun, and both outcomes go to mHandler, where the loading view is dismissed.
		showLoadingUpView(mLoadingUpView);
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(DELETE_SHARE_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(DELETE_SHARE_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				return DishReq.instance().deleteShare(mShareId);
			}
		});
	}

	private void recommendShare() {
		showLoadingUpView(mLoadingUpView);
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(RECOMMEND_SHARE_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(RECOMMEND_SHARE_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				return DishReq.instance().recommendShare(mShareId);
			}
		});
	}

	/**
	 * 举报，type 1 为分享，2 为评论
	 */
	private void doInform(final String id, final int type) {
		showLoadingUpView(mLoadingUpView);
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(DO_INFORM_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(DO_INFORM_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				// The type is passed to the server unchanged: 1 from the more dialog for the
				// share, 2 from the comment long press.
				return DishReq.instance().doInform(id, type);
			}
		});
	}

	/**
	 * 点赞或取消点赞
	 */
	private void doAward() {
		// No loading view is shown for an award.
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(DO_AWARD_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(DO_AWARD_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				// Sends 0 to cancel or 1 to award, based on the state at the time of the request;
				// the handler flips the state only after success.
				return DishReq.instance().doAward(mShareId, getShare().is_award() ? 0 : 1);
			}
		});
	}

	private void sendCommint() {
		// Blank input is discarded with no request; a second send waits for the first.
		if (StringUtil.isNullOrEmpty(mETComment.getText().toString().trim())) {
			mETComment.getText().clear();
			ImeUtil.hideSoftInput(this, mETComment);
		} else if (!mIsAddComment) {
			// Set before the request starts and cleared by both ADD_COMMENT handler cases.
			mIsAddComment = true;
			showLoadingUpView(mLoadingUpView);
			// The trimmed text is taken at send time and captured as final, so edits made after
			// tapping do not change what is sent.
			final String content = mETComment.getText().toString().trim();
			new ActionProcessor().startAction(this, new IActionListener() {

				@Override
				public void onSuccess(ActionResult result) {
					sendMessage(ADD_COMMENT_SUCCESS, result);
				}

				@Override
				public void onError(ActionResult result) {
					sendMessage(ADD_COMMENT_FAILE, result);
				}

				@Override
				public ActionResult onAsyncRun() {
					return DishReq.instance().addComment(mShareId, content);
				}
			});
		}
	}

	protected void showDeleteCommentDailog() {
		// Built once; the Sure button acts on whichever comment was long-pressed last.
		if (null == mDeleteCommentDialog) {
			mDeleteCommentDialog = new AlertDialog.Builder(this).create();
			// As with the share dialog, the window gets the sure_dialog layout only after show.
			mDeleteCommentDialog.show();
			Window window = mDeleteCommentDialog.getWindow();
			window.setContentView(R.layout.sure_dialog);
			((TextView) window.findViewById(R.id.tv_dialog_layout_msg)).setText(getString(R.string.delete_comment_hint));
			Button btnCancle = (Button) window.findViewById(R.id.btn_dialog_layout_cancel);
			Button btnSure = (Button) window.findViewById(R.id.btn_dialog_layout_sure);
			btnCancle.setText(getString(R.string.btn_text_cancel));
			btnSure.setText(getString(R.string.btn_text_delete));
			btnCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDeleteCommentDialog.dismiss();
				}
			});
			btnSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDeleteCommentDialog.dismiss();
					// mDeleteCommentInfo is read when Sure is tapped, so it is the comment last
					// chosen by long press.
					delelteComment(mDeleteCommentInfo.getComment_id());
				}
			});
		} else if (!mDeleteCommentDialog.isShowing()) {
			mDeleteCommentDialog.show();
		}
	}

	protected void delelteComment(final String commentId) {
		showLoadingUpView(mLoadingUpView);
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(DELETE_COMMENT_SUCCESS, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(DELETE_COMMENT_FAILE, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				return DishReq.instance().deleteComment(commentId);
			}
		});
	}

	/**
	 * The comment is removed before the scan, so the deduction hint shows only when the member
	 * has no comment left and does not own the share.
	 */
	private void deleteCommentHint() {
		SharedModel share = getShare();
		// The removed object comes from the same list, so remove finds it; the adapter shares that
		// list, so notifying it is enough.
		mCommentList.remove(mDeleteCommentInfo);
		mCommentListAdapter.notifyDataSetChanged();
		// Example: a count of 1 becomes 0, and notifyCommentCount then hides the comment entry
		// row; a count of 0 stays 0.
		share.setComment_count(String.valueOf(Math.max(share.getComment_count() - 1, 0)));
		notifyCommentCount();
		boolean isSumitComment = isLocalMember(share.getMember_id());
		for (int i = 0; !isSumitComment && i < mCommentList.size(); i++) {
			isSumitComment = isLocalMember(mCommentList.get(i).getMember_id());
		}
		if (!isSumitComment) {
			mCreditsView.show(ConstantSet.CREDIT_DELETE_COMMENT.getHintText(), ConstantSet.CREDIT_DELETE_COMMENT.getNum());
		}
		sendRefreshBroadcast();
	}

	private void showShare() {
		SharedModel share = getShare();
		if (oks == null) {
			oks = new OnekeyShare();
		}
		// The web address, the base URL plus "shareDetail/" plus the id, serves as the title link,
		// the page link and the site link, and it ends the text.
		String webUrl = ServerAPIConstant.getWebAppUrl() + "shareDetail/" + mShareId;
		oks.setTitle(share.getDish_name() + "");
		oks.setTitleUrl(webUrl);
		// The text is the decoded description, then the fixed app mention, then the link.
		oks.setText(YWBase64.decodeToString(share.getShare_desc()) + " @因味-美食分享" + webUrl);
		oks.setImageUrl(share.getMain_photo_url());
		oks.setUrl(webUrl);
		oks.setSite("分享详情");
		oks.setSiteUrl(webUrl);
		oks.setShareContentCustomizeCallback(new ShareDetailContentCustomizeAdapter(share.getDish_name()));
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
				ActionResult result = new ActionResult();
				result.ResultObject = platform.getName();
				// The platform name travels through the handler, which uses it both to store the
				// credit and to record the statistics event.
				sendMessage(DO_SHARE_COMPLETE, result);
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		oks.setSilent(false);
		oks.setShareFromQQAuthSupport(false);
		oks.setDialogMode();
		oks.show(this);
	}

	/**
	 * 自定义友盟统计
	 */
	protected void addStatisticsEvent(String platformName) {
		// A platform other than these five records no event.
		if (platformName.equals(QZone.NAME)) {
			MobclickAgent.onEvent(this, getString(R.string.sharedetail_share_qqzone));
		} else if (platformName.equals(QQ.NAME)) {
			MobclickAgent.onEvent(this, getString(R.string.sharedetail_share_qq));
		} else if (platformName.equals(SinaWeibo.NAME)) {
			MobclickAgent.onEvent(this, getString(R.string.sharedetail_share_sina));
		} else if (platformName.equals(WechatMoments.NAME)) {
			MobclickAgent.onEvent(this, getString(R.string.sharedetail_share_wechatmoments));
		} else if (platformName.equals(Wechat.NAME)) {
			MobclickAgent.onEvent(this, getString(R.string.sharedetail_share_wechat));
		}
	}

	@Override
	public String statisticsName() {
		return getString(R.string.share_detail_activity);
	}
}
