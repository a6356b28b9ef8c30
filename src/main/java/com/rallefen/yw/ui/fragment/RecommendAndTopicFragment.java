/*
 * Shows a recommended-dish list and a topic list as two swipeable tabs, each a pull-to-refresh
 * list filled page by page from a request. Tab switching works both ways: a radio change moves the
 * ViewPager, and a page selection checks the matching radio and, on first selection, builds that
 * page's list, adapter and listeners in selectedPageItem. loadData runs the request through
 * ActionProcessor, whose callbacks post a message to mHandler; the handler calls showData, which
 * replaces or appends items, advances the page index after a full page of 10 and clears the tab's
 * loading flag. Lists, page indexes and flags live on a retained instance, so they outlive the
 * views rebuilt by onCreateView.
 */
package com.rallefen.yw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.TopicReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.DishListModel;
import com.rallefen.yw.model.viewmodel.TopicListModel;
import com.rallefen.yw.ui.activity.dish.DishDetailActivity;
import com.rallefen.yw.ui.activity.dish.TopicDetailActivity;
import com.rallefen.yw.ui.adapter.RecommendListAdapter;
import com.rallefen.yw.ui.adapter.RecommendPageAdapter;
import com.rallefen.yw.ui.adapter.TopicListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecommendAndTopicFragment为首页的推荐和主题列表
 * 
 */
public class RecommendAndTopicFragment extends YWFragmentBase {

    private static final String TAG = "RecommendFragment";

    private ViewPager mViewPager;

    private RecommendPageAdapter mViewPagerAdapter;

    private RadioGroup mRadioGroupTopbar;

    /**
     * The two tab buttons are kept opposite to each other by selectedPageItem, which checks one
     * and unchecks the other.
     */
    private RadioButton mRBTopic, mRBRecommend;

    /**
     * 推荐数据列表
     */
    private List<DishListModel> mRecommendList = new ArrayList<DishListModel>();

    /**
     * 主题数据列表
     */
    private List<TopicListModel> mTopicList = new ArrayList<TopicListModel>();

    /**
     * Created on first need by setEmptyViews and reset to null in onCreateView, so a fresh one is
     * inflated for each new layout.
     */
    private View mRecommendEmptyView;

    private View mTopicEmptyView;

    /** 推荐加载更多所取页索引 */
    private int mRecommendPageIndex = 1;

    /** 主题分页加载时所取页索引 */
    private int mTopicPageIndex = 1;

    /**
     * Stays null until the recommend page is first selected; selectedPageItem uses this null as
     * its signal to build the page.
     */
    private PullToRefreshListView mPullRecommendList;

    private PullToRefreshListView mPullTopicList;

    private RecommendListAdapter mRecommendListAdapter;//推荐数据适配器

    private TopicListAdapter mTopicListAdapter;

    /** 正在加载推荐数据标记 */
    private boolean mIsLoadingRecommend;

    /** 正在加载主题数据标记 */
    private boolean mIsLoadingTopic;

    /**
     * Each tab has a success code and a failure code that is its negative; sendMsg posts them and
     * mHandler dispatches on them.
     */
    private static final int LOAD_RECOMMEND_LIST_SUCCESS = 100;

    private static final int LOAD_RECOMMEND_LIST_FAILE = -100;

    private static final int LOAD_TOPIC_LIST_SUCCESS = 101;

