/*
 * Shows a grid of shares that are not linked to a shop, looked up by the shop name passed in the
 * intent. onCreate reads the name, builds the grid and loads the first page at once when the
 * network is available; loadData, called by the base class, reruns the same request. Tapping an
 * item opens SharedDetailActivity. The list drops an item either when that screen returns a
 * position or when a delete_share broadcast names its share id.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshGridView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.GridRefreshActivity;
import com.rallefen.yw.ui.adapter.ShopSharedListGridAdapter;

/**
 * 显示未关联商家的晒货列表
 * 
 */
public class NoShopShareListActivity extends GridRefreshActivity<SharedModel> {
	private static final String TAG = "MyAwardListActivity";
	private String mShopName;
	private PullToRefreshGridView mRefreshListView;
	private ShopSharedListGridAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reloading on resume is off, so data comes only from the explicit load below and from the
		// base class calling loadData.
		setmIsResumeLoadData(false);
		initVaribles();
		setTitle(mShopName);
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			loadListData();
		} else {
			setContentNetErrorView();
		}
	}

	private void initVaribles() {
		if (getIntent() != null) {
			// String.valueOf turns a missing extra into the text "null", so mShopName is never a
			// null reference when the request is built.
			mShopName = new StringBuilder(String.valueOf(getIntent().getStringExtra(
					"_shop_name"))).toString();
		}
	}

	@Override
	protected void initNormalView() {
		super.initNormalView();
		mRefreshListView = getRefreshListView();
		// Both view fields are assigned here, so setListener and onActivityResult depend on the
		// normal view having been set up first.
		mListAdapter = new ShopSharedListGridAdapter(this, getListData(), 8);
		setAdapter(mListAdapter);
		setListener();
	}

	protected void setListener() {
		mRefreshListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions match the list index, as the grid has no header; a negative
						// position is clamped to the first item. A position past the end is rejected.
						if (position < getListData().size()) {
							position = position < 0 ? 0 : position;
							SharedModel share = getListData()
									.get(position);
							// Passes the share id and dish id that the detail screen uses to open
							// the item.
							Intent intent = new Intent(
									NoShopShareListActivity.this,
									SharedDetailActivity.class);
							intent.putExtra("_share_id",
									share.getMember_share_id());
							intent.putExtra("_dish_id", share.getDish_id());
							startActivity(intent);
						}

					}
				});
	}

	/**
	 * Function Description: 加载列表数据
	 */
	protected synchronized void loadListData() {
		// The synchronized method and the loading flag together keep two requests from starting at
		// once; the flag is set before the action runs.
		if (!isLoadingData()) {
			setLoadingData(true);
			ActionProcessor action = new ActionProcessor(true);
			action.startAction(this, new IActionListener() {

				@Override
				public void onSuccess(ActionResult result) {
					sendMessage(100, result);
				}

				@Override
				public void onError(ActionResult result) {
					sendMessage(-100, result);
				}

				@Override
				public ActionResult onAsyncRun() {

					// Runs off the UI thread and asks for one page of ConstantSet.getCount items,
					// starting at the offset for the current page index.
					return DishReq.instance().getNoShopShareList(mShopName,
							ConstantSet.getStartIndex(getCurrentPageIndex()),
							ConstantSet.getCount());
				}
			});
		}

	}

	@Override
	protected void loadData() {
		loadListData();
	}

	/**
	 * Function Description:
	 * 删除晒货
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any screen that returns RESULT_OK with a position
		// extra can remove an item.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				int position = data.getIntExtra("position", -1);
				// The returned position is 1-based, one ahead of the list index, and
				// -1 means none. Out-of-range values are ignored, so a stale position cannot
				// remove the wrong item or throw.
				if ((position >= 1) && (position <= getListData().size())) {
					getListData().remove(position - 1);
					mListAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean ismIsUseBroadcase() {
		// Needed so processBroadReceiver receives delete_share.
		return true;
	}

	@Override
	protected void processBroadReceiver(String action, Object data) {
		// 删除晒货后从列表中移除
		if (!StringUtil.isNullOrEmpty(action) && action.equals("delete_share") && data != null) {
			// Only the first item whose share id matches is removed; the loop stops right after,
			// so the shrinking list never shifts an index still to be visited.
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
		return getString(R.string.no_shop_share_list_activity);
	}

}
