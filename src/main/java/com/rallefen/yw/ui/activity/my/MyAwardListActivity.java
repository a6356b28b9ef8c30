/*
 * Shows the member's award list in a pull-to-refresh list, loading one page at a time from
 * MemberReq.getMemberAwardList as a background action and handing the outcome to the inherited
 * sendMessage as 100 on success or -100 on error. onCreate picks the normal or network-error
 * layout by connectivity, and initNormalView binds the adapter to the shared getListData() list
 * and wires item clicks. A click opens CommentListActivity for a result and passes the clicked
 * position along; when that screen returns RESULT_OK with a position, the matching entry is
 * dropped from the shared list and the adapter is told to redraw.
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
import com.rallefen.yw.model.viewmodel.AwardListModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.activity.dish.CommentListActivity;
import com.rallefen.yw.ui.adapter.MyAwardListAdapter;

public class MyAwardListActivity extends ListRefreshActivity<AwardListModel> {

    @SuppressWarnings("unused")
    private static final String TAG = "MyAwardListActivity";

    /**
     * 获奖列表适配器
     */
    private MyAwardListAdapter mListAdapter;

    /**
     * Set in initNormalView before setListener runs, because the click handler reads it on every
     * tap.
     */
    private PullToRefreshListView mRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.award);

        // Turns off the base class's load-on-resume flag, so the first page is requested by the
        // branch below.
        setmIsResumeLoadData(false);

        // With no network, no page is requested and only the error layout is shown.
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
        // The adapter wraps the same list that getListData() returns, so removals made in
        // onActivityResult appear once notifyDataSetChanged is called.
        mListAdapter = new MyAwardListAdapter(this, getListData());
        setAdapter(mListAdapter);
        setListener();
    }

    protected void setListener() {
        ((ListView) mRefreshListView.getRefreshableView())
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

                        // Offline taps only show a toast and open nothing.
                        if (!NetUtil.isNetworkAvailable()) {
                            toast(getString(R.string.network_is_not_available));
                            return;
                        }

                        if (position <= ((ListView) mRefreshListView
                                .getRefreshableView()).getAdapter().getCount()) {
                            // The row model comes from the view's own adapter rather than from
                            // getListData(), and its shop id and dish id are sent to the comment
                            // screen.
                            AwardListModel viewModel = (AwardListModel)((ListView) mRefreshListView
                                            .getRefreshableView()).getAdapter()
                                            .getItem(position);

                            Intent intent = new Intent(MyAwardListActivity.this,
                                    CommentListActivity.class);
                            intent.putExtra("_shop_id", viewModel.getShop_id());
                            intent.putExtra("_dish_id", viewModel.getDish_id());
                            intent.putExtra("position", position);
                            // Request code 1; onActivityResult checks only for RESULT_OK and the
                            // returned "position", not this code.
                            startActivityForResult(intent, 1);

                        }

                    }

                });
    }

    @Override
    protected synchronized void loadListData() {
        // The isLoadingData guard on a synchronized method makes a call that arrives while a
        // request is pending do nothing, so no duplicate fetch starts.
        if (!isLoadingData()) {
            setLoadingData(true);
            ActionProcessor actionProcessor = new ActionProcessor(true);
            actionProcessor.startAction(this, new IActionListener() {
                @Override
                public void onSuccess(ActionResult result) {
                    // 100 marks success and -100 failure; the two callbacks differ only in this
                    // code and pass the ActionResult unchanged.
                    sendMessage(100, result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(-100, result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    // The start index is derived from the current page index through
                    // ConstantSet.getStartIndex, and the page size comes from
                    // ConstantSet.getCount().
                    return MemberReq.instance().getMemberAwardList(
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
                // The returned position is treated as one above the list index: position 3 removes
                // index 2, while the default -1, 0 or anything past size() is ignored.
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
