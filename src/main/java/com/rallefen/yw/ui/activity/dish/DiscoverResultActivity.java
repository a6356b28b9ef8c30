/*
 * Shows a paged grid of dishes for one of three queries, chosen by the SearchType extra: 2 lists
 * dishes near the device, 3 lists top-brand dishes, and any other value, including the default 1,
 * runs a custom query by queryID. loadData runs the chosen request off the UI thread through
 * ActionProcessor. It posts the result to the base class as message 100 on success or -100 on
 * error, and a loading flag makes it skip a call while a request is already running. For the
 * nearby search, loading waits for a location fix stored in mLat and mLon, and a failed fix swaps
 * in a retry page.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.framework.business.service.LocationService;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshGridView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DiscoverReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SearchResultModel;
import com.rallefen.yw.ui.activity.GridRefreshActivity;
import com.rallefen.yw.ui.adapter.DiscoverResultListAdapter;

/**
 * @Description 发现结果和搜索结果
 * 
 */
public class DiscoverResultActivity extends GridRefreshActivity<SearchResultModel>{
	private static final String TAG = "DiscoverResultActivity";
	private View mLocationFailView;
	/**
	 * 2 means nearby and 3 means top brands; any other value runs the custom query. The value also
	 * decides whether the title and distances are shown.
	 */
	private int mSearchType;
	private String mQueryId;
	private PullToRefreshGridView mRefreshGridView;
	private DiscoverResultListAdapter mAdapter;
	private String mTitleName;
	/**
	 * These stay 0 until the location listener fills them, and only the nearby request reads them.
	 */
	private double mLat;//纬度
	private double mLon;//经度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep this value in step with the count of 20 and the page size of 20 hard-coded into
		// every request in loadData.
		setPageSize(20);//设置每页20个
		setmIsResumeLoadData(false);
		initVariables();
		// Only the nearby and top-brand modes show a title, taken from the TitleName extra.
		if (mSearchType == 2 || mSearchType == 3) {
			setTitle(mTitleName);
			setmIsShowTitle(true);
		}else {
			setmIsShowTitle(false);
		}
		
		if (NetUtil.isNetworkAvailable ()) {
			setContentNormalView();
			getRefreshListView().setHeaderVisible(true);//默认设置显示下拉刷新文字
		}else {
			setContentNetErrorView();
		}
		
		// The nearby mode loads nothing here; its first load starts in mLocationListener once
		// coordinates arrive.
		if (mSearchType == 2) {//搜索附近
			setmIsResumeLoadData(false);
			LocationService.instance().locateCurrentPosition(mLocationListener);
		}
	}
	
	private void initVariables() {
		Intent intent = getIntent();
		if (intent != null) {
			mTitleName = intent.getStringExtra("TitleName");
			mQueryId = intent.getStringExtra("queryID");
			mSearchType = intent.getIntExtra("SearchType", 1);
		}
	}
	
	@Override
	protected void initNormalView() {
		super.initNormalView();
		mRefreshGridView = getRefreshListView();
		mAdapter = new DiscoverResultListAdapter(this, getListData());
		// Distances are shown only in the nearby mode, where mLat and mLon hold the device
		// position.
		if (mSearchType == 2) {//搜索附近
			mAdapter.setIsShowDistance(true);
		}
		setAdapter(mAdapter);
		setListener();
	}
	
	/**
	 * @Description 设置listener
	 */
	protected void setListener() {
		mRefreshGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DiscoverResultActivity.this, DishDetailActivity.class);
				// The grid has no header offset, so the click position is used directly as the
				// data index, and positions past the data are ignored.
				if (position < getListData().size()) {
					SearchResultModel modle = getListData().get(position);
					if (modle != null) {
						intent.putExtra("_dish_id", modle.getDish_id());
						startActivity(intent);
					}
				}
			}
		});
	}
	
	@Override
	protected void loadData() {
		// The flag is set before the async work starts, so a second trigger that arrives before
		// the request finishes is dropped.
		if (!isLoadingData()) {
			setLoadingData(true);
			new ActionProcessor().startAction(this, new IActionListener() {

				@Override
				public void onSuccess(ActionResult actionResult) {
					sendMessage(100, actionResult);
				}

				@Override
				public void onError(ActionResult actionResult) {
					sendMessage(-100, actionResult);
				}

				@Override
				public ActionResult onAsyncRun() {
					ActionResult actionResult = null;
					// Each branch asks for 20 items, starting at the index ConstantSet derives
					// from the current page and the page size of 20.
					switch (mSearchType) {
					case 2:
						actionResult = DiscoverReq.instance().getNearbyDish(mLat, mLon, ConstantSet.getStartIndex(getCurrentPageIndex(), 20), 20);
						break;
					case 3:
						actionResult = DiscoverReq.instance().getTopBrandDish(ConstantSet.getStartIndex(getCurrentPageIndex(), 20), 20);
						break;
					default:
						actionResult = DiscoverReq.instance().customQuery(mQueryId, ConstantSet.getStartIndex(getCurrentPageIndex(), 20), 20);
						break;
					}
					return actionResult;
				}
			});
		}
	}
	
	/*****************************************位置服务****************************************************/
	/**
	 * @Description 设置定位失败页面
	 */
	protected void setContentLocationFailView() {
		// The retry page is inflated once and reused on later location failures.
		if (mLocationFailView == null) {
			initLocationFailView();
		}
		setContentView(mLocationFailView);
	}
	
	/**
	 * @Description 定位失败页面
	 */
	private void initLocationFailView() {
		mLocationFailView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
		// The title bar is set up on this page too, because setContentView replaces the whole
		// content view.
		initTitle(mLocationFailView);
		
		ImageView ivError = (ImageView)mLocationFailView.findViewById(R.id.iv_error);
		ivError.setImageResource(R.drawable.dingweiyichang);
		
		TextView tvInfo = (TextView) mLocationFailView.findViewById(R.id.tv_error_info);
		tvInfo.setText(getResources().getText(R.string.location_error));
		
		Button brefresh = (Button) mLocationFailView.findViewById(R.id.btn_refresh);
		brefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry asks for a new location only when the network is up; otherwise the tap
				// does nothing.
				if (NetUtil.isNetworkAvailable()) {
					LocationService.instance().locateCurrentPosition(mLocationListener);
				}
			}
		});
	}
	
	/**
	 * 定位接口回调
	 */
	private LocationService.ReceivePositionListener mLocationListener = new LocationService.ReceivePositionListener() {

		@Override
		public void onReceivePosition(Location location) {
			EvtLog.d(TAG, "locatioin: lat:lon-" + location.getLatitude() + ":" + location.getLongitude());
			mLat = location.getLatitude();
			mLon = location.getLongitude();
			// 经纬度均为1000表示定位失败
			if (mLat == 1000 && mLon == 1000) {
				setContentLocationFailView();
			} else {
				// A real fix starts the first page load using the coordinates just stored.
				loadData();
			}
			// The location service's cache is cleared after every callback, whether the fix
			// succeeded or failed.
			LocationService.instance().clearLocationCache();
		}
	};
	
}
