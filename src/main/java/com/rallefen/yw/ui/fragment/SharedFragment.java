/*
 * Shows the shared-dish feed in a pull-to-refresh list with paging. loadData runs
 * getShareDishSearchList through ActionProcessor, and its callbacks post to mHandler, which shows
 * errors or hands the result list to showData and then clears the loading flag. showData replaces
 * the list on page 1 and appends on later pages. It moves mPageIndex forward after any non-empty
 * page and treats a page of fewer than 15 items as the end. The request itself passes two empty
 * strings, not mPageIndex, which only steers showData. The first load happens in lazyLoad once the
 * view exists, the fragment is visible and the list is empty.
 */
package com.rallefen.yw.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.adapter.SharedListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SharedFragment extends YWFragmentBase{

	public final static int LOAD_DATA_LIST_SUCCESS = 100;
	
	public final static int LOAD_DATA_LIST_FAILE = -100;
	
	private PullToRefreshListView mSharedRefreshListView;
	
	private List<SharedModel> mListData = new ArrayList<SharedModel>();
	
	private SharedListAdapter mListAdapter;
	
	private boolean isPrepared;
	
	private boolean mLoadingData;
	
	private int mPageIndex = 1;
	
	private View mEmptyView;
	
	/**
	 * Both outcomes end with the loading flag cleared, so the next loadData can start. On failure
	 * the refresh indicator is stopped here; on success showData stops it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
				case LOAD_DATA_LIST_FAILE:
					showErrorMsg((ActionResult) msg.obj);
					if(mSharedRefreshListView != null){
						mSharedRefreshListView.onRefreshComplete();
					}
					break;
				case LOAD_DATA_LIST_SUCCESS:
					// A success message without a result object is skipped but still clears the
					// flag.
					if(msg.obj != null){
						ActionResult result =((ActionResult)msg.obj);
						// 状态码"100"表示离线数据
						if("100".equals(result.ResultStateCode)){
							toast(getString(R.string.off_line_toast));
						}
						// Unchecked cast. showData calls size() on this list, so ResultObject must
						// not be null here.
						showData((List<SharedModel>) result.ResultObject);
					}
					break;
			}
			setLoadingData(false);
		}
		
	};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(R.layout.pull_listview_layout, container, false);
		initViews(layout);
		initTitle(layout);
		// Marks the views as ready, so the lazyLoad call right after may start the first load.
		isPrepared = true;
		lazyLoad();
		return layout;
	}
	

	private void initTitle(View layout) {
		layout.findViewById(R.id.ll_title_with_back_title_btn_left).setVisibility(View.GONE);
		layout.findViewById(R.id.ll_title_with_back_title_btn_right).setVisibility(View.GONE);
		TextView mTVMid = (TextView) layout.findViewById(R.id.tv_title_with_back_title_btn_mid);
		mTVMid.setText(getMainActivity().getString(R.string.home_shared));
	}


	private void initViews(View layout) {
		mSharedRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pl_listview);
		mListAdapter = new SharedListAdapter(getMainActivity(), mListData, 1);
		mSharedRefreshListView.getRefreshableView().setAdapter(mListAdapter);
		mSharedRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				// Pull-down goes back to page 1, so showData replaces the list instead of
				// appending.
				mPageIndex = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh() {
				// Pull-up keeps mPageIndex, so the result is appended.
				loadData();
			}
		});

	}

	@Override
	public void loadData() {
		// Dropped while a request is pending; the flag is cleared only by mHandler once a result
		// arrives.
		if(!isLoadingData()){
			setLoadingData(true);
			new ActionProcessor(true).startAction(getMainActivity(), new IActionListener() {
				@Override
				public void onSuccess(ActionResult result) {
					// 向主线程发送成功消息
					sendMessage(LOAD_DATA_LIST_SUCCESS, result);
				}
				@Override
				public void onError(ActionResult result) {
					// 向主线程发送失败消息
					sendMessage(LOAD_DATA_LIST_FAILE, result);
				}
				@Override
				public ActionResult onAsyncRun() {
					// 执行异步处理,在此方法中进行网络请求
					return DishReq.instance().getShareDishSearchList(
							"", "");
				}
			});
		}
	}

	
	
	/**
	 * Example: a first page of 15 items replaces the list, scrolls to the top, enables both pull
	 * directions, keeps more loading possible and moves mPageIndex to 2. A later page of 7 items
	 * is appended, marks no more data and moves it to 3. An empty first page shows the empty view,
	 * allows only pull-down, and mPageIndex stays 1.
	 */
	protected void showData(List<SharedModel> subListData) {
		if(mPageIndex <= 1){
			//第一次请求的时候，需要清除列表数据
			 mListData.clear();
			 mListData.addAll(subListData);
		}else{
			mListData.addAll(subListData);
		}
		//提示列表内容已经更新
		mListAdapter.notifyDataSetChanged();
		
		if(mPageIndex <= 1){
			//将列表滚动到顶部
			mSharedRefreshListView.getRefreshableView().setSelection(0);
		}
		if(mListData.size() == 0 && mPageIndex <= 1){
			setEmptyViews();
		}else{
			mSharedRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		
		// Fewer than 15 items is taken as the last page, so pull-up loading is closed off.
		if(subListData.size() < 15){
			mSharedRefreshListView.setNoMoreData();
			mSharedRefreshListView.onRefreshComplete(false);
		}else{
			mSharedRefreshListView.onRefreshComplete(true);
		}
		
		if(subListData.size() > 0){
			mPageIndex ++;
		}
	
	}
	
	
	private void setEmptyViews(){
		if(mSharedRefreshListView != null){
			// The empty view is inflated once and reused on later empty results.
			if(mEmptyView == null) mEmptyView = initEmptyViews();
			mSharedRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			mSharedRefreshListView.setEmptyView(mEmptyView);
		}	
	}
	
	
	private View initEmptyViews(){
		View emptyView = LayoutInflater.from(getMainActivity()).inflate(R.layout.no_data, null);
		((TextView)emptyView.findViewById(R.id.tv_no_data)).setText(R.string.no_data);
		return emptyView;
	}

	public boolean isLoadingData() {
		return mLoadingData;
	}

	public void setLoadingData(boolean mLoadingData) {
		this.mLoadingData = mLoadingData;
	}
	
	protected void sendMessage(int msgKey, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = msgKey;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void lazyLoad() {
		// Loads only when the view exists, the fragment is visible and nothing is listed yet, so a
		// feed that is already filled is not fetched again on a later call.
		if (isPrepared&&isVisible) {
			if (mListData.size() < 1) {
				loadData();
			}
		}
	}
}
