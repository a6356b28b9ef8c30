/*
 * Lists shared entries for one user tag, identified by the _tag_id extra and titled by the
 * TitleName extra. onCreate starts the first page load only when the network is available;
 * otherwise it shows the network error page. Each load sends the tag id and a ConstantSet page
 * window to DishReq off the UI thread and reports to the base class as message 100 on success or
 * -100 on error. A row tap opens SharedDetailActivity, and a RESULT_OK reply with a position drops
 * that row from the local list.
 */
package com.rallefen.yw.ui.activity.dish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.adapter.SharedListAdapter;

/**
 * @Description 查看心得列表（根据用户标签）
 * 
 */
public class SharedListForTagActivity extends ListRefreshActivity<SharedModel>{
	private static final String TAG = "MyAwardListActivity";
	private SharedListAdapter mListAdapter;
	private PullToRefreshListView mRefreshListView;
	private String mTagId;
	private String mTitleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariables();
		setTitle(mTitleName);
		setmIsResumeLoadData(false);
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			loadListData();
		} else {
			setContentNetErrorView();
		}
	}
	
	private void initVariables() {
		if (getIntent() != null) {
			// If no intent is present, both fields stay null, and the null tag id is passed to the
			// request unchanged.
			mTagId = getIntent().getStringExtra("_tag_id");
			mTitleName = getIntent().getStringExtra("TitleName");
		}
	}
	
	@Override
	protected void initNormalView() {
		super.initNormalView();
		mRefreshListView = getRefreshListView();
		mListAdapter = new SharedListAdapter(this, getListData(), 1);
		setAdapter(mListAdapter);
		setListener();
	}
	
	/**
	 * @Description 设置listener
	 */
	protected void setListener() {
		mRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 列表带有下拉头部，数据下标需减1
				if ((position - 1) >= getListData().size() || (position - 1) < 0) {
					// The header takes position 0, so the data index is position minus one. Taps
					// on the header or beyond the data return early.
					return;
				}
				SharedModel model = getListData().get(position - 1);
				Intent intent = new Intent(SharedListForTagActivity.this, SharedDetailActivity.class);
				intent.putExtra("_share_id", model.getMember_share_id());
				intent.putExtra("_dish_id", model.getDish_id());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected synchronized void loadListData() {
		if (!isLoadingData()) {
			setLoadingData(true);
			new ActionProcessor(true).startAction(this, new IActionListener() {

				@Override
				public void onSuccess(ActionResult actionResult) {
					sendMessage(100, actionResult);
				}

				@Override
				public void onError(ActionResult actionResult) {
					sendMessage(-100, actionResult);
				}

				@Override
				public ActionResult onAsyncRun() {
					// The start index is derived from the current page, and the count is the
					// shared default from ConstantSet.
					return DishReq.instance().getShareListByTag(mTagId, ConstantSet.getStartIndex(getCurrentPageIndex()), ConstantSet.getCount());
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any RESULT_OK reply runs the removal below.
		switch (resultCode) {
		case Activity.RESULT_OK://数据有修改，刷新数据
			if (data != null) {
				int position = data.getIntExtra("position", -1);
				// Position 1 refers to index 0 because of the header. The default -1 and values
				// beyond the list size leave the data unchanged.
				if (position >= 1 && position <= getListData().size()) {
					getListData().remove(position - 1);
					mListAdapter.notifyDataSetChanged();
				}
			}
			break;

		default:
			break;
		}
		
	}
}
