/*
 * Shows a paged list of messages with pull-down refresh, pull-up paging and a popup for replying
 * to a message. loadData runs MessageReq.getMessageList behind the mLoadingData flag and sends its
 * result through sendMessage to mHandler, which passes the list to showData and then clears the
 * flag. showData replaces or extends mListData according to mPageIndex, moves the page on, and
 * switches the pull mode and the empty view. A reply goes from the adapter callback to
 * showImeInputWindow, then sendCommint and doAddComment, which posts the text with
 * DishReq.addComment.
 */
package com.rallefen.yw.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.util.UIUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.MessageReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MessageListModel;
import com.rallefen.yw.ui.adapter.MessageListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class NoticeFragment extends YWFragmentBase {
    private static final String TAG = "NoticeFragment";
    /**
     * Backing list shared with mListAdapter; showData and doLogout change it in place and then
     * notify the adapter.
     */
    private List<MessageListModel> mListData = new ArrayList<MessageListModel>();
    private PullToRefreshListView mSharedRefreshListView;
    /**
     * Next page to fetch, counting from 1; pull-down and doLogout reset it to 1, and showData
     * moves it on after each non-empty page.
     */
    private int mPageIndex = 1;
    public static final int LOAD_DATA_LIST_SUCCESS = 100;
    public static final int LOAD_DATA_LIST_FAILE = -100;
    private MessageListAdapter mListAdapter;
    private View mEmptyView;
    /**
     * Set by loadData before a request and cleared by mHandler after each result, so a request
     * made while one is in flight is skipped.
     */
    private boolean mLoadingData;

    private EditText mEdtComment;
    private PopupWindow mImeInputPopupWindow;
    private MessageListModel mClickCommentModel;
    private boolean mIsAddComment;// 正在提交评论数据
    /**
     * Member id as it was when the view was created; onHiddenChanged compares it with the current
     * id to spot an account switch.
     */
    private String mOnCreateLocalMemberId;
    /**
     * Set by doLogout and cleared by reloadDataIfChangeUser, so the header is shown once per
     * logout.
     */
    private boolean mIsFirst;
    /**
     * Stays false until onCreateView runs, so lazyLoad does nothing before the list views exist.
     */
    private boolean isPrepared;
    private View mNormailView;

    public NoticeFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mOnCreateLocalMemberId = UserMgr.getLocalMemberId();
        // Views are inflated and wired only on the first call; later calls return the same root,
        // so the list, adapter and page state stay as they were.
        if (mNormailView == null) {
            mNormailView = inflater.inflate(R.layout.home_message_pull_listview_layout, container, false);
            initViews(mNormailView);
            setListener();
        }

        isPrepared = true;
        lazyLoad();
        return mNormailView;
    }

    private void setListener() {
        // Item taps are accepted but trigger nothing.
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

    /**
     * 初始化控件
     * 
     * @param view
     */
    private void initViews(View view) {
        mSharedRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pl_listview);
        // The adapter shares mListData, so changes to the list appear after notifyDataSetChanged.
        mListAdapter = new MessageListAdapter(getMainActivity(), mListData);
        mListAdapter.setOnImeInputLinstener(new MessageListAdapter.OnImeInputLinstener() {
            @Override
            public void onImeInputLinstener(MessageListModel model) {
                // Stores the tapped message, which doAddComment later uses for the share id and
                // the @name prefix.
                mClickCommentModel = model;
                showImeInputWindow();
            }
        });
        mSharedRefreshListView.getRefreshableView().setAdapter(mListAdapter);

        mSharedRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {
                if (!NetUtil.isNetworkAvailable()) {
                    toast(getActivity().getResources().getString(R.string.network_is_not_available));
                    // Ends the pull-down header state even though no request is made.
                    mSharedRefreshListView.onRefreshComplete();
                } else {
                    // The page is reset only while nothing is loading; while a request is in
                    // flight, loadData below skips and the page is left alone.
                    if (!isLoadingData()) {
                        mPageIndex = 1;
                    }
                    loadData();
                }
            }

            @Override
            public void onPullUpToRefresh() {
                // Fetches whatever page showData left in mPageIndex after the last result.
                loadData();
            }
        });
    }

    /**
     * 显示小键盘
     */
    private void showImeInputWindow() {
        if (mImeInputPopupWindow == null) {
            initImeInputWindow();
        }
        mEdtComment.setText("@" + mClickCommentModel.getMember_name() + " ");
        UIUtil.moveCursolToEnd(mEdtComment);
        // The keyboard request is posted 200 ms later on mHandler, so showAtLocation below runs
        // first and the field is on screen when the keyboard is asked for.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImeUtil.showInputKeyboard(mEdtComment);
            }
        }, 200);
        View parentView = getActivity().getWindow().getDecorView();
        mImeInputPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化底部小键盘评论
     */
    private void initImeInputWindow() {
        View contentView = View.inflate(getActivity(), R.layout.message_commint_input_layout, null);
        Button btnSendCommint = (Button) contentView.findViewById(R.id.btn_send_comment);
        btnSendCommint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    ImeUtil.hideInputKeyboard(activity);
                    sendCommint();
                }
            }
        });

        // The popup fills the screen; touches that no child consumes reach contentView's listener,
        // which closes the popup.
        mImeInputPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // ADJUST_RESIZE shrinks the popup when the keyboard opens, which keeps the input row above
        // it.
        mImeInputPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissImeInputWindow();
                return true;
            }
        });

        ImageView mIVUserIcoComment = (ImageView) contentView.findViewById(R.id.iv_user_ico_comment);

        DisplayImageOptions mUserIconOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.touxiang_list_default)
                .showImageOnFail(R.drawable.touxiang_list_default).cacheInMemory(false).cacheOnDisk(true).build();
        // Loads the logged-in user's icon, using the default avatar when the URI is empty or
        // fails; it is cached on disk only.
        ImageLoader.getInstance().displayImage(UserMgr.getLocalMemberIco(), mIVUserIcoComment, mUserIconOptions);
        mEdtComment = (EditText) contentView.findViewById(R.id.et_comment);

        mEdtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Sends on Send or Done, or when the action id is 0 (KEYCODE_UNKNOWN); returning
                // false still lets the editor run its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == KeyEvent.KEYCODE_UNKNOWN) {
                    sendCommint();
                }
                return false;
            }
        });
        mImeInputPopupWindow.setFocusable(true);
        mImeInputPopupWindow.setTouchable(true);
        mImeInputPopupWindow.setOutsideTouchable(true);
        mImeInputPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.alpha_black));
        mImeInputPopupWindow.setAnimationStyle(R.style.AnimBottom);
    }

    /**
     * 点击提交评论
     */
    private void sendCommint() {
        // Blank input clears the field, hides the keyboard and closes the popup without sending
        // anything.
        if (mEdtComment.getText() == null || StringUtil.isNullOrEmpty(mEdtComment.getText().toString().trim())) {
            mEdtComment.getText().clear();
            ImeUtil.hideSoftInput(getActivity(), mEdtComment);
            dismissImeInputWindow();
            return;
        }
        if (mClickCommentModel != null) {
            doAddComment();
        }
    }

    /**
     * 提交评论数据到服务器
     */
    private void doAddComment() {
        // mIsAddComment blocks a second submit; both request callbacks clear it, so another reply
        // can be sent.
        if (!mIsAddComment) {
            MobclickAgent.onEvent(getActivity(), getString(R.string.notice_on_reply));
            mIsAddComment = true;
            if (StringUtil.isNullOrEmpty(mEdtComment.getText().toString().trim())) {
                mEdtComment.getText().clear();
                ImeUtil.hideSoftInput(getActivity(), mEdtComment);
            } else {
                showLoadingView();
                // 正在提交
                new ActionProcessor().startActionOnUiCallBack(getActivity(), new IActionListener() {
                    @Override
                    public void onSuccess(ActionResult result) {
                        toast("回复成功");
                        dismissLoadingView();
                        dismissImeInputWindow();
                        mIsAddComment = false;
                    }

                    @Override
                    public void onError(ActionResult result) {
                        showErrorMsg(result);
                        dismissLoadingView();
                        dismissImeInputWindow();
                        mIsAddComment = false;
                    }

                    @Override
                    public ActionResult onAsyncRun() {
                        String content = mEdtComment.getText().toString().trim();
                        // Sends the trimmed text against the member_share_id of the message tapped
                        // last.
                        return DishReq.instance().addComment(mClickCommentModel.getMember_share_id(), content);
                    }
                });
            }
        }
    }

    /**
     * 关闭小键盘
     */
    private void dismissImeInputWindow() {
        if (mImeInputPopupWindow != null) {
            mImeInputPopupWindow.dismiss();
        }
    }

    /**
     * 刷新消息列表
     */
    public void reLoadingMesageData() {
        // Only scrolls to the top and shows the pull header; it does not call loadData itself.
        if (mSharedRefreshListView != null) {
            mSharedRefreshListView.getRefreshableView().scrollTo(0, 0);
            mSharedRefreshListView.setHeaderVisible(true);
        }
    }

    /**
     * 加载数据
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
                    // Asks for 15 messages per page, with the start offset derived from mPageIndex
                    // by ConstantSet.getStartIndex.
                    return MessageReq.instance().getMessageList(
                            ConstantSet.getStartIndex(mPageIndex, 15), 15);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    protected void showData(List<MessageListModel> subListData) {
        // 刷新主页未读消息状态
        getMainActivity().refreshNewMessageHint();
        // A null list only ends the refresh; the data and the page stay unchanged.
        if (subListData == null) {
            mSharedRefreshListView.onRefreshComplete(true);
        } else {
            // Page 1 replaces the list and sends the refresh broadcast; later pages are appended.
            if (mPageIndex <= 1) {
                mListData.clear();
                mListData.addAll(subListData);
                sendBroadCastV("BROACST_REFRESH_INDEX_NUM_NOTICE", "");
            } else {
                mListData.addAll(subListData);
            }
            mListAdapter.notifyDataSetChanged();

            if (mPageIndex <= 1) {
                // 总是滚回listview顶部
                mSharedRefreshListView.getRefreshableView().setSelection(0);
            }
            // The empty view and pull-down-only mode are used only when the first page comes back
            // empty; any other result allows pulling both ways.
            if (mListData.size() == 0 && mPageIndex <= 1) {
                setEmptyViews();
            } else {
                mSharedRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // 没有更多数据
            if (subListData.size() < 15) {
                mSharedRefreshListView.setNoMoreData();
                mSharedRefreshListView.onRefreshComplete(false);
            } else {
                mSharedRefreshListView.onRefreshComplete(true);
            }
            // The page moves on only after a non-empty result, so the next pull-up after an empty
            // page asks for the same page again.
            if (subListData.size() > 0) {
                mPageIndex++;
            }
        }

    }

    /**
     * 返回数据为空时添加空页面
     */
    private void setEmptyViews() {
        if (mSharedRefreshListView != null) {
            if (null == mEmptyView) {
                // The empty view is created once and reused.
                mEmptyView = initEmptyViews();
            }
            mSharedRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mSharedRefreshListView.setEmptyView(mEmptyView);
        }
    }

    private View initEmptyViews() {
        View emptyView = LayoutInflater.from(getMainActivity()).inflate(R.layout.no_data, null);
        TextView tv = (TextView) emptyView.findViewById(R.id.tv_no_data);
        tv.setText(R.string.no_data);
        return emptyView;
    }

    public boolean isLoadingData() {
        return mLoadingData;
    }

    public void setLoadingData(boolean loadingData) {
        this.mLoadingData = loadingData;
    }

    /**
     * 描述：发送异步消息
     */
    protected void sendMessage(int what, Object obj) {
        // obtainMessage takes a message bound to mHandler, so handleMessage runs on the looper
        // that handler was created on.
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
            case LOAD_DATA_LIST_SUCCESS:
                if (msg.obj != null) {
                    // A state code of "100" adds the off_line_toast message, and the list is still
                    // shown.
                    if ("100".equals(result.ResultStateCode)) {
                        toast(getString(R.string.off_line_toast));
                    }
                    showData((List<MessageListModel>) result.ResultObject);
                }
                break;
            case LOAD_DATA_LIST_FAILE:
                // 未登录返回数据为空
                if (result != null && result.ResultCode.equals(new Integer(6).toString()) && mPageIndex == 1) {
                    showData((List<MessageListModel>) result.ResultObject);
                } else {
                    showErrorMsg((ActionResult) msg.obj);
                    if (mSharedRefreshListView != null) {
                        mSharedRefreshListView.onRefreshComplete();
                    }
                }
                break;

            default:
                break;
            }
            // The loading flag is cleared after every message, including unknown codes, so the
            // next loadData can run.
            setLoadingData(false);
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when the fragment becomes visible, the stored id isn't "0" and differs from the
        // current one; the stored id is updated first, so each switch reloads only once.
        if (!hidden && !mOnCreateLocalMemberId.equals("0") && !mOnCreateLocalMemberId.equals(UserMgr.getLocalMemberId())) {
            mOnCreateLocalMemberId = UserMgr.getLocalMemberId();
            reLoadingMesageData();
        }
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared) {
            // 数据未初始化
            return;
        }
        // Fetches only while the list is empty, so coming back to an already filled fragment
        // doesn't fetch again.
        if (mListData != null) {
            if (mListData.size() <= 0) {
                loadData();
            }
        }
    }

    @Override
    public String statisticsName() {
        // getString needs an attached fragment, so a literal is used when it is not added.
        return isAdded() ? getString(R.string.message_list) : "消息";
    }

    /**
     * 回到顶部
     */
    public void scrollToTop() {
        if (mSharedRefreshListView != null) {
            ListView lv = mSharedRefreshListView.getRefreshableView();
            int index = lv.getFirstVisiblePosition();
            // When the list is scrolled down it jumps to the top; when it is already at the top it
            // shows the pull header instead.
            if (index != 0) {
                lv.setSelectionFromTop(0, 0);
            } else {
                mSharedRefreshListView.setHeaderVisible(true);
            }
        }
    }

    public void doLogout() {
        // Clears the list and resets paging, then marks mIsFirst so reloadDataIfChangeUser will
        // refresh once.
        if (mListAdapter != null && mListData != null) {
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
            mPageIndex = 1;
            mIsFirst = true;
        }
    }

    /**
     * 如果切换账号则自动刷新
     */
    public void reloadDataIfChangeUser() {
        if (mIsFirst && null != mSharedRefreshListView) {
            mIsFirst = false;
            mSharedRefreshListView.setHeaderVisible(true);
        }
    }
}
