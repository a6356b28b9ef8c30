/*
 * Shows one dish's comments in a list whose header holds the dish name, shop name and like count,
 * and lets the user toggle a like or post a comment. Each network call goes through an
 * ActionProcessor listener whose callbacks pass their ActionResult to sendMessage, and mHandler
 * updates the views for each message code. loadData's success callback stores mCommentInfo, which
 * the header, the like toggle and onActivityResult all read afterwards. onCreate and
 * onNetErrorViewClick call setContentNormalView before setListener and loadData. After a like or a
 * new comment the activity sets a result for its caller and sends a refresh broadcast chosen by
 * mJumpFrom.
 */
package com.rallefen.yw.ui.activity.dish;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.CommentInfoModel;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.model.viewmodel.UserViewModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.activity.shop.ShopDetailActivity;
import com.rallefen.yw.ui.adapter.CommentListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallefen.yw.util.ViewUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：菜品评论的列表页面
 */
public class CommentListActivity extends ActivityNetBase implements View.OnClickListener {

    private static final String TAG = "CommentListActivity";

    /**
     * Message codes come in pairs: the positive value is the success and its negative is the
     * failure of the same action (load, like, add comment).
     */
    private static final int LOAD_DATA_SUCCESS = 100;

    private static final int LOAD_DATA_FAILE = -100;

    private static final int DO_FAVOUR_SUCCESS = 101;

    private static final int DO_FAVOUR_FAILE = -101;

    private static final int ADD_COMMENT_SUCCESS = 102;

    private static final int ADD_COMMENT_FAILE = -102;

    /**
     * List中的Header部分
     */
    private View mHeaderView;

    /**
     * 菜品的赞icon
     */
    private ImageView mIVDishFavour;

    /**
     * 菜品的赞的布局
     */
    private LinearLayout mLLDishFavour;

    /**
     * 菜品的赞的数量
     */
    private TextView mTVDishFavCount;

    /**
     * 菜品的名字
     */
    private TextView mTVDishName;

    /**
     * 门店的名字
     */
    private TextView mTVShopName;

    /**
     * 评论的列表
     */
    private ListView mLVCommentList;

    /**
     * 提交评论的Button
     */
    private Button mBTNSubmit;

    /**
     * 评论的输入框
     */
    private EditText mETComment;

    /**
     * 列表的适配器
     */
    private CommentListAdapter mListAdapter;

    /**
     * 加载提示的View
     */
    private LoadingUpView mLoadingUpView;

    /**
     * 评论列表的数据
     */
    private List<CommentListModel> mCommentList = new ArrayList<CommentListModel>();

    /**
     * 上个页面传递过来的店家Id
     */
    private String mShopId;

    /**
     * 上个页面传递过来的菜品Id
     */
    private String mDishId;

    /**
     * 该Activity所对应的上个页面中的列表的Position
     */
    private int mPosition;

    /**
     * 该菜品被点赞的次数
     */
    private int mDishFavCount;

    /**
     * 该菜品的评论信息
     */
    private CommentInfoModel mCommentInfo;

    /**
     * 是否因为提交上来评论才刷新的
     */
    private boolean mIsAddCommintRefresh;

    /**
     * 上个页面的来源标识
     */
    private String mJumpFrom;

