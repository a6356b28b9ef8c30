/*
 * Shows one shop's details (address, average spend, phone numbers and a Baidu map centred on the
 * shop) above a paged grid of photo shares taken there. The shop id and name come from the
 * launching intent. loadListData runs ShopReq.getShopInfo through ActionProcessor, splits the
 * reply into mShopInfoModel and the share list, and hands both to mHandler, which fills the views.
 * Pull-down reloads page one, pull-up asks for the next page, and mIsLoading lets only one request
 * run at a time. Broadcasts about deleted or updated shares patch mDataList in place instead of
 * reloading.
 */
package com.rallefen.yw.ui.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomControls;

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
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.ShopReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedDetailModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.model.viewmodel.ShopDetailModel;
import com.rallefen.yw.model.viewmodel.ShopInfoModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.adapter.DialListAdapter;
import com.rallefen.yw.ui.adapter.ShopSharedListGridAdapter;
import com.rallefen.yw.ui.widget.MGridView;
import com.rallefen.yw.ui.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.yw.ui.widget.pulltorefresh.PullToRefreshScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 店铺详细Activity
 *
 */
public class ShopDetailActivity extends ActivityNetBase implements View.OnClickListener
{

    /** 店铺地址TextView */
    private TextView mTVShopAddress;
    /** 店铺id */
    private String mShopId;
    /** 店铺名称 */
    private String mShopName;
    /** 显示店铺地图的MapView */
    private MapView mMapView;
    /** 带刷新功能的ScrollView */
    private PullToRefreshScrollView mRefreshScrollView;
    /** 百度地图 */
    private BaiduMap mBaiduMap;
    /** 店铺位置数据 */
    private MyLocationData mShopGeoPoint;

    /** 店铺电话号码显示TextView */
    private TextView mTVShopTel;
    /** 店铺地址RelativeLayout */
    private RelativeLayout mRLShopAddress;
    /** 店铺电话RelativeLayout */
    private RelativeLayout mRLShopTel;
    /** 店铺均价TextView */
    private TextView mTVAverage;
    /** 电话号码LinearLayout */
    private LinearLayout mLLPopupWindowTelephone;
    /** 手机电话号码ListView */
    private ListView mTelListView;
    /** 拨号界面的ListView的PopupWindow */
    private PopupWindow mTelPopupWindow;
    /** 手机号列表 */
    private List<String> mTelephonesLists;
    /** 电话号码的ListView的Adapter */
    private DialListAdapter mTelephoneAdapter;

    /**
     * Full-width comma that separates several numbers inside the shop's phone field;
     * notifyShopTelephone splits on it, so numbers joined with an ASCII comma stay one entry.
     */
    private static final String TEL_SEPARATE = "，";

    /**
     * First page number; a successful load of this page replaces the grid contents and re-centres
     * the map instead of appending.
     */
    private static final int INIT_PAGE = 1;
    /**
     * Page of the last successful load, set in onSuccess before the handler runs, so showListData
     * can tell a first page from a later one; pull-up requests this plus one.
     */
    private int mPageIndex;
    /**
     * Set when a request starts and cleared in mHandler after either outcome, so pulls or retries
     * made while a request runs are ignored.
     */
    private boolean mIsLoading;

    /**
     * Share items backing the grid; created once in initNormalView and then changed in place by
     * paging, deletion and broadcast updates, each followed by notifyDataSetChanged.
     */
    private List<SharedModel> mDataList;
    private MGridView mGridView;
    private ShopSharedListGridAdapter mListAdapter;

    /** 屏幕高度 */
    private int mScreenHeight;

    /**
     * Shop details from the latest successful response; null until one arrives, and read by the
     * map, the info views and the address click.
     */
    private ShopInfoModel mShopInfoModel;


