/*
 * Shows a pull-to-refresh list of recommended shares under three list headers: a ViewPager of
 * activity banners with a dot indicator, a block of three topic slots, and a horizontal strip of
 * the latest shared photos. Each page is fetched by DishReq inside ActionProcessor, and the
 * IActionListener callbacks pass the ActionResult to mHandler through sendMessage. The handler
 * refills the header lists, then calls showData, which replaces mListData for page 1 and appends
 * to it for later pages. mLoadingData keeps requests started by loadData from overlapping;
 * loadData sets it and the handler clears it after each result. mImageFetcher's pause and exit
 * flags follow the fragment lifecycle and the list's scroll state.
 */
package com.rallefen.yw.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.framework.widget.viewpager.CirclePageIndicator;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.ActivityItemModel;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.model.viewmodel.PhotoModel;
import com.rallefen.yw.model.viewmodel.RecommendInfoModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.model.viewmodel.TopicConversationModel;
import com.rallefen.yw.ui.activity.dish.MoreTopicActivity;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.activity.dish.SharedListActivity;
import com.rallefen.yw.ui.activity.dish.TopicTagDetailActivity;
import com.rallefen.yw.ui.adapter.LastestSharedPhotoAdapter;
import com.rallefen.yw.ui.adapter.MainSharedListAdapter;
import com.rallefen.yw.ui.adapter.RecommendActivityAdapter;
import com.rallefen.yw.ui.widget.CreditsView;
import com.rallefen.yw.ui.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallefen.yw.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.yw.framework.bitmapfun.util.ImageCache;
import com.yw.framework.bitmapfun.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页面
 */
