/*
 * Shows the member's favourite shops in a pull-to-refresh list, loading pages from
 * MemberReq.getMemberFavoriteShopList as a background action and handing the outcome to the
 * inherited sendMessage as 100 on success or -100 on error. onCreate picks the normal or
 * network-error layout by connectivity, and initNormalView binds the adapter to the shared
 * getListData() list and installs the click listener. Tapping a shop opens ShopDetailActivity for
 * a result with the shop id and position; a RESULT_OK reply carrying that position removes the
 * shop from the shared list and redraws the adapter.
 */
package com.rallefen.yw.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.ShopDishListModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.activity.shop.ShopDetailActivity;
import com.rallefen.yw.ui.adapter.MyCollectShopListAdapter;

public class MyShopCollectListActivity extends ListRefreshActivity<ShopDishListModel> {

    /**
     * 店铺列表适配器
     */
    private MyCollectShopListAdapter mListAdapter;

    /**
     * Set in initNormalView before setListener, because the click handler reads it.
     */
    private PullToRefreshListView mRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.my_collect_shop);

        // Turns off the base class's load-on-resume flag, so the first page comes from the branch
        // below.
        setmIsResumeLoadData(false);

        // Without a network only the error layout is set and no request is made.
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
        mRefreshListView = getRefreshListView();
        // The adapter shares the list returned by getListData(), so a removal in onActivityResult
        // shows after notifyDataSetChanged.
        mListAdapter = new MyCollectShopListAdapter(this, getListData());
        setAdapter(mListAdapter);
        setListener();
    }

    protected void setListener() {
        ((ListView) mRefreshListView.getRefreshableView())
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

                        // Offline taps show a toast and open nothing.
                        if (!NetUtil.isNetworkAvailable()) {
                            toast(getString(R.string.network_is_not_available));
                            return;
                        }

                        if (position <= ((ListView) mRefreshListView
                                .getRefreshableView()).getAdapter().getCount()) {
                            // The shop is read from the view's own adapter; its shop id and the
                            // click position are passed to the detail screen so a result can name
                            // the row.
                            ShopDishListModel shop = (ShopDishListModel) ((ListView) mRefreshListView
                                            .getRefreshableView()).getAdapter()
                                            .getItem(position);

                            Intent intent = new Intent(MyShopCollectListActivity.this,
                                    ShopDetailActivity.class);
                            intent.putExtra("_shop_id", shop.getShop_id());
                            intent.putExtra("position", position);
                            // Request code 1; onActivityResult looks only at RESULT_OK and the
                            // returned "position".
                            startActivityForResult(intent, 1);

                        }

                    }

                });
    }

    @Override
    protected synchronized void loadListData() {
        // On this synchronized method the guard turns repeat calls during a pending fetch into
        // no-ops, so requests never overlap.
        if (!isLoadingData()) {
            setLoadingData(true);
            ActionProcessor actionProcessor = new ActionProcessor(true);
            actionProcessor.startAction(this, new IActionListener() {
                @Override
                public void onSuccess(ActionResult result) {
                    // 100 signals success and -100 failure; the ActionResult passes through
                    // unchanged.
                    sendMessage(100, result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(-100, result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    // The page start comes from the current page index through
                    // ConstantSet.getStartIndex, and the size from ConstantSet.getCount().
                    return MemberReq.instance().getMemberFavoriteShopList(
                            ConstantSet.getStartIndex(getCurrentPageIndex()),
                            ConstantSet.getCount());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case RESULT_OK:
            if(data != null) {
                // A returned position of 1 removes index 0 and size() removes the last entry; the
                // default -1, 0 or a larger value leaves the list untouched.
                int position = data.getIntExtra("position", -1);
                if(position >= 1 && position <= getListData().size()) {
                    getListData().remove((position - 1));
                    mListAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
}
