/*
 * Shows the member's own comments in a pull-to-refresh list, paging through
 * MemberReq.getMemberCommentList as a background action whose outcome goes to the inherited
 * sendMessage as 100 for success or -100 for error. onCreate chooses the normal or network-error
 * layout by connectivity, and initNormalView binds the adapter to the shared getListData() list
 * and sets the click listener. Tapping a row opens CommentListActivity for a result, and whenever
 * that screen returns, the list goes back to page 0 and is requested again.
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
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.activity.dish.CommentListActivity;
import com.rallefen.yw.ui.adapter.MyCommentListAdapter;

/**
 * 我的评论列表页面
 * 
 */
public class MyCommentListActivity extends ListRefreshActivity<CommentListModel> {

    @SuppressWarnings("unused")
    private static final String TAG = "MyCommentListActivity";

    /**
     * 评论适配器
     */
    private MyCommentListAdapter mListAdapter;
    /**
     * Set in initNormalView before setListener, which reads it inside the click handler.
     */
    private PullToRefreshListView mRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.my_comment);

        // Disables the base class's load-on-resume flag, so the first fetch comes from the branch
        // below.
        setmIsResumeLoadData(false);

        // Offline, the error layout is shown and nothing is requested.
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
            loadListData();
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
        mListAdapter = new MyCommentListAdapter(this, getListData());
        setAdapter(mListAdapter);
        setListener();
    }

    /**
     * 设置监听
     */
    protected void setListener() {
        ((ListView) mRefreshListView.getRefreshableView())
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // With no network the tap shows a toast and opens nothing.
                        if (!NetUtil.isNetworkAvailable()) {
                            toast(getString(R.string.network_is_not_available));
                            return;
                        }
                        if (position <= ((ListView) mRefreshListView
                                .getRefreshableView()).getAdapter().getCount()) {
                            CommentListModel item = (CommentListModel) ((ListView) mRefreshListView
                                    .getRefreshableView()).getAdapter()
                                    .getItem(position);

                            Intent intent = new Intent(
                                    MyCommentListActivity.this,
                                    CommentListActivity.class);
                            // Request code 1; onActivityResult reloads whatever the request code
                            // or result code turns out to be.
                            startActivityForResult(intent, 1);
                        }

                    }
                });
    }

    @Override
    protected synchronized void loadListData() {
        // While a load is pending this method does nothing, so a reload triggered from
        // onActivityResult during an earlier fetch does not start a second request.
        if (!isLoadingData()) {
            setLoadingData(true);
            ActionProcessor actionProcessor = new ActionProcessor(true);
            actionProcessor.startAction(this, new IActionListener() {
                @Override
                public void onSuccess(ActionResult result) {
                    // 100 signals success and -100 failure; both callbacks forward the
                    // ActionResult unchanged.
                    sendMessage(100, result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(-100, result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    // The page start comes from the current page index through
                    // ConstantSet.getStartIndex, and the page size from ConstantSet.getCount().
                    return MemberReq.instance().getMemberCommentList(
                            ConstantSet.getStartIndex(getCurrentPageIndex()),
                            ConstantSet.getCount());
                }
            });
        }
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resetting to page 0 before loading makes the fetch ask for the first page again; if a
        // load is already running, the guard in loadListData drops this request.
        setPageIndex(0);
        loadListData();
    }

}
