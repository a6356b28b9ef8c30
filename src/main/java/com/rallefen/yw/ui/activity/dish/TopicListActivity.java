/*
 * Shows a paged, pull-to-refresh list of topics for one type id from the intent, and opens
 * TopicDetailActivity with the tapped topic's id and name. onCreate reads the title, type id and
 * channel position, then loads the first page only when the network is available, else shows the
 * network-error view. loadListData requests a page in a background action and posts success or
 * failure as a message for the base class, and statisticsName picks a page name from the channel
 * position.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.TopicReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.TopicListModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.adapter.TopicListAdapter;

/**
 * @Description 某一类型（频道）的话题列表
 */
public class TopicListActivity extends ListRefreshActivity<TopicListModel> {

	private TopicListAdapter mListAdapter;
	/**
	 * Sent as the type filter with every page request.
	 */
	private String mTypeId;
	private String mTitleName;
	/** 频道在话题页中的位置，1 到 4（字符串）*/
	private String mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			mTitleName = getIntent().getStringExtra("TitleName");
			mTypeId = getIntent().getStringExtra("_type_id");
			mPosition = getIntent().getStringExtra("position");
		}
		setTitle(mTitleName);
		setmIsResumeLoadData(false);
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			loadListData();
		} else {
			setContentNetErrorView();
		}
	}

	@Override
	protected void initNormalView() {
		super.initNormalView();
		mListAdapter = new TopicListAdapter(this, getListData());
		setAdapter(mListAdapter);
		getRefreshListView().getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有下拉头部，数据下标需减1
				if ((position - 1) >= getListData().size() || (position - 1) < 0) {
					// Position 0, the pull header, and any position past the data stop here;
					// position 1 opens item 0.
					return;
				}
				TopicListModel model = getListData().get(position - 1);
				Intent intent = new Intent(TopicListActivity.this, TopicDetailActivity.class);
				intent.putExtra("_topic_id", model.getTopic_id());
				intent.putExtra("topicName", model.getTopic_name());
				startActivity(intent);
			}
		});
	}

	@Override
	protected synchronized void loadListData() {
		// A page is requested only when no load is running; synchronized makes the check and the
		// flag set one step.
		if (!isLoadingData()) {
			setLoadingData(true);
			new ActionProcessor(true).startAction(this, new IActionListener() {

				@Override
				public void onSuccess(ActionResult actionResult) {
					sendMessage(LOAD_DATA_LIST_SUCCESS, actionResult);
				}

				@Override
				public void onError(ActionResult actionResult) {
					sendMessage(LOAD_DATA_LIST_FAILE, actionResult);
				}

				@Override
				public ActionResult onAsyncRun() {
					// The start index is derived from the current page index, with the page size
					// from ConstantSet.
					return TopicReq.instance().getTopicListByType(mTypeId,
							ConstantSet.getStartIndex(getCurrentPageIndex()), ConstantSet.getCount());
				}
			});
		}
	}

	@Override
	public String statisticsName() {
		// Each of the four channel tiles is counted under its own page name.
		if ("1".equals(mPosition)) {
			return getString(R.string.topic_list_1);
		} else if ("2".equals(mPosition)) {
			return getString(R.string.topic_list_2);
		} else if ("3".equals(mPosition)) {
			return getString(R.string.topic_list_3);
		} else if ("4".equals(mPosition)) {
			return getString(R.string.topic_list_4);
		}
		// A missing position, or any value other than "1" to "4", falls back to the base class's
		// name.
		return super.statisticsName();
	}
}
