/*
 * Shows one recipe topic: a header with image, name and foreword, a list of dishes, and a footer
 * with the closing text and comments, plus a comment box, a like button and a share action.
 * onCreate reads the topic id and builds the views. If the network is up, it starts loadData;
 * otherwise it shows the error view, and onNetErrorViewClick retries the same sequence. Every
 * request runs through ActionProcessor, whose onAsyncRun does the network call and whose callbacks
 * post a result code to mHandler via sendMessage. The handler's switch updates the UI, so all
 * later actions depend on mDetailModel having been stored by the load result. A completed share
 * writes a credit value to shared preferences, and onResume shows that credit hint once.
 */
package com.rallefen.yw.ui.activity.dish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.framework.widget.linearlistview.LinearListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.TopicReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.common.listener.AnimateFirstDisplayListener;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.model.viewmodel.TopicDetailModel;
import com.rallefen.yw.model.viewmodel.TopicDishModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.adapter.CommentListAdapter;
import com.rallefen.yw.ui.adapter.TopicDetailDishListAdapter;
import com.rallefen.yw.ui.widget.CreditsView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rallefen.yw.util.DialogUtil;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.YWBase64;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 菜谱专题详情界面
 *
 */
@Deprecated
public class TopicDetailActivity extends ActivityNetBase implements View.OnClickListener {
	
	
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
	/** 主题ID*/
	private String mTopicId;
	/**
	 * Display options for the topic image: the same placeholder while loading, for an empty URL
	 * and on failure, cached in memory and on disk.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Display options for the user's avatar in the comment box: disk cache only and no loading
	 * placeholder.
	 */
	private DisplayImageOptions mUserIconOptions;
    /**
     * Credit hint popup, created in initVariables and used by the award, comment, delete and share
     * flows.
     */
    public CreditsView mCreditsView;
	private LoadingUpView mLoadingUpView;
	
	/**
	 * Backing list shared with mAdapter; notifyTopicDishList refills this same instance so the
	 * adapter never needs a new reference.
	 */
	private List<TopicDishModel> mDataList = new ArrayList<TopicDishModel>();
	/** 菜品列表适配器*/
	private TopicDetailDishListAdapter mAdapter;
	/** 列表*/
	private ListView mListView;
	private TextView mTVDirection;
	private TextView mTVPeroration;
	private ImageView mIVImg;
	private TextView mTVTime;
	private TextView mTVName;
	private ImageView mIVRight;
	private TextView mTVErrorRight;
	private Button mBtnAward;
	
	/**
	 * Share dialog, created lazily once in initShareSdk and fully reconfigured on every share.
	 */
	private OnekeyShare oks;
	/**
	 * Delete confirmation dialog, built once in showDeleteCommentDailog and reused for every later
	 * deletion.
	 */
	private AlertDialog mDeleteCommentDialog;
	/**
	 * Comment picked for deletion from the long-press menu; the confirm button and
	 * deleteCommentHint read it when they run, not when the dialog is built.
	 */
	private CommentListModel mDeleteCommentInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it sets mTopicId, mLoadingUpView and mCreditsView, which the loading and
		// listener steps below use.
		initVariables();
		setTitleResourceId(R.string.topic_detail);
		
		// The network is checked only here and on a tap of the error view; offline starts show the
		// error view and send no request.
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			
			setListener();
			
			showLoadingUpView(mLoadingUpView);
			
