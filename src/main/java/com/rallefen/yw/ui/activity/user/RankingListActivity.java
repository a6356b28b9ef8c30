/*
 * Shows the hot-shares ranking as a pull-to-refresh list. Its header is a separate list that holds
 * the first page's top three items. loadListData is called from the net-error view's click and
 * from pull gestures, and it runs DishReq's request through ActionProcessor. Its callbacks post
 * results to a main-thread Handler, which calls showData or shows the error state and then clears
 * mIsLoading. mPageIndex records the last page loaded and decides whether results replace or
 * extend mSharedModels. Broadcasts remove a deleted share or update a share's award data in the
 * grid list, and onResume shows a pending credit change once.
 */
package com.rallefen.yw.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedDetailModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.adapter.RankingHeaderAdapter;
import com.rallefen.yw.ui.adapter.RankingListToGridAdapter;
import com.rallefen.yw.ui.widget.CreditsView;
import com.rallefen.yw.ui.widget.MListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: RankingListActivity
 * @Description: 热门商品
 */
public class RankingListActivity extends ActivityNetBase {
	
	private static final String TAG = "RankingListActivity";
	
	/**
	 * What codes for the messages the loadListData callbacks post to hander.
	 */
	private static final int LOAD_DATA_SUCCESS = 100;
	private static final int LOAD_DATA_FAIL = 101;
	
	private PullToRefreshListView mRefreshGridView;
	
	private MListView mHeaderListView;

	private List<SharedModel> mHeaderSharedModels = new ArrayList<SharedModel>();
	
	private List<SharedModel> mSharedModels = new ArrayList<SharedModel>();
	private RankingListToGridAdapter mGridAdapter; 
	
	private RankingHeaderAdapter mHeaderAdapter;
	
	private boolean mIsLoading;
	/**
	 * Index (starting at 1) of the last page whose load succeeded; onSuccess sets it before
	 * posting, so showData already sees the new value.
	 */
	private int mPageIndex = 1;
	public CreditsView mCreditsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariables();
		setTitle(getString(R.string.hotdish));
		// Without a network the error view is shown, and clicking it later builds the list and
		// loads page 1.
		if(NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			mRefreshGridView.setHeaderVisible(true);
		} else {
			setContentNetErrorView();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

        int credit = SharedPreferenceUtil.getIntegerValueByKey(this, "constantset", "credits");

        // -1 marks that no credit change is pending. Example: a stored -5 shows the hint with -5
        // and is reset to -1, so the next resume shows nothing. Zero and positive values are
        // ignored here.
        if (credit < 0 && credit != -1) {
	        mCreditsView.show(ConstantSet.CREDIT_DELETE_SHARE.getHintText(), credit);
			SharedPreferenceUtil.saveValue(this,
					"constantset",
					"credits",
					-1);
        }
    }

    private void initVariables(){
		mCreditsView = new CreditsView(this);
    }
	
	protected void showData(ActionResult result) {
		
		List<SharedModel> subListData = (List<SharedModel>) result.ResultObject;
		if(subListData != null) {
			boolean hasMore;
            // A page of 15 or more items is taken to mean another page may follow; a shorter page
            // ends paging.
            if (subListData.size() >= 15) {
                hasMore = true;
            } else {
                hasMore = false;
            }

            // 第一页的前三条显示在头部
            if (subListData.size() >= 3 && mPageIndex <= 1) {
	            if (mHeaderSharedModels.size() > 0) {
		            mHeaderSharedModels.clear();
	            }
	            mHeaderSharedModels.addAll(subListData.subList(0, 3));
	            mHeaderAdapter.notifyDataSetChanged();

	            // subList is a view of the result list; it is only read afterwards, through
	            // addAll.
	            subListData = subListData.subList(3, subListData.size());
            }

			// Page 1 replaces the grid's items, and later pages append to them.
			if (mPageIndex <= 1) {
				mSharedModels.clear();
				mSharedModels.addAll(subListData);
			} else {
				mSharedModels.addAll(subListData);
			}
			
			
			mGridAdapter.notifyDataSetChanged();

            if (mPageIndex <= 1) {
                mRefreshGridView.getRefreshableView().setSelection(0);
            }

            // setNoMoreData is called only when a short page came back, and the boolean given to
            // onRefreshComplete follows hasMore.
            if (!hasMore) {
                mRefreshGridView.setNoMoreData();
                mRefreshGridView.onRefreshComplete(false);
            } else {
                mRefreshGridView.onRefreshComplete(true);
            }
			// The list is shown only when data came back; a null ResultObject leaves the view and
			// the refresh state as they were.
			setContentNormalView();
		}
	}

