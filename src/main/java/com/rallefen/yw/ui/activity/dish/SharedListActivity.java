/*
 * Shows a paged, pull-to-refresh list of shares picked by a list type from the starting intent: by
 * tag, by dish property or searched name, or the latest shares by default. onCreate reads the
 * extras, then loads the first page only when the network is available, else shows the
 * network-error view. loadListData fetches a page in a background action and posts the result to
 * the base class as a success or failure message; the list data and page index come from the base
 * class. A tap opens SharedDetailActivity, and a share is dropped from the list when an activity
 * result or a delete_share broadcast names it.
 */
package com.rallefen.yw.ui.activity.dish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.adapter.SharedListAdapter;

/**
 * @Description 查看心得列表：4 按标签，6 按菜品属性（发现页），7 最新
 */
public class SharedListActivity extends ListRefreshActivity<SharedModel> {
	/** 按标签*/
	public static final int TYPE_TAG = 4;
	/** 按菜品属性或名称*/
	public static final int TYPE_DISH_PROPERTY = 6;
	/** 最新*/
	public static final int TYPE_LASTEST = 7;

	private SharedListAdapter mListAdapter;
	private PullToRefreshListView mRefreshListView;
	/**
	 * One of the TYPE_ constants, read from the intent; loadListData sends every value except 4
	 * and 6 to the latest list.
	 */
	private int mListType;
	private String mTagId;
	/**
	 * Read only for TYPE_DISH_PROPERTY; when null or empty, the list is searched by mSearchKey
	 * instead.
	 */
	private String mDishPropertyId;
	private String mSearchKey;
	private String mTitleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first because the title, the first load and statisticsName all read the fields it
		// sets.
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
			mListType = getIntent().getIntExtra(ServerAPIConstant.Key_ShareListType, TYPE_LASTEST);
			mTitleName = getIntent().getStringExtra("TitleName");
			mTagId = getIntent().getStringExtra("_tag_id");
			mDishPropertyId = getIntent().getStringExtra("_dish_property_id");
			mSearchKey = getIntent().getStringExtra("SearchKey");
		}
	}

	@Override
	protected void initNormalView() {
		super.initNormalView();
		mRefreshListView = getRefreshListView();
		mListAdapter = new SharedListAdapter(this, getListData(), 1);
		setAdapter(mListAdapter);
		// Runs after mRefreshListView is read, because the listener is set on its list view.
		setListener();
	}

	protected void setListener() {
		mRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 列表带有下拉头部，数据下标需减1
				if ((position - 1) >= getListData().size() || (position - 1) < 0) {
					// Position 0, the pull header, and any position past the data stop here;
					// position 1 opens item 0.
					return;
				}
				SharedModel model = getListData().get(position - 1);
				Intent intent = new Intent(SharedListActivity.this, SharedDetailActivity.class);
				intent.putExtra("_share_id", model.getMember_share_id());
				intent.putExtra("_dish_id", model.getDish_id());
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
					// Results are passed on as messages with the base class's codes rather than
					// handled here.
					sendMessage(LOAD_DATA_LIST_SUCCESS, actionResult);
				}

				@Override
				public void onError(ActionResult actionResult) {
					sendMessage(LOAD_DATA_LIST_FAILE, actionResult);
				}

				@Override
				public ActionResult onAsyncRun() {
					// The start offset comes from the current page index, and each request asks
					// for ConstantSet's page size.
					int start = ConstantSet.getStartIndex(getCurrentPageIndex());
					switch (mListType) {
					case TYPE_TAG:
						return DishReq.instance().getShareListByTag(mTagId, start, ConstantSet.getCount());
					case TYPE_DISH_PROPERTY:
						// A discover label carries its property id; a name alone is searched.
						if (!StringUtil.isNullOrEmpty(mDishPropertyId)) {
							return DishReq.instance().getShareListByLabel(mDishPropertyId, start, ConstantSet.getCount());
						}
						return DishReq.instance().getShareListByDiscoverName(mSearchKey, start, ConstantSet.getCount());
					// TYPE_LASTEST and any unknown type load the latest shares.
					default:
						return DishReq.instance().getShareLastList(start, ConstantSet.getCount());
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			// The returned position is 1-based, like the list rows.
			int position = data.getIntExtra("position", -1);
			// A position outside 1 to size, including the -1 of a missing extra, changes nothing;
			// position 3 removes item 2.
			if (position >= 1 && position <= getListData().size()) {
				getListData().remove(position - 1);
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean ismIsUseBroadcase() {
		// Needed so processBroadReceiver receives delete_share.
		return true;
	}

	@Override
	protected void processBroadReceiver(String action, Object data) {
		// 删除自己的分享后从列表中移除
		if (!StringUtil.isNullOrEmpty(action) && action.equals("delete_share") && data != null) {
			// UserMgr takes the share id from the broadcast string; only the first row with that
			// id is removed, then the loop stops.
			String shareId = UserMgr.getDeleteShareId((String) data);
			for (int i = 0; i < getListData().size(); i++) {
				if (shareId.equals(getListData().get(i).getMember_share_id())) {
					getListData().remove(i);
					mListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public String statisticsName() {
		// Only the latest list has its own statistics page name; the tag and property lists use
		// the base class's.
		if (mListType == TYPE_LASTEST) {
			return getString(R.string.lastest_list_activity);
		}
		return super.statisticsName();
	}
}
