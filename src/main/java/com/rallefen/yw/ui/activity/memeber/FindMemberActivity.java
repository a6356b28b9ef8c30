/*
 * Shows the find-members screen: a list of recommended users with a search header on top, and a
 * second list for name-search results, the two held in one ViewFlipper. Each server call runs
 * through ActionProcessor and posts its result as a Message to mHandler, which fills the matching
 * list on the UI thread and hides the shared loading overlay. mIsSearching allows one search at a
 * time and is cleared only by the handler. A background thread writes a share icon to storage, and
 * its path in SHARE_ICON feeds the invite share dialog.
 */
package com.rallefen.yw.ui.activity.memeber;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MasterMemberModel;
import com.rallefen.yw.model.viewmodel.MemberListModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.rallefen.yw.ui.adapter.MasterMemberAdapter;
import com.rallefen.yw.ui.adapter.MemberListAdapter;
import com.rallefen.yw.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现用户界面
 */
public class FindMemberActivity extends ActivityNetBase implements View.OnClickListener {

    private ListView mListView;
    private List<MasterMemberModel> mDataList = new ArrayList<MasterMemberModel>();
    private MasterMemberAdapter mAdapter;
    private LinearLayout mLlTitleRight;

    private LoadingUpView mLoadingUpView;
    private RelativeLayout mRLSinaText;

    private EditText mETSearch;

    /**
     * Switches between the recommended list (R.id.listView) and the search results
     * (R.id.result_listView).
     */
    private ViewFlipper mViewFlipper;
    private ListView mResultListView;
    private MemberListAdapter mResultAdapter;
    private List<MemberListModel> mResultDataList = new ArrayList<MemberListModel>();
    /**
     * Message codes for search results; the recommended-user load uses the literals 1000 and -1000
     * instead.
     */
    private static final int LOAD_SEARCH_RESUL_SUCCESS = 101;
    private static final int LOAD_SEARCH_RESUL_FAILE = -101;

    private String mSearchKey;
    /**
     * True while a search request is in flight; it blocks a second search until the handler clears
     * it on success or failure.
     */
    private boolean mIsSearching = false;

