/*
 * Shows a list of recommended users that the user can follow one by one through the adapter or all
 * at once. Both the list load and the follow-all request run through ActionProcessor, whose
 * callbacks post a message code and the ActionResult to mHandler; the handler updates the shared
 * mDataList and adapter, then clears mIsLoading. That flag lets only one request run at a time.
 * The boolean intent extra "KEY_NEED_CONCERN_SEND_BROAD" sets the page size, the adapter mode, the
 * left title button, the back key and what is passed on to TelephoneMemberActivity.
 */
package com.rallefen.yw.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MasterMemberModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.activity.memeber.TelephoneMemberActivity;
import com.rallefen.yw.ui.adapter.MasterMemberAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册推荐用户列表
 * 
 */
public class RegisterRecommendUserActivity extends ActivityNetBase implements
        View.OnClickListener {

    /**
     * Message codes for the follow-all request; the list load uses the literal codes 1000 and
     * -1000, so these values must stay different from those.
     */
    private static final int CONCERN_ALL_SUCCESS = 1;
    private static final int CONCERN_ALL_FAIL = 2;
    private List<MasterMemberModel> mDataList = new ArrayList<MasterMemberModel>();
    private LoadingUpView mLoadingUpView;
    private TextView mTvConcernAll;
    /**
     * Set when either request starts and cleared by mHandler after any message, so a second load
     * or follow-all tap made during a request is dropped.
     */
    private boolean mIsLoading;
    private MasterMemberAdapter mAdapter;
    private View mHeaderView;
    /**
     * Read from the intent in initVariables before the views are built, and false when the extra
     * is absent.
     */
    private boolean mNeedOpenConcernBroad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_recommend_user));
        initVariables();
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
            loadData();
        } else {
            setContentNetErrorView();
        }
    }

    private void initVariables() {
    	// Without extras the flag keeps its default false.
    	if (getIntent() != null && getIntent().getExtras() != null) {
    		mNeedOpenConcernBroad = getIntent().getBooleanExtra(
                    "KEY_NEED_CONCERN_SEND_BROAD", false);
    	}
    }

    @Override
    protected void initNormalView() {
        mNormalView = View.inflate(this, R.layout.user_register_recommend_master, null);
		mHeaderView = View.inflate(this, R.layout.concern_list_header, null);
        ListView listView = (ListView) mNormalView.findViewById(R.id.lv_tag_list);
        RelativeLayout rLFindUser = (RelativeLayout) mHeaderView.findViewById(R.id.rl_find_user);
        rLFindUser.setOnClickListener(this);
        TextView tvFindUser = (TextView)mHeaderView.findViewById(R.id.tv_find_user);
        tvFindUser.setText(R.string.recommend_user_contact);
        
        LinearLayout llTitleRight = (LinearLayout) mNormalView
                .findViewById(R.id.ll_title_with_back_title_btn_right);
        LinearLayout llTitleLeft = (LinearLayout) mNormalView
        		.findViewById(R.id.ll_title_with_back_title_btn_left);
        // When the flag is false the left title button is hidden.
        if (!mNeedOpenConcernBroad) {
            llTitleLeft.setVisibility(View.GONE);
        }
        llTitleRight.setOnClickListener(this);
        TextView tvTitleRight = (TextView) mNormalView
                .findViewById(R.id.tv_title_with_right);
        tvTitleRight.setText(R.string.ensure);
        
        mTvConcernAll = (TextView)mNormalView.findViewById(R.id.tv_concen_all);
        mTvConcernAll.setOnClickListener(this);
        
        // The adapter shares the mDataList instance, so showData refills that list in place and
        // only has to notify the adapter.
        mAdapter = new MasterMemberAdapter(this,mDataList,mNeedOpenConcernBroad);
		mHeaderView.setBackgroundColor(getResources().getColor(R.color.defalut_bg));
		// On older Android releases addHeaderView throws if it is called after setAdapter, so the
		// header is added first.
		listView.addHeaderView(mHeaderView);
		listView.setAdapter(mAdapter);
    }
    
    @Override
    protected void onNetErrorViewClick() {
    	loadData();
    }

    private void concernAll() {
        // Does nothing while a request is running or when the list is empty.
        if ( !mIsLoading && mDataList.size() != 0 ) {
            mIsLoading = true;
            showLoadingUpView(mLoadingUpView);
            ActionProcessor processor = new ActionProcessor();
            processor.startAction(this, new IActionListener() {

                @Override
                public void onSuccess(ActionResult result) {
                    // Both callbacks hand the result to mHandler, which does all view and list
                    // updates.
                    sendMessage(CONCERN_ALL_SUCCESS,result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(CONCERN_ALL_FAIL,result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    // Sends the whole current list, so every shown user is followed in one
                    // request.
                    return UserReq.instance().registerUserConcernAll(
                            mDataList);
                }

            });
        }
    }
    
    @Override
	protected void loadData() {
		if (!mIsLoading) {
            mIsLoading = true;
            showLoadingUpView(mLoadingUpView);
            ActionProcessor processor = new ActionProcessor();
            processor.startAction(this, new IActionListener() {
                @Override
                public void onSuccess(ActionResult result) {
                    sendMessage(1000, result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(-1000, result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    // Asks for 20 users when the flag is true and 10 when it is false.
                    return UserReq.instance().getRecommendUserList(
                    		mNeedOpenConcernBroad ? 20 : 10 );
                }

            });
        }
	}
    
    private void sendMessage(int msgCode, ActionResult result) {
        Message message = mHandler.obtainMessage(msgCode, result);
        mHandler.sendMessage(message);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final ActionResult result = (ActionResult) msg.obj;
            switch (msg.what) {
            case CONCERN_ALL_SUCCESS:
            	// On success each item is marked subscribed locally with value 1, and the list is
            	// not reloaded.
            	for(MasterMemberModel m : mDataList){
                    m.setSubscribe(1);
            	}
            	mAdapter.notifyDataSetChanged();
                toast(getString(R.string.concern_all_success));
            	break;
            	
            case 1000:
            	showData(result);
                break;
                
            case -1000:
            	// If the load fails with nothing shown, the network-error page replaces the list,
            	// and tapping it calls loadData again; if items are shown, they stay and only the
            	// error message appears.
            	if(mDataList.size()==0){
            		setContentNetErrorView();
            	}else{
            		showErrorMsg(result);
            	}
                break;
                
            case CONCERN_ALL_FAIL:
                showErrorMsg(result);
                break;
            }
            // Runs after every message code, so the busy flag and the loading view are reset
            // whatever the result.
            mIsLoading = false;
            dismissLoadingUpView(mLoadingUpView);
        }
    };
    
	@SuppressWarnings("unchecked")
	private void showData(ActionResult result){
		// A null result leaves the screen unchanged; a result with a null list still switches to
		// the normal view and shows the follow-all button.
		if (result != null) {
            setContentNormalView();
            mTvConcernAll.setVisibility(View.VISIBLE);
            List<MasterMemberModel> resultList = (List<MasterMemberModel>) result.ResultObject;
            if (resultList != null) {
            	// Clearing before addAll replaces the old contents instead of appending to them.
            	if(mDataList.size()>0){
            		mDataList.clear();
            	}
                mDataList.addAll(resultList);
                mAdapter.notifyDataSetChanged();
            }
        }
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.rl_find_user:
        	Intent intent = new Intent(this,TelephoneMemberActivity.class);
        	intent.putExtra("KEY_NEED_CONCERN_SEND_BROAD", mNeedOpenConcernBroad);
        	startActivity(intent);
			break;
			
		case R.id.ll_title_with_back_title_btn_right:
        	finish();
            break;
            
        case R.id.tv_concen_all:
            concernAll();
            break;
	    default:
	            break;
        }
    }

	@Override
	public void onBackPressed() {
		// When the flag is false the back key is ignored, and the right title button, which calls
		// finish, is the way out.
		if(mNeedOpenConcernBroad){
			super.onBackPressed();
		}
	}
    
}
