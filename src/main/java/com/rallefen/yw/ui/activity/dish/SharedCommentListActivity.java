/*
 * Shows the comments on one shared item, named by the "_share_id" intent extra, and lets the user
 * post, reply to, report or delete them. Each network call runs through an ActionProcessor whose
 * success and error callbacks pass a result code to mHandler through sendMessage, so list updates,
 * dialogs and toasts all happen in handleMessage. onCreate reads the intent and, if the network is
 * up, builds the normal view, attaches the list listeners and loads the list; otherwise it shows
 * the error view, and a click on that view repeats the same setup. After a comment is added or
 * deleted, a broadcast picked by the "jump_from" extra asks the opening screen to refresh, and a
 * credits hint may appear.
 */
package com.rallefen.yw.ui.activity.dish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.util.UIUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.model.viewmodel.UserViewModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.adapter.CommentListAdapter;
import com.rallefen.yw.ui.widget.CreditsView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.yw.util.DialogUtil;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.YWBase64;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SharedCommentListActivity extends ActivityNetBase{

	
	private static final String TAG = "CommentListActivity";
	private ListView			mLVCommentList;
	/**
	 * Backing list shared with mListAdapter; showData clears and refills it in place, so the
	 * adapter keeps the same reference.
	 */
	private List<CommentListModel> mCommentList = new ArrayList<CommentListModel>();
	private CommentListAdapter 	mListAdapter;
	private EditText			mETComment;
	private ImageView			mIVUserIcoComment;
	/**
	 * Sent with every load and add request.
	 */
	private String 				mShareId;
	/**
	 * Member id passed in by the caller; when it equals the local member id (other than "0"), no
	 * credits hint is shown after an add or delete.
	 */
	private String				mMemberId;
	private String 				mMemberName;
	private DisplayImageOptions mUserIconOptions;
	/**card评论积分 */

	public CreditsView mCreditsView;
	/* 代表操作码 */
	private static final int LOAD_DATA_SUCCESS = 100;
	/**
	 * Each operation pairs a positive success code with its negation for failure.
	 */
	private static final int LOAD_DATA_FAILE = -100;
	private static final int ADD_COMMENT_SUCCESS = 102;
	private static final int ADD_COMMENT_FAILE = -102;
	private static final int DELETE_COMMENT_SUCCESS = 106;
	private static final int DELETE_COMMENT_FAILE = -106;
	/* 举报评论 */
	private static final int DO_INFORM_SUCCESS = 105;
	private static final int DO_INFORM_FAILE = -105;
	/**
	 * Read from the "position" extra, with -1 as the default.
	 */
	private int mPosition;
	private String mJumpFrom;//判断从哪个页面跳转过来
	
	private LoadingUpView mLoadingUpView;
	/**
	 * Comment picked for deletion from the long-press menu; the confirm button reads it, and the
	 * delete success case removes it from the list.
	 */
	private CommentListModel mDeleteCommentInfo;
	/**
	 * Built on first use and reused afterwards.
	 */
	private AlertDialog mDeleteDialog;
	/**
	 * Set by doAddComment before a send, and cleared by both add result cases, so repeat sends are
	 * ignored while a request is pending.
	 */
	private boolean mIsAddComment = false;
	/**
	 * Set after a successful add so the next showData scrolls to the end of the list, then cleared
	 * there.
	 */
	private boolean mIsAddCommintRefresh;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message sent through sendMessage carries its ActionResult as obj, so the cast
			// is done once for all codes.
			final ActionResult result=(ActionResult) msg.obj;
			switch (msg.what) {
			case LOAD_DATA_SUCCESS:
				showData((List<CommentListModel>) result.ResultObject);
				dismissLoadingUpView(mLoadingUpView);
				break;
			case LOAD_DATA_FAILE:
				// The net error view replaces the content only when there is no connectivity;
				// other load failures just hide the loading view.
				if(!NetUtil.isNetworkAvailable()){
					setContentNetErrorView();
				}
				dismissLoadingUpView(mLoadingUpView);
				break;
			case ADD_COMMENT_SUCCESS:
				mIsAddComment = false;
				setResult(Activity.RESULT_OK);
				mETComment.getText().clear();
				ImeUtil.hideSoftInput(SharedCommentListActivity.this, mETComment);
				mIsAddCommintRefresh = true;
				dismissLoadingUpView(mLoadingUpView);
				Boolean isSumitComment = false;
				// No credits hint if the caller's member is the local user, or if the local user
				// already has a comment in the list. The list is checked before the reload below,
				// so the new comment is not yet in it. Example: local id "7", mMemberId "3", a
				// listed comment by "7" gives true and no hint.
				if(!(UserMgr.getLocalMemberId().equals("0")) && (mMemberId!=null) && (UserMgr.getLocalMemberId().equals(mMemberId))){
					isSumitComment = true;
				}
				if(!isSumitComment && (mCommentList!=null) && (mCommentList.size()>0) ){
					for(int i=0;i<mCommentList.size();i++){
						CommentListModel model = mCommentList.get(i);
						if(model.getMember_id().equals(UserMgr.getLocalMemberId())){
							isSumitComment = true;
							break;
						}
					}
				}
				if(!isSumitComment){
					mCreditsView.show(ConstantSet.CREDIT_COMMENT.getHintText(),ConstantSet.CREDIT_COMMENT.getNum());
				}
				// Reload so the new comment appears; showData then scrolls because
				// mIsAddCommintRefresh is set.
				loadData();
				sendBrocast();
				break;
			case ADD_COMMENT_FAILE:
				mIsAddComment = false;
				showErrorMsg(result);
				dismissLoadingUpView(mLoadingUpView);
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
				//删除成功
				if(mDeleteCommentInfo !=null ){
					// Removed locally rather than reloaded.
					mCommentList.remove(mDeleteCommentInfo);
					mListAdapter.notifyDataSetChanged();
					//抛 广播
					sendBrocast();
					Boolean isDeleteComment = false;
					// Same rule as for adding, but checked after removal: the hint shows only if
					// the local user has no comment left. Example: the user had one comment and
					// deletes it, the loop finds none, and the CREDIT_DELETE_COMMENT hint appears.
					if(!(UserMgr.getLocalMemberId().equals("0")) && (mMemberId!=null) && (UserMgr.getLocalMemberId().equals(mMemberId))){
						isDeleteComment = true;
					}
					if(!isDeleteComment && (mCommentList!=null) && (mCommentList.size()>0) ){
						for(int i=0;i<mCommentList.size();i++){
							CommentListModel model = mCommentList.get(i);
							if(model.getMember_id().equals(UserMgr.getLocalMemberId())){
								isDeleteComment = true;
								break;
							}
						}
					}
					if(!isDeleteComment){
						mCreditsView.show(ConstantSet.CREDIT_DELETE_COMMENT.getHintText(),ConstantSet.CREDIT_DELETE_COMMENT.getNum());
					}
				}
				break;
			case DELETE_COMMENT_FAILE:
				// Falls through to default, which only breaks.
				dismissLoadingUpView(mLoadingUpView);
			default:
				break;
			}
		};
	};
	
	
	
	
	@Override
	public String statisticsName() {
		
		return getString(R.string.share_comment_list_activity);
	}
	/**
	 * Sends "refresh_topic_detail" or "refresh_dish_detail" according to mJumpFrom; an empty or
	 * other value sends nothing.
	 */
	public void sendBrocast(){
		if(!StringUtil.isNullOrEmpty(mJumpFrom)){
			if(mJumpFrom.equals("jump_from_topic_detail")){
				sendBroadCastV("refresh_topic_detail", null);
			}else if(mJumpFrom.equals("jump_from_dish_detail")) {
				sendBroadCastV("refresh_dish_detail", null);
			}
		}
	}

	/**
	 * A null list leaves the contents and visibility as they were. The list starts GONE in
	 * initNormalView and shows once a non-null list arrives. The local user's avatar beside the
	 * input is also reloaded here.
	 */
	private void showData(List<CommentListModel> list){
		if(list != null){
			mCommentList.clear();
			mCommentList.addAll(list);
			mListAdapter.notifyDataSetChanged();
			if(mIsAddCommintRefresh){
				mLVCommentList.smoothScrollToPosition(mCommentList.size());
				mIsAddCommintRefresh=false;
			}
			ImageLoader.getInstance().displayImage(UserMgr.getLocalMemberIco(), mIVUserIcoComment,mUserIconOptions);
			mLVCommentList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariables();
		setTitleResourceId(R.string.leave_note);
		// setListener attaches to mLVCommentList, which initNormalView assigns, so it runs after
		// the normal view is set and only on this branch.
		if(NetUtil.isNetworkAvailable()){
			setContentNormalView();
			setListener();
			loadData();
		}else{
			setContentNetErrorView();
		}
	}

	/** 删除评论*/
	protected void delelteComment(final String commentId) {
		// The loading view shown here is hidden by mHandler on either outcome.
		showLoadingUpView(mLoadingUpView);
		ActionProcessor processor = new ActionProcessor();
		processor.startAction(SharedCommentListActivity.this, new IActionListener() {
			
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

	/** 举报评论 */
	protected void doInform(final String commentId) {
		// The report request passes a fixed 2 with the comment id. Success shows a toast; failure
		// only hides the loading view.
		showLoadingUpView(mLoadingUpView);
		ActionProcessor processor = new ActionProcessor();
		processor.startAction(SharedCommentListActivity.this, new IActionListener() {
			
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
	 * The flag is set before the text check. On blank text the field is cleared and the keyboard
	 * hidden without a request.
	 */
	private void doAddComment(){
		if(!mIsAddComment){
			mIsAddComment = true;
			if(StringUtil.isNullOrEmpty(mETComment.getText().toString().trim())){
				mETComment.getText().clear();
				ImeUtil.hideSoftInput(this, mETComment);
			}else{
				ActionProcessor processor = new ActionProcessor();
				processor.startAction(SharedCommentListActivity.this, new IActionListener() {
					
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
						// The text is read again inside onAsyncRun, so it is whatever the field
						// holds when the task runs.
						String content = mETComment.getText().toString().trim();
						return DishReq.instance().addComment(mShareId, content);
					}
				});
			}
		}
		
	}

	private void setListener(){
		mLVCommentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mETComment.requestFocusFromTouch();
				if(position >= 0 && position <= mCommentList.size()){
					CommentListModel model= mCommentList.get(position);
					String keyStr = mETComment.getText().toString();
					// Appends "@name " for the tapped comment's author, decoded with YWBase64; "
					// @" is used only if the field already has text. Example: field "hi", name
					// decoding to "Ann" gives "hi @Ann ", with the cursor moved to the end.
					String editStr =keyStr + (keyStr.length()>0?" @":"@") + YWBase64.decodeToString(model.getMember_name()) + " ";
					ImeUtil.showInputKeyboard(mETComment);
					mETComment.setText(editStr);
					mETComment.setSelection(editStr.length());
				}
			}
		});

		mLVCommentList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The menu depends on ownership: a comment whose member id matches the local id
				// (other than "0") gets do_my_inform, any other gets do_inform.
				int array = R.array.do_inform;// 非自己评论显示举报选ietm
				CommentListModel model = mCommentList.get(position);
				if(!UserMgr.getLocalMemberId().equals("0") && UserMgr.getLocalMemberId().equals(model.getMember_id())){
					array = R.array.do_my_inform;// 自己评论显示删除item
				}
				Dialog dialog = DialogUtil.creatSelectDialog(SharedCommentListActivity.this, array, new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int positionsub, long id) {
						if(position >= 0 && position <= mCommentList.size()){
							final CommentListModel model = mCommentList.get(position);
							// The choice is made on the menu row id: 0 reports, any other id
							// starts the delete. The comment is the long-pressed one at position,
							// not positionsub.
							if(id == 0){
								doInform(model.getComment_id());//举报
							}else{
								//删除
								mDeleteCommentInfo = model;
								showDeleteCommentDailog();
							}
						}
					}
				});
				dialog.show();
				return true;
			}
		});

	}
	/** 显示删除确定*/
	protected void showDeleteCommentDailog() {
		// On first use the dialog is shown before its window content is replaced with sure_dialog,
		// so the custom layout replaces the default one AlertDialog sets up when shown. Later
		// calls only reshow it.
		if (mDeleteDialog == null) {
			mDeleteDialog = new AlertDialog.Builder(this).create();
			mDeleteDialog.show();
			Window window = mDeleteDialog.getWindow();
			window.setContentView(R.layout.sure_dialog);
			TextView mTVMsg = (TextView) window.findViewById(R.id.tv_dialog_layout_msg);
			Button mBtnCancle = (Button) window.findViewById(R.id.btn_dialog_layout_cancel);
			Button mBtnSure = (Button) window.findViewById(R.id.btn_dialog_layout_sure);
			mTVMsg.setText(getResources().getString(R.string.delete_comment_hint));
			mBtnCancle.setText(getResources().getString(R.string.btn_text_cancel));
			mBtnSure.setText(getResources().getString(R.string.btn_text_delete));
			mBtnCancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDeleteDialog.isShowing()) {
						mDeleteDialog.dismiss();
					}
				}
			});
			// 确定按钮点击监听
			mBtnSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDeleteDialog.isShowing()) {
						mDeleteDialog.dismiss();
					}
					// Reads mDeleteCommentInfo at click time, so the reused dialog always deletes
					// the most recently chosen comment.
					delelteComment(mDeleteCommentInfo.getComment_id());
				}
			});
		} else if (!mDeleteDialog.isShowing()) {
			mDeleteDialog.show();
		}
	}
	@Override
	protected void initNormalView() {
		mNormalView = LayoutInflater.from(this).inflate(R.layout.comment_list, null);
		mLVCommentList = (ListView) mNormalView.findViewById(R.id.lv_listview);
		mLVCommentList.setVisibility(View.GONE);
		mETComment = (EditText) mNormalView.findViewById(R.id.et_comment);
		mIVUserIcoComment = (ImageView) mNormalView.findViewById(R.id.iv_user_ico_comment);
		Button btnSendComment = (Button) mNormalView.findViewById(R.id.btn_send_comment);
		btnSendComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sendCommint();
			}
		});
		mETComment.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				EvtLog.d(TAG, "onEditorAction:" + actionId);
                // Send, done and unspecified actions all trigger a send. Returning false leaves
                // the event to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                    //限制只有进行数据验证提交
                    sendCommint();
				return false;
			}
		});
		
		if(!StringUtil.isNullOrEmpty(mMemberName)){
			mETComment.setText("@" + mMemberName + " ");
			UIUtil.moveCursolToEnd(mETComment);
		}
		
		ViewUtil.setOverScrollMode(mLVCommentList, View.OVER_SCROLL_NEVER);
		mListAdapter = new CommentListAdapter(this, mCommentList);
		mLVCommentList.setAdapter(mListAdapter);
		initTitle(mNormalView);
	}
	
	private void sendCommint(){
		// Only non-blank text goes on to doAddComment; otherwise the field is cleared and the
		// keyboard hidden.
		if((mETComment.getText() != null) && !StringUtil.isNullOrEmpty(mETComment.getText().toString().trim())){
			doAddComment();
		}else{
			mETComment.getText().clear();
			ImeUtil.hideSoftInput(this, mETComment);
		}
	}

	@Override
	protected void onNetErrorViewClick() {
		if(NetUtil.isNetworkAvailable()){
			setContentNormalView();
			setListener();
			loadData();
		}
	}

	@Override
	protected void loadData() {
		// The loading view is shown from inside onAsyncRun, and both result cases in mHandler hide
		// it.
		ActionProcessor processor = new ActionProcessor(true);
		processor.startAction(SharedCommentListActivity.this, new IActionListener() {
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
				showLoadingUpView(mLoadingUpView);
				return DishReq.instance().getCommentInfoList(mShareId);
			}
		});
	}

	/**
	 * Sets up the avatar options: rounded corners, a default drawable for an empty URI or a failed
	 * load, and disk caching only. It also reads the intent extras. Then it drops the disk cache
	 * entry for the local user's avatar, keyed by protocol, authority and path, so the query and
	 * fragment are not part of the key. Any exception, such as a malformed URL, is printed and
	 * ignored.
	 */
	private void initVariables() {
		mCreditsView = new CreditsView(this);
		mUserIconOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.touxiang_list_default)
		.showImageOnFail(R.drawable.touxiang_list_default)
		.cacheInMemory(false).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(4)).build();
		mLoadingUpView = new LoadingUpView(this, true);
		Intent intent = getIntent();
		if(intent != null){
			mPosition = intent.getIntExtra("position", -1);
			mJumpFrom = intent.getStringExtra("jump_from");
			mShareId = intent.getStringExtra("_share_id");
			mMemberId = intent.getStringExtra("member_id");
			mMemberName = intent.getStringExtra("member_name");
		}
		try {
			//手动移除本地用户头像的磁盘缓存
			UserViewModel userInfo = UserReq.instance().getLocalUserInfo();
			if(userInfo.UserInfo != null && (!StringUtil.isNullOrEmpty(userInfo.UserInfo.getUserImage()))){
				URL url = new URL(userInfo.UserInfo.getUserImage());
				ImageLoader.getInstance().getDiskCache().remove(url.getProtocol() + "://" + url.getAuthority() + url.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps the code and result into a Message so ActionProcessor callbacks are handled by
	 * mHandler. That handler is bound to the looper of the thread that created the activity.
	 */
	protected void sendMessage(int what, Object obj){
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
}
