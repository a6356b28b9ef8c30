/*
 * Shows a paged list of award messages in a pull-to-refresh list, inflated once and reused when
 * the fragment's view is created again. A load starts from the first onCreateView through
 * lazyLoad, or from a pull gesture. loadData hands the request to an ActionProcessor, whose
 * success or error callback posts to mHandler. The handler feeds showData, which replaces or
 * appends rows and advances mPageIndex, and then clears the loading flag. That flag keeps at most
 * one request in flight, and mPageIndex decides whether a result replaces the list or is appended
 * to it.
 */
package com.rallefen.yw.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.MessageReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MessageListModel;
import com.rallefen.yw.ui.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AwardFragment extends YWFragmentBase {

    public static final int LOAD_DATA_LIST_SUCCESS = 100;

    public static final int LOAD_DATA_LIST_FAILE = -100;

    private static final String TAG = "NoticeFragment";

    /**
     * The same list instance is handed to MessageListAdapter in initViews and changed in place
     * before each notifyDataSetChanged, so it must not be reassigned.
     */
    private List<MessageListModel> mListData = new ArrayList<MessageListModel>();

    private PullToRefreshListView mSharedRefreshListView;

    private View mNormailView;

    private MessageListAdapter mListAdapter;

    private View mEmptyView;

    private boolean mLoadingData;

    /**
     * One-based number of the next page to request; it is reset to 1 for a refresh and after
     * logout.
     */
    private int mPageIndex = 1;

    private boolean mIsFirst;

    private boolean isPrepared;

    /**
     * Member id captured in onCreateView, compared in onHiddenChanged to spot a user switch while
     * hidden.
     */
    private String mOnCreateLocalMemberId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mOnCreateLocalMemberId = UserMgr.getLocalMemberId();
        // The root view is kept in a field, so later calls return the existing view and skip
        // inflating and wiring it again.
        if (mNormailView == null) {
            mNormailView = inflater.inflate(R.layout.home_message_pull_listview_layout, container, false);
            initViews(mNormailView);
            setListener();
        }
        // isPrepared must be set before lazyLoad, which returns early without it.
        isPrepared = true;
        lazyLoad();
        return mNormailView;
    }

    private void setListener() {
        mSharedRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EvtLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        EvtLog.d(TAG, "onCreateAnimation");
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private void initViews(View layout) {
        mSharedRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pl_listview);
        mListAdapter = new MessageListAdapter(getMainActivity(), mListData);
        mSharedRefreshListView.getRefreshableView().setAdapter(mListAdapter);
        mSharedRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh() {
                if (!NetUtil.isNetworkAvailable()) {
                    toast(getActivity().getResources().getString(R.string.network_is_not_available));
                    mSharedRefreshListView.onRefreshComplete();
                }
                else {
                    // A pull-down restarts at page 1 unless a load is still running; showData
                    // then replaces the list instead of appending.
                    if (!isLoadingData()) {
                        mPageIndex = 1;
                    }
                    // When a load is already running, loadData does nothing, so this pull only
                    // ends when that load's result arrives.
                    loadData();
                }
            }

            @Override
            public void onPullUpToRefresh() {
                // Requests mPageIndex as it stands; showData already moved it past the last
                // non-empty page.
                loadData();
            }
        });
    }

    public void reLoadingMesageData() {
        if (mSharedRefreshListView != null) {
            // Only scrolls to the top and shows the header; it does not call loadData itself.
            mSharedRefreshListView.getRefreshableView().scrollTo(0, 0);
            mSharedRefreshListView.setHeaderVisible(true);
        }
    }

    @Override
    public void loadData() {
        // The flag is set here and cleared only in mHandler after the result is handled, so
        // overlapping pulls cannot request the same page twice.
        if (!isLoadingData()) {
            setLoadingData(true);
            ActionProcessor actionProcessor = new ActionProcessor();
            actionProcessor.startAction(getMainActivity(), new IActionListener() {

                @Override
                public void onSuccess(ActionResult result) {
                    sendMessage(LOAD_DATA_LIST_SUCCESS, result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(LOAD_DATA_LIST_FAILE, result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    // Pages hold 15 rows; the page number is turned into a start offset by
                    // ConstantSet.getStartIndex.
                    return MessageReq.instance().getMessageAwardList(
                            ConstantSet.getStartIndex(mPageIndex, 15), 15);
                }
            });
        }
    }

    protected void showData(List<MessageListModel> subListData) {
        getMainActivity().refreshNewMessageHint();
        // A null list ends the refresh but leaves the rows and the page index unchanged.
        if (subListData == null) {
            mSharedRefreshListView.onRefreshComplete(true);
        }
        else {
            // Page 1 replaces the rows and sends the award broadcast; later pages are appended to
            // the end.
            if (mPageIndex <= 1) {
                mListData.clear();
                mListData.addAll(subListData);
                sendBroadCastV("BROACST_REFRESH_INDEX_NUM_AWARD", "");
            }
            else {
                mListData.addAll(subListData);
            }
            mListAdapter.notifyDataSetChanged();
            if (mPageIndex <= 1) {
                mSharedRefreshListView.getRefreshableView().setSelection(0);
            }

            // The empty view and pull-down-only mode apply only when the first page is empty;
            // otherwise both pull directions are enabled again.
            if (mListData.size() == 0 && mPageIndex <= 1) {
                setEmptyViews();
            }
            else {
                mSharedRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            // a short page means there is nothing more to load
            if (subListData.size() < 15) {
                mSharedRefreshListView.setNoMoreData();
                mSharedRefreshListView.onRefreshComplete(false);
            }
            else {
                mSharedRefreshListView.onRefreshComplete(true);
            }

            // For example, a full first page of 15 moves mPageIndex to 2, and a second page of 7
            // is appended, marks no more data and moves it to 3. An empty page leaves the index
            // unchanged, so the same page is requested again.
            if (subListData.size() > 0) {
                mPageIndex++;
            }
        }
    }

    private void setEmptyViews() {
        if (mSharedRefreshListView != null) {
            // The empty view is inflated once and reused on later empty results.
            if (null == mEmptyView) {
                mEmptyView = initEmptyViews();
            }
            mSharedRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mSharedRefreshListView.setEmptyView(mEmptyView);
        }
    }

    private View initEmptyViews() {
        View emptyView = LayoutInflater.from(getMainActivity()).inflate(R.layout.no_data, null);
        TextView tvEmptyView = (TextView) emptyView.findViewById(R.id.tv_no_data);
        tvEmptyView.setText(R.string.no_data);
        return emptyView;
    }

    public boolean isLoadingData() {
        return mLoadingData;
    }

    public void setLoadingData(boolean loadingData) {
        this.mLoadingData = loadingData;
    }

    protected void sendMessage(int what, Object obj) {
        // obtainMessage takes a Message from the shared pool rather than allocating one.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ActionResult result = (ActionResult) msg.obj;
            switch (msg.what) {
                case LOAD_DATA_LIST_FAILE: {
                    // result code "6" on the first page still carries a list to show
                    if (result != null && result.ResultCode.equals("6")
                            && mPageIndex == 1) {
                        showData((List<MessageListModel>) result.ResultObject);
                    }
                    else {
                        // Every other failure shows the error and only ends the refresh animation,
                        // without touching the rows.
                        showErrorMsg((ActionResult) msg.obj);
                        if (mSharedRefreshListView != null) {
                            mSharedRefreshListView.onRefreshComplete();
                        }
                    }
                }
                    break;
                case LOAD_DATA_LIST_SUCCESS: {
                    // A success with no result object shows nothing and does not end the refresh,
                    // but the loading flag is still cleared below.
                    if (msg.obj != null) {
                        // state code "100": result is offline data
                        if ("100".equals(result.ResultStateCode)) {
                            toast(getString(R.string.off_line_toast));
                        }
                        showData((List<MessageListModel>) result.ResultObject);
                    }
                }
                    break;
            }
            // Runs after every message, whatever its code, so a later loadData can start.
            setLoadingData(false);
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reacts only when the fragment becomes visible and the stored id is not "0" and
            // differs from the current member id; the new id is stored first, so the same change
            // does not trigger twice.
            if (!mOnCreateLocalMemberId.equals("0")
                    && !mOnCreateLocalMemberId.equals(UserMgr.getLocalMemberId())) {
                mOnCreateLocalMemberId = UserMgr.getLocalMemberId();
                reLoadingMesageData();
            }
        }
    }

    @Override
    protected void lazyLoad() {
        // Loads only once the view exists and the list is still empty, so returning to a view that
        // already has rows does not request again.
        if (!isPrepared || mListData == null || mListData.size() > 0) {
            return;
        }
        loadData();
    }

    @Override
    public String statisticsName() {
        // getString needs an attached fragment, so a literal name is returned when it is not
        // added.
        return isAdded() ? getString(R.string.award_list) : "赞";
    }

    public void scrollToTop() {
        if (mSharedRefreshListView != null) {
            ListView lv = mSharedRefreshListView.getRefreshableView();
            int index = lv.getFirstVisiblePosition();
            // The first tap jumps to the top row; a tap while already at the top shows the header
            // instead.
            if (index != 0) {
                lv.setSelectionFromTop(0, 0);
            }
            else {
                mSharedRefreshListView.setHeaderVisible(true);
            }
        }
    }

    public void doLogout() {
        // Clears the rows and resets paging only once initViews has created the adapter; the flag
        // below is set in every case.
        if (mListAdapter != null && mListData != null) {
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
            mPageIndex = 1;
        }
        mIsFirst = true;
    }

    public void reloadDataIfChangeUser() {
        // The flag is consumed only if the list view exists, so a call made before the view is
        // built leaves it set for a later call.
        if (mIsFirst) {
            if (mSharedRefreshListView != null) {
                mIsFirst = false;
                mSharedRefreshListView.setHeaderVisible(true);
            }
        }
    }

}
