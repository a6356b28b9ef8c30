/*
 * Screen for choosing tags for a dish: the user types into a field or taps suggested tags, and the
 * confirm button returns the field's text. It shows two suggestion groups: hot tags fetched from
 * the server, and recently used tags read from shared preferences. The fetch runs through
 * ActionProcessor, and its result is posted to mHandler with what 1000, which calls showData.
 * showData and displayHistoryTag fill views that initNormalView binds.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.FlowLayout;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.widget.EditTextAutoAddSymbol;
import com.rallefen.yw.ui.widget.couldtag.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表界面
 */
public class AddTagActivity extends ActivityNetBase {

	private EditText mETTag;
	private String mTag;
	private FlowLayout mTCLVTags;
	private FlowLayout mHistoryLVTags;
	private LinearLayout mLLHotTag,mLLHistoryTag;

	/**
	 * Created during construction, so it is bound to the thread that built the activity and
	 * handleMessage runs there. Only what 1000 is handled; the -1000 from a failed load falls to
	 * the default case and nothing is shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActionResult result = (ActionResult) msg.obj;
			switch (msg.what) {
				case 1000:
					showData((List<Tag>) result.ResultObject);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void initTitle(View currentView) {
		LinearLayout llLeft = (LinearLayout) currentView.findViewById(R.id.ll_title_with_back_title_btn_left);
		TextView tvTitle = (TextView) currentView.findViewById(R.id.tv_title_with_back_title_btn_mid);
		tvTitle.setText("标签");
		LinearLayout llRight = (LinearLayout) currentView.findViewById(R.id.ll_title_with_back_title_btn_right);
		TextView tvRight = (TextView) currentView.findViewById(R.id.tv_title_with_right);

		llLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddTagActivity.this.finish();
			}
		});
		tvRight.setText("确定");
		llRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAddTag();
			}
		});
	}

	/**
	 * Returns whatever text is in the field, even an empty string, under the extra "tag" with
	 * result code 111, then closes.
	 */
	public void doAddTag() {
		Intent data = new Intent();
		data.putExtra("tag", mETTag.getText().toString());
		setResult(111, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariables();
		setTitle("标签");
		// Without a network the error view is shown instead; onNetErrorViewClick repeats these
		// same steps once the network is back.
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			loadData();
		} else {
			setContentNetErrorView();
		}
	}

