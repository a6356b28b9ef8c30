/*
 * Shows the member's favourite dishes in a pull-to-refresh grid, requesting each page from
 * MemberReq.getMemberFavoriteDishList as a background action and passing the outcome to the
 * inherited sendMessage as 100 or -100. onCreate picks the normal or network-error layout by
 * connectivity, and initNormalView binds the adapter to the shared getListData() list and wires
 * clicks that open DishDetailActivity. The screen turns on the base class's broadcast handling: a
 * "refresh_dish_collect" broadcast rewinds to page 0 and raises the refresh flag, and refreshData
 * reloads through loadData.
 */
package com.rallefen.yw.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshGridView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SearchResultModel;
import com.rallefen.yw.ui.activity.GridRefreshActivity;
import com.rallefen.yw.ui.activity.dish.DishDetailActivity;
import com.rallefen.yw.ui.adapter.DiscoverResultListAdapter;

/**
 * 我的菜品收藏
 * 
 */
public class MyDishCollectListActivity extends GridRefreshActivity<SearchResultModel> {

    /**
     * 列表适配器
     */
    private DiscoverResultListAdapter mListAdapter;

    /**
     * Holds the pull-to-refresh grid; it is set in initNormalView before setListener reads it.
     */
    private PullToRefreshGridView mRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set through setTitleResourceId, and the load-on-resume flag is left at the
        // base class's value.
        setTitleResourceId(R.string.my_collect_dish);

        // With no network, no page is requested and only the error layout shows.
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
            loadData();
        } else {
            setContentNetErrorView();
        }
    }
   
    /**
     * 初始化正常页面
     */
    @Override
    protected void initNormalView() {
        super.initNormalView();
        mRefreshListView = getRefreshListView();
        mListAdapter = new DiscoverResultListAdapter(this, getListData());
        setAdapter(mListAdapter);
        setListener();
    }

    /**
     * 设置监听
     */
    protected void setListener() {
        ((GridView)mRefreshListView.getRefreshableView()).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Offline taps only show a toast.
                        if (!NetUtil.isNetworkAvailable()) {
                            toast(getString(R.string.network_is_not_available));
                            return;
                        }
                        if (position <= ((GridView) mRefreshListView
                                .getRefreshableView()).getAdapter()
                                .getCount()) {
                            // The model is read from the grid's own adapter, and only its dish id
                            // and the tapped position are sent on.
                            SearchResultModel dishListModel = (SearchResultModel) (((GridView) mRefreshListView
                                    .getRefreshableView()).getAdapter()
                                    .getItem(position));

                            Intent intent = new Intent(
                                    MyDishCollectListActivity.this,
                                    DishDetailActivity.class);
                            intent.putExtra("_dish_id",
                                    dishListModel.getDish_id());
                            intent.putExtra(
                                    "position",
                                    position);
                            // Tags the launch under the "jump_from" key as coming from this
                            // dish-collection screen.
                            intent.putExtra(
                                    "jump_from",
                                    "jump_from_dish_collect");
                            // Started with startActivity, so no result comes back here; refreshing
                            // this grid depends on the broadcast handled in processBroadReceiver.
                            startActivity(intent);
                        }
                    }

                });
    }

    @Override
    public boolean ismIsUseBroadcase() {
        return true;
    }

    @Override
    protected void refreshData() {
        // The base class does its own refresh work first, then the page that the page index now
        // points to is fetched.
        super.refreshData();
        loadData();
    }

    @Override
    protected void loadData() {
        // The isLoadingData check keeps a second request from starting while one is still pending,
        // since this method is not synchronized.
        if (!isLoadingData()) {
            setLoadingData(true);
            ActionProcessor actionProcessor = new ActionProcessor(true);
            actionProcessor.startAction(this, new IActionListener() {
                @Override
                public void onSuccess(ActionResult result) {
                    // 100 marks success and -100 failure; both callbacks pass the ActionResult on
                    // unchanged.
                    sendMessage(100, result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(-100, result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    // The start index is derived from getCurrentPageIndex() through ConstantSet,
                    // and the page size comes from ConstantSet.getCount().
                    return MemberReq.instance().getMemberFavoriteDishList(
                            ConstantSet.getStartIndex(getCurrentPageIndex()),
                            ConstantSet.getCount());
                }
            });
        }
    }
    
    @Override
    protected void processBroadReceiver(String broadcastType, Object data) {
    	// Null, empty or any other broadcast type is ignored. The matching type only resets to
    	// page 0 and sets the refresh flag, so no fetch starts inside this method.
    	if(!StringUtil.isNullOrEmpty(broadcastType) && broadcastType.equals("refresh_dish_collect")) {
    		setPageIndex(0);
            setmIsRefreshData(true);
    	}
    }
}
