/*
 * Lists every topic tag, page by page, on top of the ListRefreshActivity base class. loadListData
 * fetches one page through TopicReq and posts the result to the base class as
 * LOAD_DATA_LIST_SUCCESS or LOAD_DATA_LIST_FAILE. A tap on a row opens TopicTagDetailActivity with
 * that topic's id and name. Without a network the error view replaces the first load.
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
import com.rallefen.yw.model.viewmodel.MoreTopicListModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.adapter.MoreTopicListAdapter;

/**
 * @Description 更多话题：全部话题标签，点击进入话题标签详情
 */
public class MoreTopicActivity extends ListRefreshActivity<MoreTopicListModel> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_more_topic_list);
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
		setAdapter(new MoreTopicListAdapter(this, getListData()));
		getRefreshListView().getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有下拉头部，数据下标需减1
				if ((position - 1) >= getListData().size() || (position - 1) < 0) {
					return;
				}
				MoreTopicListModel model = getListData().get(position - 1);
				Intent intent = new Intent(MoreTopicActivity.this, TopicTagDetailActivity.class);
				intent.putExtra("_topic_id", model.getMember_share_tag_id());
				intent.putExtra("topicName", model.getShare_tag_name());
				startActivity(intent);
			}
		});
	}

	@Override
	protected synchronized void loadListData() {
		// Together with synchronized, the loading flag stops a second request from starting while
		// one is running; the flag is set before the request is started.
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
					// The page offset comes from the base class's current page index through
					// ConstantSet.getStartIndex, with ConstantSet.getCount rows per page.
					return TopicReq.instance().getMoreTopicList(
							ConstantSet.getStartIndex(getCurrentPageIndex()), ConstantSet.getCount());
				}
			});
		}
	}
}
