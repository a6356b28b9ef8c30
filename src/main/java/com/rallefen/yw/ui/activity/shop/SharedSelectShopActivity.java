/*
 * Runs a two-step picker on one screen: first a shop, then a dish of that shop, switching steps by
 * showing one step view and hiding the other, with mSelectShop marking the dish step. Shop
 * searches and dish loads run as background actions whose results return through mHandler tagged
 * with the key or shop id they asked for, so answers that no longer match the screen are dropped.
 * The shop list is rebuilt from the saved share history plus the server result, and typed names
 * can become a new shop with id "0" or a new dish with id "-1". finishSelect stores the shop with
 * SharedManager and sends shop, dish and the shop's coordinates to SharedDishActivity.
 */
package com.rallefen.yw.ui.activity.shop;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.service.LocationService;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.SharedManager;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.ShopReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.DishListModel;
import com.rallefen.yw.model.viewmodel.ShopListModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.dish.SharedDishActivity;
import com.rallefen.yw.ui.adapter.SharedHistoryShopListAdapter;
import com.rallefen.yw.ui.adapter.SharedSelectDishListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享时选择店铺和菜品：先选店铺（分享过的店铺、附近或搜索到的店铺，或新店铺），再选菜品。
 * The choice goes back to SharedDishActivity, which gets it in onNewIntent.
 */