    /**
     * 消息的处理
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every code is sent through sendMessage with an ActionResult as obj, so this cast
            // holds for all cases.
            ActionResult result = (ActionResult) msg.obj;
            switch (msg.what) {
                case LOAD_DATA_SUCCESS:
                    // loadData's onSuccess has already stored mCommentInfo and replaced
                    // ResultObject with the comment list, so this cast reads the list.
                    showData((List<CommentListModel>) result.ResultObject, false);
                    // 加载完成，关闭加载提示
                    dismissLoadingUpView(mLoadingUpView);
                    break;
                case LOAD_DATA_FAILE:
                    // The error view replaces the content only when the network is down; other
                    // load failures just close the loading view.
                    if (!NetUtil.isNetworkAvailable()) {
                        setContentNetErrorView();
                    }
                    // 加载完成，关闭加载提示
                    dismissLoadingUpView(mLoadingUpView);
                    break;
                case DO_FAVOUR_SUCCESS:
                    // The server's answer is parsed as the new state: 1 means now liked and adds
                    // one to the count, anything else subtracts one. For example, "1" with a count
                    // of 4 gives 5 and is_award 1.
                    Integer status = Integer.parseInt(result.ResultObject.toString());
                    if (status == null) {
                        status = 0;
                    }
                    boolean isFav = status == 1 ? true : false;
                    if (isFav) {
                        mCommentInfo.setAward_count(mCommentInfo.getAward_count() + 1);
                    } else {
                        mCommentInfo.setAward_count(mCommentInfo.getAward_count() - 1);
                    }
                    mCommentInfo.setIs_award(isFav ? 1 : 0);
                    notifyFavourView(status == 1 ? true : false);
                    dismissLoadingUpView(mLoadingUpView);
                    // With a list position from the caller, liking sets RESULT_CANCELED and
                    // unliking sets RESULT_OK, both carrying the position. With no position (-1),
                    // RESULT_OK is always set.
                    Intent intent = new Intent();
                    if (mPosition != -1) {
                        intent.putExtra("position", mPosition);
                        if (isFav) {
                            setResult(RESULT_CANCELED, intent);
                        } else {
                            setResult(RESULT_OK, intent);
                        }
                    } else {
                        setResult(RESULT_OK, intent);
                    }
                    sendBrocast();
                    break;
                case DO_FAVOUR_FAILE:
                    showErrorMsg(result);
                    // 赞失败，关闭加载提示
                    dismissLoadingUpView(mLoadingUpView);
                    break;
                case ADD_COMMENT_SUCCESS:
                    setResult(RESULT_OK);
                    if (result.ResultObject != null) {
                        // A positive comment id counts as posted: the input is cleared, the
                        // keyboard hidden, and the refresh flag set so showData scrolls to the
                        // end. The inner break skips dismissLoadingUpView, so the loading view
                        // stays up until the reload's own message closes it.
                        Integer commentId = Integer.parseInt(result.ResultObject.toString());
                        if (commentId != null && commentId > 0) {
                            mETComment.getText().clear();
                            ImeUtil.hideSoftInput(CommentListActivity.this, mETComment);
                            mIsAddCommintRefresh = true;
                            loadData();
                            sendBrocast();
                            break;
                        }
                    }
                    dismissLoadingUpView(mLoadingUpView);
                    break;
                case ADD_COMMENT_FAILE:
                    showErrorMsg(result);
                    dismissLoadingUpView(mLoadingUpView);
                    break;
            }
        }

    };

    /**
     * Only the two known mJumpFrom values send a broadcast; null, empty or any other value sends
     * nothing.
     */
    public void sendBrocast() {
        if (!StringUtil.isNullOrEmpty(mJumpFrom)) {
            if (mJumpFrom.equals("jump_from_topic_detail")) {
                sendBroadCastV("refresh_topic_detail", null);
            } else if (mJumpFrom.equals("jump_from_dish_detail")) {
                sendBroadCastV("refresh_dish_detail", null);
            }
        }
    }

