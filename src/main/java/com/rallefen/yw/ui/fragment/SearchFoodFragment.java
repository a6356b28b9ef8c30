/*
 * Searches shares by keyword and shows them in a grid. startLoading stores the key and calls
 * loadData, which checks the network, shows a loading popup and runs the query through
 * ActionProcessor. The success or error callback posts a message to mHandler, which switches
 * between the grid and the network-error view and copies the returned list into mDataList, the
 * same list the adapter holds. mIsLoading blocks a second request while one is pending and is
 * cleared only by the handler. Public methods can patch a share's award fields or remove a share
 * by id without a new request.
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
import android.widget.GridView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.adapter.ShopSharedListGridAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchFoodFragment extends YWFragmentBase implements View.OnClickListener{
	
	private static final int LOAD_SEARCH_RESUL_SUCCESS = 101;
	
	private static final int LOAD_SEARCH_RESUL_FAILE = -101;
	
	
	private GridView mGridView;
	
	private ShopSharedListGridAdapter mResultAdapter;
	
	private List<SharedModel> mDataList;
	
	private View mNetErrorView;
	
	private String mSearchKey;
	
	private boolean mIsLoading;
	
	private LoadingUpView mLoadingUpView;

	/**
	 * Bound to the looper of the thread that creates the fragment, so results reach the views
	 * there. Every message, whatever its code, ends by clearing mIsLoading and dismissing the
	 * popup, which is what lets the next loadData start.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			ActionResult result = (ActionResult) msg.obj;
			switch (msg.what) {
			// If results are already shown they stay on screen and only a toast appears; an empty
			// list is replaced by the network-error view, and a click on that view retries.
			case LOAD_SEARCH_RESUL_FAILE:
				if(mDataList != null && mDataList.size() > 0){
					toast(getString(R.string.network_is_not_available));
				}else{
					setNetworkErrorView();
				}
				break;

			case LOAD_SEARCH_RESUL_SUCCESS:
				setNormalView();
				// Unchecked cast of ResultObject; a null list keeps the old results, see
				// showSearchResult.
				showSearchResult((List<SharedModel>)result.ResultObject);
				break;
			}
			mIsLoading = false;
			mLoadingUpView.dismiss();
		}
	};
	
	/**
	 * Wraps the code and result in a pooled Message and queues it on mHandler, so the handling
	 * runs on the handler's thread and not in the callback's.
	 */
	private void sendMsg(int what, ActionResult result) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_share_food_fragment, null, false);
		mGridView = (GridView) rootView.findViewById(R.id.gridview);
		// The adapter is given mDataList itself, created in onCreate, so later clear/addAll on
		// that list followed by notifyDataSetChanged is what refreshes the grid.
		mResultAdapter = new ShopSharedListGridAdapter(getActivity(), mDataList, 12);
		mGridView.setAdapter(mResultAdapter);
		mNetErrorView = rootView.findViewById(R.id.ic_network_disable);
		mNetErrorView.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail screen with the tapped share's id under the "_share_id" extra.
				if(position >= 0){
					SharedModel model = (SharedModel) parent.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(), SharedDetailActivity.class);
					intent.putExtra("_share_id", model.getMember_share_id());
					startActivity(intent);
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onCreateView, so the adapter built there shares this list.
		mDataList = new ArrayList<SharedModel>();
		mLoadingUpView = new LoadingUpView(getActivity());
	}
	
	
	
	/**
	 * Does nothing here; loading starts from startLoading or from a click on the error view.
	 */
	@Override
	protected void lazyLoad() {
	}
	
	@Override
	protected void loadData() {
		// Ignored while a request is pending; with no network only the error view is shown, and
		// neither the popup nor a request is started.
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
						return DishReq.instance().getShareListByKey(mSearchKey, 0, 10000);
					}
				});
				
			}
		}
	}
	
	
	/**
	 * A null list changes nothing, not even which view is visible. Otherwise mDataList is refilled
	 * in place, which keeps the adapter's reference valid.
	 */
	protected void showSearchResult(List<SharedModel> dataList) {
		if(dataList != null){
			mDataList.clear();
			mDataList.addAll(dataList);
			mResultAdapter.notifyDataSetChanged();
			
			//将列表滚动到顶部
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Runs 100 ms after the data change is announced and puts the first result at
					// the top.
					mGridView.setSelection(0);
				}
			}, 100);
		}
	}
	
	
	/**
	 * Does nothing before onCreate and onCreateView have run, or when the list is already empty.
	 */
	public void clearList(){
		if(mDataList != null && mResultAdapter != null && mDataList.size() > 0){
			mDataList.clear();
			mResultAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Acts only when the grid is hidden, so repeated calls leave the views alone.
	 */
	private void setNormalView() {
		if(mGridView.getVisibility() != View.VISIBLE){
			mGridView.setVisibility(View.VISIBLE);
			mNetErrorView.setVisibility(View.GONE);
		}
	}

	private void setNetworkErrorView() {
		if(mNetErrorView.getVisibility() != View.VISIBLE){
			mNetErrorView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The key is stored first because onAsyncRun reads mSearchKey only when the request runs. If a
	 * load is already pending, the new key is still stored but no new request starts.
	 */
	public void startLoading(String key){
		this.mSearchKey = key;
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the error view retries with the last stored key.
			case R.id.ic_network_disable:
				startLoading(mSearchKey);
				break;
	
			default:
				break;
		}	
	}
	
	/**
	 * 修改本地share的点赞数及点赞状态。
	 * @param share
	 */
	public void updateLocalShareData(SharedModel share){
		// Finds the first entry with the same share id and copies the award count as a string and
		// the award flag as "1" or "0", then refreshes once. The mGridView check skips the work
		// before the view exists.
		if(share != null && mGridView != null){
			for(SharedModel sharedModel : mDataList){
				if(sharedModel.getMember_share_id().equals(share.getMember_share_id())){
					sharedModel.setAward_count(share.getAward_count() + "");
					sharedModel.setIs_award(share.is_award() ?"1":"0");
					mResultAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	
	/**
	 * Removes only the first entry whose id equals shareId and then stops, so the cached size y is
	 * never used after a removal. shareId must not be null.
	 */
	public void deleteLocalShare(String shareId){
		if(mDataList != null){
			for (int i = 0,y = mDataList.size(); i < y; i++) {
				SharedModel sharedModel = mDataList.get(i);
				if(shareId.equals(sharedModel.getMember_share_id())){
					mDataList.remove(i);
					mResultAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}


	@Override
	public boolean isOpenStatistics() {
		return true;
	}

	@Override
	public String statisticsName() {
		// getString needs an attached fragment, so a fixed label is returned when it is not added.
		return isAdded() ? getString(R.string.search_fragment_food) : "搜索界面-美食";
	}
	
}