	@Override
	protected void initNormalView() {
		mNormalView = View.inflate(this, R.layout.ranking_layout, null);
		mRefreshGridView = (PullToRefreshListView) mNormalView
				.findViewById(R.id.pl_listview);
		mRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh() {
						// Pulling down always reloads from page 1.
						loadListData(1);
					}

					@Override
					public void onPullUpToRefresh() {
						// Asks for the page after the last successful one; mPageIndex itself
						// changes only if that load succeeds.
						loadListData(mPageIndex + 1);
					}
				});

		mGridAdapter = new RankingListToGridAdapter(this, mSharedModels);
		
		mRefreshGridView.getRefreshableView().setAdapter(mGridAdapter);
        
		
		mGridAdapter.setColumnMargin(4);
		mGridAdapter.setLineMargin(4);

		// 头部列表，加在PullToRefreshListView的列表之上
		mHeaderListView = new MListView(this);
		mHeaderListView.setFadingEdgeLength(0);
		mHeaderListView.setDrawingCacheEnabled(false);
		mHeaderListView.setDividerHeight(0);
		mHeaderListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		
		mHeaderAdapter = new RankingHeaderAdapter(this, mHeaderSharedModels);
		mHeaderListView.setAdapter(mHeaderAdapter);
		
		// The header list sits inside the main list as a header view, so it scrolls with the grid
		// rows and shifts their positions by one.
		mRefreshGridView.getRefreshableView().addHeaderView(mHeaderListView);

		setListener();
	}

	protected void setListener() {
        mRefreshGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The header view was added without data, so getItemAtPosition returns null for it
                // and the null check ignores taps on it.
                SharedModel sharedModel = (SharedModel) adapterView.getItemAtPosition(position);
                if (sharedModel != null) {
                    Intent intent = new Intent(RankingListActivity.this, SharedDetailActivity.class);
                    intent.putExtra("_share_id", sharedModel.getMember_share_id());
                    intent.putExtra("_dish_id", sharedModel.getDish_id());
                    startActivity(intent);
                }
            }
        });
	}
	
    protected synchronized void loadListData(final int index) {
    	// mIsLoading drops requests while one is in flight. Only the handler clears it, after a
    	// result is handled, so a second pull in the meantime does nothing.
    	if(!mIsLoading){
    		mIsLoading = true;
	    	new ActionProcessor(true).startAction(this, new IActionListener(){
	
				@Override
				public void onSuccess(ActionResult actionResult) {
					mPageIndex = index;
					sendMessage(LOAD_DATA_SUCCESS,actionResult);
				}
	
				@Override
				public void onError(final ActionResult actionResult) {
					sendMessage(LOAD_DATA_FAIL,actionResult);
				}
	
				@Override
				public ActionResult onAsyncRun() {
					// ConstantSet turns the page index into a start offset and a page size.
					return DishReq.instance().getShareHotList(ConstantSet.getStartIndex(index), ConstantSet.getCount());
				}
	    	});
    	}
		
	}
    
    @Override
    protected void onNetErrorViewClick() {
    		// The list is built before the load, as its result is shown there, and takes the focus
    		// that a first layout gives it; else the header list takes it and lays out every frame.
    		setContentNormalView();
    		mRefreshGridView.getRefreshableView().requestFocus();
    		loadListData(1);
    }
	
	private void sendMessage(int what,Object obj){
		// Results pass through the Handler, which was created with the activity on its thread, so
		// views are updated there.
		Message msg = hander.obtainMessage(what, obj);
		hander.sendMessage(msg);
	}
	
	/**
	 * Empty; loads go through loadListData instead.
	 */
	@Override
	protected void loadData() {
		
	}
	
	private Handler hander = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// While finishing, results are dropped and mIsLoading is left as it is.
			if(!isFinishing()){
				ActionResult result = (ActionResult) msg.obj;
				switch (msg.what) {
				case LOAD_DATA_SUCCESS:
					showData(result);
					break;
				case LOAD_DATA_FAIL:
					// ResultCode "100" swaps to the net-error view, and other codes show the
					// message. Either way the refresh indicator is closed.
					if(result.ResultCode.equals("100"))
						setContentNetErrorView();
					else
						showErrorMsg(result);
					mRefreshGridView.onRefreshComplete();
					break;

				default:
					break;
				}
				
				mIsLoading = false;
			}
		};
	};
	
	@Override
	public boolean ismIsUseBroadcase() {
		return true;
	}

	@Override
	protected void processBroadReceiver(String methodName, Object result) {
		if (!StringUtil.isNullOrEmpty(methodName)) {
			if (methodName.equals("delete_share")) {
				// 删除分享的商品
				if(result != null){
					// UserMgr turns the broadcast value into a share id before the list is
					// searched.
					String shareId = UserMgr.getDeleteShareId((String)result);
					deleteLocalShare(shareId.toString());
				}
			} else if (methodName.equals("refresh_main_list_item")) {// 跟新广播
				SharedDetailModel sharedDetailModel = (SharedDetailModel) result;
				sharedDetailModel.getMember_share_detail().setAward_model(sharedDetailModel.getAwarded_member_item());
				sharedDetailModel.getMember_share_detail().setComment_model(sharedDetailModel.getComment_list_item());
				updateLocalShareData(sharedDetailModel.getMember_share_detail());
			}
		}
	}
	
	/**
	 * 更新某条分享的数据
	 * sharedItem
	 */
	public void updateLocalShareData(SharedModel sharedItem) {
		// 如果没有初始化完成不处理
		if (sharedItem == null || mNormalView == null) {
			return;
		}
		if (mSharedModels == null) {
			return;
		}
		// Only the first grid item with a matching share id is changed; the header items are not
		// searched.
		for (SharedModel sharedModel : mSharedModels) {
			if (sharedModel.getMember_share_id().equals(sharedItem.getMember_share_id())) {
				// The award count is stored as text and the flag as "1" or "0", the forms the grid
				// items hold.
				sharedModel.setAward_count(new StringBuilder().append(sharedItem.getAward_count()).toString());
				sharedModel.setIs_award(sharedItem.is_award() ? "1" : "0");
				mGridAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * 删除某条分享
	 * shareId
	 */
	public void deleteLocalShare(String shareId) {

		// Only the first match is removed. The break also matters because removal shifts later
		// items while size keeps its old value. Header items are not touched.
		int size = mSharedModels.size();
		for (int i = 0; i < size; i++) {
			SharedModel sharedModel = mSharedModels.get(i);
			if (shareId.equals(sharedModel.getMember_share_id())) {
				mSharedModels.remove(i);
				mGridAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

    @Override
    public String statisticsName() {
            return getString(R.string.hot_shop_activity);
    }
    
}