public class SharedSelectShopActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Message codes for mHandler; both negative codes are failures and share one handling.
	 */
	private static final int LOAD_SHOP_SUCCESS = 100;
	private static final int LOAD_SHOP_FAILE = -100;
	private static final int LOAD_DISH_SUCCESS = 101;
	private static final int LOAD_DISH_FAILE = -101;

	/** 当前位置*/
	private String mLatitude;
	/**
	 * Starts from the app-wide coordinates and is replaced when a location fix arrives; both
	 * strings go with every shop search and into a new shop.
	 */
	private String mLongitude;
	/**
	 * Shops shared before, read once in onCreate; when null, only server results are listed.
	 */
	private List<ShopListModel> mHistoryList;
	/**
	 * The shop adapter's rows; showShops refills it and then notifies the adapter.
	 */
	private List<ShopListModel> mShopList = new ArrayList<ShopListModel>();
	private SharedHistoryShopListAdapter mShopAdapter;
	/**
	 * Filled from the dish load for the chosen shop, then filtered by the typed dish name.
	 */
	private List<DishListModel> mDishList = new ArrayList<DishListModel>();
	private SharedSelectDishListAdapter mDishAdapter;
	/** 已选的店铺，为空时处于选店铺步骤*/
	private ShopListModel mSelectShop;

	private TextView mTVTitle;
	private EditText mETShop;
	private TextView mTVNewShop;
	private EditText mETDish;
	/**
	 * selectShop shows mDishStep and hides mShopStep; onBackPressed does the reverse.
	 */
	private View mShopStep;
	private View mDishStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_select_shop_layout);
		mLatitude = String.valueOf(PDWApplicationBase.APPCOORDERLATITUDE);
		mLongitude = String.valueOf(PDWApplicationBase.APPCOORDERLONGITUDE);
		initViews();
		// Shops shared before come first, then the shops near the current location.
		mHistoryList = SharedManager.getInstance().getSharedShopHistory();
		// Lists the history at once while the location is looked up; null adds no server shops.
		showShops(null);
		LocationService.instance().locateCurrentPosition(new LocationService.ReceivePositionListener() {

			@Override
			public void onReceivePosition(Location location) {
				// 经纬度均为1000表示定位失败，此时不按距离排序
				if (location != null && location.getLatitude() != 1000) {
					mLatitude = String.valueOf(location.getLatitude());
					mLongitude = String.valueOf(location.getLongitude());
				}
				// The first shop search waits for this callback and uses the text typed by then,
				// so mHandler's key check does not drop its answer.
				loadShops(mETShop.getText().toString().trim());
			}
		});
	}

	private void initViews() {
		findViewById(R.id.ll_title_with_back_title_btn_left).setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		mTVTitle.setText(R.string.share_select_shop_activity);
		mShopStep = findViewById(R.id.ll_shop_step);
		mDishStep = findViewById(R.id.ll_dish_step);
		mETShop = (EditText) findViewById(R.id.et_search);
		mTVNewShop = (TextView) findViewById(R.id.tv_create_new_shop);
		mETDish = (EditText) findViewById(R.id.et_dish_name);
		mTVNewShop.setOnClickListener(this);

		ListView shopListView = (ListView) findViewById(R.id.lv_shared_history);
		mShopAdapter = new SharedHistoryShopListAdapter(this, mShopList);
		shopListView.setAdapter(mShopAdapter);
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map straight to mShopList indexes, as no header is added to this list.
				selectShop(mShopList.get(position));
			}
		});

		ListView dishListView = (ListView) findViewById(R.id.lv_dish_list);
		mDishAdapter = new SharedSelectDishListAdapter(this, mDishList);
		dishListView.setAdapter(mDishAdapter);
		dishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter, not mDishList, because the adapter holds the filtered
				// rows, which may start with the "-1" new-dish entry.
				DishListModel dish = (DishListModel) mDishAdapter.getItem(position);
				finishSelect(dish.getDish_id(), dish.getDish_name());
			}
		});

		mETShop.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				// A typed name can always be shared as a new shop.
				if (StringUtil.isNullOrEmpty(key)) {
					mTVNewShop.setVisibility(View.GONE);
				} else {
					mTVNewShop.setVisibility(View.VISIBLE);
					mTVNewShop.setText(getString(R.string.screens_b_new_shop, key));
				}
				// Every edit starts a new search; mHandler drops older answers once their key no
				// longer matches the box.
				loadShops(key);
			}
		});
		mETDish.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterDishes(s.toString().trim());
			}
		});
	}

	/**
	 * The adapter searches the server; a name it does not find is offered as a new dish, the "-1"
	 * entry.
	 */
	private void filterDishes(final String key) {
		// The new-dish entry is added only after filtering completes, so it goes into the list the
		// filter produced.
		mDishAdapter.getFilter().filter(key, new Filter.FilterListener() {

			@Override
			public void onFilterComplete(int count) {
				addCreateDish(key);
			}
		});
	}

	private void loadShops(final String key) {
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				// The key goes with the result so mHandler can drop it if the box text has
				// changed.
				sendMessage(LOAD_SHOP_SUCCESS, key, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(LOAD_SHOP_FAILE, key, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				// An empty key lists nearby shops and any other key searches by name; both
				// requests carry mLatitude and mLongitude.
				if (StringUtil.isNullOrEmpty(key)) {
					return ShopReq.instance().getShareShopSearchList(mLatitude, mLongitude, "");
				}
				return ShopReq.instance().getSearchShopByKey(mLatitude, mLongitude, key);
			}
		});
	}

	private void loadDishes(final String shopId) {
		new ActionProcessor().startAction(this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult result) {
				// The shop id goes with the result so a load for a shop left by going back, or
				// replaced by another, is dropped.
				sendMessage(LOAD_DISH_SUCCESS, shopId, result);
			}

			@Override
			public void onError(ActionResult result) {
				sendMessage(LOAD_DISH_FAILE, shopId, result);
			}

			@Override
			public ActionResult onAsyncRun() {
				// All the shop's dishes are asked for with an empty key; typed names go through
				// the adapter's filter.
				return DishReq.instance().getShareDishSearchList(shopId, "");
			}
		});
	}

	private Handler mHandler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message carries the key or shop id and the result, in that order, as built by
			// sendMessage.
			Object[] objs = (Object[]) msg.obj;
			ActionResult result = (ActionResult) objs[1];
			switch (msg.what) {
			case LOAD_SHOP_SUCCESS:
				// Only the answer for what is typed now is shown.
				if (objs[0].equals(mETShop.getText().toString().trim())) {
					// With "noodle" now typed, a late answer for "noodl" fails the check above and
					// is ignored.
					showShops((List<ShopListModel>) result.ResultObject);
				}
				break;
			case LOAD_DISH_SUCCESS:
				// The shop's dishes are the list shown while no dish name is typed.
				if (mSelectShop != null && objs[0].equals(mSelectShop.getShop_id()) && result.ResultObject != null) {
					// A dropped load leaves the list as it was; an accepted one replaces it and
					// reruns the current name filter, which also adds the new-dish entry again.
					mDishList.clear();
					mDishList.addAll((List<DishListModel>) result.ResultObject);
					filterDishes(mETDish.getText().toString().trim());
				}
				break;
			case LOAD_SHOP_FAILE:
			case LOAD_DISH_FAILE:
				// Failures only show an error; both lists keep their rows.
				showErrorMsg(result);
				break;
			default:
				break;
			}
		}
	};

	private void sendMessage(int what, String key, ActionResult result) {
		// Results are posted to mHandler, so they are handled on the thread that created it, in
		// posting order.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = new Object[] { key, result };
		mHandler.sendMessage(msg);
	}

	/**
	 * With no search key the shops shared before are listed first.
	 */
	private void showShops(List<ShopListModel> shops) {
		mShopList.clear();
		// History joins only while the search box is empty; with 2 history shops and 5 nearby
		// results the list has 7 rows, history first.
		if (mETShop.getText().toString().trim().length() == 0 && mHistoryList != null) {
			mShopList.addAll(mHistoryList);
		}
		if (shops != null) {
			mShopList.addAll(shops);
		}
		mShopAdapter.notifyDataSetChanged();
	}

	private void addCreateDish(String key) {
		// Nothing is added for an empty key, or when the box has changed since this filter ran, so
		// a late filter does not add an old name.
		if (StringUtil.isNullOrEmpty(key) || !key.equals(mETDish.getText().toString().trim())) {
			return;
		}
		List<DishListModel> list = mDishAdapter.getmDataList();
		// A dish whose name equals the key exactly already covers it, so no duplicate entry is
		// added.
		for (DishListModel dish : list) {
			if (key.equals(dish.getDish_name())) {
				return;
			}
		}
		DishListModel create = new DishListModel();
		create.setDish_id("-1");
		create.setDish_name(key);
		// Index 0 puts the new-dish entry at the top.
		list.add(0, create);
		mDishAdapter.notifyDataSetChanged();
	}

	/**
	 * 选定店铺，进入选菜品
	 */
	private void selectShop(ShopListModel shop) {
		// A non-null mSelectShop marks the dish step; onBackPressed and the dish-load handling
		// check it.
		mSelectShop = shop;
		mShopStep.setVisibility(View.GONE);
		mDishStep.setVisibility(View.VISIBLE);
		mTVTitle.setText(R.string.share_select_dish_activity);
		// Clearing the dish name runs the filter, which shows the emptied list.
		mDishList.clear();
		mETDish.setText("");
		// Dishes are fetched by shop id, which is "0" for a new shop.
		loadDishes(shop.getShop_id());
	}

	/**
	 * Hands shop and dish to SharedDishActivity; the shop is kept for the share's location and
	 * the shop history.
	 */
	private void finishSelect(String dishId, String dishName) {
		SharedManager.getInstance().setSharedShopListModel(mSelectShop);
		Intent intent = new Intent(this, SharedDishActivity.class);
		intent.putExtra("_shop_name", mSelectShop.getShop_name());
		intent.putExtra("_shop_id", mSelectShop.getShop_id());
		intent.putExtra("_dish_name", dishName);
		intent.putExtra("_dish_id", dishId);
		// The shop's coordinates are stored as strings; for a new shop they are the location set
		// in onClick.
		intent.putExtra("_latitude", Double.parseDouble(mSelectShop.getLatitude()));
		intent.putExtra("_longitude", Double.parseDouble(mSelectShop.getLongitude()));
		// Brings the waiting SharedDishActivity back to the front, closing this page.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_with_back_title_btn_left:
			onBackPressed();
			break;
		case R.id.tv_create_new_shop:
			// A new shop has no id ("0") and takes the current location.
			ShopListModel shop = new ShopListModel();
			shop.setShop_id("0");
			// Named by the trimmed search text, which is not empty, since the button is hidden
			// while the box is empty.
			shop.setShop_name(mETShop.getText().toString().trim());
			shop.setLatitude(mLatitude);
			shop.setLongitude(mLongitude);
			selectShop(shop);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// From the dish step, back returns to the shop step.
		if (mSelectShop != null) {
			// Only the step views and the title change; the search text and the shop list stay as
			// they were.
			mSelectShop = null;
			mDishStep.setVisibility(View.GONE);
			mShopStep.setVisibility(View.VISIBLE);
			mTVTitle.setText(R.string.share_select_shop_activity);
		} else {
			super.onBackPressed();
		}
	}
}
