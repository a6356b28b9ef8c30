/*
 * Screen that lists the supported cities and lets the user pick one, either from the list or by
 * tapping the located city. On create, if the network is up, it starts city location and an async
 * city-list request. Both success and failure of that request go through mHandler to showData,
 * which refills the shared list from CityDao. Every confirmed choice is saved with
 * CityDao.setSelectedCity(previous, new) and then the screen finishes.
 */
package com.rallefen.yw.ui.activity.dish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.business.service.LocationService;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.database.dao.CityDao;
import com.rallefen.yw.business.request.SystemReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.CityModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.adapter.CityListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 城市选择界面
 */
public class SetCityActivity extends ActivityNetBase
{
	private static final String TAG="SetCityActivity";
	/**　网络请求回来的城市列表 */
	private ArrayList<CityModel> mCityList=new ArrayList<CityModel>();
	/** 城市列表适配器 */
	private CityListAdapter mListAdapter;
	/** 城市列表  */
	private ListView mListView;
	
	/** 当前的城市model */
	private CityModel mSelectedCityModel;
	
	/** 定位到的城市名称 */
	private String mLocationCityName;
	/** 定位到的城市 */
	private CityModel mLocationCityModel;
	/** 定位城市区域 */
	private RelativeLayout mRlLocation;
	/** 定位　城市名称 */
	private TextView mTVLocation;
	/** 定位进度条 */
	private ProgressBar mPBLocation;
	/** 是否选择的定位的那个城市 */
	private ImageView mIVLocationSelected;
	
