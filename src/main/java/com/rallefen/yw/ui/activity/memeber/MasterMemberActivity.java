/*
 * Shows the ranking of expert users in a pull-down refresh list supplied by ListRefreshActivity.
 * loadListData fetches the ranking in the background and passes success or failure to the base
 * class as message code 100 or -100. The login status saved in onCreate is compared on each
 * resume, and the rows are redrawn when the status changed and the logged-in member appears in the
 * list.
 */
package com.rallefen.yw.ui.activity.memeber;

import android.os.Bundle;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DiscoverReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MasterMemberModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.adapter.MasterMemberAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * 达人用户排行界面
 * 
 */
public class MasterMemberActivity extends ListRefreshActivity<MasterMemberModel> {
    private static final String TAG = "MasterMemberActivity";

    private MasterMemberAdapter mAdapter;
    private int mLoginStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.master_user));
        setmIsShowTitle(true);
        setmModel(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        // The ranking is not reloaded on every resume; onResume only redraws rows when the login
        // status changed.
        setmIsResumeLoadData(false);
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
            getRefreshListView().setHeaderVisible(true);
        }
        else {
            setContentNetErrorView();
        }

        // Saved after the content is set up, as the baseline for the check in onResume.
        mLoginStatus = UserMgr.getLoginStatus();
    }

    @Override
    protected void initNormalView() {
        super.initNormalView();
        getRefreshListView().setBackgroundColor(getResources().getColor(R.color.gray_backgroud));
        getRefreshListView().getRefreshableView().setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
        mAdapter = new MasterMemberAdapter(this, getListData());
        setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: logging in elsewhere changes the status, so the rows are redrawn once if the
        // new member id matches a listed member; otherwise nothing happens.
        if (mLoginStatus != UserMgr.getLoginStatus()) {
            mLoginStatus = UserMgr.getLoginStatus();
            List<MasterMemberModel> list = getListData();
            if (list != null && list.size() > 0) {
                String memberId = UserMgr.getLocalMemberId();
                for (MasterMemberModel masterMemberModel : list) {
                    if (masterMemberModel.getMember_id().equals(memberId)) {
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void loadListData() {
        // A load already in flight makes this call a no-op; the loading flag is cleared in the
        // base class, which this code does not do.
        if (isLoadingData()) return;
        setLoadingData(true);
        ActionProcessor actionProcessor = new ActionProcessor();
        actionProcessor.startAction(MasterMemberActivity.this, new IActionListener() {

            @Override
            public void onSuccess(ActionResult result) {
                List<MasterMemberModel> list = (List<MasterMemberModel>) result.ResultObject;
                result.ResultObject = list;
                sendMessage(100, result);
            }

            @Override
            public void onError(ActionResult result) {
                sendMessage(-100, result);
            }

            @Override
            public ActionResult onAsyncRun() {
                return DiscoverReq.instance().getMemberRanking();
            }
        });
    }

    @Override
    public String statisticsName() {
        return getString(R.string.master_user_activity);
    }
}