			loadData();
		} else {
			setContentNetErrorView();
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// A positive value means a share finished since the last resume, because DO_SHARE_COMPLETE
		// stores the share credit there while the user is in the other app.
		int num = SharedPreferenceUtil.getIntegerValueByKey(this, "constantset", "credits");
		if(num > 0) {
			mCreditsView.show(ConstantSet.CREDIT_THRID_SHARE.getHintText(), ConstantSet.CREDIT_THRID_SHARE.getNum());
			// Resets the key to -1 so the share hint shows only once per completed share.
			SharedPreferenceUtil.saveValue(this, "constantset", "credits", -1);
		}
	}

	

	@Override
	protected void setContentNetErrorView() {
		super.setContentNetErrorView();
		
		// Hides the right-hand text in the error view's title bar.
		mTVErrorRight = (TextView) mNetErrorView.findViewById(R.id.tv_title_with_right);
		mTVErrorRight.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void setContentNormalView() {
		super.setContentNormalView();
	}
	
	@Override
	protected void initTitle(View currentView) {
		super.initTitle(currentView);
		
		// The title text slot is hidden; the share action uses the image slot instead.
		currentView.findViewById(R.id.tv_title_with_right).setVisibility(View.GONE);
		
		mIVRight = (ImageView) currentView.findViewById(R.id.iv_title_with_right);
		mIVRight.setBackgroundResource(R.drawable.fenxiang_button);
		// The share icon stays hidden until showData runs, so a share can only start once
		// mDetailModel exists.
		mIVRight.setVisibility(View.GONE);
		
		// Clicks on the whole right-hand title area go to onClick, which opens the share dialog.
		currentView.findViewById(R.id.ll_title_with_back_title_btn_right).setOnClickListener(this);
	}
	
	
	@Override
	protected void initNormalView() {
		// The header and footer are inflated separately and attached to the list, so they scroll
		// together with the dish rows.
		mNormalView = LayoutInflater.from(this).inflate(R.layout.topic_detail, null);
		View header = LayoutInflater.from(this).inflate(R.layout.topic_detail_header, null);
		View footer = LayoutInflater.from(this).inflate(R.layout.topic_detail_footer, null);
		// The comment list lives in the footer, below the dishes.
		mLeaverWordListView = (LinearListView)  footer.findViewById(R.id.ll_leave_word_linearlistview);
		
		mTVDirection = (TextView) header.findViewById(R.id.tv_topic_direction);
		mTVPeroration = (TextView) footer.findViewById(R.id.tv_topic_peroration);
		mLLDirection = (LinearLayout) header.findViewById(R.id.ll_topic_direction);
		mTVTime = (TextView) header.findViewById(R.id.tv_time);
		mTVName = (TextView) header.findViewById(R.id.tv_topic_name);
		mIVImg = (ImageView) header.findViewById(R.id.iv_topic_img);
		// The like button belongs to the main layout, not the scrolling header.
		mBtnAward = (Button) mNormalView.findViewById(R.id.btn_award);
		mBtnAward.setVisibility(View.VISIBLE);
		
		// Removes 24 from the screen width and sets height = width × 0.5612903; for example, 720
		// gives 696 wide and about 390 high.
		int imgwidth = ViewUtil.getScreenWidth(mIVImg) - 12 - 12;
		ViewUtil.setHeightWithWidthRatio(mIVImg, imgwidth, 0.5612903f);
		
		mListView = (ListView) mNormalView.findViewById(R.id.listView);
		// Header and footer are added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(header);
		mListView.addFooterView(footer);
		// The list stays hidden until notifyTopicDishList fills it.
		mListView.setVisibility(View.GONE);
		ViewUtil.setOverScrollMode(mListView, View.OVER_SCROLL_NEVER);
		
		mAdapter = new TopicDetailDishListAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
	}
	
	
	@Override
	protected void onNetErrorViewClick() {
		// Retries the onCreate sequence only if the network is now up; otherwise the error view
		// stays.
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			
			setListener();
			
			showLoadingUpView(mLoadingUpView);
			
			loadData();
		}
	}
	
	@Override
	protected void loadData() {
		// Fetches the topic by mTopicId in onAsyncRun; success posts code 1000 with the result,
		// and failure posts -1000, which only hides the loading view.
		new ActionProcessor().startAction(this, new IActionListener() {
			
			@Override
			public void onSuccess(ActionResult result) {
				sendMessage(1000, result);
			}
			
			@Override
			public void onError(ActionResult result) {
				sendMessage(-1000, result);
			}
			
			@Override
			public ActionResult onAsyncRun() {
				return TopicReq.instance().getTopicInfo(TopicDetailActivity.this, mTopicId);
			}
		});
	}
	
	

	@Override
	public boolean ismIsUseBroadcase() {
		return true;
	}
	
	
	private void setListener() {
		// Only the like button is wired here; the share area gets its listener in initTitle.
		mBtnAward.setOnClickListener(this);
	}
	
	
	private void initVariables() {
	    mCreditsView = new CreditsView(this);
		// 接收intent中的参数
		Intent intent = getIntent();
		if (intent != null) {
			// The topic id comes from the "_topic_id" extra; without it mTopicId stays null and
			// that null is what the request receives.
			mTopicId = intent.getStringExtra("_topic_id");
		}
		mLoadingUpView = new LoadingUpView(this, true);
		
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
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.build();
	}
	
	
	private void showData() {
		// Fills the header, then the dishes, then the comment footer; notifyLeaverWordItem also
		// attaches the comment box listeners on each load.
		notifyTopicInfo();
		notifyTopicDishList();
		notifyLeaverWordItem();
		// Shows the share icon only now that mDetailModel is set, because initShareSdk reads the
		// topic from it.
		if (mIVRight != null) {
			mIVRight.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * true selects the pressed like image and false the normal one.
	 */
	public void notifyAwardInfo(boolean isAward) {
		if (isAward) {
			mBtnAward.setBackgroundResource(R.drawable.xiangqing_zan_down);
		}else {
			mBtnAward.setBackgroundResource(R.drawable.xiangqing_zan_blue);
		}
	}
	private LinearListView mLeaverWordListView;
	private List<CommentListModel> mCommentList;
	CommentListAdapter mCommentListAdapter;
	private ImageView mIVUserIcoComment;
	private LinearLayout mLLDirection;
	/**
	 * Created on the main thread along with the activity, so every case below runs on the UI
	 * thread whatever thread the request callbacks use.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Every sender passes an ActionResult, including the share callback, which builds one
			// itself.
			ActionResult result = (ActionResult) msg.obj;
			
			switch (msg.what) {
			case 1000:
				// Stores the loaded model; the award, comment, delete and share paths read it
				// afterwards.
				mDetailModel = (TopicDetailModel) result.ResultObject;
				showData();
				dismissLoadingUpView(mLoadingUpView);
				break;
				
			case DO_AWARD_SUCCESS:
				// Flips the local flag instead of reading the response; for example, is_award
				// false sends 1 in doAward, and success here stores "1" and shows the pressed
				// image.
				boolean isAward = !mDetailModel.getTopic().is_award();
				mDetailModel.getTopic().setIs_award(isAward ? "1" : "0");
				notifyAwardInfo(isAward);
				// The credit hint shows only for a logged-in user (id not "0") who is not the
				// topic's author.
				if(!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(mDetailModel.getTopic().getMember_id())) {
	                if(isAward) {
	                    mCreditsView.show(ConstantSet.CREDIT_AWARD.getHintText(), ConstantSet.CREDIT_AWARD.getNum());
	                } else {
	                    mCreditsView.show(ConstantSet.CREDIT_CANCLE_AWARD.getHintText(), ConstantSet.CREDIT_CANCLE_AWARD.getNum());
	                }
                }
				break;
				
			case ADD_COMMENT_SUCCESS:
				// Releases the guard in doAddComment so the next comment can be sent.
				mIsAddComment = false;
				// -1 is Activity.RESULT_OK, which tells the caller that a comment was added.
				setResult(-1);
				toast(result.ResultObject.toString());
				// True when the user is the author or already has a comment in the list; the new
				// comment is appended only after this check, so only the first comment earns the
				// credit hint.
				Boolean isSumitComment = false;
				if (!UserMgr.getLocalMemberId().equals("0") && UserMgr.getLocalMemberId().equals(mDetailModel.getTopic().getMember_id())) {
                    isSumitComment = true;
                }
				if (!isSumitComment && null != mCommentList && mCommentList.size() > 0) {
				    for (int i = 0; i < mCommentList.size(); i++) {
				            CommentListModel model = mCommentList.get(i);
				            if(model.getMember_id().equals(UserMgr.getLocalMemberId())) {
				                isSumitComment = true;
				                break;
				            }
                   }
                }
				CommentListModel model = new CommentListModel();
				// Stored Base64-encoded, matching the name handling in the item click; the text is
				// read from the field at this moment, before it is cleared below.
				model.setComment(YWBase64.encedoToString(mETComment.getText().toString()));
				model.setIco(UserMgr.getLocalMemberIco());
				model.setMember_name(UserMgr.getLocalUserName());
				model.setMember_id(UserMgr.getLocalMemberId());
				// Local entries get a fixed "just now" time label and no comment id.
				model.setTime_tips("刚刚");
				// mCommentList is the model's own list and the adapter's data, so adding here is
				// enough for notifyDataSetChanged to show it.
				mCommentList.add(model);
				mCommentListAdapter.notifyDataSetChanged();
				// Cleared only after the text was copied into the new entry above.
				mETComment.getText().clear();
				ImeUtil.hideSoftInput(TopicDetailActivity.this, mETComment);
                dismissLoadingUpView(mLoadingUpView);
                if(!isSumitComment) {
                    mCreditsView.show(ConstantSet.CREDIT_COMMENT.getHintText(), ConstantSet.CREDIT_COMMENT.getNum());
                }
				break;
				
			// Releases the send guard so the user can retry, and shows the server's error.
			case ADD_COMMENT_FAILE:
				mIsAddComment = false;
				showErrorMsg(result);
				dismissLoadingUpView(mLoadingUpView);
				break;
				
			case DO_SHARE_COMPLETE:
				// Saves the share credit for onResume to show, because sharing leaves this screen;
				// the platform name then goes to the analytics call.
				SharedPreferenceUtil.saveValue(TopicDetailActivity.this, "constantset", "credits", ConstantSet.CREDIT_THRID_SHARE.getNum());
				if(result.ResultObject != null) {
                    addStatisticsEvent(result.ResultObject.toString());
                }
				break;
			
			case DO_INFORM_SUCCESS:
				dismissLoadingUpView(mLoadingUpView);
				toast(getString(R.string.do_infom_success_hint));
			    break;
			    
			case DO_INFORM_FAILE:
			    dismissLoadingUpView(mLoadingUpView);
                break;
	
			case DELETE_COMMENT_SUCCESS:
			    dismissLoadingUpView(mLoadingUpView);
			    // Server deletion succeeded, so the chosen comment is removed locally too.
			    deleteCommentHint();
			    break;
			    
			case DELETE_COMMENT_FAILE:
			    dismissLoadingUpView(mLoadingUpView);
			    break;
			    
			// A failed load only hides the spinner; the list stays hidden and the share icon is
			// not shown.
			case -1000:
				dismissLoadingUpView(mLoadingUpView);
				break;

			default:
				break;
			}
		}


	};
	
	
	/**
	 * Null until the handler's code 1000 case stores the loaded topic.
	 */
	private TopicDetailModel mDetailModel;
	/** 异步图片加载监听*/
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	private EditText mETComment;
	/** 当前是否正在添加评论，正在添加时不能响应点击事件*/
	private boolean mIsAddComment = false;
	
	
	/**
	 * Binds the comments and the comment box; it runs on every successful load.
	 */
	private void notifyLeaverWordItem() {
		
	    // The comment list is hidden when the server returns none or null.
	    if (mDetailModel.getComment_list_item() != null && mDetailModel.getComment_list_item().size() > 0) {
            mLeaverWordListView.setVisibility(View.VISIBLE);
        }else {
            mLeaverWordListView.setVisibility(View.GONE);
        }
	    // Keeps the model's list by reference, so local adds and removes change mDetailModel as
	    // well.
	    mCommentList = mDetailModel.getComment_list_item();	
		mCommentListAdapter = new CommentListAdapter(TopicDetailActivity.this,mCommentList);
		mLeaverWordListView.setAdapter(mCommentListAdapter);
		View lyInputView = mNormalView.findViewById(R.id.ic_commint_input);
		mETComment = (EditText) lyInputView.findViewById(R.id.et_comment);
		mIVUserIcoComment = (ImageView) lyInputView.findViewById(R.id.iv_user_ico_comment);
		ImageLoader.getInstance().displayImage(UserMgr.getLocalMemberIco(), mIVUserIcoComment,mUserIconOptions);
		mETComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Sends on the Send or Done key or on Enter (IME_NULL); returning false keeps the
				// default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL) {
					sendCommint();
				}
				return false;
			}
		});
		
		// Hides the keyboard whenever the field gains focus; the item click below reopens it
		// explicitly.
		mETComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ImeUtil.hideSoftInput(TopicDetailActivity.this);
				}
			}
		});
		
		mETComment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mLeaverWordListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
			    // Taking focus triggers the focus listener, which hides the keyboard, so
			    // showInputKeyboard must come after this.
			    mETComment.requestFocusFromTouch();
				if (position >= 0 && position <= mCommentList.size()) {
				    CommentListModel model = mCommentList.get(position);
				    String etStr = mETComment.getText().toString();
				    // Appends a mention of the decoded author name, with a space before it when
				    // text exists; for example, "hi" and the name "Tom" give "hi @Tom ".
				    String str = etStr + (etStr.length() > 0 ? " @" : "@") + YWBase64.decodeToString(model.getMember_name()) + " ";
				    ImeUtil.showInputKeyboard(mETComment);
				    mETComment.setText(str);
                    // Puts the cursor after the mention so typing continues at the end.
                    mETComment.setSelection(str.length());
                }
			}

        });
		
		mLeaverWordListView.setOnItemLongClickListener(new LinearListView.OnItemLongClickListener() {
          
            @Override
            public void onItemLongClick(LinearListView parent, View view, final int position, long id) {
                // Others' comments get the report menu; the user's own comments (logged-in id
                // matching the author) get the menu from do_my_inform.
                int arrayId = R.array.do_inform;
				if ((position >= 0 && position < mCommentList.size())) {
				    CommentListModel model = mCommentList.get(position);
				    if(!UserMgr.getLocalMemberId().equals("0") && UserMgr.getLocalMemberId().equals(model.getMember_id())) {
				        arrayId =  R.array.do_my_inform;
                    }
					// Menu id 0 reports the comment; any other id opens the delete confirmation
					// for the same position.
					Dialog dialog = DialogUtil.creatSelectDialog(TopicDetailActivity.this, arrayId, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int positionsub, long id) {
                            if (position >= 0 && position <= mCommentList.size()) {
                                CommentListModel model = mCommentList.get(position);
                                if(id == 0) {
                                    doInform(model.getComment_id());
                                }else{
                                    // Stashed for the confirm button, which reads it when pressed.
                                    mDeleteCommentInfo = model;
                                    showDeleteCommentDailog(position);
                                }
                            }
                        }
                    });
					dialog.show();
                }
            }
        });
	}
    /**
     * Built on first use; setContentView is applied after show() so the custom layout replaces the
     * default AlertDialog content.
     */
    protected void showDeleteCommentDailog(int position) {
        if (null == mDeleteCommentDialog) {
            mDeleteCommentDialog = new AlertDialog.Builder(TopicDetailActivity.this).create();
            mDeleteCommentDialog.show();
            Window window = mDeleteCommentDialog.getWindow();
            window.setContentView(R.layout.sure_dialog);
            TextView mTVMsg = (TextView) window.findViewById(R.id.tv_dialog_layout_msg);
            Button mBtnCancle = (Button) window.findViewById(R.id.btn_dialog_layout_cancel);
            Button mBtnSure = (Button) window.findViewById(R.id.btn_dialog_layout_sure);
            mTVMsg.setText(getResources().getString(R.string.delete_comment_hint));
            mBtnCancle.setText(getResources().getString(R.string.btn_text_cancel));
            mBtnSure.setText(getResources().getString(R.string.btn_text_delete));
            mBtnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteCommentDialog.isShowing()) {
                        mDeleteCommentDialog.dismiss();
                    }  
                }
            });
            mBtnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteCommentDialog.isShowing()) {
                        mDeleteCommentDialog.dismiss();
                    }
                    // Comments added locally in ADD_COMMENT_SUCCESS have no comment id, so they
                    // are removed only on the device and no delete request is sent.
                    if(StringUtil.isNullOrEmpty(mDeleteCommentInfo.getComment_id())) {
                        deleteCommentHint();
                    }else {
                        delelteComment(mDeleteCommentInfo.getComment_id());
                    }
                }
            });
        } else {
            // Reuses the built dialog; its buttons read mDeleteCommentInfo at click time, so they
            // act on the newly chosen comment.
            if (!mDeleteCommentDialog.isShowing()) {
                mDeleteCommentDialog.show();
            }
        }
        
    }
    /**
     * Shows the spinner and deletes on the server; success goes through DELETE_COMMENT_SUCCESS to
     * deleteCommentHint.
     */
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
     * Removes the chosen comment, then repeats the first-comment check: the deduction hint shows
     * only if the user is not the author and has no comment left. For example, deleting their
     * single comment shows it.
     */
    private void deleteCommentHint() {
        if (null != mDeleteCommentInfo) {
            // List.remove(Object) removes the first element equal to the stored model.
            mCommentList.remove(mDeleteCommentInfo);
            mCommentListAdapter.notifyDataSetChanged();
            Boolean isSumitComment = false;
            if (!UserMgr.getLocalMemberId().equals("0") && UserMgr.getLocalMemberId().equals(mDetailModel.getTopic().getMember_id())) {
                isSumitComment = true;
            }
            if (!isSumitComment && null != mCommentList && mCommentList.size() > 0) {
                for (int i = 0; i < mCommentList.size(); i++) {
                        CommentListModel model = mCommentList.get(i);
                        if(model.getMember_id().equals(UserMgr.getLocalMemberId())) {
                            isSumitComment = true;
                            break;
                        }
               }
            }
            if(!isSumitComment) {
                mCreditsView.show(ConstantSet.CREDIT_DELETE_COMMENT.getHintText(), ConstantSet.CREDIT_DELETE_COMMENT.getNum());
            }
        }
    }


    /**
     * Sends a report for the comment id with the constant 2 as the second argument; success only
     * shows a toast.
     */
    protected void doInform(final String commentId) {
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
                return DishReq.instance().doInform(commentId, 2);
            }
        });
        
    }


    /**
     * Whitespace-only input is cleared and the keyboard closed instead of being sent.
     */
    private void sendCommint() {
		if (mETComment.getText() == null
				|| (StringUtil.isNullOrEmpty(mETComment.getText()
						.toString().trim()))) {
			mETComment.getText().clear();
			ImeUtil.hideSoftInput(TopicDetailActivity.this, mETComment);
		} else { 
			doAddComment();
		}
	}
	
	
	private void doAddComment() {
		// Ignores new sends while a comment request is in flight; the handler's success and
		// failure cases reset the flag.
		if (!mIsAddComment) {
			mIsAddComment = true;
			if (StringUtil.isNullOrEmpty(mETComment.getText().toString().trim())) {
				mETComment.getText().clear();
				ImeUtil.hideSoftInput(TopicDetailActivity.this, mETComment);
			}else {
				
				new ActionProcessor().startAction(TopicDetailActivity.this, new IActionListener() {
					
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

						// Trimmed text is sent; the local copy in the success case is read from
						// the field again.
						String content = mETComment.getText().toString().trim();
						return TopicReq.instance().addComment(mTopicId, content);
					}
				});
			}
		}
	}
	
	private void notifyTopicInfo() {
	    // The foreword block is shown only when the foreword is non-empty; the closing text below
	    // follows the same rule.
	    if (!StringUtil.isNullOrEmpty(mDetailModel.getTopic().getForeword())) {
	        mTVDirection.setText(mDetailModel.getTopic().getForeword());
	        mLLDirection.setVisibility(View.VISIBLE);
        }else {
            mLLDirection.setVisibility(View.GONE);
        }
        if (!StringUtil.isNullOrEmpty(mDetailModel.getTopic().getPeroration())) {
            mTVPeroration.setText(mDetailModel.getTopic().getPeroration());
            mTVPeroration.setVisibility(View.VISIBLE);
        }else {
            mTVPeroration.setVisibility(View.GONE);
        }
		mTVName.setText(mDetailModel.getTopic().getTopic_name());
		ImageLoader.getInstance().displayImage(mDetailModel.getTopic().getUrl(), mIVImg, mOptions, mAnimateFirstListener);
		// Sets the like button image from the loaded flag, so it matches before any toggle.
		notifyAwardInfo(mDetailModel.getTopic().is_award());
	}
	
	
	private void notifyTopicDishList() {
		// Clears and refills the adapter's own list instance, then makes the list visible.
		mDataList.clear();
		mDataList.addAll(mDetailModel.getDish());
		mAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
	}
	
	
	
	
	@Override
	protected void refreshData() {
		// Reloads the topic; a success runs showData again and rebinds the comments.
		super.refreshData();
		loadData();
	}
	
	
	/**
	 * Wraps the code and result in a Message from mHandler, so callers on any thread end up in
	 * handleMessage on the UI thread.
	 */
	protected void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	
	
	

    
    /**
     * 处理Activity间的广播数据
     *
     * @param action
     * @param data
     */
    @Override
    protected void processBroadReceiver(String action, Object data) {
        // Only raises the refresh flag through setmIsRefreshData; no request is sent from here.
        if (action != null) {
            if (action.equals("refresh_topic_detail")) {
                setmIsRefreshData(true);
            }
        }
    }
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_with_back_title_btn_right:
			//分享
			showShare();
			break;
			
		case R.id.btn_award:
			// 点赞
			doAward();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 点赞
	 */
	private void doAward() {
		// Toggles the like on the server: it sends 0 when the topic is already liked and 1
		// otherwise, then DO_AWARD_SUCCESS flips the local flag.
		new ActionProcessor().startAction(TopicDetailActivity.this, new IActionListener() {
			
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
				return TopicReq.instance().doAward(mTopicId, mDetailModel.getTopic().is_award() ? 0 : 1);
			}
		});
	}
	
	
	
	@SuppressWarnings("deprecation")
    private void showShare() {  
	    // Non-silent, no preset platform, and it shares a render of the topic image view; the
	    // dialog then lets the user pick a platform.
	    initShareSdk(false,null,true);
		oks.show(TopicDetailActivity.this); 
	}
	
	
	
    private void initShareSdk(boolean silent,String platform,boolean iconView) {  
	    if (oks == null) {
            oks = new OnekeyShare();
        }
	    // The web link is the web app base URL plus "subjectDetail/" and the topic id; title URL,
	    // link and site URL all use it.
	    String webUrl = ServerAPIConstant.getWebAppUrl() + "subjectDetail/" + mDetailModel.getTopic().getTopic_id();
        oks.setTitle(mDetailModel.getTopic().getTopic_name()+"");
        oks.setTitleUrl(webUrl);
        // The share text is the foreword, then the app tag, then the link.
        oks.setText(mDetailModel.getTopic().getForeword()+" @因味-美食分享" + webUrl);
        if(iconView ) {
            oks.setViewToShare(mIVImg);
        }else {
            oks.setImagePath("setImagePath");
            oks.setImageUrl("setImageUrl");
        }
        oks.setUrl(webUrl);
        oks.setSite("专题详情");
        oks.setSiteUrl(webUrl);
        // Only completion is acted on: the platform name goes through the handler for the credit
        // save and analytics.
        oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			    ActionResult result = new ActionResult();
			    result.ResultObject = arg0.getName();
				sendMessage(DO_SHARE_COMPLETE, result);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
        oks.setSilent(silent);
        oks.setShareFromQQAuthSupport(false);
        if(platform != null) {
            oks.setPlatform(platform);
        }
        // Shows the share UI in dialog mode.
        oks.setDialogMode();
	}
    	
	/**
         * 自定义友盟统计
         * 
         * @param platformName
         */
        protected void addStatisticsEvent(String platformName) {
          // Maps the ShareSDK platform name to its analytics event string; empty names or other
          // platforms record nothing.
          if(!StringUtil.isNullOrEmpty(platformName)) {
              if(platformName.equals(QZone.NAME)) {
                  MobclickAgent.onEvent(this, getString(R.string.topic_share_qqzone));
              }else if(platformName.equals(QQ.NAME)) {
                  MobclickAgent.onEvent(this, getString(R.string.topic_share_qq));
              }else if(platformName.equals(SinaWeibo.NAME)) {
                  MobclickAgent.onEvent(this, getString(R.string.topic_share_sina));
              }else if(platformName.equals(WechatMoments.NAME)) {
                  MobclickAgent.onEvent(this, getString(R.string.topic_share_wechatmoments));
              }else if(platformName.equals(Wechat.NAME)) {
                  MobclickAgent.onEvent(this, getString(R.string.topic_share_wechat));
              }
          }
        }
    
    
    @Override
    public String statisticsName() {
        // Name under which this screen is reported to statistics.
        return getString(R.string.topic_detail_activity);
    }
}
