/*
 * Shows a shop's position on a Baidu map and offers a driving route to it from the user's current
 * position. onCreate reads the shop's coordinates, name and address from the intent, binds the
 * views, configures the map, and then centres the map at zoom 17 on the shop. The shop is drawn
 * with the map's my-location layer, not at the device position. The title bar's right button asks
 * LocationService for the current position and stores it in YWApplication's static fields. It then
 * builds a Baidu directions page URL from that position and opens it if some activity can view it.
 */
package com.rallefen.yw.ui.activity.shop;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.rallefen.framework.business.service.LocationService;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.app.YWApplication;
import com.rallefen.yw.ui.activity.ActivityBase;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * @Description: 餐厅位置查看界面类
 * 
 */
public class ShopPositionActivity extends ActivityBase {
	/** UI，用于内容区域显示的控制 */
	private MapView mMapView;
	/**
	 * Taken from mMapView in initBDMapValues and null before that, so locateShopAddress and
	 * onDestroy rely on that step having run.
	 */
	private BaiduMap mBaiduMap;

	private TextView mTvTitle;
	private LinearLayout mLLLeft;
	private LinearLayout mLLRight;
	
	private LoadingUpView mLoadingUpView;
	
	/**
	 * Shade view over the map, hidden DEFAULT_HIDDENT_TIME milliseconds after each resume.
	 */
	private TextView mShareLayer;
	private Handler mHandler = new Handler();

	/** 数据区域 */
	private double mLatitude; // 餐厅纬度
	private double mLongitude; // 餐厅经度
	/**
	 * The shop coordinates wrapped as location data, so setMyLocationData places the marker at the
	 * shop; buildUrl also reads its destination from here.
	 */
	private MyLocationData mShopGeoPoint;

	private String mShopName; // 餐厅名字
	private String mShopAddress; // 餐厅地址

