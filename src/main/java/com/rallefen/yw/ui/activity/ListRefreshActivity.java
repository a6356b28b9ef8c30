/*
 * Base activity for a paged pull-to-refresh list that switches its content among a list layout, a
 * network-error layout and a no-data empty view. A subclass implements loadListData to fetch one
 * page and reports back through sendMessage with LOAD_DATA_LIST_SUCCESS or LOAD_DATA_LIST_FAILE.
 * mHandler then either hands the page to showData or picks an error view or toast. mPageIndex
 * drives paging: showData replaces the list when it is 1 or less and appends otherwise, then
 * advances it. Pulling down resets it to 0, while pulling up just loads the next page. onResume
 * starts the first load when the list is empty and the network is up.
 */
package com.rallefen.yw.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.common.authentication.ActionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:带有刷新加载list的activity
 **/
@SuppressWarnings("deprecation")
public abstract  class ListRefreshActivity<T> extends ActivityBase {
	
	/**
	 * Values for Message.what that mHandler switches on; other codes skip both branches but still
	 * clear the loading flag.
	 */
	public static final int LOAD_DATA_LIST_FAILE = -100 ;
	public static final int LOAD_DATA_LIST_SUCCESS = 100 ;
	/**
	 * Inflates the error view once and reuses it on later calls.
	 */
	protected void setContentNetErrorView() {
		if(mNetErrorView == null) {
			initNetErrorView();
		}
		setContentView(mNetErrorView);
	}
	protected void setContentNormalView() {
		if(mNormalView == null) {
			initNormalView();
		}
		setContentView(mNormalView);
	}
	
	/**
	 * If no empty view exists yet, the list layout is installed first so that mRefreshListView is
	 * set before it is used below.
	 */
	protected void setNoDataView() {
		if(mNoDataView == null) {
			setContentNormalView();
		}
		// A fresh empty view is inflated on every call and replaces the previous one.
		initNoDataView();
		mNoDataView.setVisibility(View.VISIBLE);
		// An empty list may only be pulled down, so loading more from nothing is not offered;
		// showData restores the configured mode once items arrive.
		mRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		mRefreshListView.setEmptyView(mNoDataView);
		
	}
	
	/**
	 * 控制是否显示“无数据”视图
	 */
	private boolean mIsShowNoDataView = true;
	
	public boolean isShowNoDataView() {
		return mIsShowNoDataView;
	}
	
	/**
	 * Read only by showData, and only when the first page comes back empty.
	 */
	public void setIsShowNoDataView(boolean isShowNoDataView) {
		this.mIsShowNoDataView = isShowNoDataView;
	}
	/***
	 * 是否需要控制resume时自动加载该页面的数据
	 */
	private boolean mIsResumeLoadData = true;

	/**
	 * Read by onResume and by both click handlers on the network-error view.
	 */
	public boolean ismIsResumeLoadData() {
		return mIsResumeLoadData;
	}
	public void setmIsResumeLoadData(boolean mIsResumeLoadData) {
		this.mIsResumeLoadData = mIsResumeLoadData;
	}
	
	/**
	 * When the title is hidden, the method returns early, so the back button and text are not set
	 * up. When the layout has no title_layout at all, setup still continues.
	 */
	protected void initTitle(final View currentView) {
		View title = currentView.findViewById(R.id.title_layout);
		if (title != null) {
			if(!isShowTitle()) {
				title.setVisibility(View.GONE);
				return;
			} else {
				title.setVisibility(View.VISIBLE);
			}
		}
		LinearLayout lLBack =(LinearLayout)currentView.findViewById(R.id.ll_title_with_back_title_btn_left);
		TextView tvLeft = (TextView) currentView.findViewById(R.id.tv_title_with_back_left);
		TextView tvMid = (TextView) currentView.findViewById(R.id.tv_title_with_back_title_btn_mid);
		if(mIsLeftVisible) {
			tvLeft.setVisibility(View.VISIBLE);
			lLBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		} else {
			tvLeft.setVisibility(View.GONE);
			
		}
		
		// A positive resource id takes precedence over the string title; with neither set, the
		// layout's own text stays.
		if(mTitleResourceId>0) {
			tvMid.setText(getText(mTitleResourceId));
		} else if (!StringUtil.isNullOrEmpty(mTitle)) {
			tvMid.setText(mTitle);
		}
		
	}
	
