/*
 * Searches users by keyword and lists them, with the same flow as SearchFoodFragment. startLoading
 * stores the key, and loadData checks the network, shows a popup and runs searchUserByKeyword
 * through ActionProcessor. The callbacks post to mHandler, which switches views, refills mDataList
 * and always clears mIsLoading. The normal view is a container holding the list and a
 * recommendation label. That label is visible only when results arrive for an empty or null key.
 */
package com.rallefen.yw.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MemberListModel;
import com.rallefen.yw.ui.adapter.MemberListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends YWFragmentBase implements View.OnClickListener{
	
	private static final int LOAD_SEARCH_RESUL_SUCCESS = 101;
	
	private static final int LOAD_SEARCH_RESUL_FAILE = -101;
	
	
	private ListView mListView;
	
	private MemberListAdapter mMemberListAdapter;
	
	private View mNetErrorView;
	
	private View mNoramlView;
	
	private List<MemberListModel> mDataList;
	
	private String mSearchKey;
	
	private TextView mTvRecommendText;
	
	private boolean mIsLoading;
	
	private LoadingUpView mLoadingUpView;

	/**
	 * Every message ends with mIsLoading cleared and the popup dismissed. A failure shows a toast
	 * if users are already listed, otherwise the network-error view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			ActionResult result = (ActionResult) msg.obj;
			switch (msg.what) {
			case LOAD_SEARCH_RESUL_FAILE:
				if(mDataList != null && mDataList.size() > 0){
					toast(getString(R.string.network_is_not_available));
				}else{
					setNetworkErrorView();
				}
				break;

			case LOAD_SEARCH_RESUL_SUCCESS:
				setNormalView();
				// Unchecked cast of ResultObject; a null list leaves the screen as it was.
				showSearchResult((List<MemberListModel>)result.ResultObject);
				break;
			}
			mIsLoading = false;
			mLoadingUpView.dismiss();
		}
	};
	
	private void sendMsg(int what, ActionResult result) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_share_user_fragment, null, false);
		mListView = (ListView) rootView.findViewById(R.id.listView);
		// The adapter shares mDataList and is switched into search mode before it is attached to
		// the list.
		mMemberListAdapter = new MemberListAdapter(getActivity(), mDataList);
		mMemberListAdapter.setmIsSearchMember(true);
		mTvRecommendText = (TextView) rootView.findViewById(R.id.tv_text_recommend);
		// This container, not the list alone, is what the two view toggles swap with the error
		// view.
		mNoramlView = rootView.findViewById(R.id.ll_normal_view);
		mListView.setAdapter(mMemberListAdapter);
		mNetErrorView = rootView.findViewById(R.id.ic_network_disable);
		mNetErrorView.setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataList = new ArrayList<MemberListModel>();
		mLoadingUpView = new LoadingUpView(getActivity());
	}
	
	
	@Override
	protected void lazyLoad() {
	}
	
	/**
	 * The null checks let these run before onCreateView has found the views; otherwise each acts
	 * only when its target view is hidden.
	 */
	private void setNormalView() {
		if(mNoramlView != null && mNetErrorView != null && mNoramlView.getVisibility() != View.VISIBLE){
			mNoramlView.setVisibility(View.VISIBLE);
			mNetErrorView.setVisibility(View.GONE);
		}
	}
	
	private void setNetworkErrorView() {
		if(mNetErrorView != null && mNoramlView != null && mNetErrorView.getVisibility() != View.VISIBLE){
			mNetErrorView.setVisibility(View.VISIBLE);
			mNoramlView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void loadData() {
		// Ignored while a request is pending; with no network only the error view is shown.
		if(!mIsLoading){
			if(!NetUtil.isNetworkAvailable()){
				setNetworkErrorView();
			}else{
				setNormalView();
				mIsLoading = true;
				mLoadingUpView.showPopup(); //在屏幕中央显示加载框
				new ActionProcessor().startAction(getActivity(), new IActionListener() {

					@Override
					public void onSuccess(ActionResult result) {
						// 向主线程发送成功消息
						sendMsg(LOAD_SEARCH_RESUL_SUCCESS, result);
					}

					@Override
					public void onError(ActionResult result) {
						// 向主线程发送失败消息
						sendMsg(LOAD_SEARCH_RESUL_FAILE, result);
					}

					@Override
					public ActionResult onAsyncRun() {
						// 执行异步处理,在此方法中进行网络请求
						return DishReq.instance().searchUserByKeyword(mSearchKey);
					}
				});
			}
		}
	}
	
	
	protected void showSearchResult(List<MemberListModel> dataList) {
		// A null list leaves everything unchanged, including the label.
		if(dataList != null){
			mDataList.clear();
			mDataList.addAll(dataList);
			mMemberListAdapter.notifyDataSetChanged();
			
			//将列表滚动到顶部
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mListView.setSelection(0);
				}
			}, 100);
			
			
			
			//如果searchKey为空，则是显示“您可能感兴趣的人”.
			if(StringUtil.isNullOrEmpty(mSearchKey)){
				// Decided by mSearchKey at display time, after the request returned: a null or
				// empty key shows the label, and any other key hides it.
				mTvRecommendText.setVisibility(View.VISIBLE);
			}else{
				mTvRecommendText.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Also hides the label, but only when the list has items. mTvRecommendText exists here because
	 * a non-null adapter means onCreateView has run.
	 */
	public void clearList(){
		if(mDataList != null && mMemberListAdapter != null && mDataList.size() > 0){
			mTvRecommendText.setVisibility(View.GONE);
			mDataList.clear();
			mMemberListAdapter.notifyDataSetChanged();
		}
	}
	

	
	/**
	 * Stored before loadData because the background task reads this field.
	 */
	public void startLoading(String key){
		this.mSearchKey = key;
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ic_network_disable:
				// Tapping the error view retries with the last stored key.
				startLoading(mSearchKey);
				break;
	
			default:
				break;
		}	
	}

	
	@Override
	public boolean isOpenStatistics() {
		return true;
	}

	@Override
	public String statisticsName() {
		// Falls back to a fixed label when the fragment is not attached, since getString needs a
		// context.
		return isAdded() ? getString(R.string.search_fragment_user) : "搜索界面-用户";
	}

}