	private static String TAG = ShopPositionActivity.class.getSimpleName();
	private final static int DEFAULT_HIDDENT_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView because the layout inflates a MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.shop_position_layout);
		// The order matters: the intent data must be read before initViews sets the title to the
		// shop name, initViews must find mMapView before initBDMapValues uses it, and
		// locateShopAddress needs mBaiduMap.
		getIntentData();
		initViews();
		initBDMapValues();
		locateShopAddress();
	}

	/**
	 * @Description: 获取Intent中传递的值
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// A missing extra gives -1, which is used as a coordinate as it is.
		mLatitude = intent.getDoubleExtra("_latitude", -1);
		mLongitude = intent.getDoubleExtra("_longitude", -1);
		mShopGeoPoint = new MyLocationData.Builder()
				.direction(0)
				.latitude(mLatitude)
				.longitude(mLongitude).build();
		mShopName = intent.getStringExtra("_shop_name");
		mShopAddress = intent
				.getStringExtra("shopAddress");
		EvtLog.d(TAG, "mLatitude:" + mLatitude + ", mLongitude:" + mLongitude
				+ ", mShopName:" + mShopName + ", mShopAddress:"
				+ mShopAddress);
	}

	// 暂停
	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	// 开始
	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
			// The shade is hidden only when the map view exists; posting to mHandler delays it by
			// 1000 ms after the map resumes.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mShareLayer.setVisibility(View.GONE);
				}
			}, DEFAULT_HIDDENT_TIME);
		}
		super.onResume();
	}

	/**
	 * @Description: 定位餐厅位置
	 */
	public void locateShopAddress() {
		mBaiduMap.setMyLocationData(mShopGeoPoint);
		float zoomLevel = 17f;
		MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(zoomLevel);
		// Two separate animations run: first a zoom to level 17, then a move of the centre to the
		// shop's LatLng.
		mBaiduMap.animateMapStatus(status);
		LatLng latLng = new LatLng(mLatitude, mLongitude);
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(latLng);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * @Description: 初始化BD定位sdk初始值
	 */
	private void initBDMapValues() {
		mBaiduMap = mMapView
				.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);
		// In NORMAL mode the map does not follow or rotate with the location. The true flag shows
		// direction, and the zuobiao drawable replaces the default marker.
		MyLocationConfiguration lac = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory.fromResource(R.drawable.zuobiao));
		mBaiduMap.setMyLocationConfigeration(lac);
		UiSettings set = mBaiduMap.getUiSettings();
		set.setCompassEnabled(true);
		set.setZoomGesturesEnabled(true);
	}

	/**
	 * @Description: 初始化views
	 */
	private void initViews() {
		initTopViews();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mShareLayer = (TextView) findViewById(R.id.shade_layer);
		mLoadingUpView = new LoadingUpView(this);
	}

	/**
	 * @Description: 初始化顶部views
	 */
	private void initTopViews() {
		mTvTitle = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		mLLLeft = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_left);
		mLLRight = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_right);
		
		TextView tvRight = (TextView)findViewById(R.id.tv_title_with_right);
		
		mTvTitle.setVisibility(View.VISIBLE);
		mLLLeft.setVisibility(View.VISIBLE);
		mLLRight.setVisibility(View.VISIBLE);
		
		mTvTitle.setText(mShopName);
		tvRight.setText(getString(R.string.show_route));

		mLLLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLLRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network no location request is made; any exception from starting the
				// route flow is only logged.
				if (!NetUtil.isNetworkAvailable()) {
					toast(getString(R.string.network_is_not_available));
				} else {
					try {
						startPointerActivity();
					} catch (Exception ex) {
						EvtLog.w(TAG, ex);
					}
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * @Description: 构建百度地图从当前位置到餐厅位置的导航URL
	 */
	private String buildUrl() throws UnsupportedEncodingException {
		// The origin comes from the shared YWApplication coordinates, which startPointerActivity
		// sets just before calling this. For example, a device at 30.1,120.2 gives
		// "origin=30.1,120.2". The destination joins the shop's lat,lng with the address as its
		// name. coord_type bd09ll marks the values as Baidu coordinates, and output=html requests
		// a web page.
		String url = "http://api.map.baidu.com/direction?";
		url += "origin=" + YWApplication.APPCOORDERLATITUDE + ","
				+ YWApplication.APPCOORDERLONGITUDE;
		url += "&destination=latlng:" + mShopGeoPoint.latitude + ","
				+ mShopGeoPoint.longitude + "|name:" + mShopAddress;
		url += "&mode=driving";
		url += "&region=中国";
		url += "&output=html&coord_type=bd09ll";
		url += "&src=ExampleCorp|ExampleApp";
		EvtLog.d(TAG, url);
		return url;
	}

	/**
	 * @Description: 获取用户当前位置并显示从当前位置到店的路线信息
	 */
	private void startPointerActivity() throws UnsupportedEncodingException {
		// The loading view stays up until the location callback arrives, whether or not a location
		// was found.
		showLoadingUpView(mLoadingUpView);
		LocationService.instance().locateCurrentPosition(new LocationService.ReceivePositionListener() {

			@Override
			public void onReceivePosition(Location loc) {
				dismissLoadingUpView(mLoadingUpView);
				if (loc != null) {
					EvtLog.d(TAG, "Provider :" + loc.getProvider());
					// These fields are application-wide, so other screens also see the latest
					// position.
					YWApplication.APPCOORDERLATITUDE = loc.getLatitude();
					YWApplication.APPCOORDERLONGITUDE = loc.getLongitude();
					Uri uri = null;
					try {
						uri = Uri.parse(buildUrl());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (uri != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						// The query asks whether any activity accepts a browsable VIEW intent for
						// this URI. If none does, a toast asks the user to install a browser.
						// Otherwise a plain VIEW intent is started.
						List<ResolveInfo> mList = getPackageManager()
								.queryIntentActivities(
										intent,
										PackageManager.MATCH_DEFAULT_ONLY
												| PackageManager.GET_RESOLVED_FILTER);
						int t = mList.size();
						if (t <= 0) {
							toast(getString(R.string.browser_install_toast));
						} else {
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}
				} else {
					// A null location means the position could not be found, and no URL is built.
					toast(getResources().getString(R.string.location_faile));
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The my-location layer is turned off before the map view is destroyed and released.
		mBaiduMap.setMyLocationEnabled(false);
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}
}