	protected void initNetErrorView() {
		
		mNetErrorView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
		initTitle(mNetErrorView);
		Button brefresh = (Button) mNetErrorView.findViewById(R.id.btn_refresh);
		brefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetUtil.isNetworkAvailable()) {
					setContentNormalView();
					if(mRefreshListView!=null) {
						// This mirrors onResume. With resume loading on and a mode other than
						// pull-up-only, only the header is shown; otherwise the subclass prepares
						// its parameters and the load is started directly.
						if(mIsResumeLoadData && getmModel() != Mode.PULL_UP_TO_REFRESH) {
							mRefreshListView.setHeaderVisible(true);
						}
						else {
							prepareLoadListData();
							loadListData();
						}
					}
						
					
				}
			}
		});
		// Tapping anywhere on the error view does the same as the refresh button.
		mNetErrorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetUtil.isNetworkAvailable()) {
					setContentNormalView();
					if(mRefreshListView!=null) {
						if(mIsResumeLoadData && getmModel() != Mode.PULL_UP_TO_REFRESH) {
							mRefreshListView.setHeaderVisible(true);
							}
						else {
							prepareLoadListData();
							loadListData();
						}
					}
				}
			}
		});
	}
	
	/**
	 * 子类继承实现可以用于根据条件对部分元素进行，如请求参数的初始化。
	 */
	public void prepareLoadListData() {}
	
	protected void initNormalView() {
		// A zero or negative id falls back to the shared pull-list layout.
		if(mNormalLayoutId<=0) {
			mNormalLayoutId = R.layout.pull_listview_layout;
		}
		mNormalView = LayoutInflater.from(this).inflate(mNormalLayoutId, null);
		mRefreshListView = (PullToRefreshListView) mNormalView.findViewById(R.id.pl_listview);
		// A null mode is treated as BOTH here and in showData.
		mRefreshListView.setMode(getmModel()==null?Mode.BOTH:getmModel());
		//init title
		initTitle(mNormalView);
		// Must follow the assignment of mRefreshListView, which setListener dereferences.
		setListener();
	}
	
	public void setTitle(int resourceId) {
		mTitleResourceId = resourceId;
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
    }
	
	public void setPageSize(int pageSize) {
		mPageSize =  pageSize;
	}
	
	/**
	 * Nonpositive sizes default to 15; showData compares each returned page with this to detect
	 * the last page.
	 */
	public int getPageSize() {
		return mPageSize<=0?15:mPageSize;
	}
	
	public void setNormalLayoutId(int normalLayoutId) {
		mNormalLayoutId =  normalLayoutId;
	}
	
	/**
	 * mRefreshListView must already exist, so call this after setContentNormalView or
	 * initNormalView.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mListAdapter =  adapter;
		mRefreshListView.getRefreshableView().setAdapter(mListAdapter);
		
	}
	
	public BaseAdapter getAdapter() {
		return mListAdapter;
	}
	
	/**
	 * Hides both images, leaving only centred text from noDataId.
	 */
	protected void initNoDataView() {
		mNoDataView = LayoutInflater.from(this).inflate(R.layout.no_data, null);
		TextView noDataTextView = (TextView)mNoDataView.findViewById(R.id.tv_no_data);
		ImageView ivTakeOutNoData = (ImageView) mNoDataView.findViewById(R.id.iv_take_out_no_image);
		ImageView noDataIvNoData = (ImageView)mNoDataView.findViewById(R.id.iv_no_data);
	    noDataIvNoData.setVisibility(View.GONE);
		ivTakeOutNoData.setVisibility(View.GONE);
		noDataTextView.setGravity(Gravity.CENTER);
		int noData = noDataId();
		noDataTextView.setText(noData);
	}
	
	/**
	 * Subclasses override this to change the empty-list message.
	 */
	public int noDataId() {
		return R.string.no_data;
	}
	
	/**
	 * Purpose: 设置分页, 为了多次刷新清空页面，分页从1开始，0时刻清空页面列表
	 * @param pageIndex
	 */
	public void setPageIndex(int pageIndex) {
		mPageIndex = pageIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	public PullToRefreshListView getRefreshListView() {
		return mRefreshListView;
	}
	
	public boolean isLoadingData() {
		return mLoadingData;
	}
	
	public boolean isShowTitle() {
		return mIsShowTitle;
	}

	public void setmIsShowTitle(boolean mIsShowTitle) {
		this.mIsShowTitle = mIsShowTitle;
	}

	/**
	 * mHandler resets this to false after every message it handles.
	 */
	public void setLoadingData(boolean loadingData) {
		this.mLoadingData = loadingData;
	}
	
	/**
	 * Purpose: 获取当前页，
	 * @return 当前页，最小为1
	 */
	public int getCurrentPageIndex() {
		// Stores the normalised value. After a pull-down sets 0, a subclass reading this gets 1,
		// and showData still treats 1 as the first page.
		mPageIndex = mPageIndex<=0?1:mPageIndex;
		return mPageIndex;
	}
	
	public View getNormalView() {
		return mNormalView;
	}
	
	public View getNoDataView() {
		return mNoDataView;
	}
	
	/**
	 * 获取PullToRefresh模式
	 * @return
	 */
	public Mode getmModel() {
		return mModel;
	}
	/**
	 * 设置PullToRefresh模式
	 * @param mModel
	 */
	public void setmModel(Mode mModel) {
		this.mModel = mModel;
	}
	/**
	 * 获取列表条目数据
	 * @return
	 */
	public List<T> getListData() {
		return mListData;
	}
	/**
	 * Purpose: 初始化监听器
	 */
	private void setListener() {
		EvtLog.d(TAG, "setListener");
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				EvtLog.d(TAG, "onPullDownToRefresh");
				// Index 0 makes showData clear the list; onPullDownRefresh lets a subclass cancel
				// the load.
				mPageIndex = 0;
				if(onPullDownRefresh()) {
					loadListData();
				}
			}

			@Override
			public void onPullUpToRefresh() {
				EvtLog.d(TAG, "onPullUpToRefresh");
				// mPageIndex was already advanced by showData past the last non-empty page, so
				// this fetches the next one.
				loadListData();
			}
		});
	}
	
	protected abstract void loadListData();
	protected void showData(List<T> subListData) {
		EvtLog.d(TAG, "showData:" + subListData);
		// First page: replace the old items, so a refresh does not duplicate rows.
		if(mPageIndex<=1) { //pull down to reresh, clear all data
			mListData.clear();
			mListData.addAll(subListData);
		} else {
			mListData.addAll(subListData);
		}
		
		mListAdapter.notifyDataSetChanged();
		if (mPageIndex<=1) {
			// Only the first page scrolls back to the top; appended pages keep the position.
			mRefreshListView.getRefreshableView().setSelection(0);
		}
		
		// An empty first page shows the empty view when enabled; otherwise the configured mode is
		// restored, since setNoDataView may have narrowed it.
		if(mListData.size() == 0 && mPageIndex <= 1 && isShowNoDataView()) {
			setNoDataView();
		  
		} else {
		  mRefreshListView.setMode(getmModel()==null?Mode.BOTH:getmModel());
		}
		// A short page marks the end. With page size 15, 9 items call setNoMoreData and
		// onRefreshComplete(false), while 15 items call onRefreshComplete(true).
		if(subListData.size() < getPageSize()) {
			mRefreshListView.setNoMoreData();
			mRefreshListView.onRefreshComplete(false);
		}
		else {
			mRefreshListView.onRefreshComplete(true);
		}
		// Advances only on a non-empty page, so an empty pull-up result leaves the index where it
		// was and the next pull asks for the same page.
		if(subListData.size() > 0) {
			mPageIndex++;
		}
		// Ensures the list layout is shown even if the error view was on screen.
		setContentNormalView();
	}
	
	/**
	 * PullDownRefresh时站位方法
	 * <p> true:继续loadListData
	 * <p> false：不继续loadListData
	 * @return
	 */
	protected boolean onPullDownRefresh(){
		return true;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(ismIsResumeLoadData()) {//allow resume  auto load  data
			
			// Auto-loading happens only with no items and a working network. In pull-up-only mode
			// the load starts directly; otherwise the header is shown.
			if((mListData == null || mListData.isEmpty()) && NetUtil.isNetworkAvailable()) {
				setContentNormalView();
				if(mRefreshListView!=null) {
					if(getmModel() == Mode.PULL_UP_TO_REFRESH) {
						prepareLoadListData();
						loadListData();
					}
					else {
						mRefreshListView.setHeaderVisible(true);
					}
				}
			}
		
		}
	}
	public void loadListDataFaile() {}
	public void loadListDataSuccess() {}
	
	/**
	 * Any non-null obj must be an ActionResult, because handleMessage casts it for every code.
	 */
	protected void sendMessage(int what , Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what ;
		msg.obj = obj ;
		mHandler.sendMessage(msg);
		
	}
	public void showPirateSoft(ActionResult actionResult){}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so it sees the result of both success and failure messages.
			if (msg.obj != null) {
				showPirateSoft((ActionResult) msg.obj);
			}
			switch (msg.what) {

			case LOAD_DATA_LIST_FAILE: // network fail
				// Online with items kept, only the result's error message is shown. Offline with
				// items, a toast appears. With no items, either way, the error view replaces the
				// content.
				if (NetUtil.isNetworkAvailable()) {
					if (mListData != null && mListData.size() > 0) {
						if(msg.obj!=null) {
							showErrorMsg((ActionResult)msg.obj);
						}
						
					} else {
						setContentNetErrorView();
					}
				} else {
					if (mListData != null && mListData.size() > 0) {
						toast(getString(R.string.off_line_toast));
					} else {
						setContentNetErrorView();
					}
				}
				if (mRefreshListView != null) {
					// Ends the pull animation on failure, since showData, which normally does
					// this, is not called.
					mRefreshListView.onRefreshComplete();
				}
				loadListDataFaile();
				break;
			case LOAD_DATA_LIST_SUCCESS: // success
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ActionResult result = (ActionResult) msg.obj;
					// State code "100" shows the offline toast but the data is still displayed.
					if("100".equals(result.ResultStateCode)){
						toast(getString(R.string.off_line_toast));
					}
					// A null ResultObject becomes an empty page, so showData still runs its
					// empty-list and end-of-data handling.
					showData((List<T>)(result.ResultObject == null?new ArrayList<T>():result.ResultObject));
					
				}
				// Called even when obj is null and showData was skipped.
				loadListDataSuccess();
				break;
			}
			setLoadingData(false);
		};
	};


    /**
     * Null means BOTH wherever the mode is applied.
     */
    private PullToRefreshBase.Mode mModel;
	/**是否可左边显示返回*/
	protected boolean mIsLeftVisible = true; 
	/** List 的适配器 */
	private BaseAdapter mListAdapter;
	/** 显示条目中的数据 */
	private List<T> mListData = new ArrayList<T>();
	/** 正常的显示内容，存在是需要重复使用 */
	public View mNormalView;
	/** 无数据的显示内容，存在需要交替使用 */
	public View mNoDataView;
	/** 网络不正常的显示的内容，存在需要不断使用的 */
	public View mNetErrorView;
	/** 普通的显示内容  */
	private int mNormalLayoutId;
	/** 带有刷新的listview */
	private PullToRefreshListView mRefreshListView;
	/** 分页--》第几页 */
	private int mPageIndex;
	/** 每页的数量 */
	private int mPageSize;
	/** Title 资源Id */
	private int mTitleResourceId;
	/**是否正在读取数据*/
	private boolean mLoadingData;
	/**title*/
	private String mTitle;
	/**是否有title*/
	private boolean mIsShowTitle = true;
    /**
     * Log tag passed to EvtLog.
     */
    private static final String TAG = "ListBaseActivity";
}
