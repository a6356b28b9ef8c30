/*
 * Lets the user pick favorite tags from a server list filtered by a search keyword, then saves the
 * chosen tags. Each load or save runs through ActionProcessor, whose callbacks post a result code
 * to mHandler; the handler updates the views, clears mIsLoading and then runs the one keyword
 * queued while a request was busy. filterData turns the server model into a plain list before
 * showData shows it: it adds the typed keyword as a new tag when no tag matches, marks saved tags
 * as selected and caps the list length. The count badge opens a screen of chosen tags, whose
 * result can unselect some. With the jump_from_register extra the left title is hidden, back is
 * ignored, and saving or skipping leads on to the recommended-user screen.
 */
package com.rallefen.yw.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.FavoraiteTagJsonModel;
import com.rallefen.yw.model.viewmodel.FavoraiteTagListModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.adapter.SimpleSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 选择用户喜好标签界面
 * </p>
 */
public class FavoriteTagSelectActivity extends ActivityNetBase implements View.OnClickListener {
	/** 保存用户喜好标签成功 */
	private static final int SAVE_FAVORAITE_TAG_SUCCESS = 1;
	/** 保存用户喜好标签失败 */
	private static final int SAVE_FAVORAITE_TAG_FAIL = 2;
	/** 用于显示用户选中标签数的背景 */
	private RelativeLayout mRlSelectedLayout;
	/** 显示用户选中标签的数量 */
	private TextView mTvSelectTagNum;
	/** 用户选择的标签 */
	private ArrayList<FavoraiteTagListModel> mCheckedList;
	/** 搜索关键字 */
	private EditText mEdtSearchTag;
	/** 显示数据适配器 */
	private SimpleSelectAdapter<FavoraiteTagListModel> mSimpleSelectAdapter;
	/** 标签界面需要显示的数据 */
	private List<FavoraiteTagListModel> mDataList;
	/** 标题右侧的按钮布局 */
	private LinearLayout mLlTitleRight;
	/** 是否加载数据，防止重复加载数据 */
	private boolean mIsLoading;
	/** The keyword typed while a request ran; it is loaded when that request ends. */
	private String mPendingKeyWord;
	/** 标题右侧的显示控件 */
	private TextView mTvTitleRight;
	/**用户是否是第一次加载数据*/
	private boolean mIsFirstLoadData = true;
	/** 用户是否做过选择操作 */
	private boolean mHasCheck;
	/** 换一批按钮 */
	private TextView mTvChangeContent;
	/** LoadingUp View */
	private LoadingUpView mLoadingUpView;
	/** 返回按钮 */
	private Button mBTNBack;
	/** 是否来自注册界面 */
	private boolean mIsJumpFromRegister;
	/**
	 * Built without a Looper argument, so it runs on the thread that creates the activity; codes
	 * 1000 and -1000 come from loadData, and SAVE_FAVORAITE_TAG_SUCCESS and
	 * SAVE_FAVORAITE_TAG_FAIL come from saveFavoraiteTag.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ActionResult result = (ActionResult) msg.obj;
			boolean isContainData = false;
			switch (msg.what) {
			// 加载数据失败
			case -1000:
				// A failed load shows the full network-error view only when nothing is on screen
				// yet; otherwise the old list stays and only the error message is shown.
				if (mDataList.size() > 0) {
					isContainData = true;
				}
				if (!isContainData) {
					setContentNetErrorView();
				} else {
					showErrorMsg(result);
				}
				break;
			// 加载数据成功
			case 1000:
				showData(result);
				break;
			case SAVE_FAVORAITE_TAG_SUCCESS:
				if (mIsJumpFromRegister) {
					jumpToRecommendUserActivity();
				} else {
					toast(getString(R.string.favorite_tag_save_success));
					Intent intent = new Intent();
					// The saved result is sent back to the caller as a String under
					// KEY_JUMP_DATA_TAG_LIST_STR, cast from result.ResultObject.
					intent.putExtra("KEY_JUMP_DATA_TAG_LIST_STR", (String)result.ResultObject);
					setResult(RESULT_OK, intent);
				}
				finish();
				break;
			case SAVE_FAVORAITE_TAG_FAIL:
				showErrorMsg(result);
				break;
			}
			// Runs for every message code, so both load and save requests release the busy flag
			// and the loading view here.
			mIsLoading = false;

			dismissLoadingUpView(mLoadingUpView);
			// The queued keyword is cleared before loadData runs, so the new request cannot queue
			// it a second time; nothing is loaded once the activity is finishing.
			if (mPendingKeyWord != null && !isFinishing()) {
				String keyWord = mPendingKeyWord;
				mPendingKeyWord = null;
				loadData(keyWord);
			}
		};
	};

	/**
	 * 显示/刷新视图
	 * 
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	private void showData(ActionResult result) {
		if (result != null) {
			// 显示正常视图
			setContentNormalView();

			// By now filterData has replaced the JSON model with the filtered tag list.
			List<FavoraiteTagListModel> list = (List<FavoraiteTagListModel>) result.ResultObject;
			if (list != null && list.size() > 0) {
				// An empty or null list leaves the tags already shown in place.
				if (mDataList.size() > 0) {
					mDataList.clear();
				}
				refreshCheckTagNum();
				mDataList.addAll(list);
				mSimpleSelectAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(getString(R.string.title_chooise_your_favorite_tag));
		super.onCreate(savedInstanceState);
		initVaraiable();
		boolean isExist = NetUtil.isNetworkAvailable();
		if (isExist) {
			setContentNormalView();
			loadData();
		} else {
			setContentNetErrorView();
		}
	};

	/**
	 * Sets up the list and the adapter before any view is built, so initNormalView can hand the
	 * adapter to the ListView.
	 */
	private void initVaraiable() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle byBundle = intent.getExtras();
			if (byBundle != null) {
				// The flag is read only when the intent carries an extras bundle; otherwise it
				// stays false.
				mIsJumpFromRegister = intent.getBooleanExtra("jump_from_register", false);
			}
		}

		mDataList = new ArrayList<FavoraiteTagListModel>();
		mSimpleSelectAdapter = new SimpleSelectAdapter<FavoraiteTagListModel>(this, mDataList);
		// Selection listener marks mHasCheck so that the right title button saves instead of just
		// closing, and updates the count badge.
		mCheckedList = (ArrayList<FavoraiteTagListModel>) mSimpleSelectAdapter.getSelectedItem();
		mSimpleSelectAdapter.setOnItemSelectedListener(new SimpleSelectAdapter.OnItemSelectedListener<FavoraiteTagListModel>() {

			@Override
			public void onItemSelected(FavoraiteTagListModel item, boolean isSelected) {
				mHasCheck = true;
				refreshCheckTagNum();
			}
		});
	}

	/**
	 * 根据用户当前选择的喜欢标签数量控制相应控件的显示
	 */
	private void refreshCheckTagNum() {
		// With at least one tag chosen, the badge shows the count and the right button reads
		// ensure; with none, a register flow reads skip again.
		if (mCheckedList.size() > 0) {
			mTvSelectTagNum.setVisibility(View.VISIBLE);
			mTvSelectTagNum.setText(mCheckedList.size() + "");

			mTvTitleRight.setText(R.string.ensure);
		} else {
			if (mIsJumpFromRegister) {
				mTvTitleRight.setText(R.string.favorite_tag_text_skip);
			}
			mTvSelectTagNum.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initNormalView() {
		mLoadingUpView = new LoadingUpView(this, true);
		mNormalView = View.inflate(this, R.layout.favorite_tag_list_layout, null);
		mRlSelectedLayout = (RelativeLayout) mNormalView.findViewById(R.id.rl_selected_tag_num);
		mEdtSearchTag = (EditText) mNormalView.findViewById(R.id.et_search);
		ListView listView = (ListView) mNormalView.findViewById(R.id.lv_tag_list);
		mTvTitleRight = (TextView) mNormalView.findViewById(R.id.tv_title_with_right);
		mLlTitleRight = (LinearLayout) mNormalView.findViewById(R.id.ll_title_with_back_title_btn_right);
		LinearLayout llTitleLeft = (LinearLayout) mNormalView.findViewById(R.id.ll_title_with_back_title_btn_left);
		mLlTitleRight.setOnClickListener(this);
		mTvTitleRight.setVisibility(View.VISIBLE);

		// In the register flow the left title is hidden and the right button starts as skip.
		if (mIsJumpFromRegister) {
			llTitleLeft.setVisibility(View.GONE);
			mTvTitleRight.setText(R.string.favorite_tag_text_skip);
		}

		// 列表底部的“换一批”按钮
		mTvChangeContent = new TextView(this);
		mTvChangeContent.setGravity(Gravity.CENTER);
		mTvChangeContent.setText("换一批");
		mTvChangeContent.setTextColor(getResources().getColor(R.color.TextColorBlack));
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		layoutParams.height = getResources().getDimensionPixelSize(R.dimen.item_height_42);
		// The 换一批 footer reloads using whatever text is in the search box, so with an empty box it
		// asks for another set of unfiltered tags.
		mTvChangeContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyDown(mEdtSearchTag.getText().toString());
			}
		});
		mTvChangeContent.setLayoutParams(layoutParams);
		// Stays hidden until filterData sees a result with no search key.
		mTvChangeContent.setVisibility(View.GONE);
		listView.addFooterView(mTvChangeContent);

		listView.setAdapter(mSimpleSelectAdapter);
		mTvSelectTagNum = (TextView) mNormalView.findViewById(R.id.tv_selected_tag_num);
		mBTNBack = (Button)mNormalView.findViewById(R.id.btn_back);
		mBTNBack.setVisibility(View.GONE);
		setListener();

	}

	/**
	 * 设置点击事件监听
	 */
	private void setListener() {
		mRlSelectedLayout.setOnClickListener(this);

		mEdtSearchTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the action unconsumed, so the platform's own handling of
				// the IME action still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					searchKeyDown(mEdtSearchTag.getText().toString());
				}

				return false;
			}
		});
		mEdtSearchTag.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts a load; the last edit made while a load is running waits for
				// it to end.
				loadData(s.toString().trim());
			}
		});
	}

	/**
	 * 搜索关键字
	 */
	protected void searchKeyDown(String keyWord) {
		// 清除焦点，去除输入法弹框
		mEdtSearchTag.clearFocus();
		ImeUtil.hideSoftInput(this, mEdtSearchTag);
		// Trims the keyword so that leading and trailing spaces never reach the request.
		if (keyWord != null) {
			loadData(keyWord.trim());
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param keyWord
	 */
	private void loadData(final String keyWord) {
		// Later calls wait, the last one kept, until the handler clears mIsLoading.
		if (mIsLoading) {
			// Only the latest keyword is kept; with "a", "ab", "abc" typed during one request,
			// only "abc" is loaded afterwards.
			mPendingKeyWord = keyWord;
		} else {
			mIsLoading = true;

			showLoadingUpView(mLoadingUpView);
			// onAsyncRun fetches tags for the keyword, and the outcome reaches mHandler as 1000 or
			// -1000 through sendMessage.
			new ActionProcessor().startAction(this, new IActionListener() {

				@Override
				public void onSuccess(ActionResult result) {
					filterData(result);
					sendMessage(1000, result);
				}

				/**
				 * 数据筛选
				 * @param result
				 */
				private void filterData(ActionResult result) {
					// Rewrites result.ResultObject from the JSON model into a list of tags, which
					// is the type showData expects.
					FavoraiteTagJsonModel favoraiteTagJsonModel = (FavoraiteTagJsonModel) result.ResultObject;
					if (favoraiteTagJsonModel != null) {
						List<FavoraiteTagListModel> dataList = favoraiteTagJsonModel.getTag_list();
						if (dataList != null) {
							// 加载所有匹配的单词，加入用户搜索关键字
							if (!StringUtil.isNullOrEmpty(favoraiteTagJsonModel.getmSearchKey())) {
								// When the server reports a search key and no tag carries exactly
								// that name, the key is inserted at index 0 as a new tag so the
								// user can pick it.
								boolean containSearchKey = false;
								for (FavoraiteTagListModel favoraiteTagListModel : dataList) {
									if (favoraiteTagListModel != null && favoraiteTagListModel.getMember_tag_name().equals(favoraiteTagJsonModel.getmSearchKey())) {
										containSearchKey = true;
										break;
									}
								}
								if (!containSearchKey) {
									FavoraiteTagListModel userNewFavoraiteTag = new FavoraiteTagListModel();
									userNewFavoraiteTag.setMember_tag_name(favoraiteTagJsonModel.getmSearchKey());
									dataList.add(0, userNewFavoraiteTag);
								}
								
								
								// View changes are posted to mHandler so that they run on its
								// thread; the footer is hidden for keyword results and shown
								// otherwise.
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										mTvChangeContent.setVisibility(View.GONE);
									}
								});
							} else {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										mTvChangeContent.setVisibility(View.VISIBLE);
									}
								});
							}

							// 用于默认选中用户上次退出时已保存的标签
							List<FavoraiteTagListModel> checkList = favoraiteTagJsonModel.getChecked_tag();
							if (checkList != null) {
								// Saved tags are copied into mCheckedList only on the first result
								// that has them, so later searches do not add them again.
								if (mCheckedList != null &&mIsFirstLoadData) {
									mCheckedList.addAll(checkList);
									mIsFirstLoadData = false;
								}
								
								// Each chosen tag marks the first same-named entry in the new list
								// as selected, which keeps selections visible across searches.
								for (FavoraiteTagListModel checkdResult : mCheckedList) {
									for (FavoraiteTagListModel searchResult : dataList) {
										if (searchResult != null && checkdResult != null
												&& searchResult.getMember_tag_name().equals(checkdResult.getMember_tag_name())) {
											searchResult.setSelected(true);
											break;
										}
									}
									checkdResult.setSelected(true);
								}

							}

							// 判断过滤之后List集合的数据个数
							int limitCount = 10;
							// A list longer than 10 keeps its first 9 entries: 12 tags become 9,
							// while exactly 10 are kept whole.
							if (dataList.size() > limitCount) {
								dataList = dataList.subList(0, 9);
							}
						}
						// If tag_list was null, ResultObject becomes null and showData changes
						// nothing.
						result.ResultObject = dataList;
					}
				}

				@Override
				public void onError(ActionResult result) {
					sendMessage(-1000, result);
				}

				@Override
				public ActionResult onAsyncRun() {
					return UserReq.instance().getMemberFavoraiteTagList(keyWord);
				}
			});
		}
	}

	@Override
	protected void onNetErrorViewClick() {
		// Retrying after a network error reloads with the current search text.
		searchKeyDown(mEdtSearchTag.getText().toString());
	}

	@Override
	protected void loadData() {
		// The empty keyword asks for the unfiltered list.
		loadData("");

	}

	/**
	 * 给主线程发送消息
	 * 
	 * @param what
	 * @param result
	 */
	private void sendMessage(int what, ActionResult result) {
		// obtainMessage stores the code in what and the result in obj, which is what mHandler
		// reads.
		Message message = mHandler.obtainMessage(what, result);
		mHandler.sendMessage(message);
	}

	/**
	 * 保存用户喜欢的标签
	 */
	private void saveFavoraiteTag() {
		// A save asked for while any request is running is dropped, not queued as keywords are.
		if (!mIsLoading) {
			mIsLoading = true;
			showLoadingUpView(mLoadingUpView);
			new ActionProcessor().startAction(this, new IActionListener() {

				@Override
				public void onSuccess(ActionResult result) {
					sendMessage(SAVE_FAVORAITE_TAG_SUCCESS, result);
				}

				@Override
				public void onError(ActionResult result) {
					sendMessage(SAVE_FAVORAITE_TAG_FAIL, result);
				}

				@Override
				public ActionResult onAsyncRun() {
					// Sends the whole mCheckedList, the tags chosen across all searches.
					return UserReq.instance().saveMemberFavoraiteTagList(mCheckedList);
				}
			});
		}
	}

	/**
	 * <p>
	 * 跳转到已经选中标签界面
	 * </p>
	 */
	private void jumpToSelectedActivity() {
		// The selected-tags screen opens only when at least one tag is chosen; the list is passed
		// as a Serializable extra.
		if (mCheckedList != null && mCheckedList.size() > 0) {
			Intent intent = new Intent(this, FavoriteTagHasSelectedActivity.class);
			intent.putExtra("USER_SELECTED_TAG_LIST", mCheckedList);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_selected_tag_num:
			jumpToSelectedActivity();
			break;
		case R.id.ll_title_with_back_title_btn_right:
			// Without any selection change the button only closes the screen, and in the register
			// flow it goes on to the recommended-user screen first.
			if (mCheckedList != null && mHasCheck) {
				saveFavoraiteTag();
			} else {
				if (mIsJumpFromRegister) {
					jumpToRecommendUserActivity();
				}
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到推荐用户界面
	 */
	private void jumpToRecommendUserActivity() {
		Intent intent = new Intent(this, RegisterRecommendUserActivity.class);
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; a non-empty returned list is passed to the adapter as tags
		// to cancel, and the badge is refreshed.
		if (resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				ArrayList<FavoraiteTagListModel> cancelList = (ArrayList<FavoraiteTagListModel>) data
						.getSerializableExtra("USER_SELECTED_TAG_LIST");
				if (cancelList != null && cancelList.size() > 0) {
					mHasCheck = true;
					mSimpleSelectAdapter.setCancelTagList(cancelList);
					refreshCheckTagNum();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// In the register flow back does nothing, so the right title button is the only way
		// forward.
		if(!mIsJumpFromRegister){
			super.onBackPressed();
		}
	}
}