    @Override
    public void onBackPressed() {
        // With search results showing, Back returns to the recommended list and clears the search
        // instead of closing the screen.
        if (null != mViewFlipper && mViewFlipper.getCurrentView().getId() == R.id.result_listView) {
            switchView(R.id.listView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean ismIsUseBroadcase() {
        return true;
    }

    protected void showSearchResult(List<MemberListModel> data) {
        // A null result keeps the previous results; otherwise the list handed to mResultAdapter is
        // cleared and refilled in place before the adapter is notified.
        if (data != null) {
            mResultDataList.clear();
            mResultDataList.addAll(data);
            mResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading overlay must exist before showLoadingUpView is called below.
        initVariables();

        setTitleResourceId(R.string.find_member);
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
            // Listeners attach to views that initNormalView looks up, so they are set after the
            // normal content view is in place.
            setListener();
            showLoadingUpView(mLoadingUpView);
            loadData();
            // Writing the share icon file can touch storage, so it runs off the UI thread.
            new Thread() {
                public void run() {
                    initImagePath();
                };
            }.start();
        }
        else {
            // Offline, only the error view is set; onNetErrorViewClick repeats the load once the
            // network is back.
            setContentNetErrorView();
        }
    }

    @Override
    protected void initNormalView() {
        mNormalView = LayoutInflater.from(this).inflate(R.layout.find_member, null);
        mLlTitleRight = (LinearLayout) mNormalView.findViewById(R.id.ll_title_with_back_title_btn_right);
        // 设置右侧文字
        TextView tvRight = (TextView) mNormalView.findViewById(R.id.tv_title_with_right);
        tvRight.setText(getResources().getString(R.string.invite_member));
        mLlTitleRight.setOnClickListener(this);

        View searchHeaderView = View.inflate(this, R.layout.find_member_header_layout, null);
        RelativeLayout rlFindUser = (RelativeLayout) searchHeaderView.findViewById(R.id.rl_find_user);
        TextView tvFindUser = (TextView) searchHeaderView.findViewById(R.id.tv_find_user);
        tvFindUser.setText(R.string.recommend_user_contact);
        rlFindUser.setOnClickListener(this);

        mETSearch = (EditText) searchHeaderView.findViewById(R.id.et_search);
        // Tapping the search box flips to the results list before anything is typed.
        mETSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(R.id.result_listView);
            }
        });
        mETSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    searchKeyDown(v);
                }
                // Returning false leaves the key event to the default editor handling after the
                // search starts.
                return false;
            }
        });

        // 引导的head设置
        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.recommend_member_text, null);
        mViewFlipper = (ViewFlipper) mNormalView.findViewById(R.id.viewFlipper);

        mResultListView = (ListView) mNormalView.findViewById(R.id.result_listView);
        mResultAdapter = new MemberListAdapter(this, mResultDataList);
        mResultAdapter.setmIsSearchMember(true);
        mResultAdapter.openConcernBroadcast();
        mResultListView.setAdapter(mResultAdapter);

        mRLSinaText = (RelativeLayout) mNormalView.findViewById(R.id.rl_sina_text);

        mListView = (ListView) mNormalView.findViewById(R.id.listView);
        mListView.addHeaderView(searchHeaderView);
        mListView.addHeaderView(mHeaderView, null, false);
        // Stays hidden until notifyMemberList receives the first non-null recommended list.
        mListView.setVisibility(View.GONE);
        ViewUtil.setOverScrollMode(mListView, View.OVER_SCROLL_NEVER);

        mAdapter = new MasterMemberAdapter(this, mDataList, true);
        mListView.setAdapter(mAdapter);

    }

    protected void switchView(int viewId) {
        // showNext advances exactly once, so it reaches the other list only while the flipper
        // holds these two lists.
        if (mViewFlipper.getCurrentView().getId() != viewId) {
            mViewFlipper.showNext();
        }
        // Going back to the recommended list always clears the search, even if that list was
        // already shown.
        if (viewId == R.id.listView) {
            clearSearchStatus();
        }
    }

    /**
     * 点击列表或者切换的时候，清空搜索相关变量和显示
     */
    private void clearSearchStatus() {
        ImeUtil.hideSoftInput(this, mETSearch);
        mETSearch.getText().clear();
        mResultDataList.clear();
        mResultAdapter.notifyDataSetChanged();
        // An empty key also makes a later searchKeyDown on blank text send no request.
        mSearchKey = "";
    }

    protected void searchKeyDown(TextView v) {
        ImeUtil.hideSoftInput(FindMemberActivity.this, mETSearch);
        switchView(R.id.result_listView);
        // The key is trimmed, so input of only spaces becomes empty; then the view flips but no
        // request is sent.
        mSearchKey = v.getText().toString().trim();
        if (!StringUtil.isNullOrEmpty(mSearchKey) && !mIsSearching) {
            showLoadingUpView(mLoadingUpView);
            searchData();
        }
    }

    /** 搜索会员接口 */
    private void searchData() {
        // Repeats the check in searchKeyDown so a direct call cannot start a second request.
        if (mIsSearching) {
            return;
        }
        mIsSearching = true;
        ActionProcessor actionProcessor = new ActionProcessor();
        actionProcessor.startAction(FindMemberActivity.this, new IActionListener() {
            @Override
            public void onSuccess(ActionResult result) {
                sendMsg(LOAD_SEARCH_RESUL_SUCCESS, result);
            }

            @Override
            public void onError(ActionResult result) {
                sendMsg(LOAD_SEARCH_RESUL_FAILE, result);
            }

            @Override
            public ActionResult onAsyncRun() {
                // Runs off the UI thread and reads mSearchKey when the request runs, not when it
                // was queued.
                return MemberReq.instance().searchMemberByName(mSearchKey);
            }
        });
    }

    @Override
    protected void onNetErrorViewClick() {
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
            setListener();
            // Unlike onCreate, this path does not start the share-icon thread.
            showLoadingUpView(mLoadingUpView);
            loadData();
        }
    }

    @Override
    protected void loadData() {
        ActionProcessor actionProcessor = new ActionProcessor();
        actionProcessor.startAction(FindMemberActivity.this, new IActionListener() {

            @Override
            public void onSuccess(ActionResult result) {
                sendMsg(1000, result);
            }

            @Override
            public void onError(ActionResult result) {
                sendMsg(-1000, result);
            }

            @Override
            public ActionResult onAsyncRun() {
                // Asks for 20 recommended users; success posts 1000 and failure posts -1000 to
                // mHandler.
                return UserReq.instance().getRecommendUserList(20);
            }
        });

    }

    private void setListener() {
        // 新浪界面
        mRLSinaText.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item clicks on the search header resolve to a null item and are ignored.
                MasterMemberModel masterUserModel = (MasterMemberModel) parent.getItemAtPosition(position);
                if (masterUserModel == null) {
                    return;
                }
                Intent intent = new Intent(FindMemberActivity.this, OtherCenterPagerActivity.class);
                intent.putExtra("_login_member_id", masterUserModel.getMember_id());
                startActivity(intent);
            }
        });
        mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The results list has no header views, so each position maps straight to an item
                // in mResultDataList.
                MemberListModel memberModel = (MemberListModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(FindMemberActivity.this, OtherCenterPagerActivity.class);
                intent.putExtra("_login_member_id", memberModel.getMember_id());
                startActivity(intent);
            }
        });

    }

    private void initVariables() {
        mLoadingUpView = new LoadingUpView(this, true);
    }

    private void showData(List<MasterMemberModel> list) {
        notifyMemberList(list);
    }

    private void notifyMemberList(List<MasterMemberModel> list) {
        // A null list changes nothing, so the list stays hidden if no data has come yet.
        if (list != null) {
            mDataList.clear();
            mDataList.addAll(list);
            mAdapter.notifyDataSetChanged();
            // First point where the recommended list becomes visible.
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        loadData();
    }

    /** 消息处理 */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActionResult ar = (ActionResult) msg.obj;
            switch (msg.what) {
            case 1000:
                // 成功后的显示
                List<MasterMemberModel> list = (List<MasterMemberModel>) ar.ResultObject;
                showData(list);
                dismissLoadingUpView(mLoadingUpView);
                break;
            case LOAD_SEARCH_RESUL_SUCCESS:
                showSearchResult((List<MemberListModel>) ar.ResultObject);
                // The search flag is cleared on both search outcomes; otherwise searchKeyDown
                // would ignore every later search.
                mIsSearching = false;
                dismissLoadingUpView(mLoadingUpView);
                break;
            case -1000:
                // 失败后的显示
                dismissLoadingUpView(mLoadingUpView);
                break;
            case LOAD_SEARCH_RESUL_FAILE:
                mIsSearching = false;
                dismissLoadingUpView(mLoadingUpView);
                break;
            }
        };
    };

    private void sendMsg(int what, ActionResult ar) {
        // obtainMessage reuses a pooled Message that is already targeted at mHandler.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = ar;
        mHandler.sendMessage(msg);

    }

    @Override
    public String statisticsName() {
        return getString(R.string.find_member_activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_find_user:
            MobclickAgent.onEvent(FindMemberActivity.this, getString(R.string.upload_telephone_book));
            Intent intent = new Intent(FindMemberActivity.this, TelephoneMemberActivity.class);
            // TelephoneMemberActivity reads this flag to open its adapter's concern broadcast.
            intent.putExtra("KEY_NEED_CONCERN_SEND_BROAD", true);
            startActivity(intent);
            break;
        case R.id.ll_title_with_back_title_btn_right:
            MobclickAgent.onEvent(FindMemberActivity.this, getString(R.string.find_user_invite));
            // Hides the keyboard so it does not stay over the share dialog.
            ImeUtil.hideSoftInput(FindMemberActivity.this);
            showShare();
            break;
        }
    }

    // 初始化分享时小图标的路径 SHARE_ICON
    public static String SHARE_ICON;

    private static final String FILE_NAME = "/share_icon.png";

    // 初始化图片路径
    private void initImagePath() {
        try {
            // Uses external storage only when it is mounted and its root exists; otherwise uses
            // the app's internal files directory.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                SHARE_ICON = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_NAME;
            }
            else {
                SHARE_ICON = getApplication().getFilesDir().getAbsolutePath() + FILE_NAME;
            }
            File file = new File(SHARE_ICON);
            // An existing file is reused as is, so the icon is written only once per location.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect.
                pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            // Any failure clears the path, so the share dialog then gets a null image path.
            SHARE_ICON = null;
        }
    }

    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("因味·美食分享App｜品尝味道的喜悦 分享味蕾的快乐");
        oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.rallefen.yw");
        oks.setText("「因味」是一款美食内容分享App，你可以在这里品尝味道的喜悦，分享味蕾的快乐。http://a.app.qq.com/o/simple.jsp?pkgname=com.rallefen.yw");
        oks.setImagePath(SHARE_ICON);
        oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.rallefen.yw");
        oks.setSilent(false);
        oks.setShareFromQQAuthSupport(false);
        // Shows the share targets in dialog mode.
        oks.setDialogMode();
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Logs an analytics event tagged with the find-user label for the five known
                // platforms; any other platform logs nothing.
                String shareType = platform.getName();
                String type = getString(R.string.adapter_header_find_user);
                if (shareType.equals(QQ.NAME)) {
                    MobclickAgent.onEvent(FindMemberActivity.this, getString(R.string.adapter_share_qq), type);
                }
                else if (shareType.equals(QZone.NAME)) {
                    MobclickAgent.onEvent(FindMemberActivity.this, getString(R.string.adapter_share_qqzone), type);
                }
                else if (shareType.equals(SinaWeibo.NAME)) {
                    MobclickAgent.onEvent(FindMemberActivity.this, getString(R.string.adapter_share_sina), type);
                }
                else if (shareType.equals(Wechat.NAME)) {
                    MobclickAgent.onEvent(FindMemberActivity.this, getString(R.string.adapter_share_wechat), type);
                }
                else if (shareType.equals(WechatMoments.NAME)) {
                    MobclickAgent.onEvent(FindMemberActivity.this, getString(R.string.adapter_share_wechatmoments),
                            type);
                }

            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        oks.show(FindMemberActivity.this);
    }
}