	/** 根据接口返回值显示页面内容。 */
	protected void showData(List<Tag> list) {
		// Cleared first so a later load replaces the hot tags rather than appending to them.
		mTCLVTags.removeAllViews();
		final int size = list.size();
		// At most 10 of the up to 20 requested tags are shown. The tag name is also stored as the
		// view's tag so the click handler can read it back.
		for (int i = 0; i < 10 && i < size; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.share_detail_dish_label_list_item, null);
			TextView mTVTag = (TextView) view.findViewById(R.id.tv_label);
			mTVTag.setClickable(true);
			mTVTag.setText(list.get(i).getTag_name());
			mTVTag.setTag(list.get(i).getTag_name());
			mTVTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						addTagToEditText(v.getTag().toString());
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mTCLVTags.addView(view, params);
		}
		// The hot-tag section is hidden when the server returned no tags.
		if(list.size()>0){
			mLLHotTag.setVisibility(View.VISIBLE);
		}else{
			mLLHotTag.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化变量
	 */
	private void initVariables() {

	}

	/**
	 * 初始化主要内容试图
	 */
	@Override
	protected void initNormalView() {
		mNormalView = LayoutInflater.from(this).inflate(R.layout.add_tags, null);
		mETTag = (EditText) mNormalView.findViewById(R.id.et_tag);
		if (getIntent() != null) {
			mTag = getIntent().getStringExtra("tag");
		}
		// One EditTextAutoAddSymbol instance handles both text changes and editor actions. It is
		// attached before the prefill, so setText also passes through the watcher.
		EditTextAutoAddSymbol symbol = new EditTextAutoAddSymbol("#", mETTag);
		mETTag.addTextChangedListener(symbol);
		mETTag.setOnEditorActionListener(symbol);
		// A tag passed in by the caller is put into the field, so confirming without edits returns
		// it unchanged.
		if (mTag != null) {
			mETTag.setText(mTag);
		}
		mTCLVTags = (FlowLayout) mNormalView.findViewById(R.id.tclv_tags);
		mHistoryLVTags = (FlowLayout) mNormalView.findViewById(R.id.historylv_tags);
		mLLHotTag = (LinearLayout) mNormalView.findViewById(R.id.ll_hot_tag);
		mLLHistoryTag = (LinearLayout) mNormalView.findViewById(R.id.ll_history_tag);
		displayHistoryTag();
	}
	
	/**
	 * 展示最近常用标签
	 */
	private void displayHistoryTag(){
		final String strHistoryTag = SharedPreferenceUtil.getStringValueByKey(this,
				"SHAREDPEREFRENCE_FILE_NAME_SYSTEM", "KEY_HISTORY_TAG");
		if(!StringUtil.isNullOrEmpty(strHistoryTag)){
			// History is one string with entries separated by "#". Duplicates are dropped, keeping
			// first-seen order, e.g. "a#b#a" gives a, b.
			String[] arr = strHistoryTag.split("#");
			List<String> resultList = new ArrayList<String>();
			for (String string : arr) {
				if(!resultList.contains(string)){
					resultList.add(string);
				}
			}
			// As with hot tags, only the first 10 distinct entries are shown.
			for (int i = 0; i < 10 && i < resultList.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.share_detail_dish_label_list_item, null);
				String tag = resultList.get(i);
				TextView mTVTag = (TextView) view.findViewById(R.id.tv_label);
				mTVTag.setClickable(true);
				mTVTag.setText(tag);
				mTVTag.setTag(tag);
				mTVTag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							addTagToEditText(v.getTag().toString());
						}
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mHistoryLVTags.addView(view, params);
			}
			// Visibility follows the raw split count, not the number of distinct entries added.
			if(arr.length>0){
				mLLHistoryTag.setVisibility(View.VISIBLE);
			}else{
				mLLHistoryTag.setVisibility(View.GONE);
			}
		}else{
			mLLHistoryTag.setVisibility(View.GONE);
		}
	}

	/** 将选择标签添加到输入框中 */
	protected void addTagToEditText(String tag) {
		String str = "";
		if (mETTag.getText() == null) {
			str = "";
		} else {
			str = mETTag.getText().toString();
		}
		// Appends the tapped tag as a new "#" item. Text already ending in "#" gets just the name;
		// otherwise " #" plus the name is added, e.g. "#a" plus b gives "#a #b".
		if (str.endsWith("#")) {
			str = str + "" + tag;
		} else {
			str = str + " #" + tag;
		}
		mETTag.setText(str);
		// Moves the cursor to the end so typing continues after the added tag.
		mETTag.setSelection(mETTag.getText().toString().length());
	}

	/**
	 * 网络错误视图点击时处理，继承后按需处理事件
	 */
	@Override
	protected void onNetErrorViewClick() {
		// A tap retries only if the network is available; otherwise the error view stays.
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			loadData();
		}
	}

	/** 加载页面数据。 */
	@Override
	protected void loadData() {
		ActionProcessor action = new ActionProcessor();
		action.startAction(AddTagActivity.this, new IActionListener() {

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
				// Requests tags with arguments 0 and 20; showData caps the display at 10.
				return DishReq.instance().getTagList(0, 20);
			}
		});
	}

	/**
	 * @param what
	 *            消息What字段
	 * @param obj
	 *            消息Obj字段
	 */
	protected void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	@Override
	public String statisticsName() {
		return getString(R.string.share_dish_tag_list_activity);
	}

}