    @Override
    protected void onPause()
    {
        // MapView must get the activity's lifecycle calls; the null check covers the case where
        // the normal view was never built.
        if (null != mMapView)
        {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (null != mMapView)
        {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {

        // The location layer is switched off before the MapView is destroyed, and the field is
        // nulled so the pause and resume forwarding above skips it afterwards.
        if (null != mBaiduMap)
        {
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (null != mMapView)
        {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean ismIsUseBroadcase()
    {
        return true;
    }


    /**
     * Keeps the grid in step with changes made on other screens without a reload. "delete_share"
     * carries a string that UserMgr.getDeleteShareId turns into the id to remove;
     * "refresh_main_list_item" carries a SharedDetailModel whose award and comment lists are first
     * copied onto its member share detail, so updateLocalShareData receives one complete
     * SharedModel.
     */
    @Override
    protected void processBroadReceiver(String action, Object data)
    {
        if (!StringUtil.isNullOrEmpty(action))
        {
            if (action.equals("delete_share"))
            {
                if (null != data)
                {
                    String shareId = UserMgr.getDeleteShareId((String) data);
                    deleteLocalShare(shareId.toString());
                }
            }
            else if (action.equals("refresh_main_list_item"))
            {
                SharedDetailModel sharedDetailModel = (SharedDetailModel) data;
                sharedDetailModel.getMember_share_detail().setAward_model( sharedDetailModel.getAwarded_member_item());
                sharedDetailModel.getMember_share_detail().setComment_model( sharedDetailModel.getComment_list_item());
                updateLocalShareData(sharedDetailModel.getMember_share_detail());
            }
        }
    }

    /**
     * 刷新列表数据
     *
     * @param sharedModel
     */
    public void updateLocalShareData(SharedModel sharedModel)
    {

        // Nothing is applied until the normal view and its list exist, or when there is no model
        // to apply.
        if (null == sharedModel || null == mNormalView || null == mDataList)
        {
            return;
        }

        SharedModel localSharedModel;
        for (SharedModel item : mDataList)
        {
            // Only the award count, stored as text (3 becomes "3"), and the awarded flag ("1" for
            // true, "0" for false) are copied onto the first item with the same id; its other
            // fields keep their local values.
            if (item.getMember_share_id().equals(sharedModel.getMember_share_id()))
            {
                localSharedModel = item;
                localSharedModel.setAward_count(sharedModel.getAward_count() + "");
                localSharedModel.setIs_award(sharedModel.is_award()?"1":"0");

                mListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 从本地删除指定的分享
     *
     * @param shareId
     */
    public void deleteLocalShare(String shareId)
    {
        if (null == mDataList)
        {
            return;
        }
        // The size is read once, so the loop must stop right after a removal: going on would shift
        // later items down and index past the end of the shrunken list. Only the first item with
        // the id is removed.
        int size = mDataList.size();
        for (int i = 0; i < size; i++)
        {
            SharedModel model = (SharedModel) mDataList.get(i);
            if (shareId.equals(model.getMember_share_id()))
            {
                mDataList.remove(i);
                mListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The intent extras must be read before the title is set and before the first page is
        // requested with the shop id. Without network only the error view is shown, and the first
        // request waits for onNetErrorViewClick.
        initVariables(); // 初始化参数
        setTitle(mShopName); // 设置标题
        if (NetUtil.isNetworkAvailable())
        {
            mPageIndex = INIT_PAGE;
            setContentNormalView(); // 具体数据请求、界面绘制；需要等初始化好相关参数后再执行
            loadListData(INIT_PAGE);
        }
        else
        {
            setContentNetErrorView();
        }

    }

    /**
     * 初始化参数
     */
    private void initVariables()
    {


        Intent intent = getIntent();
        if (null != intent)
        {
            mShopId = intent.getStringExtra("_shop_id");
            mShopName = intent.getStringExtra("_shop_name");
        }


        // Screen height in pixels; initMapView sizes the map to a third of it.
        final Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        mScreenHeight = outSize.y;
    }

    @Override
    public void onClick(View view)
    {
        // The address row opens the full map screen; the phone row slides up the number popup,
        // which exists only once initTelListViews has run.
        switch (view.getId())
        {
            case R.id.rl_address:
                jumpToShopPositionActivity();
                break;
            case R.id.rl_tel:
                if (mTelPopupWindow != null)
                {
                    mTelPopupWindow.showAtLocation(mRefreshScrollView, Gravity.BOTTOM, 0, 0);
                }
                break;

            default:
                break;
        }
    }

    private void jumpToShopPositionActivity()
    {
        // A latitude or longitude of zero or below counts as unknown, so a toast is shown instead
        // of opening ShopPositionActivity; the shop name and address go along with the
        // coordinates.
        if (mShopInfoModel.getLatitude() <=0 ||mShopInfoModel.getLongitude()<= 0){
            toast(getResources().getString(R.string.location_faile));
            return;
        }else{
            Intent intent = new Intent(this, ShopPositionActivity.class);
            intent.putExtra("_latitude", mShopInfoModel.getLatitude());
            intent.putExtra("_longitude", mShopInfoModel.getLongitude());
            intent.putExtra("_shop_name", mShopInfoModel.getName());
            intent.putExtra("shopAddress", mShopInfoModel.getAddress());
            startActivity(intent);
        }
    }

    @Override
    protected void initNormalView()
    {
        // Order matters here: the scroll view must be found before initMapView sets its map height
        // range, and every widget must exist before setListener wires them.
        mNormalView = View.inflate(ShopDetailActivity.this, R.layout.shop_detail, null);

        // 详细地址值的TextView
        mTVShopAddress = (TextView) mNormalView.findViewById(R.id.tv_shop_address);

        mRefreshScrollView = (PullToRefreshScrollView) mNormalView.findViewById(R.id.ptr_scrollview);
        // 设置上滑、下拉都可刷新
        mRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        // 初始化百度地图
        initMapView();

        // 电话地址的TextView
        mTVShopTel = (TextView) mNormalView.findViewById(R.id.tv_shop_tel);
        // 地址的RelativeLayout
        mRLShopAddress = (RelativeLayout) mNormalView.findViewById(R.id.rl_address);
        // 拨打电话的RelativeLayout
        mRLShopTel = (RelativeLayout) mNormalView.findViewById(R.id.rl_tel);
        // 均价的TextView
        mTVAverage = (TextView) mNormalView.findViewById(R.id.tv_average);

        //拍照分享
        mGridView = (MGridView) mNormalView.findViewById(R.id.mg_gridview);
        // The grid starts empty; the list object is never replaced, so the adapter, paging and
        // broadcast updates all work on the same data.
        mDataList = new ArrayList<SharedModel>();
        mListAdapter = new ShopSharedListGridAdapter(this, mDataList, 9);
        mGridView.setAdapter(mListAdapter);

        // 初始打电话时显示在屏幕下方的popupWindow
        initTelListViews();

        setListener();
    }

    /**
     * 初始化百度地图MapView
     */
    private void initMapView()
    {
        mMapView = (MapView) mNormalView.findViewById(R.id.bmapView);
        // 设置地图的高度为手机屏幕高度的大约1/3
        ViewGroup.LayoutParams layoutParams = mMapView.getLayoutParams();
        // A third of the screen height; for example 1920 px gives a 640 px map.
        layoutParams.height = mScreenHeight / 3;
        mMapView.setLayoutParams(layoutParams);

        // 设置地图所占的高度范围
        mRefreshScrollView.setUnableHeight(0, layoutParams.height);

        // 隐藏掉百度地图上自带的放大缩小按钮
        hideZoomButton();

        // 初始化百度地图SDK
        SDKInitializer.initialize(getApplicationContext());
        // 获取地图控制器
        mBaiduMap = mMapView.getMap();
        // 指定地图显示为普通地图(非路况、卫星)
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 设置默认覆盖物图标
        MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true,
                BitmapDescriptorFactory.fromResource(R.drawable.zuobiao));

        // With this configuration the location layer draws its point with the zuobiao drawable.
        // setShopOnMap later supplies the shop's coordinates as that point, so the marker shows
        // the shop, not the device.
        mBaiduMap.setMyLocationConfigeration(myLocationConfiguration);

        // 设置地图缩放的级别
        float zoomLevel = 20f;
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.setMapStatus(u);

        // 地图配置项的控制器
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        // 显示指南针
        uiSettings.setCompassEnabled(true);
        // 设置地图缩放手势(双指缩放、双击放大单按缩小，双指移动缩放地图倾斜视角等)是否可用
        uiSettings.setZoomGesturesEnabled(true);
    }

    /**
     * 隐藏BMapView上自带的放大缩小按钮
     */
    private void hideZoomButton()
    {
        // 获取BMapView的子控件
        int count = mMapView.getChildCount();
        // Only the first ZoomControls child is hidden; the loop stops there.
        for (int i = 0; i < count; i++)
        {
            View view = mMapView.getChildAt(i);
            // 判断如果是放大缩小按钮 View，则将其可见性设为不可见
            if (view instanceof ZoomControls)
            {
                View zoomButton = view;
                zoomButton.setVisibility(View.GONE);
                break;
            }
        }

    }

    /** 给店铺在地图上设置标记 图标 */
    private void setShopOnMap()
    {

        // There is nothing to mark until a successful response has filled mShopInfoModel.
        if (mShopInfoModel == null)
        {
            return;

        }

        // 构建定位数据
        mShopGeoPoint = new MyLocationData.Builder().direction(0).latitude(mShopInfoModel.getLatitude())
                .longitude(mShopInfoModel.getLongitude()).build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(mShopGeoPoint);
        // 设置地图缩放的级别
        float zoomLevel = 20f;
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.setMapStatus(u);
        // 定位到店铺位置
        LatLng ll = new LatLng(mShopInfoModel.getLatitude(), mShopInfoModel.getLongitude());
        MapStatusUpdate lu = MapStatusUpdateFactory.newLatLng(ll);
        // The zoom is applied at once, then the centre moves to the shop with an animation.
        mBaiduMap.animateMapStatus(lu);
    }

    /**
     * 初始打电话时显示在屏幕下方的ListView的popupWindow
     */
    private void initTelListViews()
    {
        // 创建PopupWindow显示的ListView
        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 初始化拨号界面的ListView的PopupWindow
        View mTelView = inflate.inflate(R.layout.shop_detail_dial_menu, null);
        // Container of the number list; its top and bottom bound the area where a touch keeps the
        // popup open.
        mLLPopupWindowTelephone = (LinearLayout) mTelView.findViewById(R.id.ll_telephone_number);
        mTelListView = (ListView) mTelView.findViewById(R.id.lv_telephone_number);

        // The popup fills the screen so its semi-transparent background dims everything behind it;
        // being focusable lets it take key input.
        mTelPopupWindow = new PopupWindow(mTelView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 使PopupWindow获取焦点,并设置其他属性
        mTelPopupWindow.setFocusable(true);
        // 设置半透明背景
        mTelPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.alpha_black));
        // 设置出现的动画
        mTelPopupWindow.setAnimationStyle(R.style.shop_detail_tel_list_Popwindow_anim_style);
        // 设置要显示的内容控件动画
        mTelView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_show));

        mTelView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A touch above or below the container closes the popup; for example, with the
                // container between y 1200 and 1800, a touch at y 300 dismisses it. Returning
                // false lets the touch still reach the list for item clicks.
                if (event.getY() < mLLPopupWindowTelephone.getTop()
                        || event.getY() > mLLPopupWindowTelephone.getBottom())
                {
                    mTelPopupWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * 初始打电话 时显示在屏幕下方的ListView的被点击时触发的监听器
     */
    private final AdapterView.OnItemClickListener mTelListItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // position indexes mTelephonesLists, the same list notifyShopTelephone gave the
            // adapter. Blank entries are skipped: "a，，b" splits into "a", "" and "b", and tapping
            // the empty one only closes the popup.
            String phoneNO = mTelephonesLists.get(position);
            if (null != phoneNO && phoneNO.trim().length() > 0)
            {
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
                // A failure to start it is ignored, and the popup still closes.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNO));
                try
                {
                    startActivity(intent);
                }
                catch (Exception e)
                {
                }
            }

            // 关闭popupWindow
            if (null != mTelPopupWindow && mTelPopupWindow.isShowing())
            {
                mTelPopupWindow.dismiss();
            }
        }
    };

    /**
     * 显示电话数据
     */
    private void notifyShopTelephone()
    {
        // 电话数据
        if (!StringUtil.isNullOrEmpty(mShopInfoModel.getPhone()))
        {
            // 电话的RelativeLayout显示
            mRLShopTel.setVisibility(View.VISIBLE);
            if (null != mTelListView)
            {
                // For example "111，222" gives the two entries "111" and "222"; Arrays.asList
                // returns a fixed-size list backed by the split array.
                mTelephonesLists = Arrays.asList(mShopInfoModel.getPhone().split(TEL_SEPARATE));
                mTelephoneAdapter = new DialListAdapter(this, mTelephonesLists);
                mTelListView.setAdapter(mTelephoneAdapter);
            }
        }
        // RelativeLayout隐藏
        else
        {
            // Without any phone number the whole row is hidden, so its popup cannot be opened.
            mRLShopTel.setVisibility(View.GONE);
        }
    }



    @Override
    protected void loadData()
    {
    }

    /**
     * mTelListView must already exist, so this runs after initTelListViews.
     */
    protected void setListener()
    {
        // 拍照分享的点击监听
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                SharedModel model = (SharedModel) adapter.getItemAtPosition(position);

                Intent intent = new Intent(ShopDetailActivity.this, SharedDetailActivity.class);
                intent.putExtra("_share_id", model.getMember_share_id());
                intent.putExtra("_dish_id", model.getDish_id());
                startActivity(intent);
            }
        });

        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // Pull-down always restarts from the first page, which clears the grid once the
                // load succeeds.
                loadListData(INIT_PAGE);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // mPageIndex advances only on success, so a failed pull-up retries the same next
                // page.
                loadListData(mPageIndex + 1);
            }
        });

        mRLShopAddress.setOnClickListener(this);
        mRLShopTel.setOnClickListener(this);
        mTelListView.setOnItemClickListener(mTelListItemClickListener);
    }

    /** 显示店铺信息数据 */
    private void showShopInfoData()
    {
        mTVShopAddress.setText(mShopInfoModel.getAddress());
        mTVAverage.setText(mShopInfoModel.getArg_spend() + "");
        if (StringUtil.isNullOrEmpty(mShopInfoModel.getArg_spend()))
        {
            mTVAverage.setText("");
        }
        else
        {
            // DecimalFormat("#") shows no decimals and rounds half-even, so "35.6" shows "36/人"
            // and "12.5" shows "12/人". A non-empty value must be numeric text, as Float.parseFloat
            // throws otherwise.
            DecimalFormat df = new DecimalFormat("#");
            float avg = Float.parseFloat(mShopInfoModel.getArg_spend());

            mTVAverage.setText(df.format(avg) + "/人");
        }

        // This row shows the raw field with its separators; the popup gets the split numbers.
        mTVShopTel.setText(mShopInfoModel.getPhone());

        // 电话数据
        notifyShopTelephone();

    }

    /**
     * Both callbacks of loadListData pass through here, so all view updates run in mHandler.
     */
    private void sendMsg(int what, ActionResult actionResult)
    {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = actionResult;
        mHandler.sendMessage(msg);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the one
     * constructing the activity. what 1000 means success with the share list in ResultObject;
     * -1000 means failure.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            ActionResult result = (ActionResult) msg.obj;
            switch (msg.what)
            {
                case 1000:
                    setContentNormalView();
                    showShopInfoData();
                    showListData(result);
                    break;

                case -1000:

                    // A failure with nothing shown yet replaces the screen with the network-error
                    // view; with items already shown they stay, and only the error message
                    // appears.
                    if (mDataList == null || mDataList.size() == 0)
                    {
                        setContentNetErrorView();
                    }
                    else
                    {
                        if (result != null)
                        {
                            showErrorMsg(result);
                        }
                    }
                    break;
            }
            // Runs for every message, so after either outcome a new load is allowed and the pull
            // indicator stops.
            mIsLoading = false;
            if (null != mRefreshScrollView)
            {
                mRefreshScrollView.onRefreshComplete();
            }
        }
    };

