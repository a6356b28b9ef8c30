/*
 * Shows a paged list of nearby dishes fetched for the device's current coordinates. onCreate picks
 * the normal or network-error view and then asks LocationService for a position. mLocationListener
 * stores the latitude and longitude, then either swaps in a location-failure page or reveals the
 * list's refresh header. loadListData runs a DiscoverReq request as a background action with the
 * stored coordinates and hands the result to the base class through sendMessage. The failure page
 * lets the user tap to request a position again, and that answer feeds back into the same
 * listener.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.framework.business.service.LocationService;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DiscoverReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.NearByInfoModel;
import com.rallefen.yw.model.viewmodel.NearByListModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.adapter.NearbyListAdapter;

/**
 * 附近美食页面
 */
public class NearbyActivity extends ListRefreshActivity<NearByListModel>
{
    private static final String TAG = "DiscoverResultActivity";
    /**
     * Inflated once, on first use, and reused after that; whether it has a parent tells the
     * listener if it is the page currently shown.
     */
    private View mLocationFailView;// 地址定位失败页面
    private String mTitleName;
    @SuppressWarnings("unused")
    private String mQueryId;
    private NearbyListAdapter mAdapter;
    /**
     * Latitude and longitude stay 0.0 until the first non-null location arrives, and loadListData
     * sends whatever values they hold at that moment.
     */
    private double mLat;
    private double mLon;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initVariables();
        setTitle(mTitleName);// 设置标题
        setmIsShowTitle(true);

        if (NetUtil.isNetworkAvailable())
        {
            setContentNormalView();
        } else
        {
            setContentNetErrorView();
        }
        // Reloading on resume is turned off; the location callback drives loading here instead.
        setmIsResumeLoadData(false);

        // The lookup is asynchronous; the result arrives in mLocationListener, which decides which
        // view to show.
        LocationService.instance().locateCurrentPosition(mLocationListener);
    }

    /**
     * Function Description: 初始化变量
     */
    private void initVariables()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            mTitleName = intent.getStringExtra("TitleName");// 接收标题
            mQueryId = intent.getStringExtra("queryID");// 搜索Id
        }
    }

    /** 定位监听器 */
    private LocationService.ReceivePositionListener mLocationListener = new LocationService.ReceivePositionListener()
    {

        @Override
        public void onReceivePosition(Location location)
        {
            // A null location leaves the current view and the stored coordinates unchanged.
            if (location != null)
            {
                EvtLog.d(TAG, "locatioin: lat:lon-" + location.getLatitude() + ":" + location.getLongitude());
                mLat = location.getLatitude();
                mLon = location.getLongitude();

                // 经纬度均为1000表示定位失败
                if (mLat == 1000 && mLon == 1000)
                {
                    setContentLocationFailView();
                } else
                {
                    // The normal view is restored only when the failure page is attached, as after
                    // a failed lookup followed by a retry; otherwise the view chosen in onCreate
                    // stays.
                    if (mLocationFailView != null && mLocationFailView.getParent() != null)
                    {
                        setContentNormalView();
                    }
                    // If there is no list view, the header step is skipped and the page stays as
                    // it is.
                    PullToRefreshListView refreshList = getRefreshListView();
                    if (refreshList != null)
                    {
                        refreshList.setHeaderVisible(true); // 下拉刷新效果，便于获取数据
                    }
                }
                LocationService.instance().clearLocationCache(); // Drop the
                                                                 // location
                                                                 // information.
            }
        };
    };

    // ==============================================================================
    // ListRefreshActivity 抽象类中实现的方法（重写）

    /**
     * 该方法中进行View初始化
     * 
     * @return: void
     */
    @Override
    protected void initNormalView()
    {
        super.initNormalView();
        // 初始化数据适配器
        mAdapter = new NearbyListAdapter(this, getListData());
        setAdapter(mAdapter);
    }

    /**
     * 该方法中加载列表数据，并通过消息机制将数据返回到UI线程
     * 
     * @return: void
     */
    @Override
    protected void loadListData()
    {
        // The loading flag stops a second request while one is under way; it is set before the
        // action starts, so a quick repeat call does nothing.
        if (!isLoadingData())
        {
            setLoadingData(true);
            ActionProcessor action = new ActionProcessor();
            action.startAction(this, new IActionListener()
            {

                @Override
                public void onSuccess(ActionResult result)
                {
                    // The response wraps the list. On success, ResultObject is replaced by the
                    // shop-and-url item list so the base class receives the items directly; a null
                    // model passes the result through unchanged.
                    NearByInfoModel infoModel = (NearByInfoModel) result.ResultObject;
                    if (infoModel != null)
                    {
                        result.ResultObject = infoModel.getShop_and_url_item();
                    }
                    // Success is sent with message code 100 and errors with -100; both go to the
                    // base class's handler.
                    sendMessage(100, result);
                }

                @Override
                public void onError(ActionResult result)
                {
                    sendMessage(-100, result);
                }

                @Override
                public ActionResult onAsyncRun()
                {
                    // Runs off the UI thread and asks for 15 items per page, with the start offset
                    // worked out by ConstantSet from the current page index.
                    return DiscoverReq.instance().getNearbyDish(mLat, mLon,
                            ConstantSet.getStartIndex(getCurrentPageIndex(), 15), 15);
                }
            });
        }

    }

    // ==============================================================================
    // 页面自己实现的方法

    /**
     * 显示定位失败页面
     * 
     * @return: void
     */
    protected void setContentLocationFailView()
    {
        // The page is built only on first use, so repeated failures reuse the same view and
        // listeners.
        if (mLocationFailView == null)
        {
            initLocationFailView();
        }
        setContentView(mLocationFailView);
    }

    /**
     * 初始化定位失败页面View
     * 
     * @return: void
     */
    private void initLocationFailView()
    {
        // Reuses the network-error layout, then replaces its image, message and button label with
        // location-specific ones.
        mLocationFailView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
        initTitle(mLocationFailView);
        ImageView iv = (ImageView) mLocationFailView.findViewById(R.id.iv_error);

        iv.setImageResource(R.drawable.dingweiyichang);

        TextView tvInfo = (TextView) mLocationFailView.findViewById(R.id.tv_error_info);
        tvInfo.setText(this.getResources().getText(R.string.location_error));

        Button brefresh = (Button) mLocationFailView.findViewById(R.id.btn_refresh);
        brefresh.setText(this.getResources().getText(R.string.check_location_info));
        // The retry asks for a new position only when the network is available; otherwise the tap
        // does nothing.
        brefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (NetUtil.isNetworkAvailable())
                {
                    LocationService.instance().locateCurrentPosition(mLocationListener);
                }

            }
        });

        // Tapping anywhere on the failure page retries in the same way as the button.
        mLocationFailView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (NetUtil.isNetworkAvailable())
                {
                    LocationService.instance().locateCurrentPosition(mLocationListener);
                }

            }
        });

    }

    @Override
    public String statisticsName()
    {
        return getString(R.string.nearby_activity);
    }

}