	private static final int GET_CITY_SUCCESS=100;
	private static final int GET_CITY_FAIL=-101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initVariables();
		// Without network, neither location nor loading starts and only the error view is shown.
		// startLoacteCity writes to mTVLocation, which only initNormalView assigns, so the normal
		// view must be set up first.
		if( NetUtil.isNetworkAvailable() )
		{
			setContentNormalView();
			startLoacteCity();
			loadData();
		}
		else
		{
			setContentNetErrorView();
		}
	}

	/**
	 * 初始化变量
	 */
	private void initVariables()
	{
		
	}	
	
	@Override
	protected void initTitle(View currentView)
	{
		TextView tvTitle=(TextView)currentView.findViewById(R.id.tv_title_with_back_title_btn_mid);
		tvTitle.setText("支持城市");
		
		LinearLayout llLeft=(LinearLayout)currentView.findViewById(R.id.ll_title_with_back_title_btn_left);
		// The left slot is hidden; the right slot, labelled cancel, closes the screen without
		// saving.
		llLeft.setVisibility(View.INVISIBLE);
		
		LinearLayout mRightView=(LinearLayout)currentView.findViewById(R.id.ll_title_with_back_title_btn_right);
		tvTitle=(TextView)currentView.findViewById(R.id.tv_title_with_right);
		tvTitle.setText("取消");
		
		mRightView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				finish();				
			}
		});
	}

	@Override
	protected void initNormalView()
	{
		mNormalView=LayoutInflater.from(this).inflate(R.layout.set_city_layout, null);
		mListView=(ListView)mNormalView.findViewById(R.id.lv_city);//citylist view
		mListAdapter=new CityListAdapter(this, mCityList);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{								
				// position indexes mCityList directly, so this list must hold the same rows, in
				// the same order, as the adapter shows.
				CityModel model=mCityList.get(position);
				// Both the old and the new city are passed so the DAO can change both selections.
				CityDao.instance().setSelectedCity(mSelectedCityModel, model);
				mSelectedCityModel=model;
				
				// Reloads from CityDao so the rows reflect the new selection, even though the
				// screen then finishes.
				mCityList.clear();
				mCityList.addAll(CityDao.instance().getCityList());
				mListAdapter.notifyDataSetChanged();
				
				if( mLocationCityModel!=null && mLocationCityModel.getCityId().equals(mSelectedCityModel.getCityId()) )
				{
					mIVLocationSelected.setVisibility(View.VISIBLE);
				}
				else
				{
					mIVLocationSelected.setVisibility(View.GONE);
				}
				
				finish();
			}
		});
		
		mRlLocation=(RelativeLayout)mNormalView.findViewById(R.id.rl_location_city);
		mRlLocation.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// A failed location is detected only by comparing the label with the failure
				// string set in onReceiveCity; tapping then retries instead of selecting.
				if( mTVLocation.getText().toString().equals(getResources().getString(R.string.location_faile)) )//定位失败
				{					
					startLoacteCity();
					return ;
				}
				
				// Before the list has loaded, or if it is empty, a tap does nothing.
				if( mCityList!=null && mCityList.size()>0 )
				{
					CityModel cityModel=isContainCity( mLocationCityName );
					if(cityModel==null){
						//暂不支持
						toast("暂不支持你的城市哦\n先看看其他地方吧");
					}
					else
					{
						mLocationCityModel=cityModel;
						CityDao.instance().setSelectedCity( mSelectedCityModel, mLocationCityModel );
						mIVLocationSelected.setVisibility(View.VISIBLE);
						mSelectedCityModel=mLocationCityModel;
						finish();
					}
				}
			}
		});
		mTVLocation=(TextView)mNormalView.findViewById(R.id.tv_location_city);//定位显示城市名称
		mPBLocation=(ProgressBar)mNormalView.findViewById(R.id.pb_location);
		mPBLocation.setIndeterminate(true);
		mIVLocationSelected=(ImageView)mNormalView.findViewById(R.id.iv_location_selected);
	}
	
	/**
	 * 判断是否包含定位到的城市
	 * @param cityName
	 * @return
	 */
	public CityModel isContainCity(String cityName)
	{
		// Linear scan that returns the first city whose name equals cityName exactly. Entries with
		// null or empty names are skipped. It returns null when there is no match, including when
		// cityName is null.
		CityModel tempModel=null;
		Iterator<CityModel> it=mCityList.iterator();
		while( it.hasNext() )
		{
			tempModel=it.next();
			if( StringUtil.isNullOrEmpty(tempModel.getCityName()) )
			{
				continue;
			}
			if( tempModel.getCityName().equals(cityName) )
			{
				 return tempModel;
			}
		}
		
		return null;
	}

	@Override
	protected void onNetErrorViewClick()
	{
		
	}
	
	@Override
	protected void loadData()
	{
		// Both callbacks post through sendMessage, so showData runs on the thread that owns
		// mHandler.
		new ActionProcessor().startAction(this, new IActionListener()
		{			
			@Override
			public void onSuccess(ActionResult result)
			{
				sendMessage(GET_CITY_SUCCESS, result);
			}
			
			@Override
			public void onError(ActionResult result)
			{
				sendMessage(GET_CITY_FAIL, result);
			}
			
			@Override
			public ActionResult onAsyncRun()
			{
				return SystemReq.instance().getCityList();
			}
		});
	}
	
	private void showData() 
	{
		// The rows come from CityDao, not from the ActionResult, so after a failure the DAO's
		// current contents are still shown.
		List<CityModel> areaModels=CityDao.instance().getCityList();
		mSelectedCityModel=CityDao.instance().getSelectedCity();
		mCityList.clear();
		mCityList.addAll(areaModels);
		mListAdapter.notifyDataSetChanged();
	}
	
	private LocationService.ReceiveCityNameListener mLocationListener=new LocationService.ReceiveCityNameListener() 
	{		
		@Override
		public void onReceiveCity(String cityName, AreaModel city)
		{
			// A null or empty name counts as a failed location. The text set here is what the
			// location-row click checks for.
			if( StringUtil.isNullOrEmpty(cityName) )
			{
				mTVLocation.setText(getResources().getString(R.string.location_faile));
				mIVLocationSelected.setVisibility(View.GONE);
			}
			else
			{				
				mTVLocation.setText(getResources().getString(R.string.location_city)+cityName);
				// May be null when CityDao has no city of that name. The checkmark is shown only
				// when that city is already the selected one.
				mLocationCityModel=CityDao.instance().getCityByName(cityName);
				mLocationCityName=cityName;
				
				if( mLocationCityModel!=null && mLocationCityModel.isSelected() )
				{
					mIVLocationSelected.setVisibility(View.VISIBLE);
				}
			}
			
			// Runs on both branches, so the spinner stops whether location succeeded or not.
			mPBLocation.setVisibility(View.GONE);
			LocationService.instance().clearLocationCache();

		}
	};
	
	private void startLoacteCity()
	{
		// Offline, only a toast is shown; the label and progress bar keep their previous state.
		if( !NetUtil.isNetworkAvailable() )
		{
			toast( getString(R.string.network_is_not_available) );
		}
		else
		{
			mTVLocation.setText(getResources().getString(R.string.location_ing));
			mPBLocation.setVisibility(View.VISIBLE);
			LocationService.instance().locateCurrentCityName(mLocationListener);
		}
	}
	
	private Handler mHandler=new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			ActionResult result=null;
			result=(ActionResult)msg.obj;
			
			// Both outcomes refresh the same way; the ActionResult is not inspected.
			switch(msg.what)
			{
				case GET_CITY_FAIL:
					showData();
					break;
				case GET_CITY_SUCCESS:
					showData();
					break;
			}
		}
	};

	
	protected void sendMessage(int what, Object obj)
	{
		// obtainMessage takes a message from the shared pool instead of allocating a new one.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;

		mHandler.sendMessage(msg);
	}

	@Override
	public String statisticsName()
	{
		return getString(R.string.set_city_activity);
	}
}