    private void showListData(ActionResult result)
    {
        // ResultObject was swapped for the share list in onSuccess.
        if (result == null || result.ResultObject == null)
        {
            return;
        }
        List<SharedModel> resultList = (List<SharedModel>) result.ResultObject;
        if (resultList.size() > 0)
        {
            // The first page replaces the contents and places the shop on the map; later pages
            // append. An empty reply leaves the list unchanged.
            if (mPageIndex == INIT_PAGE)
            {
                if (mDataList.size() > 0)
                {
                    mDataList.clear();
                }
                setShopOnMap();
            }
            mDataList.addAll(resultList);
            mListAdapter.notifyDataSetChanged();
        }
        // A reply of 15 or more items keeps pull-up enabled; fewer means no further page is
        // expected, so only pull-down remains. For example 15 gives BOTH and 7 gives
        // PULL_FROM_START.
        if (resultList.size() >= 15)
        {
            mRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        else
        {
            mRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Requests the shop and one page of its shares, with start index and count from ConstantSet; a
     * call made while mIsLoading is set is dropped, not queued.
     */
    protected void loadListData(final int page)
    {

        if (!mIsLoading)
        {
            mIsLoading = true;
            ActionProcessor actionProcessor = new ActionProcessor(true);
            actionProcessor.startAction(this, new IActionListener()
            {

                @Override
                public void onSuccess(ActionResult ar)
                {
                    mPageIndex = page;
                    ShopDetailModel model = (ShopDetailModel) ar.ResultObject;
                    // One response holds both the shop details and the share list; ResultObject is
                    // narrowed to the list so the handler and showListData see only that.
                    mShopInfoModel = model.getShop_detail_item();
                    ar.ResultObject = model.getApp_share_item();
                    sendMsg(1000, ar);
                }

                @Override
                public void onError(ActionResult actionResult)
                {
                    sendMsg(-1000, actionResult);
                }

                @Override
                public ActionResult onAsyncRun()
                {
                    ActionResult result = ShopReq.instance().getShopInfo(mShopId, ConstantSet.getStartIndex(page),
                            ConstantSet.getCount());
                    return result;
                }
            });

        }
    }

    @Override
    public String statisticsName()
    {
        return getString(R.string.shop_detail_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Any screen that returns RESULT_OK, whatever the request code, triggers a reload from
        // page one.
        if (resultCode == RESULT_OK)
        {
            // 重新加载
            mPageIndex = INIT_PAGE;
            loadListData(INIT_PAGE);
        }

    }

    @Override
    protected void onNetErrorViewClick()
    {

        // Retrying from the error view requests page one; on success the handler switches back to
        // the normal view.
        loadListData(INIT_PAGE);
    }
}
