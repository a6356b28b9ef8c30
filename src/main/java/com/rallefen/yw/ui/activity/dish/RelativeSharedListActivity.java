/*
 * Shows a grid of shares related to the dish named in the intent. A guarded background request
 * through DishReq fills the grid page by page. Items are removed when a result position comes back
 * or when a delete_share broadcast arrives. Unlike the shop-less share list, onCreate starts no
 * request itself and instead shows the grid's refresh header. Item taps have no handler, because
 * setListener is empty.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Intent;
import android.os.Bundle;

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

public class RelativeSharedListActivity extends GridRefreshActivity<SharedModel> {
	private static final String TAG = "MyAwardListActivity";
	private String mDishName;
	private PullToRefreshGridView mRefreshGridView;
	private ShopSharedListGridAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVaribles();
		// Formats the dish name into the relative_share string resource to make the title.
		setTitle(getString(R.string.relative_share, mDishName));
		setmIsResumeLoadData(false);
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			// mRefreshGridView is assigned only in initNormalView, so this line relies on
			// setContentNormalView having built the normal view first.
			mRefreshGridView.setHeaderVisible(true);
		} else {
			setContentNetErrorView();
		}
	}

	private void initVaribles() {
		if (getIntent() != null) {
			mDishName = getIntent().getStringExtra("_dish_name");
		}
	}

	@Override
	protected void initNormalView() {
		super.initNormalView();
		mRefreshGridView = getRefreshListView();
		mListAdapter = new ShopSharedListGridAdapter(this, getListData(), 8);
		setAdapter(mListAdapter);
		setListener();
	}

	protected void setListener() {
	}

	/**
	 * Function Description: 加载列表数据
	 */
	protected synchronized void loadListData() {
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
					return DishReq.instance().getRelativeShareList(mDishName,
							ConstantSet.getStartIndex(getCurrentPageIndex()),
							ConstantSet.getCount());
				}
			});
		}

	}

	/**
	 * Function Description:
	 * 删除晒货
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				int position = data.getIntExtra("position", -1);
				// Result positions are 1-based, and -1 means none. For example, position 3 removes
				// list index 2; any value outside 1 to the list size is ignored.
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
		return true;
	}

	/**
	 * 删除晒货的消息广播
	 */
	@Override
	protected void processBroadReceiver(String action, Object data) {
		// 处理删除自己的晒货
		if (!StringUtil.isNullOrEmpty(action) && action.equals("delete_share") && (data != null)) {
			String shareID = UserMgr.getDeleteShareId((String) data);
			deleteLocalShare(shareID.toString());
		}
	}

	/**
	 * Function Description: 删除本地晒货
	 * 
	 * @param delshareid
	 *            void
	 */
	public void deleteLocalShare(String delshareid) {
		// 删除当前页面的晒货
		int length = getListData().size();
		// The length is read once before the loop; this is sound only because the loop breaks
		// right after its single removal.
		for (int i = 0; i < length; i++) {
			SharedModel delinfo = getListData().get(i);
			if (delshareid.equals(delinfo.getMember_share_id())) {
				getListData().remove(i);
				mListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public String statisticsName() {
		return getString(R.string.relative_share_activity);
	}

	@Override
	protected void loadData() {
		// Lets the base class trigger the same guarded request that paging uses.
		loadListData();
	}

}
