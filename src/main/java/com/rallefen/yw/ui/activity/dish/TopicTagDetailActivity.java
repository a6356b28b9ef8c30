/*
 * Shows the shares posted under one topic tag as a paged list that loads more on pull-up and can
 * switch between a list and a grid, with a header that carries the topic image and description.
 * onCreate reads the topic name and id from the intent. loadData then asks TopicReq for 15 items
 * per page, and its callbacks post LOAD_DATA_SUCCESS or LOAD_DATA_FAIL to the handler, which
 * updates mDataList on the main thread. Both adapters are built from mDataList and are notified
 * after each change to it. mIsLoading blocks overlapping requests and is cleared only in the
 * handler. Broadcasts can reload the page after the user posts a share to this topic, or patch one
 * item's counts and comments in place.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.TopicReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.media.MediaRecorderActivity;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.model.viewmodel.SharedDetailModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.model.viewmodel.TopicDetailInfoModel;
import com.rallefen.yw.model.viewmodel.TopicDetailJsonModel;
import com.rallefen.yw.model.viewmodel.UploadShareModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.adapter.SharedListAdapter;
import com.rallefen.yw.ui.adapter.ShopListToGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicTagDetailActivity extends ActivityNetBase implements
        View.OnClickListener {
    private static final String TAG = TopicTagDetailActivity.class
            .getSimpleName();
    private String mTopicName; // topic名称
    private String mTopicId; // topicID
    private int mCurrentIndex = 1; // 当前请求的页码
    private boolean mIsLoading; // 是否正在加载数据
    /**
     * Id of the share most recently posted to this topic, taken from the refresh broadcast;
     * refreshListDataIfNeed compares it with the first item's id and resets it to -1 once it has
     * triggered a reload.
     */
    private int mLastShareId;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Created in initVariable and handed to both adapters in initNormalView, so it must exist
     * before that method builds them.
     */
    private List<SharedModel> mDataList;
    private SharedListAdapter mListAdapter;
    private ShopListToGridAdapter mGridAdapter;
    private LoadingUpView mLoadingUpView;

    private Button mJoinButton;

    // #region 初始化相关的

    // 加载数据成功
    private static final int LOAD_DATA_SUCCESS = 100;
    // 加载数据失败
    private static final int LOAD_DATA_FAIL = 101;

    private ImageView mIvTopicTitle;
    private TextView mTvTopicTile;
    private RelativeLayout mRlChangeGridType;
    private RelativeLayout mRlChangeListType;
    private ImageView mIvListTypeFlag;
    private ImageView mIvGridTypeFlag;
    private LinearLayout mLlModeChangeLayout;

    private enum DisplayType {
        LIST, GRID
    }

    /**
     * Starts as LIST so that setDisplayType(LIST) is a no-op until the user has switched to the
     * grid.
     */
    private DisplayType mCurrentDisplayType = DisplayType.LIST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化变量
        initVariable();

        // 更改页面标题
        if (!StringUtil.isNullOrEmpty(mTopicName)) {
            // A name that already contains '#' is used as the title as it is; any other name is
            // wrapped with the text_topic_name format string.
            if (mTopicName.contains("#")) {
                setTitle(mTopicName);
            } else {
                setTitle(getString(R.string.text_topic_name, mTopicName));
            }
        }
        // 有网络时加载数据，否则显示网络错误页面
        if (NetUtil.isNetworkAvailable()) {
            // 将网络错误页面中的错误提示关闭
            setContentNormalView();
            // Page 1 also shows the loading dialog and, on success, clears the list and fills the
            // header.
            loadData(1);
        } else {
            setContentNetErrorView();
        }
    }

    @Override
    protected void initNormalView() {
        mLoadingUpView = new LoadingUpView(this, true);
        mLoadingUpView.setCancelable(true);

        mNormalView = View.inflate(TopicTagDetailActivity.this,
                R.layout.topic_detail_tag_layout, null);

        mJoinButton = (Button) mNormalView.findViewById(R.id.btn_join_topic);

        ViewGroup.LayoutParams layoutParams = mJoinButton.getLayoutParams();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(p);
        // Button height is one eighth of the screen width, e.g. a 720 px wide screen gives 720 *
        // 0.125 = 90 px.
        layoutParams.height = (int) (p.x * .125f);
        mJoinButton.setLayoutParams(layoutParams);

        mPullToRefreshListView = (PullToRefreshListView) mNormalView
                .findViewById(R.id.pl_listview);

        // 点击列表项跳转到分享详情
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Clicking the header row gives null here, because the header was added
                        // without data, so the null check stops it from opening a detail page.
                        SharedModel sharedModel = (SharedModel) parent
                                .getItemAtPosition(position);
                        if (sharedModel == null) {
                            return;
                        }
                        Intent intent = new Intent(TopicTagDetailActivity.this,
                                SharedDetailActivity.class);
                        intent.putExtra("_share_id",
                                sharedModel.getMember_share_id());
                        intent.putExtra("_dish_id", sharedModel.getDish_id());
                        TopicTagDetailActivity.this.startActivity(intent);
                    }
                });
        // The header pull is turned off, so with PULL_UP_TO_REFRESH only onPullUpToRefresh fires
        // in practice.
        mPullToRefreshListView.setIsShowHeaderFresh(false);

        // 设置adapter
        mListAdapter = new SharedListAdapter(this, mDataList, 13);
        // Grid and list adapters share mDataList, so switching display type shows the items
        // already loaded without another request.
        mGridAdapter = new ShopListToGridAdapter(this, mDataList);
        mGridAdapter.setColumnMargin(5);// 列与列之间的间隔
        mGridAdapter.setLineMargin(5);// 行与行之间的间隔

        // 设置为上拉加载模式
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        // 设置刷新事件
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                    @Override
                    public void onPullDownToRefresh() {
                        loadData(1);
                    }

                    @Override
                    public void onPullUpToRefresh() {
                        // mCurrentIndex only advances when a page loads, so after a failed request
                        // the next pull-up asks for the same page again.
                        loadData(mCurrentIndex + 1);
                    }
                });
        // 初始化头部
        initHeaderView();
    }

    private void initHeaderView() {
        View headerView = View.inflate(TopicTagDetailActivity.this,
                R.layout.topic_detail_tag_header, null);

        mIvTopicTitle = (ImageView) headerView.findViewById(R.id.iv_tag_image);


        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);// 注意老版的api废弃了 不要调用了
        ViewGroup.LayoutParams layoutParams = mIvTopicTitle.getLayoutParams();
        // Keeps the header image at a 640:220 ratio to the screen width, e.g. 720 * 220 / 640 =
        // 247 px after integer division.
        layoutParams.height = outSize.x * 220 / 640;
        mIvTopicTitle.setLayoutParams(layoutParams);

        mTvTopicTile = (TextView) headerView.findViewById(R.id.tv_topic_tag_title);
        mRlChangeGridType = (RelativeLayout) headerView.findViewById(R.id.rl_tag_grid_mode);
        mRlChangeListType = (RelativeLayout) headerView.findViewById(R.id.rl_tag_list_mode);
        mLlModeChangeLayout = (LinearLayout) headerView.findViewById(R.id.ll_topic_mode_change_layout);
        mIvListTypeFlag = (ImageView) headerView.findViewById(R.id.iv_tag_list_flag);
        mIvGridTypeFlag = (ImageView) headerView.findViewById(R.id.iv_tag_grid_flag);
        // The header is added before any setAdapter call, which older Android versions require for
        // addHeaderView.
        mPullToRefreshListView.getRefreshableView().addHeaderView(headerView);

        mRlChangeGridType.setOnClickListener(this);
        mRlChangeListType.setOnClickListener(this);
        // Sets the list adapter on the view for the first time; later switches go through
        // setDisplayType.
        changeDisplayToList();
    }

    /**
     * Called only when page 1 arrives; an empty image url hides the image and an empty description
     * hides the text.
     */
    private void refreshHeaderView(TopicDetailInfoModel model) {

        if (StringUtil.isNullOrEmpty(model.getImage_url())) {
            mIvTopicTitle.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(model.getImage_url(), mIvTopicTitle);
        }
        if (StringUtil.isNullOrEmpty(model.getDesc())) {
            mTvTopicTile.setVisibility(View.GONE);
        } else {
            mTvTopicTile.setVisibility(View.VISIBLE);
            mTvTopicTile.setText(model.getDesc());
        }
        // The list/grid switch row only appears once the first page has loaded.
        mLlModeChangeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化全局其变量数据
     */
    private void initVariable() {
        Bundle bundle = this.getIntent().getExtras();
        // Without extras the name and id stay null; the title is then left unchanged.
        if (bundle != null) {
            mTopicName = bundle.getString("topicName");
            mTopicId = bundle.getString("_topic_id");
        }
        mDataList = new ArrayList<SharedModel>();
    }

    /*************** 网络错误时点击重新加载数据 ****************/
    @Override
    protected void onNetErrorViewClick() {
        // 将网络错误页面中的错误提示关闭
        setContentNormalView();
        loadData(1);
    }

    /************************* 异步获取数据 ************************/
    private Handler hander = new Handler() {
        // Runs on the main thread and receives the results that loadData's callbacks post, so the
        // list and the views are changed on one thread only.
        public void handleMessage(android.os.Message msg) {
            ActionResult result = (ActionResult) msg.obj;
            TopicDetailJsonModel jsonmodel;
            switch (msg.what) {
                case LOAD_DATA_SUCCESS:
                    // onSuccess set mCurrentIndex to the requested page before posting, so the
                    // value of 1 checked below means a first load or a reload: the header is
                    // refreshed and the old items are dropped.
                    jsonmodel = (TopicDetailJsonModel) result.ResultObject;
                    // 第一次加载数据时
                    if (mCurrentIndex == 1) {
                        refreshHeaderView(jsonmodel.getMember_share_tag());
                        mDataList.clear();
                        mListAdapter.notifyDataSetChanged();
                        mGridAdapter.notifyDataSetChanged();
                    }

                    List<SharedModel> resultList = jsonmodel.getApp_share_list();
                    // 服务器端可能会返回数据为空
                    if (resultList != null && resultList.size() > 0) {
                        mDataList.addAll(resultList);

                        mListAdapter.notifyDataSetChanged();
                        mGridAdapter.notifyDataSetChanged();
                        // If the share just posted is newer than the first item, page 1 is
                        // requested again. mIsLoading is cleared first so loadData does not reject
                        // the call, and return skips the dismissal below so the dialog and the
                        // refresh indicator stay up for the new request.
                        if (refreshListDataIfNeed(mDataList)) {
                            mIsLoading = false;
                            loadData(1);
                            return;
                        }
                    }

                    break;

                case LOAD_DATA_FAIL:
                    // ResultCode "100" swaps in the network error page; any other code is reported
                    // through showErrorMsg.
                    if (result.ResultCode.equals("100")) {
                        // 显示加载网络错误页面
                        setContentNetErrorView();
                    } else {
                        showErrorMsg(result);
                    }
                    break;

                default:
                    break;
            }
            // 加载数据完成去掉加载框
            mIsLoading = false;
            dismissLoadingUpView(mLoadingUpView);
            mPullToRefreshListView.onRefreshComplete(); // 刷新listview
        }
    };

    private void sendMessage(int what, Object object) {
        // obtainMessage takes a Message from the shared pool, and sending it moves the result onto
        // the handler's thread.
        Message message = hander.obtainMessage(what, object);
        hander.sendMessage(message);

    }

    /**
     * 加载数据
     */
    protected void loadData(final int pageIndex) {
        // 如果正在加载，则直接返回
        if (mIsLoading) {
            // A call made while a request is running is dropped, not queued, e.g. a pull-up during
            // the first load does nothing.
            return;
        }
        // 正在加载
        mIsLoading = true;
        // Only page 1 shows the blocking dialog; later pages rely on the pull-up footer.
        if (pageIndex == 1) {
            showLoadingUpView(mLoadingUpView);
        }
        new ActionProcessor().startAction(this, new IActionListener() {
            // mCurrentIndex is written here, before the message is posted, so the handler sees the
            // page that was just loaded; onError leaves it unchanged.
            @Override
            public void onSuccess(ActionResult result) {
                // 获取当前的currentIndex——mCurrentIndex
                mCurrentIndex = pageIndex;
                sendMessage(LOAD_DATA_SUCCESS, result);
            }

            @Override
            public void onError(ActionResult result) {
                sendMessage(LOAD_DATA_FAIL, result);
            }

            @Override
            public ActionResult onAsyncRun() {
                // Asks for 15 items starting at the offset that ConstantSet.getStartIndex derives
                // from pageIndex and the same page size of 15.
                return TopicReq.instance().getTopicDetailList(mTopicId,
                        ConstantSet.getStartIndex(pageIndex, 15), 15);
            }
        });
    }

    /**
     * Empty override: this screen loads through loadData(int) instead.
     */
    @Override
    protected void loadData() {
    }

    // #endregion

    /**
     * 切换显示类型为列表
     */
    private void changeDisplayToList() {
        mIvGridTypeFlag.setImageResource(R.drawable.topic_detail_grid_not_select_flag);
        mIvListTypeFlag.setImageResource(R.drawable.topic_detail_list_select_flag);
        mCurrentDisplayType = DisplayType.LIST;
        // Changing the adapter on the same ListView keeps the header view that was added earlier.
        mPullToRefreshListView.getRefreshableView().setAdapter(mListAdapter);
        if (!mIsLoading) {
            // 如果在加载中的时候，不能刷新，否则刷新动画会马上消失
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * 切换显示类型为网格
     */
    private void changeDisplayToGrid() {
        mIvGridTypeFlag.setImageResource(R.drawable.topic_detail_grid_select_flag);
        mIvListTypeFlag.setImageResource(R.drawable.topic_detail_list_not_select_flag);
        mCurrentDisplayType = DisplayType.GRID;
        mPullToRefreshListView.getRefreshableView().setAdapter(mGridAdapter);

        if (!mIsLoading) {
            // 如果在加载中的时候，不能刷新，否则刷新动画会马上消失
            mPullToRefreshListView.onRefreshComplete();
        }

    }

    /**
     * 设置展示方式：列表or方格
     */
    private void setDisplayType(DisplayType type) {
        // Clicking the mode that is already active returns early, so no analytics event is sent
        // and the adapter is not reset.
        if (mCurrentDisplayType == type) {
            return;
        }

        switch (type) {
            case LIST:
                // Each real switch is first recorded as a MobclickAgent event, then applied.
                MobclickAgent.onEvent(TopicTagDetailActivity.this, getString(R.string.adapter_header_topic_detail_list));
                changeDisplayToList();
                break;
            case GRID:
                MobclickAgent.onEvent(TopicTagDetailActivity.this, getString(R.string.adapter_header_topic_detail_grid));
                changeDisplayToGrid();
                break;
        }
    }

    /**
     * 跳转到分享拍照页面
     */
    private void jumpToShareTakePhoto() {
        Intent intent_video = new Intent(TopicTagDetailActivity.this,
                MediaRecorderActivity.class);
        // 跳转到分享拍照
        intent_video.putExtra("topicName", mTopicName);
        // Passes on the same extra keys that initVariable reads, topicName and _topic_id.
        intent_video.putExtra("_topic_id", mTopicId);
        TopicTagDetailActivity.this.startActivity(intent_video);

    }

    /*************** 点击事件 ****************/
    @Override
    public void onClick(final View v) {
        String activity_name = "TopicTagDetailActivity";
        int after_handler = 200;
        // The click is handed to doActionAgain, and the view id is only read inside doAction,
        // which is why v is declared final.
        doActionAgain(activity_name, after_handler,
                new PdwActivityBase.ActionListener() {
                    @Override
                    public void doAction() {
                        switch (v.getId()) {
                            case R.id.btn_join_topic:
                                TopicTagDetailActivity.this.jumpToShareTakePhoto();
                                break;
                            case R.id.rl_tag_list_mode://列表
                                setDisplayType(DisplayType.LIST);
                                break;
                            case R.id.rl_tag_grid_mode://瀑布流
                                setDisplayType(DisplayType.GRID);
                                break;
                        }
                    }
                });
    }

    @Override
    public boolean isOpenStatistics() {
        return true;
    }

    @Override
    public String statisticsName() {
        return getString(R.string.topic_tag_detail_activity);
    }

    // region 广播接收

    @Override
    protected void processBroadReceiver(String action, Object object) {
        super.processBroadReceiver(action, object);
        if (StringUtil.isNullOrEmpty(action)) {
            return;
        }
        // The broadcast carries an UploadShareModel, and only uploads for this topic are handled.
        if (action.equals("com.rallefen.yw.broacst_refresh_topic_tag_detail")) {
            UploadShareModel uploadShareModel = (UploadShareModel) object;
            if (mTopicId.equals(uploadShareModel.getTopicId())) {

                if (StringUtil.isNullOrEmpty(uploadShareModel.getSharedId())) {
                    // An empty share id becomes "0" so parseInt gets a number; 0 never exceeds a
                    // non-negative first-item id, so no reload follows.
                    uploadShareModel.setSharedId("0");
                }
                doRefreshListAfterShare(Integer.parseInt(uploadShareModel
                        .getSharedId()));
            }
        } else if (action.equals("refresh_main_list_item")) {
            SharedDetailModel sharedModel = (SharedDetailModel) object;
            // Copies the award and comment lists from the detail wrapper onto the inner share
            // model before merging it into the list.
            sharedModel.getMember_share_detail().setAward_model(
                    sharedModel.getAwarded_member_item());
            sharedModel.getMember_share_detail().setComment_model(
                    sharedModel.getComment_list_item());
            this.updateLocalShareData(sharedModel.getMember_share_detail());
        }

    }

    // #region 局部数据刷新
    public void updateLocalShareData(SharedModel sharedModel) {
        // Merges a changed share into the loaded items; with no views built yet there is nothing
        // to redraw, so it returns at once.
        if (sharedModel == null || mNormalView == null) {
            return;
        }

        if (mDataList == null) {
            return;
        }

        // 在响应broadcast时，从内存数据中找出对应的Item对象，然后更新其内容
        boolean needShowInfo = false;
        // Every item is checked against both conditions, so one update can change the matching
        // share and also the subscribe state of each share by the same member.
        for (SharedModel localSharedModel : mDataList) {
            if (localSharedModel.getMember_share_id().equals(
                    sharedModel.getMember_share_id())) {
                // Counts are stored as strings, so the numbers are converted with + "".
                localSharedModel.setAward_count(sharedModel.getAward_count()
                        + "");
                localSharedModel.getAward_model().clear();
                localSharedModel.getAward_model().addAll(
                        sharedModel.getAward_model());

                localSharedModel.setComment_count(sharedModel
                        .getComment_count() + "");

                List<CommentListModel> newList = sharedModel.getComment_model();

                localSharedModel.getComment_model().clear();
                // 只保留最新的几条评论
                int commendCount = 3;
                // Keeps only the newest three comments, e.g. with 5 comments subList(2, 5) copies
                // indices 2, 3 and 4.
                if (newList.size() > commendCount) {
                    localSharedModel.getComment_model().addAll(newList.subList(
                            newList.size() - commendCount, newList.size()));
                } else {
                    localSharedModel.getComment_model().addAll(newList);
                }
                // The boolean award flag is stored as the string "1" or "0".
                localSharedModel.setIs_award(sharedModel.is_award() ? "1" : "0");

                needShowInfo = true;
            }

            if (localSharedModel.getMember_id().equals(
                    sharedModel.getMember_id())) {
                localSharedModel.setSubscribe(sharedModel.getSubscribe());
                localSharedModel.setBe_subscribe(sharedModel.getBe_subscribe());
                needShowInfo = true;
            }
        }
        // 显示信息
        if (needShowInfo) {
            // Both adapters are notified because either one may be attached to the view at this
            // moment.
            mListAdapter.notifyDataSetChanged();
            mGridAdapter.notifyDataSetChanged();
        }
    }

    // #endregion

    public boolean ismIsUseBroadcase() {
        return true;
    }

    public void doRefreshListAfterShare(int shareId) {
        // The id is recorded even while a load is running, so that load's handler can check it
        // through refreshListDataIfNeed after it appends its page.
        this.mLastShareId = shareId;

        if (mIsLoading) {
            return;
        }

        if (refreshListDataIfNeed(mDataList)) {
            loadData(1);
        }
    }

    /**
     * Treats the first item's id as the newest in the list; it returns true and resets
     * mLastShareId to -1 when the posted id is larger, e.g. a first item of 1200 and a posted 1205
     * give true, and the next check returns false.
     */
    private boolean refreshListDataIfNeed(List<SharedModel> list) {
        if (list != null && list.size() > 0) {
            // Share ids must be numeric strings, because parseInt throws NumberFormatException on
            // anything else.
            Integer maxIdInList = Integer.parseInt(list.get(0)
                    .getMember_share_id());
            if (mLastShareId != -1 && mLastShareId > maxIdInList) {
                mLastShareId = -1;
                return true;
            }
        }

        return false;

    }

}