    /**
     * 将数据显示到页面
     * 
     * @param list
     * @param refresh
     */
    private void showData(List<CommentListModel> list, boolean refresh) {
        // A null list leaves the page unchanged, including the list, which stays GONE from
        // initNormalView.
        if (list != null) {
            bindViewData();
            // 更新Adapter数据
            mCommentList.clear();
            mCommentList.addAll(list);
            mListAdapter.notifyDataSetChanged();
            if (mIsAddCommintRefresh) {
                // The header takes position 0, so the last comment sits at index size. For
                // example, with 3 comments the rows are header 0 and comments 1 to 3, and the list
                // scrolls to 3. The flag is then cleared so later loads do not scroll.
                mLVCommentList.smoothScrollToPosition(mCommentList.size());
                mIsAddCommintRefresh = !mIsAddCommintRefresh;
            }

            mLVCommentList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 改变赞的样式
     * 
     * @param isFavour
     */
    protected void notifyFavourView(boolean isFavour) {
        // The pressed or unpressed drawable reflects the like state, and the count is hidden
        // entirely when it is zero.
        if (isFavour) {
            mIVDishFavour.setBackgroundResource(R.drawable.zan_da_down);
        } else {
            mIVDishFavour.setBackgroundResource(R.drawable.zan_da_up);
        }
        if (mCommentInfo.getAward_count() == 0) {
            mTVDishFavCount.setVisibility(View.GONE);
        } else {
            mTVDishFavCount.setVisibility(View.VISIBLE);
            mTVDishFavCount.setText(mCommentInfo.getAward_count() + "");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化页面变量
        initVariables();

        setTitleResourceId(R.string.dish_comment);

        // Without a network only the error view is shown; listeners and loading wait for
        // onNetErrorViewClick.
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
            setListener();
            loadData();
        } else {
            setContentNetErrorView();
        }

    }

    /**
     * 显示数据
     */
    private void bindViewData() {
        mTVDishName.setText(mCommentInfo.getDish_name());
        // This needs mCommentInfo to be non-null, which holds here because it is only called from
        // showData after loadData's success set it.
        mTVShopName.setText("@" + mCommentInfo.getShop_name());
        mTVDishFavCount.setText(mCommentInfo.getAward_count() + "");
        notifyFavourView(mCommentInfo.getIs_award() == 1 ? true : false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 处理赞
            case R.id.ll_favour:
                doFavour();
                break;
            // 提交评论
            case R.id.btn_send_comment:
                sendCommint();
                break;
            // 跳转到门店详情
            case R.id.tv_shop_name:
                jumpToShopDetailActivity();
                break;
        }
    }

    /**
     * 跳转到门店详情
     */
    private void jumpToShopDetailActivity() {
        // onActivityResult does not check request code 1; it relies on the returned shop and dish
        // ids to decide whether the data applies.
        Intent intent = new Intent(this, ShopDetailActivity.class);
        intent.putExtra("_shop_id", mCommentInfo.getShop_id());
        intent.putExtra("_shop_name", mCommentInfo.getShop_name());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Like state from shop detail is applied only when both returned ids match this dish. A
        // missing count (-1) keeps the current count, and a missing status defaults to not liked.
        if (resultCode == RESULT_OK && data != null) {
            String tempShopId = data.getStringExtra("_shop_id");
            String tempDishId = data.getStringExtra("_dish_id");
            int adward = data.getIntExtra("count", -1);
            boolean status = data.getBooleanExtra("status", false);
            if (!StringUtil.isNullOrEmpty(tempDishId)
                    && !StringUtil.isNullOrEmpty(tempShopId)
                    && tempShopId.equals(mCommentInfo.getShop_id())
                    && tempDishId.equals(mCommentInfo.getDish_id())) {
                if (adward != -1) {
                    mCommentInfo.setAward_count(adward);
                }
                mCommentInfo.setIs_award(status ? 1 : 0);
                notifyFavourView(status);
            }
        }
    }

    /**
     * 处理添加评论
     */
    private void doAddComment() {

        // Blank or whitespace-only input is cleared and the keyboard hidden without sending a
        // request.
        if (StringUtil.isNullOrEmpty(mETComment.getText().toString().trim())) {
            mETComment.getText().clear();
            ImeUtil.hideSoftInput(this, mETComment);
        } else {
            new ActionProcessor().startAction(this, new IActionListener() {

                @Override
                public void onSuccess(ActionResult result) {
                    sendMessage(ADD_COMMENT_SUCCESS, result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(ADD_COMMENT_FAILE, result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    // The text is read and trimmed again when the action runs, not captured when
                    // the button was pressed.
                    String content = mETComment.getText().toString().trim();
                    return DishReq.instance().addComment(mShopId, mDishId, content);
                }
            });
        }

    }

    /**
     * 处理赞
     */
    private void doFavour() {
        if (mCommentInfo != null) {
            new ActionProcessor().startAction(this, new IActionListener() {

                @Override
                public void onSuccess(ActionResult result) {
                    sendMessage(DO_FAVOUR_SUCCESS, result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(DO_FAVOUR_FAILE, result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    // The request asks for the opposite of the current state: is_award 0 sends 1
                    // (like), and any other value sends 0 (unlike).
                    return DishReq.instance().doAward(mShopId, mDishId,
                            mCommentInfo.getIs_award() == 0 ? 1 : 0);
                }
            });
        }
    }

    private void setListener() {
        mTVShopName.setOnClickListener(this);
        mBTNSubmit.setOnClickListener(this);
        mLLDishFavour.setOnClickListener(this);
        // Whenever the comment box gains focus, this calls ImeUtil.hideSoftInput for the activity.
        mETComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EvtLog.d(TAG, "onFocusChange:" + v.getClass() + "--focus:" + hasFocus);
                if (hasFocus) {
                    ImeUtil.hideSoftInput(CommentListActivity.this);
                }
            }
        });
        // Touching the list hides the keyboard. Returning false lets the list still handle the
        // touch for scrolling and clicks.
        mLVCommentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImeUtil.hideSoftInput(CommentListActivity.this);
                return false;
            }
        });
        mETComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled for any non-empty text, including whitespace only; sendCommint
                // filters out blank text later.
                if (mBTNSubmit != null) {
                    if (s != null && s.toString().length() <= 0) {
                        mBTNSubmit.setEnabled(false);
                    } else {
                        mBTNSubmit.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    protected void initNormalView() {
        // The header views come from a separate layout and are found on mHeaderView, not on
        // mNormalView.
        mNormalView = LayoutInflater.from(this).inflate(R.layout.comment_list, null);
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.comment_list_header, null);
        mIVDishFavour = (ImageView) mHeaderView.findViewById(R.id.iv_favour);
        mLLDishFavour = (LinearLayout) mHeaderView.findViewById(R.id.ll_favour);
        mLLDishFavour.setClickable(true);
        mTVDishName = (TextView) mHeaderView.findViewById(R.id.tv_dish_name);
        mTVShopName = (TextView) mHeaderView.findViewById(R.id.tv_shop_name);
        mTVDishFavCount = (TextView) mHeaderView.findViewById(R.id.tv_favour_count);
        mLVCommentList = (ListView) mNormalView.findViewById(R.id.lv_listview);
        mLVCommentList.setVisibility(View.GONE);
        mETComment = (EditText) mNormalView.findViewById(R.id.et_comment);
        mBTNSubmit = (Button) mNormalView.findViewById(R.id.btn_send_comment);
        // Submit starts disabled and is enabled by the text watcher once text exists.
        mBTNSubmit.setEnabled(false);
        mETComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                EvtLog.d(TAG, "onEditorAction:" + actionId);
                // Send, Done or IME_NULL (as from a hardware enter key) all submit. Returning
                // false lets the default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    sendCommint();
                }
                return false;
            }
        });
        ViewUtil.setOverScrollMode(mLVCommentList, View.OVER_SCROLL_NEVER);
        mListAdapter = new CommentListAdapter(this, mCommentList);
        // The header is added before setAdapter; older ListView versions reject addHeaderView
        // after an adapter is set.
        mLVCommentList.addHeaderView(mHeaderView);
        mLVCommentList.setAdapter(mListAdapter);
        initTitle(mNormalView);
    }

    private void sendCommint() {
        // The same blank check is repeated in doAddComment, so both entry points (button and
        // keyboard action) skip empty comments.
        if (mETComment.getText() != null && !StringUtil.isNullOrEmpty(mETComment.getText()
                .toString().trim())) {
            doAddComment();
        } else {
            mETComment.getText().clear();
            ImeUtil.hideSoftInput(CommentListActivity.this, mETComment);
        }
    }

    @Override
    protected void onNetErrorViewClick() {
        // Retrying repeats onCreate's setup only when the network is back; otherwise the error
        // view stays.
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
            setListener();
            loadData();
        }
    }

    @Override
    protected void loadData() {
        // onSuccess stores the full comment info, then puts only its comment list into the result
        // for the LOAD_DATA_SUCCESS handler.
        new ActionProcessor(true).startAction(this, new IActionListener() {
            @Override
            public void onSuccess(ActionResult result) {
                mCommentInfo = (CommentInfoModel) result.ResultObject;
                result.ResultObject = mCommentInfo.getComment_list();
                sendMessage(LOAD_DATA_SUCCESS, result);
            }

            @Override
            public void onError(ActionResult result) {
                sendMessage(LOAD_DATA_FAILE, result);
            }

            @Override
            public ActionResult onAsyncRun() {
                // The loading view is shown from onAsyncRun, so it appears on every load,
                // including the reload after posting a comment.
                showLoadingUpView(mLoadingUpView);
                return DishReq.instance().getCommentList(mShopId, mDishId);
            }
        });
    }

    /**
     * 初始化页面的变量
     */
    private void initVariables() {
        // The loading view is created before any load so that the handlers and loadData can always
        // show or dismiss it.
        mLoadingUpView = new LoadingUpView(this, true);

        Intent intent = getIntent();
        if (intent != null) {
            mShopId = intent.getStringExtra("_shop_id");
            mDishId = intent.getStringExtra("_dish_id");
            // A missing position defaults to -1, which the like handler treats as no list row to
            // report back.
            mPosition = intent.getIntExtra("position", -1);
            mJumpFrom = intent.getStringExtra("jump_from");
        }

        // The user's avatar is removed from the image loader's disk cache under a key built from
        // protocol, authority and path, without the query or fragment. Any failure, such as a
        // malformed URL or missing user info, is only printed.
        UserViewModel model;
        try {
            model = UserReq.instance().getLocalUserInfo();
            if (model.UserInfo != null && !StringUtil.isNullOrEmpty(model.UserInfo.getUserImage())) {
                URL url = new URL(model.UserInfo.getUserImage());
                ImageLoader.getInstance().getDiskCache()
                        .remove(url.getProtocol() + "://" + url.getAuthority() + url.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A pooled Message from the handler carries the code and result to handleMessage.
     */
    protected void sendMessage(int what, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @Override
    public String statisticsName() {
        // The statistics name comes from a string resource, not from TAG.
        return getString(R.string.commnent_detail_activity);
    }
}
