/*
 * Base activity for a paged pull-to-refresh list that swaps its content among a list page, a
 * network-error page and a no-data page. Subclasses implement loadListData and report back through
 * sendMessage with LOAD_DATA_LIST_SUCCESS or LOAD_DATA_LIST_FAILE and an ActionResult. The handler
 * then runs showData, which replaces or appends rows in mListData, moves the page index and ends
 * the refresh. onResume starts the first load when the list is empty and the network is up.
 * setAdapter needs the list view from initNormalView, so it must come after setContentNormalView.
 */
package com.rallefen.yw.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.common.authentication.ActionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: List Activity基类，主要封装了列表和下拉刷新相关操作</p>
 * @param <T> 列表数据的类型
 * 
 */
public abstract class SimpleListActivity<T> extends ActivityBase {

    
    /**
     * The handler's switch acts only on these two codes; any other code just clears the loading
     * flag.
     */
    public static final int LOAD_DATA_LIST_SUCCESS = 100;//加载成功
    public static final int LOAD_DATA_LIST_FAILE =-100; //加载失败
    
    //日志标签
    private static final String TAG = "ListBaseActivity";
    
    //页码数据
    private int mPageIndex;
    //显示数据备份
    private List<T> mListData = new ArrayList<T>();
    //列表适配器
    private BaseAdapter mListAdapter;
    //列表控件
    private PullToRefreshListView mRefreshListView;
    //是否正在加载数据
    private boolean mLoadingData;
    //链接出错时显示的页面
    public View mNetErrorView;
    //主页面
    public View mNormalView;
    //无数据页面
    public View mNoDataView;
    //页面大小
    private int mPageSize;
    //标题
    private int mTitleResourceId;
    /**
     * Used by initTitle only when mTitleResourceId is not positive.
     */
    private String mTitle;
    //左侧有返回箭头文字
    protected boolean mIsLeftVisible = true;
    //是否显示标题
    private boolean mIsShowTitle = true;
    /**
     * Null means BOTH wherever the mode is applied, in initNormalView and showData.
     */
    private PullToRefreshBase.Mode mModel;
    //主页面布局
    private int mNormalLayoutId;
    //是否在OnResume是加载数据
    private boolean mIsResumeLoadData = true;
    //是否显示无数据页面
    private boolean mIsShowNoDataView = true;
	
