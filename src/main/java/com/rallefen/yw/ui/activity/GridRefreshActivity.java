/*
 * Drives a paged pull-to-refresh grid. Pulling down resets the page index and, unless
 * onPullDownRefresh says no, calls loadData; pulling up calls loadData directly. A subclass's
 * loadData is expected to post its result through sendMessage with LOAD_DATA_LIST_SUCCESS or
 * LOAD_DATA_LIST_FAILE and an ActionResult. The handler turns that into showData or an error
 * state, then clears the loading flag. showData replaces the list on the first page or appends on
 * later ones, and advances the page index. It also decides from the page size whether more data
 * can be pulled.
 */
package com.rallefen.yw.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshGridView;
import com.rallefen.yw.R;
import com.rallefen.yw.common.authentication.ActionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GridRefreshActivity<T> extends ActivityNetBase {
    // 下拉列表
    private PullToRefreshGridView mRefreshListView;

    private List<T> mListData = new ArrayList<T>();

    private int mNormalLayoutId;

    // 是否正在加载数据
    private boolean mLoadingData;

    private BaseAdapter mListAdapter;

    public View mNoDataView;

    private int mPageSize;

    private int mPageIndex;

    /**
     * 页面在Resume的时候，会重新加载数据
     */
    private boolean mIsResumeLoadData = true;

    // 加载数据成功
    public static final int LOAD_DATA_LIST_SUCCESS = 100;
    // 加载数据失败
    public static final int LOAD_DATA_LIST_FAILE = -100;

    /**
     * 通用的Hanlder
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Handler created without a looper argument, so it runs on the looper of the thread
        // constructing the activity. Every message, including an unknown what, ends with
        // setLoadingData(false).
        public void handleMessage(Message msg) {
            List<T> subListData;
            switch (msg.what) {
                case LOAD_DATA_LIST_SUCCESS:
                    if (msg.obj != null) {
                        ActionResult result = (ActionResult) msg.obj;
                        // A result code of "100" only adds an off-line toast; the data in the
                        // result is still shown.
                        if ("100".equals(result.ResultStateCode)) {
                            toast(getString(R.string.off_line_toast));
                        }
                        // A null ResultObject becomes an empty list. On the first page that leads
                        // to the no-data view; on later pages it marks no more data.
                        subListData = (List<T>) result.ResultObject == null ? new ArrayList<T>() : (List<T>) result.ResultObject;
                        showData(subListData);
                    }
                    break;
                case LOAD_DATA_LIST_FAILE:
                    if (NetUtil.isNetworkAvailable()) {
                        // With nothing loaded yet, a failure replaces the content with the error
                        // view. Once rows exist, they are kept and only a message is shown.
                        if (mListData == null || mListData.size() <= 0) {
                            setContentNetErrorView();
                        } else if (msg.obj != null) { // 提示错误信息
                            showErrorMsg((ActionResult) msg.obj);
                        }
                    } else {
                        if (mListData == null || mListData.size() <= 0) {
                            setContentNetErrorView();
                        } else {
                            toast(getString(R.string.off_line_toast));
                        }
                    }
                    if (mRefreshListView != null) {
                        // Only the failure path completes the refresh here; the success path
                        // completes it inside showData.
                        mRefreshListView.onRefreshComplete();
                    }
                    break;
            }
            setLoadingData(false);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on resume happens only while the list is empty, so returning to a filled grid
        // keeps its rows and position.
        if (isResumeLoadData() && (mListData == null || mListData.isEmpty())) {
            if (NetUtil.isNetworkAvailable()) {
                setContentNormalView();
                if (mRefreshListView != null) {
                    mRefreshListView.setHeaderVisible(true);
                }
            }
        }
    }

    @Override
    protected void initNormalView() {
        // A non-positive id falls back to the default layout. Any custom layout must contain
        // R.id.pl_gridview, which is cast and used without a null check.
        if (mNormalLayoutId <= 0) {
            mNormalLayoutId = R.layout.pull_gridview_layout;
        }
        mNormalView = LayoutInflater.from(this).inflate(mNormalLayoutId, null);
        mRefreshListView = (PullToRefreshGridView) mNormalView.findViewById(R.id.pl_gridview);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        initTitle(mNormalView);
        this.setListener();
    }

    @Override
    protected void onNetErrorViewClick() {
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
            // 显示下拉头部
            if (mRefreshListView != null) {
                mRefreshListView.setHeaderVisible(true);
            }
        }

    }

    /**
     * 显示数据
     *
     * @param subListData
     */
    protected void showData(List<T> subListData) {
        // Page index 0 (after a pull-down) and 1 both count as the first page, so the old rows are
        // replaced rather than appended to.
        if ((mPageIndex <= 1)) {
            mListData.clear();
            mListData.addAll(subListData);
        } else {
            mListData.addAll(subListData);
        }
        mListAdapter.notifyDataSetChanged();
        if (mPageIndex <= 1) {
            mRefreshListView.getRefreshableView().setSelection(0);
        }

        // A short page means the end was reached. For example, with the default page size 15, a
        // page of 7 rows calls setNoMoreData, while a page of 15 keeps pull-up enabled.
        if (subListData.size() < getPageSize()) {// 没有更多数据
            mRefreshListView.setNoMoreData();
            mRefreshListView.onRefreshComplete(false);
        } else {
            mRefreshListView.onRefreshComplete(true);
        }

        // An empty first page shows the no-data view and limits the grid to pull-down. Any
        // non-empty result restores both directions.
        if (mListData.size() == 0 && mPageIndex <= 1) {// 没有数据
            setNoDataView();
        } else {
            mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if (subListData.size() > 0) {
            // An empty page leaves the index where it was, so the next pull-up asks for the same
            // page again.
            mPageIndex++;
        }
        // Switches back to the normal view in case the error view was showing when this data
        // arrived.
        setContentNormalView();
    }

    protected void initNoDataView() {
        mNoDataView = LayoutInflater.from(this).inflate(R.layout.no_data, null);
        TextView noDataTextView = (TextView) mNoDataView.findViewById(R.id.tv_no_data);
        ImageView ivTakeOutNoData = (ImageView) mNoDataView.findViewById(R.id.iv_take_out_no_image);
        ImageView noDataImageView = (ImageView) mNoDataView.findViewById(R.id.iv_no_data);
        noDataImageView.setVisibility(View.GONE);
        ivTakeOutNoData.setVisibility(View.GONE);
        noDataTextView.setGravity(Gravity.CENTER);
        int noData = noDataId();
        noDataTextView.setText(noData);
    }

    public boolean isResumeLoadData() {
        return mIsResumeLoadData;
    }

    public void setmIsResumeLoadData(boolean mIsResumeLoadData) {
        this.mIsResumeLoadData = mIsResumeLoadData;
    }

    public PullToRefreshGridView getRefreshListView() {
        return mRefreshListView;
    }

    public int noDataId() {
        return R.string.no_data;
    }

    /**
     * The no-data view is inflated again on each call, then set as the grid's empty view. Pull-up
     * is disabled so only pull-down can reload.
     */
    protected void setNoDataView() {
        if (mNoDataView == null) {
            this.setContentNormalView();
        }
        this.initNoDataView();
        mNoDataView.setVisibility(View.VISIBLE);
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mRefreshListView.setEmptyView(mNoDataView);
    }

    private void setListener() {
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {
                // Setting 0 makes showData treat the next result as a first page. The index is
                // reset even if onPullDownRefresh returns false and loadData is skipped.
                mPageIndex = 0;
                if (onPullDownRefresh()) {
                    loadData();
                }

            }

            @Override
            public void onPullUpToRefresh() {
                loadData();
            }

        });

    }

    /**
     * 当下拉刷新后
     */
    protected boolean onPullDownRefresh() {
        return true;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public int getPageSize() {
        // Zero or negative sizes fall back to 15, which showData uses to detect the last page.
        return mPageSize <= 0 ? 15 : mPageSize;
    }

    public void setNormalLayoutId(int layoutId) {
        this.mNormalLayoutId = layoutId;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.mListAdapter = adapter;
        // Needs initNormalView to have run first, since mRefreshListView is dereferenced directly.
        this.mRefreshListView.getRefreshableView().setAdapter(mListAdapter);
    }

    public void setLoadingData(boolean loadingData) {
        this.mLoadingData = loadingData;
    }

    public boolean isLoadingData() {
        return mLoadingData;
    }

    public int getCurrentPageIndex() {
        // Stores the normalized value, so after a pull-down the index 0 becomes 1 both here and in
        // the field.
        mPageIndex = mPageIndex <= 0 ? 1 : mPageIndex;
        return mPageIndex;
    }

    public void setPageIndex(int i) {
        mPageIndex = i;
    }

    public List<T> getListData() {
        return mListData;
    }

    /**
     * 发送Message
     *
     * @param what 标识符
     * @param obj  消息数据
     */
    protected void sendMessage(int what, Object obj) {
        // The message is queued on mHandler and handled later on its looper thread, not inside
        // this call.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
}