    private static final int LOAD_TOPIC_LIST_FAILE = -101;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the data lists, page indexes and loading flags across configuration changes, so a
        // rebuilt page whose list is not empty shows the kept data without a new request.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        EvtLog.d(TAG, "onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.home_recommend, container, false);
        initViews(layout);
        // The retained instance may still hold views of a previous layout, so they are dropped
        // here and rebuilt for this layout.
        mPullRecommendList = null;
        mPullTopicList = null;
        mRecommendEmptyView = null;
        mTopicEmptyView = null;
        // Selecting page 0 builds the recommend list and starts a load while it has no data. The
        // topic list is built only when its page is first selected.
        selectedPageItem(0);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View layout) {
        mRadioGroupTopbar = (RadioGroup) layout.findViewById(R.id.radio_group);
        mRBTopic = (RadioButton) layout.findViewById(R.id.rb_topic);
        mRBRecommend = (RadioButton) layout.findViewById(R.id.rb_recommend);
        mViewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        // initPageView later takes each page's view from this adapter by position.
        mViewPagerAdapter = new RecommendPageAdapter(getMainActivity());
        mViewPager.setAdapter(mViewPagerAdapter);
        // Page changes keep the radio buttons in sync and build each page on its first selection.
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // 选项卡变化
        mRadioGroupTopbar.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * 根据选中的ViewPager中的项，初始化和改变适配器与控件
     * 
     * @param pos
     */
    private void selectedPageItem(int pos) {
        // 1：推荐，2：主题
        switch (pos + 1) {
        case 1:
            // The guard skips the change when the radio already matches, for example when the page
            // change came from tapping that radio.
            if (mRBRecommend != null && !mRBRecommend.isChecked()) {
                mRBRecommend.setChecked(true);
                mRBTopic.setChecked(false);
            }
            // Each tab's list view, adapter and listeners are created on first selection after
            // each onCreateView, and that selection also triggers a load while the tab has no
            // data. Later selections only sync the radio buttons.
            if (mPullRecommendList == null) {
                mPullRecommendList = initPageView(pos);
                mRecommendListAdapter = new RecommendListAdapter(getMainActivity(), mRecommendList);
                mRecommendListAdapter.setOnDishClickListener(mOnDishClickListener);
                mPullRecommendList.getRefreshableView().setAdapter(mRecommendListAdapter);
                // Pull-down restarts from page 1 so showData replaces the list; pull-up requests
                // the current index, which showData already moved past the last full page.
                mPullRecommendList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                    @Override
                    public void onPullDownToRefresh() {
                        // With the index at 1, showData clears the old items before adding the new
                        // ones.
                        mRecommendPageIndex = 1;
                        loadData(1, mRecommendPageIndex);
                    }

                    @Override
                    public void onPullUpToRefresh() {
                        // No increment here: after page 1 returned 10 items addPageIndex set the
                        // index to 2, so this asks for page 2.
                        loadData(1, mRecommendPageIndex);
                    }
                });
                // The retained list may already hold items from before the view was rebuilt, in
                // which case no request is made.
                if (mRecommendList.isEmpty()) {
                    loadData(1, mRecommendPageIndex);
                }
            }
            break;
        case 2:
            if (mRBTopic != null && !mRBTopic.isChecked()) {
                mRBTopic.setChecked(true);
                mRBRecommend.setChecked(false);
            }
            if (mPullTopicList == null) {
                mPullTopicList = initPageView(pos);
                mTopicListAdapter = new TopicListAdapter(getMainActivity(), mTopicList);
                mPullTopicList.getRefreshableView().setAdapter(mTopicListAdapter);
                mPullTopicList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        EvtLog.d(TAG, "position:" + position + "size:" + mTopicList.size());
                        // Positions are treated as 1-based into mTopicList; position 0 is raised
                        // to 1 and opens the first topic, and any position past the list is
                        // ignored. With 3 topics, position 3 opens index 2 and position 4 does
                        // nothing.
                        if (position <= mTopicList.size()) {
                            if (position < 1) {
                                position = 1;
                            }
                            TopicListModel model = mTopicList.get(position - 1);
                            Intent intent = new Intent(getMainActivity(), TopicDetailActivity.class);
                            // The topic's id and name are passed to the detail screen under these
                            // extra keys.
                            intent.putExtra("_topic_id", model.getTopic_id());
                            intent.putExtra("topicName", model.getTopic_name());
                            startActivity(intent);
                        }
                    }
                });
                mPullTopicList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                    @Override
                    public void onPullDownToRefresh() {
                        mTopicPageIndex = 1;
                        loadData(2, mTopicPageIndex);
                    }

                    @Override
                    public void onPullUpToRefresh() {
                        loadData(2, mTopicPageIndex);
                    }
                });
                if (mTopicList.isEmpty()) {
                    loadData(2, mTopicPageIndex);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * A Handler built without a looper binds to the thread that creates the fragment, so list and
     * view updates run in handleMessage on that thread, whichever thread the action callbacks use.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The result may be null; showData returns at once on null, and the failure branches
            // test for null before reading ResultCode.
            ActionResult result = (ActionResult) msg.obj;
            switch (msg.what) {
            case LOAD_RECOMMEND_LIST_SUCCESS:
                showData(result, 1);
                // Clearing the flag only after the result is shown keeps at most one recommend
                // request in progress.
                mIsLoadingRecommend = false;
                break;
            case LOAD_RECOMMEND_LIST_FAILE:
                // 结果码为"6"且为第一页时，按正常数据显示
                if (result != null && result.ResultCode.equals("6")
                        && mRecommendPageIndex == 1) {
                    // Treated as a success, so an empty result shows the empty view and a filled
                    // one shows the items.
                    showData(result, 1);
                } else {
                    showErrorMsg(result);
                    if (mPullRecommendList != null) {
                        // The empty view appears only when nothing is listed yet; a failed later
                        // page keeps the items already shown.
                        if (mRecommendList.size() <= 0) {
                            setEmptyViews(mPullRecommendList, 1);
                        }
                        mPullRecommendList.onRefreshComplete();
                    }
                }
                mIsLoadingRecommend = false;
                break;
            case LOAD_TOPIC_LIST_SUCCESS:
                // msg.obj is the same object as result, so this branch matches the recommend
                // success branch.
                showData((ActionResult) msg.obj, 2);
                mIsLoadingTopic = false;
                break;
            case LOAD_TOPIC_LIST_FAILE:
                // 结果码为"6"且为第一页时，按正常数据显示
                if (result != null && result.ResultCode.equals("6")
                        && mTopicPageIndex == 1) {
                    showData(result, 2);
                } else {
                    showErrorMsg(result);
                    if (mPullTopicList != null) {
                        if (mTopicList.size() <= 0) {
                            setEmptyViews(mPullTopicList, 2);
                        }
                        mPullTopicList.onRefreshComplete();
                    }
                }
                mIsLoadingTopic = false;
                break;
            default:
                break;
            }
        }
    };

    /**
     * 显示数据
     * 
     * @param result
     *            请求返回结果
     * @param viewpagePos
     *            选项卡位置
     */
    private void showData(ActionResult result, int viewpagePos) {
        if (result == null) {
            return;
        }
        // A ResultStateCode of "100" only adds the offline toast; the data is still shown below.
        if ("100".equals(result.ResultStateCode)) {
            // 离线数据时提示
            toast(getString(R.string.off_line_toast));
        }
        // Both tabs read ResultObject as a raw List; the element type is left to the tab's
        // adapter.
        List itemList = null;
        switch (viewpagePos) {
        case 1:
            itemList = ((List) result.ResultObject);
            break;
        case 2:
            itemList = ((List) result.ResultObject);
            break;
        default:
            break;
        }
        PullToRefreshListView mRefreshListView = null;
        List allList = null;
        BaseAdapter listAdapter = null;
        // An unknown tab keeps the view and adapter null, so the check below skips any update.
        int pageIndex = 0;
        switch (viewpagePos) {
        case 1:
            mRefreshListView = mPullRecommendList;
            pageIndex = mRecommendPageIndex;
            allList = mRecommendList;
            listAdapter = mRecommendListAdapter;
            break;
        case 2:
            mRefreshListView = mPullTopicList;
            pageIndex = mTopicPageIndex;
            allList = mTopicList;
            listAdapter = mTopicListAdapter;
            break;
        default:
            break;
        }
        // A result for a tab whose list view is not built yet is dropped without touching that
        // tab's data.
        if (mRefreshListView != null && listAdapter != null) {
            // An empty first page clears any old items and shows the empty view.
            if (pageIndex == 1 && (itemList == null || itemList.size() <= 0)) {
                setEmptyViews(mRefreshListView, viewpagePos);
                allList.clear();
                listAdapter.notifyDataSetChanged();
                mRefreshListView.onRefreshComplete(true);
            } else {
                // Page 1 replaces the list, later pages append to it.
                if (pageIndex == 1) {
                    allList.clear();
                }
                allList.addAll(itemList);
                listAdapter.notifyDataSetChanged();
                // 数据小于每页总数，则没有更多数据
                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                // 10 is the page size passed in loadData. A page of 10 moves the index from 1 to 2
                // and allows more; a page of 7 marks the end and leaves the index unchanged.
                if (itemList.size() < 10) {
                    mRefreshListView.setNoMoreData();
                    mRefreshListView.onRefreshComplete(false);
                } else {
                    addPageIndex(viewpagePos);
                    mRefreshListView.onRefreshComplete(true);
                }
            }
        }
    }

    /**
     * Only called after a full page, so the next pull-up requests the following page.
     */
    private void addPageIndex(int viewpagePos) {
        switch (viewpagePos) {
        case 1:
            mRecommendPageIndex++;
            break;
        case 2:
            mTopicPageIndex++;
            break;
        default:
            break;
        }
    }

    /**
     * 设置空视图
     */
    private void setEmptyViews(PullToRefreshListView listView, int type) {
        // A null list view, such as a tab not built yet, is ignored.
        if (listView != null) {
            View emptyView;
            switch (type) {
            case 2:
                if (mTopicEmptyView == null) {
                    mTopicEmptyView = initEmptyViews(type);
                }
                emptyView = mTopicEmptyView;
                break;
            case 1:
            default:
                if (mRecommendEmptyView == null) {
                    mRecommendEmptyView = initEmptyViews(type);
                }
                emptyView = mRecommendEmptyView;
                break;
            }
            // Only pull-down stays enabled, so an empty tab can be refreshed but not paged.
            listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * 初始化空数据视图
     * 
     * @param type
     *            推荐还是主题
     * @return
     */
    private View initEmptyViews(int type) {
        // Inflated with no parent; setEmptyViews then attaches it to the list as its empty view.
        View emptyView = LayoutInflater.from(getMainActivity()).inflate(R.layout.no_data, null);
        TextView tvInfo = (TextView) emptyView.findViewById(R.id.tv_no_data);
        switch (type) {
        case 2:
            tvInfo.setText(R.string.no_topic);
            break;
        case 1:
        default:
            tvInfo.setText(R.string.no_recommend);
            break;
        }
        return emptyView;
    }

    /**
     * 根据ViewPager的项，初始化页面视图
     * 
     * @param pagePos
     */
    private PullToRefreshListView initPageView(int pagePos) {
        // Returns null when the adapter gives no view for this position.
        View itemView = mViewPagerAdapter.getView(pagePos);
        PullToRefreshListView refreshListView = null;
        if (itemView != null) {
            refreshListView = (PullToRefreshListView) itemView.findViewById(R.id.pull_home_list);
            // Both pull directions start enabled; showData and setEmptyViews narrow them later.
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        return refreshListView;
    }

    /**
     * ViewPager滑动事件
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            // 初始化项视图
            selectedPageItem(pos);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    /**
     * 选项卡状态变化
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (mViewPager != null) {
                switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_recommend:
                    // Moving the pager fires onPageSelected, which builds the page on its first
                    // selection.
                    mViewPager.setCurrentItem(0, true);
                    break;
                case R.id.rb_topic:
                    mViewPager.setCurrentItem(1, true);
                    break;
                default:
                    break;
                }
            }
        }
    };
    
    /**
     * 推荐，每个项目跳转到详情的事件处理
     */
    private RecommendListAdapter.OnDishClickListener mOnDishClickListener = new RecommendListAdapter.OnDishClickListener() {

        // Only the clicked item is used; its dish id goes to the detail screen.
        @Override
        public void onClick(DishListModel item, int position, int index) {
            Intent intent = new Intent(getMainActivity(), DishDetailActivity.class);
            intent.putExtra("_dish_id", item.getDish_id());
            startActivity(intent);
        }
    };
    
    /**
     * topic 1 is the recommend tab and 2 the topic tab. While a tab's flag is set, further calls
     * for that tab return without a request, so repeated pulls or selections cannot overlap.
     */
    private void loadData(final int topic, final int pageIndex) {
        switch (topic) {
        case 1:
            if (mIsLoadingRecommend) {
                return;
            }
            // Set before the request starts; mHandler clears it in both the success and failure
            // branches of this tab.
            mIsLoadingRecommend = true;
            break;
        case 2:
            if (mIsLoadingTopic) {
                return;
            }
            mIsLoadingTopic = true;
            break;
        default:
            break;
        }
        // The listener's onSuccess and onError only forward the result to mHandler with this tab's
        // message code.
        new ActionProcessor().startAction(getMainActivity(), new IActionListener() {

            @Override
            public void onSuccess(ActionResult result) {
                switch (topic) {
                case 1:
                    sendMsg(LOAD_RECOMMEND_LIST_SUCCESS, result);
                    break;
                case 2:
                    sendMsg(LOAD_TOPIC_LIST_SUCCESS, result);
                    break;
                default:
                    break;
                }

            }

            @Override
            public void onError(ActionResult result) {
                switch (topic) {
                case 1:
                    sendMsg(LOAD_RECOMMEND_LIST_FAILE, result);
                    break;
                case 2:
                    sendMsg(LOAD_TOPIC_LIST_FAILE, result);
                    break;
                default:
                    break;
                }
            }

            @Override
            public ActionResult onAsyncRun() {
                // This default result, with ResultCode "1", is returned only for a topic other
                // than 1 or 2.
                ActionResult result = new ActionResult();
                result.ResultCode = "1";
                switch (topic) {
                case 1:
                    // pageIndex and the page size 10 go to ConstantSet.getStartIndex for the start
                    // argument; the count of 10 must match the full-page test in showData.
                    result = DishReq.instance().getRecommendDishList(
                            ConstantSet.getStartIndex(pageIndex, 10), 10);
                    break;
                case 2:
                    result = TopicReq.instance().getTopicList(
                            ConstantSet.getStartIndex(pageIndex, 10), 10);
                    break;
                default:
                    break;
                }
                return result;
            }
        });
    }

    /**
     * obtainMessage takes a message from the Handler's pool and targets mHandler.
     */
    private void sendMsg(int what, ActionResult result) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }
    
	/**
	 * Loading here is started by selectedPageItem and the refresh listeners instead of these
	 * base-class hooks, so both are left empty.
	 */
	@Override
	protected void loadData() {
	}

	@Override
	protected void lazyLoad() {
	}
}