    /**
     * 显示屏蔽的内容，如果子类想单独处理，可以重载此方法
     * @param myActionResult
     */
    public void showPirateSoft(ActionResult myActionResult){
    }
    
    
    /**
     * 设置页号
     * @param pageIndex
     */
    public void setPageIndex(int pageIndex) {
        // Values of zero or less read back as 1 through getCurrentPageIndex and count as the first
        // page in showData.
        this.mPageIndex = pageIndex;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 设置网络错误页面
	 */
	protected void setContentNetErrorView(){
		// Inflated once and reused by later calls.
		if(mNetErrorView == null){
			initNetErrorView();
		}
		setContentView(mNetErrorView);
	}
	
	/**
	 * 设置正常显示页面
	 */
	protected void setContentNormalView(){
		if(mNormalView == null){
			initNormalView();
		}
		
		setContentView(mNormalView);
	}
	
	/**
	 * 设置无数据显示页面
	 */
	protected void setNoDataView(){
		
		// Showing the normal page first makes sure mRefreshListView exists before it is used
		// below.
		if(mNoDataView == null){
			setContentNormalView();
		}
		
		// A fresh no-data view is inflated on each call, and the list drops to pull-down only so
		// an empty list can be retried but offers no load-more.
		initNoDataView();
		mNoDataView.setVisibility(View.VISIBLE);
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshListView.setEmptyView(mNoDataView);
	}
	
	
	public boolean isShowNoDataView() {
		return mIsShowNoDataView;
	}


	public void setIsShowNoDataView(boolean mIsShowNoDataView) {
		this.mIsShowNoDataView = mIsShowNoDataView;
	}


	public boolean ismIsResumeLoadData() {
		return mIsResumeLoadData;
	}


	public void setmIsResumeLoadData(boolean mIsResumeLoadData) {
		this.mIsResumeLoadData = mIsResumeLoadData;
	}


	protected void initTitle(View currentView){
		View title = currentView.findViewById(R.id.title_layout);
		if(title != null){
		    // With the title hidden, the method returns before wiring the back button and the
		    // middle text.
		    if(!isShowTitle()){
		        title.setVisibility(View.GONE);
		        return;
		    }else{
		        title.setVisibility(View.VISIBLE);
		    }
		}
		//标题
		LinearLayout llLeft = (LinearLayout)currentView.findViewById(R.id.ll_title_with_back_title_btn_left);
		TextView tvLeft = (TextView)currentView.findViewById(R.id.tv_title_with_back_left);
		TextView tvMid = (TextView)currentView.findViewById(R.id.tv_title_with_back_title_btn_mid);
		if(mIsLeftVisible){
			tvLeft.setVisibility(View.VISIBLE);
			llLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		}else{
			tvLeft.setVisibility(View.GONE);
		}
		// A title resource id wins over the string title; with neither set, the middle text keeps
		// the layout's own text.
		if(mTitleResourceId > 0){
		    tvMid.setText(getText(mTitleResourceId));
		}else if(!StringUtil.isNullOrEmpty(mTitle)){
		    tvMid.setText(mTitle);
		}
		
	}
	
    
	/**
	 * 初始化断网页面
	 */
	protected void initNetErrorView(){
		mNetErrorView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
		initTitle(mNetErrorView);
		Button brefresh = (Button)mNetErrorView.findViewById(R.id.btn_refresh);
		brefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing while offline; once online it swaps to the list and either shows
				// the refresh header or loads directly, the same as the whole-page click below.
				if(NetUtil.isNetworkAvailable()){
					setContentNormalView();
					if(mRefreshListView != null){
					    // Pull-up-only mode, or resume loading turned off, loads directly through
					    // prepareLoadListData and loadListData.
					    if(mIsResumeLoadData && getmModel() != PullToRefreshBase.Mode.PULL_UP_TO_REFRESH){
					        mRefreshListView.setHeaderVisible(true);
					    }else{
                            prepareLoadListData();
                            loadListData();
					    }
					}
				}
			}
		});
		
		mNetErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				if(NetUtil.isNetworkAvailable()){
					setContentNormalView();
					if(mRefreshListView != null){
                        if(mIsResumeLoadData && getmModel() != PullToRefreshBase.Mode.PULL_UP_TO_REFRESH){
                            mRefreshListView.setHeaderVisible(true);
                        }else{
                            prepareLoadListData();
                            loadListData();
                        }
					}
				}
			}
		});
		
	}
	
	/**
	 * Hook called right before a direct loadListData call; empty by default.
	 */
	public void prepareLoadListData(){
		
	}
	
	/**
	 * 初始化普通页面
	 */
	protected void initNormalView(){
		// A custom layout must hold a PullToRefreshListView with id pl_listview, since it is cast
		// and used with no null check.
		if(mNormalLayoutId <= 0){
		    mNormalLayoutId = R.layout.pull_listview_layout;
		}
		mNormalView = LayoutInflater.from(this).inflate(mNormalLayoutId, null);
		mRefreshListView = (PullToRefreshListView) mNormalView.findViewById(R.id.pl_listview);
		mRefreshListView.setMode(getmModel() == null ? PullToRefreshBase.Mode.BOTH : getmModel());
		initTitle(mNormalView);
		setListener();
	}
	
    @Override
    public void setTitle(int resourceId) {
        this.mTitleResourceId = resourceId;
    }
    
    public void setTitle(String title){
        this.mTitle = title;
    }
	
	protected abstract void loadListData();
	
	
	/**
	 * 设置每页显示条目数
	 * @param pageSize
	 */
	public void setPageSize(int pageSize){
		this.mPageSize = pageSize;
	}
	
	/**
	 * 获取每页显示条目数
	 * @return
	 */
	public int getPageSize(){
		 // Falls back to 15 rows when unset or not positive; showData compares each page against
		 // this to find the last page.
		 return this.mPageSize <= 0 ? 15 : mPageSize;
	}
	
	/**
	 * 设置自定义普通页面的布局
	 * @param layoutId
	 */
	public void setNormalLayoutId(int layoutId){
	    this.mNormalLayoutId = layoutId;
	}
	
	/**
	 * 设置列表适配器
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter){
		mListAdapter = adapter;
		// Dereferences mRefreshListView, so this fails before initNormalView has run.
		mRefreshListView.getRefreshableView().setAdapter(mListAdapter);
	}
	
    /**
     * 获取列表适配器
     */
	public BaseAdapter getAdapter(){
		
		return mListAdapter;
		
	}
	
	/**
	 * 初始化无数据页面
	 */
	protected void initNoDataView(){
		// Both images are hidden and the text comes from noDataId, which subclasses can override.
		mNoDataView = LayoutInflater.from(this).inflate(R.layout.no_data,null);
		TextView noDataTextView = (TextView)mNoDataView.findViewById(R.id.tv_no_data);
		ImageView ivTakeOutNoData = (ImageView)mNoDataView.findViewById(R.id.iv_take_out_no_image);
		ImageView noDataImageView = (ImageView)mNoDataView.findViewById(R.id.iv_no_data);
		noDataImageView.setVisibility(View.GONE);
		ivTakeOutNoData.setVisibility(View.GONE);
		noDataTextView.setGravity(android.view.Gravity.CENTER);
		int noData = noDataId();
		noDataTextView.setText(noData);
	}
	
	public int noDataId(){
		return R.string.no_data;
	}
	
	/**
     * 获取列表控件
	 * @return
	 */
	public PullToRefreshListView getRefreshListView(){
	    
		return mRefreshListView;
	}
	
	public boolean isLoadingData() {
		return mLoadingData;
	}

    public boolean isShowTitle() {
        return mIsShowTitle;
    }


    public void setmIsShowTitle(boolean isShowTitle) {
        this.mIsShowTitle = isShowTitle;
    }


    public void setLoadingData(boolean isLoadingData) {
		this.mLoadingData = isLoadingData;
	}

	public int getCurrentPageIndex() {
		// 当前页面应该从1开始
		mPageIndex = mPageIndex <= 0 ? 1 : mPageIndex;
		return mPageIndex;
	}

	public View getNormalView() {
		return mNormalView;
	}

	public View getNoDataView() {
		return mNoDataView;
	}
	
	
    public PullToRefreshBase.Mode getmModel() {
        return mModel;
    }


    public void setmModel(PullToRefreshBase.Mode mModel) {
        this.mModel = mModel;
    }

    public List<T> getListData(){
        
        return mListData;
    }


    //设置监听器
	private void setListener() {
		// 刷新事件
		EvtLog.d(TAG, "setListener");
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						// 下拉刷新
						EvtLog.d(TAG, "onPullDownToRefresh");
                        // 需要从第一页开始加载
						mPageIndex = 0;
						// A subclass can return false to cancel the pull-down load.
						if(SimpleListActivity.this.onPullDownRefresh()){
							loadListData();
						}
					}
					

					@Override
					public void onPullUpToRefresh() {
						// 上拉加载更多
						EvtLog.d(TAG, "onPullUpToRefresh");
						loadListData();

					}
					

				});
	}

	/**
	 * 展示数据
	 * 
	 * @param subListData
	 */
	protected void showData(List<T> subListData) {
		EvtLog.d(TAG, "showData:"+subListData);
		// With mPageIndex 1 and page size 15, a 15-row page replaces the list and leaves the index
		// at 2; a following 7-row page is appended, marks no more data and moves the index to 3.
		if (mPageIndex <= 1) {
			// 第一页时
		    mListData.clear();
		    mListData.addAll(subListData);
		} else {
		    mListData.addAll(subListData);
		}
		// 通知适配器更新数据
		mListAdapter.notifyDataSetChanged();
		// 第一页设置选中第一项
		if(mPageIndex <= 1){
			mRefreshListView.getRefreshableView().setSelection(0);
	
		}
		// 显示的数据为没有数据时
		if (mListData.size() == 0 && mPageIndex <= 1 && isShowNoDataView()) {
			setNoDataView();
		}else{
			mRefreshListView.setMode(getmModel() == null ? PullToRefreshBase.Mode.BOTH : getmModel());
		}
		// 如果返回的数据量<每页的条目数,则表明已全部加载完毕
		if (subListData.size() < getPageSize()) {
			mRefreshListView.setNoMoreData();
			mRefreshListView.onRefreshComplete(false);
		} else {
			mRefreshListView.onRefreshComplete(true);
		}
		// An empty page leaves the index unchanged.
		if (subListData.size() > 0) {
			mPageIndex++;
		}

		// Switches back to the list page, for example after the network-error page was shown.
		setContentNormalView();
	}
	
	/**
	 * 下拉刷新时是否继续加载数据，默认加载
	 * @return
	 */
	protected boolean onPullDownRefresh() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while the list is empty, so returning to an activity that already has rows
		// does not reload; offline nothing happens here.
		if(ismIsResumeLoadData() && (mListData == null || mListData.isEmpty())){ //程序刚进时的加载工作
		    if(NetUtil.isNetworkAvailable()){
		        setContentNormalView();
		        if(mRefreshListView != null){
		            // Pull-up-only mode loads directly instead of showing the header.
		            if(getmModel() == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH){
	                    prepareLoadListData();
	                    loadListData();
		            }else{
		                mRefreshListView.setHeaderVisible(true);
		            }
		        }
		    }
		}
	}

	/**
	 * 加载失败
	 */
	public void loadListDataFaile(){
		
	}
	
	/**
	 * 加载成功
	 */
	public void loadListDataSuccess(){
		
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * results sent from any thread are handled there.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) { 
			
			// Any non-null obj is cast to ActionResult first, whatever the message code, so obj
			// must be an ActionResult or null.
			if(msg.obj != null){
				showPirateSoft((ActionResult)msg.obj);
			}
			
			switch (msg.what) {
			case LOAD_DATA_LIST_SUCCESS:
			    if(msg.obj != null){	
			        ActionResult myActionResult = (ActionResult)msg.obj;
			        // State code "100" shows the offline toast, but the returned rows are still
			        // displayed.
			        if("100".equals(myActionResult.ResultStateCode)){
			            toast(SimpleListActivity.this.getString(R.string.off_line_toast));
			        }
	                // A null ResultObject counts as an empty page; a non-null one is cast
	                // unchecked to a list of T.
	                showData((List<T>)((myActionResult.ResultObject == null) ? new ArrayList<T>() :
	                    myActionResult.ResultObject));
                }
				loadListDataSuccess();
				break;
			case LOAD_DATA_LIST_FAILE:
			    // Rows already on screen are kept and only a toast or error message is shown; with
			    // no rows, the whole page becomes the network-error view.
			    final boolean isNoData = mListData == null || mListData.size() <= 0; //是否为无数据
				if (!NetUtil.isNetworkAvailable()) {
				    if(!isNoData){
				        toast(getString(R.string.off_line_toast));
				    }else{
					    setContentNetErrorView();
				    }
				} else {
				    if(!isNoData){
					    if(msg.obj != null){
					    	showErrorMsg((ActionResult)msg.obj);
					    }
				    }else{
					    setContentNetErrorView();
					}
				}
				if (mRefreshListView != null) {
					mRefreshListView.onRefreshComplete();
				}
				
				loadListDataFaile();
				break;
			default:
				break;
			}
			// The loading flag is cleared after every message, including unknown codes.
			setLoadingData(false);
		}
	};
	
	/**
	 * Can be called from a worker thread, since the message is handled on mHandler's thread.
	 */
	protected void sendMessage(int what,Object object){
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		mHandler.sendMessage(msg);
	}
	
	
	 
}
