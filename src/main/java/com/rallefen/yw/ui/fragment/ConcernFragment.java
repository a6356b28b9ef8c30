/*
 * Shows a paged, pull-to-refresh list of shares fetched through DishReq, 15 per page, or a login
 * prompt when no member is signed in. loadData runs the request on a background action and posts
 * the result to mHandler, which calls showData on the UI thread. showData then merges the page
 * into mListData, the same list SharedListAdapter renders. mPageIndex and the mLoadingData flag
 * are shared by the pull listeners, lazyLoad and the handler, so only one request runs at a time.
 * Result code "7" (and "3", remapped to it) means the session needs a login: one auto-login and
 * retry is attempted before the login view is shown.
 */
package com.rallefen.yw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.common.authentication.LoginProcessor;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.activity.memeber.FindMemberActivity;
import com.rallefen.yw.ui.activity.memeber.TelephoneMemberActivity;
import com.rallefen.yw.ui.activity.user.LoginActivity;
import com.rallefen.yw.ui.activity.user.RegisterRecommendUserActivity;
import com.rallefen.yw.ui.adapter.SharedListAdapter;
import com.rallefen.yw.ui.widget.CreditsView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConcernFragment extends YWFragmentBase implements View.OnClickListener {

    public static final String TAG = "ConcernFragment";

    /**
     * Message codes for mHandler; the two share codes reach the switch but do nothing there.
     */
    public static final int LOAD_DATA_LIST_SUCCESS = 100;
    public static final int LOAD_DATA_LIST_FAILE = -100;
    public static final int DO_SHARE_SUCCESS = 101;
    public static final int DO_SHARE_FAILE = -101;

    /**
     * Static, so it is shared by every instance; while true, lazyLoad skips the first automatic
     * load.
     */
    public static boolean IsUpLoad = false;

    private PullToRefreshListView mSharedRefreshListView;
    private View mEmptyView;
    private View mLoginView;
    private View mNormailView;
    private SharedListAdapter mListAdapter;
    private List<SharedModel> mListData = new ArrayList<SharedModel>();
    /**
     * One-based page to request next. Page 1 replaces the list, and later pages append; showData
     * advances it only after a non-empty page.
     */
    private int mPageIndex = 1;
    public CreditsView mCreditsView;
    /**
     * Set by loadData before a request and cleared in mHandler after any message, so a second pull
     * during a request is ignored.
     */
    private boolean mLoadingData;
    /**
     * Login status seen last time; resetViewByUserLoginStatus compares it with the current status
     * to detect a login or logout.
     */
    private int mLoginStaus;
    /**
     * Member whose shares are listed; "0" stands for no signed-in member.
     */
    private String mCurrentMemberId;
    private View mHeaderView;
    private View mRLFindUser;
    /**
     * Share id waiting to be compared with the top of the list; -1 means nothing is waiting.
     */
    private int mLastShareId = -1;

    private boolean isDelete = false;

    /**
     * Set once the view exists, so lazyLoad cannot touch views before onCreateView.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs on every onCreateView, so the login snapshot and member id are re-read even when
        // the old view is reused.
        initVariables();
        // The inflated view is kept across calls, so the list, adapter and paging state survive
        // the fragment's view being recreated.
        if (mNormailView == null) {
            initNormailView(inflater, container);
        }

        // Must be set before lazyLoad, which checks it.
        isPrepared = true;
        lazyLoad();

        return mNormailView;
    }

    private void initNormailView(LayoutInflater inflater, ViewGroup container) {
        mNormailView = inflater.inflate(R.layout.concern_fragment_pull_listview_layout, container, false);
        initViews(mNormailView);
        initTitle(mNormailView);
        setListener();
    }

    /**
     * Handles three cases. If the login status changed to logged out, the list is cleared and the
     * login view shown. If it changed to logged in, the list is cleared only when the member
     * differs, and the header is shown. If the status is unchanged and a member was listed, a
     * different stored member id clears the list. Example: status unchanged, mCurrentMemberId
     * "12", stored id "34" gives a cleared list with the header shown; with mCurrentMemberId "0"
     * nothing happens.
     */
    public void resetViewByUserLoginStatus() {

        String memberId = UserMgr.getLocalMemberId();

        if (mLoginStaus != LoginProcessor.getInstance().getLoginStatus()) {
            mLoginStaus = LoginProcessor.getInstance().getLoginStatus();
            // An empty id and the id "0" both count as logged out.
            if (StringUtil.isNullOrEmpty(memberId) || (null != memberId && memberId.equals("0"))) {
                mCurrentMemberId = "0";
                mLoginView.setVisibility(View.VISIBLE);
                mSharedRefreshListView.setVisibility(View.GONE);
                if (mListData != null && mListData.size() > 0) {
                    mListData.clear();
                    mListAdapter.notifyDataSetChanged();
                }
            } else {
                if (!mCurrentMemberId.equals(memberId)) {
                    mCurrentMemberId = memberId;
                    if (mListData != null && mListData.size() > 0) {
                        mListData.clear();
                        mListAdapter.notifyDataSetChanged();
                    }
                    mSharedRefreshListView.setHeaderVisible(true);
                }
                mLoginView.setVisibility(View.GONE);
                mSharedRefreshListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (!mCurrentMemberId.equals("0")) {
                if (!mCurrentMemberId.equals(memberId)) {
                    mCurrentMemberId = memberId;
                    mSharedRefreshListView.setHeaderVisible(true);

                    if (mListData != null && mListData.size() > 0) {
                        mListData.clear();
                        mListAdapter.notifyDataSetChanged();
                    }

                    mLoginView.setVisibility(View.GONE);
                    mSharedRefreshListView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    public void setStopVideo() {
        if (mListAdapter != null)
            mListAdapter.stopAllVideoVIew();
    }

    /**
     * Creates a new CreditsView each time and snapshots the login status and member id used by
     * resetViewByUserLoginStatus.
     */
    private void initVariables() {
        mCreditsView = new CreditsView(getActivity());
        mLoginStaus = LoginProcessor.getInstance().getLoginStatus();
        mCurrentMemberId = UserMgr.getLocalMemberId();
    }

    private void setListener() {
        mRLFindUser.setOnClickListener(this);
        mSharedRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header added, the ListView wraps the adapter, and the header row's item
                // is null, so the null check ignores clicks on it.
                SharedModel model = (SharedModel) parent.getItemAtPosition(position);
                if (null != model) {
                    Intent intent = new Intent(ConcernFragment.this.getMainActivity(),
                            SharedDetailActivity.class);
                    intent.putExtra("_share_id", model.getMember_share_id());
                    intent.putExtra("_dish_id", model.getDish_id());
                    startActivity(intent);
                }
            }
        });
    }

    private void initTitle(View layout) {

        // The whole title bar is hidden; the middle text is still set in case the layout is shown.
        layout.findViewById(R.id.title_layout).setVisibility(View.GONE);

        layout.findViewById(R.id.ll_title_with_back_title_btn_left).setVisibility(View.GONE);
        layout.findViewById(R.id.ll_title_with_back_title_btn_right).setVisibility(View.GONE);

        TextView mTVMid = (TextView) layout.findViewById(R.id.tv_title_with_back_title_btn_mid);
        mTVMid.setText(getMainActivity().getString(R.string.home_shared));
    }

    private void initViews(View layout) {

        mSharedRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pl_listview);
        // PauseOnScrollListener with pauseOnScroll false and pauseOnFling true pauses image
        // loading only while the list is flinging.
        mSharedRefreshListView.getRefreshableView().setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        mHeaderView = LayoutInflater.from(getMainActivity()).inflate(R.layout.concern_list_header, null);
        mRLFindUser = mHeaderView.findViewById(R.id.rl_find_user);
        mLoginView = layout.findViewById(R.id.ll_login);
        layout.findViewById(R.id.tv_login).setOnClickListener(this);
        // Hidden until a non-empty page arrives; showData shows it, and setEmptyViews hides it
        // again.
        mHeaderView.setVisibility(View.GONE);
        // The header is added before setAdapter so the ListView wraps the adapter with header
        // support.
        mSharedRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
        // The adapter receives mListData itself, so every change to that list becomes visible
        // after notifyDataSetChanged.
        mListAdapter = new SharedListAdapter(getMainActivity(), mListData, 2);
        mListAdapter.setFirst(true);
        mSharedRefreshListView.getRefreshableView().setAdapter(mListAdapter);
        mSharedRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh() {
                if (!NetUtil.isNetworkAvailable()) {
                    toast(getActivity().getResources().getString(R.string.network_is_not_available));
                    mSharedRefreshListView.onRefreshComplete();
                } else {
                    // Pull-down restarts from page 1 unless a load is still running. Pull-up keeps
                    // the current index, which showData advanced after the last non-empty page.
                    if (!isLoadingData()) {
                        mPageIndex = 1;
                    }
                    loadData();
                }
            }

            @Override
            public void onPullUpToRefresh() {
                // Pull-up requests mPageIndex as showData left it, which is the page after the
                // last non-empty one.
                loadData();
            }
        });
    }

    /**
     * With nothing to page, only pull-down stays enabled, and the empty view with its two buttons
     * replaces the list.
     */
    private void setEmptyViews() {
        if (mSharedRefreshListView != null) {
            if (mEmptyView == null) {
                initEmptyViews();
            }
            mSharedRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mSharedRefreshListView.setEmptyView(mEmptyView);
            mHeaderView.setVisibility(View.GONE);
        }
    }

    private void initEmptyViews() {
        mEmptyView = View.inflate(getActivity(), R.layout.concern_fragment_empty_view, null);
        Button btnFindMemberInContact = (Button) mEmptyView.findViewById(R.id.btn_find_member_in_contact);
        Button btnRecommendMember = (Button) mEmptyView.findViewById(R.id.btn_recommend_member);
        btnFindMemberInContact.setOnClickListener(this);
        btnRecommendMember.setOnClickListener(this);
    }

    /**
     * Records the id of a share just made. If no load is running and the id is newer than the
     * list's top item, the header is shown; if a load is running, showData checks the id after the
     * page arrives.
     */
    public void doRefreshListAfterShare(int lastId) {
        mLastShareId = lastId;
        if (!isLoadingData()) {
            if (null != mNormailView) {
                if (refreshListDataIfNeed(mListData)) {
                    mSharedRefreshListView.setHeaderVisible(true);
                }
            }
        }
    }

    /**
     * Assumes the first item has the highest share id and that ids parse as integers. Example: top
     * id "120" with mLastShareId 125 returns true and resets the id to -1; with 118 it returns
     * false and the id stays pending. An empty list always returns false.
     */
    private boolean refreshListDataIfNeed(List<SharedModel> sharedModels) {
        if (null != sharedModels && sharedModels.size() > 0) {
            Integer maxShareIdInList = Integer.parseInt(sharedModels.get(0).getMember_share_id());
            if (mLastShareId != -1 && mLastShareId > maxShareIdInList) {
                mLastShareId = -1;
                return true;
            }
        }
        return false;
    }

    public void refreshData() {
        if (mSharedRefreshListView != null) {
            mSharedRefreshListView.setHeaderVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EvtLog.d(TAG, "onResume");
        resetViewByUserLoginStatus();
    }

    /**
     * Does nothing while a request is running. Otherwise the result always comes back through
     * sendMessage, and mHandler clears the flag.
     */
    @Override
    public void loadData() {
        if (!isLoadingData()) {
            setLoadingData(true);
            new ActionProcessor().startAction(getMainActivity(), new IActionListener() {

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
                    // Runs off the UI thread. On code "7" one auto-login is tried, and only if it
                    // returns "1" is the same page requested again; otherwise the "7" result
                    // reaches onError.
                    ActionResult result = getDataActionResult();
                    if (result.ResultCode.equals("7")) {
                        ActionResult autoLoginResult = UserReq.instance().autoLogin();
                        if (autoLoginResult.ResultCode.equals("1")) {
                            result = getDataActionResult();
                        }
                    }
                    return result;
                }
            });
        }
    }

    private ActionResult getDataActionResult() {
        // Fetches page mPageIndex with a page size of 15, which must match the size check in
        // showData.
        ActionResult result = DishReq.instance().getConnernDishList(ConstantSet.getStartIndex(mPageIndex, 15), 15);
        // Code "3" is folded into "7" so both take the auto-login path in loadData and the
        // login-view path in mHandler.
        if (result.ResultCode.equals("3")) {
            result.ResultCode = "7";
        }
        return result;
    }

    /**
     * A null page only ends the refresh. Example: page 1 brings 15 items, so the list is replaced,
     * the mode becomes BOTH and mPageIndex becomes 2. Page 2 then brings 7, which are appended,
     * no-more-data is set and mPageIndex becomes 3. An empty page leaves mPageIndex unchanged.
     */
    protected void showData(List<SharedModel> subListData) {
        if (null == subListData) {
            mSharedRefreshListView.onRefreshComplete(true);
        } else {
            if (mPageIndex <= 1) {
                mListData.clear();
                mListData.addAll(subListData);
                sendBroadCastV("BROACST_REFRESH_INDEX_NUM_CONCERN", null);
                // Stores the top share id of a fresh first page under "max_sub_member_share_id" in
                // "global_config".
                if (subListData.size() > 0)
                    SharedPreferenceUtil.saveValue(getMainActivity(), "global_config", "max_sub_member_share_id",
                            subListData.get(0).getMember_share_id());
            } else {
                mListData.addAll(subListData);
            }
            mListAdapter.notifyDataSetChanged();
            // If a newer share is waiting, the header is shown instead. This branch skips the
            // mode, the end-of-data handling and the mPageIndex increment.
            if (refreshListDataIfNeed(mListData)) {
                setLoadingData(false);
                mSharedRefreshListView.setHeaderVisible(true);
            } else {
                if (mPageIndex <= 1) {
                    mSharedRefreshListView.getRefreshableView().setSelection(0);
                }
                // The empty view is used only when the first page itself is empty; an empty later
                // page keeps the loaded items.
                if (mListData.size() == 0 && mPageIndex <= 1) {
                    setEmptyViews();
                } else {
                    mSharedRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mHeaderView.setVisibility(View.VISIBLE);
                }
                // A page shorter than 15 items is taken as the last one, so pull-up reports no
                // more data.
                if (subListData.size() < 15) {
                    mSharedRefreshListView.setNoMoreData();
                    mSharedRefreshListView.onRefreshComplete(false);
                } else {
                    mSharedRefreshListView.onRefreshComplete(true);
                }
                if (subListData.size() > 0) {
                    mPageIndex++;
                }
            }
        }
    }

    public boolean isLoadingData() {
        return mLoadingData;
    }

    public void setLoadingData(boolean loadingData) {
        this.mLoadingData = loadingData;
    }

    protected void sendMessage(int what, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Created with the default constructor, so it uses the looper of the thread that builds the
     * fragment, and the view changes below run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            ActionResult result = (ActionResult) msg.obj;
            switch (msg.what) {
            case LOAD_DATA_LIST_FAILE:
                // Code "7" here means auto-login failed or was not possible, so the list is
                // replaced by the login view.
                if (result != null && result.ResultCode.equals("7")) {
                    mSharedRefreshListView.setVisibility(View.GONE);
                    mLoginView.setVisibility(View.VISIBLE);
                    setLoadingData(false);
                    if (mSharedRefreshListView != null) {
                        mSharedRefreshListView.onRefreshComplete();
                    }
                    break;
                }

                // Code "6" on the first page still passes its ResultObject to showData, so a null
                // or empty list there ends the refresh or shows the empty view.
                if (result != null && result.ResultCode.equals("6") && mPageIndex == 1) {
                    showData((List<SharedModel>) result.ResultObject);
                    break;
                }

                // Any other failure shows the error message and stops the refresh animation
                // without changing the list or mPageIndex.
                showErrorMsg(result);
                if (mSharedRefreshListView != null) {
                    mSharedRefreshListView.onRefreshComplete();
                }
                break;
            case LOAD_DATA_LIST_SUCCESS:
                if (result != null) {
                    // ResultStateCode "100" adds an off-line toast but the page is still shown.
                    if ("100".equals(result.ResultStateCode)) {
                        toast(getString(R.string.off_line_toast));
                    }
                    showData((List<SharedModel>) result.ResultObject);
                    mLoginView.setVisibility(View.GONE);
                    mSharedRefreshListView.setVisibility(View.VISIBLE);
                }
                break;
            case DO_SHARE_SUCCESS:
                break;

            case DO_SHARE_FAILE:
                break;
            }
            // Runs for every message, after showData, so a new load can start even when showData
            // already cleared the flag.
            setLoadingData(false);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_find_member_in_contact:
            jumpToContact();
            break;

        case R.id.btn_recommend_member:
            jumpToRecommendMember();
            break;
        // The login button sits inside mLoginView, which replaces the list when no member is
        // signed in.
        case R.id.tv_login:
            Intent loginIntent = new Intent(getMainActivity(), LoginActivity.class);

            startActivity(loginIntent);
            break;
        // 查找用户
        case R.id.rl_find_user:
            // Logs an analytics event before opening member search from the list header.
            MobclickAgent.onEvent(this.getActivity(), this.getString(R.string.find_user_search));
            startActivity(new Intent(getMainActivity(), FindMemberActivity.class));

            break;
        default:
            break;
        }
    }

    private void jumpToContact() {
        Intent intent = new Intent(getActivity(), TelephoneMemberActivity.class);
        // Both empty-view buttons pass the same extra to the activity they open.
        intent.putExtra("KEY_NEED_CONCERN_SEND_BROAD", true);
        startActivity(intent);
    }

    private void jumpToRecommendMember() {
        Intent intent = new Intent(getActivity(), RegisterRecommendUserActivity.class);
        intent.putExtra("KEY_NEED_CONCERN_SEND_BROAD", true);
        startActivity(intent);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    class UploadHolder {
        ImageView mIVShareImg;

        ImageView mIVCancle;
        ImageView mIVReupload;

        LinearLayout mLLUploadHint;
        LinearLayout mLLUploadFaile;
        ProgressBar mPBUploadProcess;
        TextView mTVUploadHint;
    }

    @Override
    public boolean isInViewPager() {
        return true;
    }

    @Override
    protected void lazyLoad() {
        // Loads automatically only when the view is built, the fragment is visible, the list is
        // empty and IsUpLoad is false, so coming back to a filled list does not reload it.
        if (!IsUpLoad && isPrepared && isVisible && mListData != null && mListData.size() < 1) {
            mSharedRefreshListView.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    /**
     * Removes only the first item with that share id. The loop stops right after the removal
     * because the list has shrunk below the cached size.
     */
    public void deleteLocalShare(String shareId) {
        int size = mListData.size();
        for (int i = 0; i < size; i++) {
            SharedModel model = mListData.get(i);
            if (shareId.equals(model.getMember_share_id())) {
                mListData.remove(i);
                mListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * For the item with the same share id, copies the award count, the award list, the comment
     * count, the last three comments and the award flag. Separately, every item by the same member
     * gets the new subscribe values. Example: six new comments give subList(3, 6), the last three.
     */
    public void updateLocalShareData(SharedModel sharedModel) {
        if (null == sharedModel || null == mNormailView || null == mListData)
            return;

        boolean hasChange = false;
        Iterator<SharedModel> iterator = mListData.iterator();

        while (iterator.hasNext()) {
            SharedModel localSharedModel = iterator.next();
            if (localSharedModel.getMember_share_id().equals(sharedModel.getMember_share_id())) {
                localSharedModel.setAward_count(sharedModel.getAward_count() + "");
                localSharedModel.getAward_model().clear();
                localSharedModel.getAward_model().addAll(sharedModel.getAward_model());

                localSharedModel.setComment_count(sharedModel.getComment_count() + "");
                List<CommentListModel> newList = sharedModel.getComment_model();

                localSharedModel.getComment_model().clear();
                int commendCount = 3;
                if (newList.size() > commendCount) {
                    localSharedModel.getComment_model().addAll(newList.subList(newList.size() - commendCount, newList.size()));
                } else {
                    localSharedModel.getComment_model().addAll(newList);
                }

                localSharedModel.setIs_award(sharedModel.is_award() ? "1" : "0");
                hasChange = true;
            }
            if (localSharedModel.getMember_id().equals(sharedModel.getMember_id())) {
                localSharedModel.setSubscribe(sharedModel.getSubscribe());
                localSharedModel.setBe_subscribe(sharedModel.getBe_subscribe());
                hasChange = true;
            }
        }
        if (hasChange) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String statisticsName() {
        return getString(R.string.concern_fragment);
    }

    // 滚动到顶部
    public void scrollToTop() {
        // If the list is not at the top, it jumps there. If it is already at the top, the
        // pull-down header is shown instead.
        if (mSharedRefreshListView != null) {
            ListView lv = mSharedRefreshListView.getRefreshableView();

            int index = lv.getFirstVisiblePosition();

            if (index != 0) {
                lv.setSelectionFromTop(0, 0);
            } else {
                mSharedRefreshListView.setHeaderVisible(true);
            }
        }
    }

}