public class RecommendFragment extends YWFragmentBase implements
        View.OnClickListener {
    private static final String TAG = "RecommendFragment";

    /**
     * Target image size handed to the ImageFetcher built in onCreate.
     */
    private static final int IMAGE_SIZE = 640;

    /** 加载数据成功 **/
    public static final int LOAD_DATA_LIST_SUCCESS = 100;
    /** 加载数据失败 **/
    public static final int LOAD_DATA_LIST_FAILE = -100;

    /**
     * Set once onCreateView has built the list; lazyLoad checks it together with isVisible so it
     * never touches mSharedRefreshListView before the list exists.
     */
    private boolean isPrepared;

    private PullToRefreshListView mSharedRefreshListView;

    /**
     * Cached root view: onCreateView inflates and wires it only while this is null, so a later
     * onCreateView returns the same hierarchy with its listeners and data.
     */
    private View mNormailView;

    private ImageFetcher mImageFetcher;

    /**
     * Replaced with a new instance on every onCreateView call.
     */
    public CreditsView mCreditsView;

    /**
     * Backing list shared by reference with mListAdapter; showData, deleteLocalShare and
     * updateLocalShareData all edit it in place and then notify the adapter.
     */
    private List<SharedModel> mListData = new ArrayList<SharedModel>();
    /**
     * Shared with RecommendActivityAdapter, so the handler clears and refills it rather than
     * assigning a new list.
     */
    private List<ActivityItemModel> mActivityList = new ArrayList<ActivityItemModel>();
    /**
     * Shared with LastestSharedPhotoAdapter; after a page-1 load, its first element supplies the
     * share id saved by saveMemberShareId.
     */
    private List<PhotoModel> mLastModel = new ArrayList<PhotoModel>();

    /**
     * Full response of the last load, set by the success branch of the handler and by onError when
     * the code is "6" on page 1.
     */
    private RecommendInfoModel mDataModel;

    private RecommendActivityAdapter mActivityAdapter;
    private LastestSharedPhotoAdapter mLastestSharedPhotoAdapter;
    private MainSharedListAdapter mListAdapter;

    /**
     * Page whose data is shown, starting at 1. Pull-up asks for mPageIndex + 1, and the value only
     * moves when a request succeeds, or fails with code "6" on page 1.
     */
    private int mPageIndex = 1;

    /**
     * True from loadData until the handler has processed the result; loadData ignores calls while
     * it is set.
     */
    private boolean mLoadingData;

    private View mActivityHeaderView;

    private ViewPager mActivityViewPager;

    private CirclePageIndicator mIndicator;

    private View mLastIndexHeaderView;
    private View mTopicHeaderView;

    private HorizontalListView mSharedPhotoListVew;

    /**
     * Handles the results posted by sendMessage on the thread that created the fragment, so it can
     * touch views. Nothing is done, not even clearing the loading flag, while the fragment has no
     * activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                ActionResult result = (ActionResult) msg.obj;
                switch (msg.what) {
                case LOAD_DATA_LIST_FAILE:
                    // Code "6" on page 1 still counts as data: onError already swapped
                    // ResultObject for the recommended share list, so it is shown. Any other error
                    // shows a message and stops the refresh indicator.
                    if (result != null
                            && result.ResultCode.equals("6")
                            && mPageIndex == 1) {
                        showData((List<SharedModel>) result.ResultObject);
                    } else {
                        showErrorMsg((ActionResult) msg.obj);
                        if (mSharedRefreshListView != null) {
                            mSharedRefreshListView.onRefreshComplete();
                        }
                    }
                    // With null, the topic header is hidden only if it has never been filled;
                    // topics shown earlier stay.
                    setTopicItemTitleDisplay(null);
                    break;

                case LOAD_DATA_LIST_SUCCESS:
                    mDataModel = (RecommendInfoModel) result.ResultObject;
                    mActivityList.clear();
                    // A null list from the response becomes an empty one, so the banners and photo
                    // strip are emptied instead of keeping stale items.
                    mActivityList.addAll(mDataModel.getIndex_activity_item() == null ? new ArrayList<ActivityItemModel>()
                            : mDataModel.getIndex_activity_item());

                    mLastModel.clear();
                    mLastModel.addAll(mDataModel.getIndex_index_latest() == null ? new ArrayList<PhotoModel>()
                            : mDataModel.getIndex_index_latest());

                    if (mLastModel.size() <= 0) {
                        mSharedPhotoListVew.setVisibility(View.GONE);
                    } else {
                        mSharedPhotoListVew.setVisibility(View.VISIBLE);
                    }
                    mLastestSharedPhotoAdapter.notifyDataSetChanged();

                    // Sends the strip back to its first item 100 ms later rather than at once,
                    // after the adapter change above has been posted.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mSharedPhotoListVew.scrollTo(0);
                        }
                    }, 100);

                    setTopicItemTitleDisplay(mDataModel.getApp_index_topic());

                    // Only the recommended shares reach showData, which casts the object to
                    // List<SharedModel>.
                    result.ResultObject = mDataModel.getApp_index_recommand();
                    if (msg.obj != null) {
                        // A ResultStateCode of "100" adds the off_line_toast message, but the list
                        // is still rendered.
                        if ("100".equals(result.ResultStateCode)) {
                            toast(getString(R.string.off_line_toast));
                        }
                        showData((List<SharedModel>) result.ResultObject);
                    }
                    // Only a first-page load records the newest share id; loading later pages
                    // leaves it as it was.
                    if (mPageIndex == 1) {
                        saveMemberShareId();
                    }
                    break;
                }
                // Cleared after either outcome so the next loadData call is accepted.
                setLoadingData(false);
            }
        };
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EvtLog.d(TAG, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        EvtLog.d(TAG, "onCreateView");
        // A new CreditsView is made on every call, even when the cached view is reused.
        mCreditsView = new CreditsView(getActivity());

        if (mNormailView == null) {
            mNormailView = inflater.inflate(
                    R.layout.home_pull_listview_layout, container, false);
            initViews(mNormailView);
            setListener();
        }
        // The view now exists, so lazyLoad may act on it.
        isPrepared = true;
        lazyLoad();
        return mNormailView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs before onCreateView, because initViews hands mImageFetcher
        // to MainSharedListAdapter. Its cache, named "thumbs", is registered through the
        // activity's support fragment manager.
        mImageFetcher = new ImageFetcher(getActivity(), IMAGE_SIZE);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                "thumbs");
        cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of
                                                  // app memory
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
                cacheParams);
    }

    /**
     * 停止播放视频
     */
    public void setStopVideo() {
        // The adapter is null until initViews has run.
        if (mListAdapter != null) {
            mListAdapter.stopAllVideoVIew();
        }
    }

    /**
     * The first call jumps back to the top; a call made while already at position 0 shows the
     * pull-to-refresh header instead.
     */
    public void scrollToTop() {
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

    /**
     * 删除分享
     */
    public void deleteLocalShare(String shareId) {
        // Removes only the first share with the given id and stops, so caching size is fine: with
        // ids [a, b, c], deleting b removes index 1 and leaves [a, c]. shareId must not be null,
        // since equals is called on it.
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
     * Stores the id under "max_member_share_id" in the "global_config" preferences; with no latest
     * photos nothing is written and the old value stays.
     */
    private void saveMemberShareId() {
        if (mLastModel.size() > 0) {
            PhotoModel model = mLastModel.get(0);
            SharedPreferenceUtil.saveValue(getMainActivity(),
                    "global_config", "max_member_share_id",
                    model.getMember_share_id());
        }
    }

    private void setListener() {
        // The three headers were added with null data, so clicks on them yield a null model and
        // open nothing.
        mSharedRefreshListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        SharedModel model = (SharedModel) parent
                                .getItemAtPosition(position);
                        if (model != null) {
                            Intent intent = new Intent(getMainActivity(),
                                    SharedDetailActivity.class);
                            intent.putExtra("_share_id",
                                    model.getMember_share_id());
                            intent.putExtra("_dish_id", model.getDish_id());
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets image tasks finish normally again after onPause set them to stop early.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, image work stops early and the cache is flushed; showing the fragment
        // again re-enables the tasks.
        mImageFetcher.setExitTasksEarly(hidden);
        if (hidden) {
            mImageFetcher.flushCache();
        }
    }

    /**
     * 重新加载数据
     */
    public void reLoadData() {
        // While a request is in flight, this resets to page 1 and starts another fetch straight
        // through getRecommendData, so the loadData guard is bypassed and mLoadingData stays set.
        // When idle, it only shows the pull-to-refresh header.
        if (mSharedRefreshListView != null) {
            if (isLoadingData()) {
                mPageIndex = 1;
                getRecommendData(mPageIndex);
            } else {
                mSharedRefreshListView.setHeaderVisible(true);
            }
        }
    }

    private void initViews(View layout) {
        initHeaderView(layout);

        // The adapter works on mListData itself, so every later change to that list must be
        // followed by notifyDataSetChanged.
        mListAdapter = new MainSharedListAdapter(getMainActivity(), mListData,
                1, mImageFetcher);
        mListAdapter.setmIsInVisibleHeader(true);
        mListAdapter.setmIsRecommend(true);

        mSharedRefreshListView.getRefreshableView().setAdapter(mListAdapter);

        mSharedRefreshListView.getRefreshableView().setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                        // A fling pauses both image loaders and going idle resumes them.
                        // SCROLL_STATE_TOUCH_SCROLL changes nothing, so a pause from a fling lasts
                        // until the list is idle.
                        if (mImageFetcher != null) {
                            switch (scrollState) {
                            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                ImageLoader.getInstance().pause();
                                mImageFetcher.setPauseWork(true);
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                ImageLoader.getInstance().resume();
                                mImageFetcher.setPauseWork(false);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                    }
                });

        mSharedRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                    @Override
                    public void onPullDownToRefresh() {
                        // Pull-down reloads page 1 only with a network; without one it shows a
                        // toast and closes the refresh indicator at once.
                        if (NetUtil.isNetworkAvailable()) {
                            loadData(1);
                        } else {
                            toast(getActivity().getResources().getString(
                                    R.string.network_is_not_available));
                            mSharedRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh() {
                        // Pull-up asks for the next page without a network check; loadData drops
                        // the request while another is running.
                        loadData(mPageIndex + 1);
                    }
                });
    }

    private void initHeaderView(View layout) {
        initActivityHeaderView();

        initLastIndexHeaderView();

        initTopicHeaderView();

        // The headers are inflated before the list is looked up, and the order of the
        // addHeaderView calls below is their order on screen: banners, topics, then latest photos.
        mSharedRefreshListView = (PullToRefreshListView) layout
                .findViewById(R.id.pl_listview);

        mSharedRefreshListView.getRefreshableView().addHeaderView(
                mActivityHeaderView, null, false);
        mSharedRefreshListView.getRefreshableView().addHeaderView(
                mTopicHeaderView, null, false);
        mSharedRefreshListView.getRefreshableView().addHeaderView(
                mLastIndexHeaderView, null, false);
    }

    private void initLastIndexHeaderView() {
        mLastIndexHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.recommend_last_index_view, null);
        mSharedPhotoListVew = (HorizontalListView) mLastIndexHeaderView
                .findViewById(R.id.hl_relative_share_list);

        mSharedPhotoListVew.openForceMode(true);

        mSharedPhotoListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                    int position, long id) {

                // Logs an analytics event for every click on the strip, before the target is
                // chosen.
                MobclickAgent.onEvent(getActivity(), getString(R.string.recommend_on_lastest_click));
                PhotoModel photoModel = (PhotoModel) adapter
                        .getItemAtPosition(position);
                // A position with no PhotoModel opens the full latest list (type 7, titled "最新");
                // a real photo opens that share's detail page.
                if (photoModel == null) {
                    Intent intent = new Intent(getActivity(),
                            SharedListActivity.class);
                    intent.putExtra("TitleName", "最新");
                    intent.putExtra("ShareListType", 7);
                    startActivity(intent);
                } else {
                    Intent photoIntent = new Intent(getActivity(),
                            SharedDetailActivity.class);
                    photoIntent.putExtra("_share_id",
                            photoModel.getMember_share_id());
                    startActivity(photoIntent);
                }
            }
        });

        mLastestSharedPhotoAdapter = new LastestSharedPhotoAdapter(
                getActivity(), mLastModel);

        mSharedPhotoListVew.setAdapter(mLastestSharedPhotoAdapter);
    }

    private void initActivityHeaderView() {

        mActivityHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.recommend_activity_header_view, null);

        mActivityViewPager = (ViewPager) mActivityHeaderView
                .findViewById(R.id.activity_viewpager);
        // Height is set from the screen width with the 480 and 134 pair; the observer below passes
        // 0 instead of 134 when there are no banners.
        ViewUtil.setViewHeighWithScreenWidthByRate(mActivityViewPager, 480,
                134);
        mActivityAdapter = new RecommendActivityAdapter(getActivity(),
        		mActivityList);
        // mIndicator is only assigned further down; the observer depends on onChanged firing
        // later, from showData's notifyDataSetChanged, after initialisation is complete.
        mActivityAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mActivityList != null && mActivityList.size() > 0) {
                    ViewUtil.setViewHeighWithScreenWidthByRate(mActivityViewPager, 480, 134);
                } else {
                    ViewUtil.setViewHeighWithScreenWidthByRate(mActivityViewPager, 480, 0);
                }
                mIndicator.notifyDataSetChanged();
            }
        });
        mActivityViewPager.setAdapter(mActivityAdapter);

        mIndicator = (CirclePageIndicator) mActivityHeaderView
                .findViewById(R.id.indicator);
        mIndicator.setViewPager(mActivityViewPager);

    }

    private void initTopicHeaderView() {
        // All three slots report to onClick; their tags are filled in later by
        // setTopicItemDisplay.
        mTopicHeaderView = View.inflate(getActivity(), R.layout.main_topic_conversation_layout, null);
        RelativeLayout topic1 = (RelativeLayout) mTopicHeaderView.findViewById(R.id.rl_topic_1);
        RelativeLayout topic2 = (RelativeLayout) mTopicHeaderView.findViewById(R.id.rl_topic_2);
        RelativeLayout moreTopic = (RelativeLayout) mTopicHeaderView.findViewById(R.id.rl_topic_more);

        topic1.setOnClickListener(this);
        topic2.setOnClickListener(this);
        moreTopic.setOnClickListener(this);
    }

    /**
     * 设置话题item数据
     * @param topicConversationModels
     */
    private void setTopicItemTitleDisplay(List<TopicConversationModel> topicConversationModels) {
        // At least three topics are needed and only the first three are used; the third goes into
        // the "more" slot. The true tag marks the header as filled.
        if (topicConversationModels != null && topicConversationModels.size() >= 3) {
            mTopicHeaderView.setVisibility(View.VISIBLE);
            setTopicItemDisplay(topicConversationModels.get(0), R.id.rl_topic_1);
            setTopicItemDisplay(topicConversationModels.get(1), R.id.rl_topic_2);
            setTopicItemDisplay(topicConversationModels.get(2), R.id.rl_topic_more);
            mTopicHeaderView.setTag(true);
        }else {
            // Once filled, a later null or short list keeps the old topics visible; the header is
            // hidden only if it was never filled.
            if (mTopicHeaderView.getTag() == null || !(boolean)mTopicHeaderView.getTag()) {
                mTopicHeaderView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置话题title
     * @param topicConversationModel
     * @param rlResId
     */
    private void setTopicItemDisplay(TopicConversationModel topicConversationModel, int rlResId) {
        if (mTopicHeaderView != null) {
            RelativeLayout relativeLayout = (RelativeLayout) mTopicHeaderView.findViewById(rlResId);
            // The model stored as the slot's tag is what onClick reads to open the topic.
            relativeLayout.setTag(topicConversationModel);
            TextView tvTopicName = (TextView) relativeLayout.findViewById(R.id.tv_topic_name);
            TextView tvTopicCount = (TextView) relativeLayout.findViewById(R.id.tv_topic_share_count);

            String topicName = topicConversationModel.getShare_tag_name();
            int textPostRes = 0;
            // A name equal to the text_more_topic string is shown as it is, with the
            // text_topic_count format. Any other name goes through the text_topic_name format and
            // its count uses text_topic_share_count. The name must not be null.
            if (!topicName.equals(getString(R.string.text_more_topic))) {
                topicName = getString(R.string.text_topic_name, topicName);
                textPostRes = R.string.text_topic_share_count;
            }else{
                textPostRes = R.string.text_topic_count;
            }

            tvTopicName.setText(topicName);

            int topicNum = topicConversationModel.getShare_num();
            // Decimal digits of the count, e.g. 128 gives "128" with length 3.
            String topicNumString = new StringBuilder(topicNum + "").toString();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getString(textPostRes , topicNum));

            if (topicNumString.length() > 0) {
                // Colours the first topicNumString.length() characters red, so for 128 that is
                // characters 0 to 3. This matches the number only when the chosen format string
                // puts the number first.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_topic_count_red))
                        ,0, topicNumString.length()
                        , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tvTopicCount.setText(spannableStringBuilder);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending image work and writes the cache out whenever the fragment leaves the
        // foreground.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        // GIF views are released before super.onDestroy, and the image cache is closed only after
        // it.
        mActivityAdapter.realeaseGifView();
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    /**
     * 加载数据
     *
     * @param page
     */
    public void loadData(final int page) {
        // The flag is set before the request starts, so a second call made before the handler runs
        // is dropped.
        if (!isLoadingData()) {
            setLoadingData(true);
            getRecommendData(page);
        }
    }

    private void getRecommendData(final int page) {
        ActionProcessor process = new ActionProcessor(true);
        process.startAction(getMainActivity(), new IActionListener() {

            @Override
            public void onSuccess(ActionResult result) {
                // Set in the callback before posting, so the handler and showData already see the
                // page that was just loaded.
                mPageIndex = page;
                sendMessage(LOAD_DATA_LIST_SUCCESS, result);
            }

            @Override
            public void onError(ActionResult result) {
                // For code "6" on page 1 the result carries a full RecommendInfoModel; it is
                // unwrapped here to the recommended share list so the handler's error branch can
                // display it.
                if (result != null
                        && result.ResultCode
                                .equals("6")
                        && page == 1) {
                    mPageIndex = page;
                    mDataModel = (RecommendInfoModel) result.ResultObject;
                    result.ResultObject = mDataModel.getApp_index_recommand();
                }
                sendMessage(LOAD_DATA_LIST_FAILE, result);
            }

            @Override
            public ActionResult onAsyncRun() {
                // Runs in onAsyncRun with a page size of 15 and a start index from
                // ConstantSet.getStartIndex; showData uses the same 15 to detect the last page.
                return DishReq.instance().getRecommendDishList(
                        ConstantSet.getStartIndex(page, 15),
                        15);
            }
        });
    }

    protected void showData(List<SharedModel> subListData) {
        // With zero or one banner there is nothing to page through, so the dot indicator is
        // hidden.
        if (this.mActivityList.size() <= 1) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
        }
        mActivityAdapter.notifyDataSetChanged();
        // A null list only closes the refresh indicator, leaving the shown data as it was.
        if (subListData == null) {
            mSharedRefreshListView.onRefreshComplete(true);
        } else {
            // Page 1 replaces the list and sends the "app_index_num_refresh_recommend" broadcast;
            // later pages only append.
            if (mPageIndex <= 1) {
                mListData.clear();
                mListData.addAll(subListData);
                sendBroadCastV("app_index_num_refresh_recommend", null);
            } else {
                mListData.addAll(subListData);
            }
            mListAdapter.notifyDataSetChanged();

            if (mPageIndex <= 1) {
                mSharedRefreshListView.getRefreshableView().setSelection(0);
            }

            // Pull-up is enabled once there is data or a later page has loaded; nothing in this
            // class switches the mode back.
            if (mListData.size() != 0 || mPageIndex > 1) {
                mSharedRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // A short page marks the end: 9 items call setNoMoreData. A full page of exactly 15
            // keeps pull-up active, so the end is found only when the next request comes back
            // short or empty.
            if (subListData.size() < 15) {
                mSharedRefreshListView.setNoMoreData();
                mSharedRefreshListView.onRefreshComplete(false);
            } else {
                mSharedRefreshListView.onRefreshComplete(true);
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
        // The message is taken from the handler's pool and delivered on the handler's thread, not
        // on the thread of the callback.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void lazyLoad() {
        // Shows the refresh header only when the view exists, the fragment is visible and no
        // shares are loaded yet.
        if (isPrepared && isVisible) {
            if (mListData != null && mListData.size() <= 0) {
                mSharedRefreshListView.setHeaderVisible(true);
            }
        }
    }

    public void startLoading() {
        if (mSharedRefreshListView != null) {
            mSharedRefreshListView.setHeaderVisible(true);
        }
    }

    @Override
    public boolean isInViewPager() {
        return true;
    }

    @Override
    public String statisticsName() {
        return getString(R.string.recommend_fragment);
    }

    /**
     * 使用传入分享的赞与评论数据更新本地推荐页面数据
     *
     * @param sharedModel
     */
    public void updateLocalShareData(SharedModel sharedModel) {
        // Returns early before the view exists, so no adapter is notified.
        if (sharedModel == null || mNormailView == null || mListData == null) {
            return;
        }
        boolean hasChange = false;
        // Shares are matched in two separate ways: by share id to copy counts, likes and comments,
        // and by member id to copy the subscription flags. The loop does not stop at a match, so
        // every share from the same member is updated.
        for (SharedModel localSharedModel : mListData) {
            if (localSharedModel.getMember_share_id().equals(
                    sharedModel.getMember_share_id())) {
                // 更新点赞数量
                localSharedModel.setAward_count(sharedModel.getAward_count() + "");
                // 更新点赞列表
                localSharedModel.getAward_model().clear();
                localSharedModel.getAward_model().addAll(sharedModel.getAward_model());
                // 更新评论数量
                localSharedModel.setComment_count( sharedModel.getComment_count() + "");
                // 更新最新评论中的数据
                List<CommentListModel> newList = sharedModel.getComment_model();
                localSharedModel.getComment_model().clear();
                int commendCount = 3;
                // Only the last three comments are kept: with 5 comments, subList(2, 5) keeps
                // indices 2 to 4.
                if (newList.size() > commendCount) {
                    localSharedModel.getComment_model().addAll(newList.subList(newList.size() - 3, newList.size()));
                } else {
                    localSharedModel.getComment_model().addAll(newList);
                }
                // 点赞标识
                localSharedModel.setIs_award(sharedModel.is_award() ? "1" : "0");
                hasChange = true;
            }

            // 更新用户是否订阅字段
            if (localSharedModel.getMember_id().equals(sharedModel.getMember_id())) {
                // 用户订阅状态
                localSharedModel.setSubscribe(sharedModel.getSubscribe());
                // 用户被订阅状态
                localSharedModel.setBe_subscribe(sharedModel.getBe_subscribe());
                hasChange = true;
            }
        }
        if (hasChange) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Left empty; loading goes through loadData(int) instead.
     */
    @Override
    protected void loadData() {}

    @Override
    public void onClick(View v) {
        // The first two slots open the topic stored in their tag, and a slot whose tag is still
        // null does nothing. The "more" slot always opens the full topic list, whatever its tag
        // holds.
        switch (v.getId()) {
        case R.id.rl_topic_1:
        case R.id.rl_topic_2:
            TopicConversationModel topicConversationModel = (TopicConversationModel) v.getTag();
            if (topicConversationModel != null) {
                jumpToTopicDetail(topicConversationModel);
            }
            break;
        case R.id.rl_topic_more:
            jumpToMoreTopicList();
            break;
        default:
            break;
        }
    }

    /**
     * 跳转到话题详情
     * @param topicConversationModel
     */
    private void jumpToTopicDetail( TopicConversationModel topicConversationModel) {
        Intent intent = new Intent(getActivity(), TopicTagDetailActivity.class);
        // The topic id and name are passed as the "_topic_id" and "topicName" extras.
        intent.putExtra("_topic_id", topicConversationModel.getMember_share_tag_id());
        intent.putExtra("topicName", topicConversationModel.getShare_tag_name());
        startActivity(intent);
    }

    /**
     * 跳转到更多话题列表
     */
    private void jumpToMoreTopicList() {
        Intent intent = new Intent(getActivity(), MoreTopicActivity.class);
        startActivity(intent);
    }
}
