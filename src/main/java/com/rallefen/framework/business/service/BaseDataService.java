/*
 * Keeps a local database of areas, trades and scopes in step with a server and answers lookups on
 * it. loadBaseDataFromServer fetches the three lists, and saveCity, saveTrade and saveScope each
 * merge one list into its table inside a transaction: inserting new rows, updating changed ones
 * and deleting rows whose incoming status differs from isOkValue(). The stored server time is
 * advanced only after the city merge succeeds. getBaseData imports cities from a bundled asset
 * when no sync has ever stored a time and the area table is empty. Area IDs are hierarchical with
 * four characters per level, so queries choose a level with LIKE patterns of four or eight
 * underscores, and the current city is cached in a field and persisted as a system item.
 */
package com.rallefen.framework.business.service;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.business.model.ScopeModel;
import com.rallefen.framework.business.model.SystemItem;
import com.rallefen.framework.business.model.TradeModel;
import com.rallefen.framework.business.util.DBUtil;
import com.rallefen.framework.business.util.ServerAPIConstant;
import com.rallefen.framework.orm.DataAccessException;
import com.rallefen.framework.orm.DataManager;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.MessageException;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.util.api.ApiScheme;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

/**
 * 与框架服务有关的业务基类(城市/交易/商圈)
 */
public class BaseDataService {
	
	
	/**
	 * Characters per area level: getAreaName keeps the first currentLevel*LEVEL characters, so
	 * level 1 of 12345678 is 1234 and level 2 is the whole ID.
	 */
	private static final int LEVEL = 4;// 地址等级
	public static final String TAG = "BaseDataService";
	/**
	 * Created on first use by instance() and reused afterwards.
	 */
	private static BaseDataService INSTANCE = null;
	
	/**
	 * 数据储存同步对象
	 */
	private Object mSyncObj = new Object();
	/**
	 * 获取基本数据本地是否存在数据标识
	 */
	private static final int NO_EXIST = 0;
	/**
	 * Results of isCityExistOrUpdate: NO_EXIST when no local row has the ID, EXIST when the rows
	 * print the same text, NEED_UPDATE when they differ.
	 */
	private static final int EXIST = 1;
	private static final int NEED_UPDATE = 2;
	/**
	 * 切换城市广播动作
	 */
	public static final String ACTION_CITY_CHANGED = "CityService.City_Changed";
	/**
	 * 热门城市标识
	 */	
	private final static int IS_HOT = 1;
	/**
	 * Matches one area row by its exact ID; used by getCityFromAreaId.
	 */
	private static final String WHERE = "area_id = ? ";
	/**
	 * 当前所在城市
	 */
	private AreaModel mCurrentChooseCity;
	/**
	 * 客户端标识
	 */
	private String mAppSign = null;
	
	/**
	 * Status code that marks a record as active: the API scheme's OK value, or 1 when the
	 * application has no scheme. The save methods delete local copies of records whose status
	 * differs from it.
	 */
	private static int isOkValue(){
		int value = 1;
		ApiScheme mApiScheme = PDWApplicationBase.getInstance().getApiScheme();
		if(mApiScheme!=null) {
			value = mApiScheme.getStatusOkValue();
		}
		return value;
	}
	
	
	/**
	 * Reads the AppSign config value so that checkInit passes and the sync request can send it; a
	 * null config value leaves mAppSign null.
	 */
	private BaseDataService() {
		String  t = PackageUtil.getConfigString("AppSign");
		this.init(t);

	}

	/**
	 * Returns the same instance on every call after the first, so mCurrentChooseCity is shared by
	 * all callers.
	 */
	public static BaseDataService instance() {
		if (INSTANCE == null) {
			INSTANCE = new BaseDataService();
		}
		return INSTANCE;
	}
		
	/**
	 * 初始化
	 * @param appSign
	 */
	private void init( String appSign ){
		mAppSign = appSign;
	}
	
	/**
	 * 检查mAppSign是否初始化
	 */
	private void checkInit()throws MessageException{
		// mAppSign is only set by the constructor through init, so this throws only when the
		// AppSign config value was null.
		if( mAppSign == null ){
			throw new MessageException( "please invoke init() to set appsign first." );
		}
	}

	/**
	 * 获取当前城市.
	 */
	public AreaModel getCurrentCity(){
		// The cached city wins; otherwise the area ID stored under KEY_CURRENT_CITY_NAME is looked
		// up and cached. A missing item or unknown ID yields null and leaves the cache empty, so
		// the next call looks again.
		AreaModel temp = null;
		if (mCurrentChooseCity != null){
			temp = mCurrentChooseCity;
		} else {
			SystemItem item = SystemItemService.instance().getSystemItem("KEY_CURRENT_CITY_NAME");
			if (item == null){
				temp = null;
			} else {			
				mCurrentChooseCity = getCityFromAreaId(item.ItemValue);
				temp = mCurrentChooseCity;
			}
		}
		return temp;
	}
	/**
	 * 记录系统当前城市
	 * @param city
	 */	
	public void setCurrentCity(final AreaModel city) {
		// Saving and broadcasting run on a new thread, so this returns before the item is stored
		// and getCurrentCity keeps returning the old city until the thread sets the field.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				EvtLog.d(TAG, "setCurrentCity, " + city.AreaId + ", areaName: "
						+ city.AreaName);
				SystemItem item = new SystemItem();
				item.ItemKey = "KEY_CURRENT_CITY_NAME";
				item.ItemValue = city.AreaId;
				SystemItemService.instance().saveSystemItem(item);

				// 发出切换城市通知
				Intent intent = new Intent("TestCustomBroadCast");// 只有持有相同的action的接受者才能接收此广播
				intent.putExtra("action", ACTION_CITY_CHANGED);
				intent.putExtra("KEY_WORD_APP",
						PDWApplicationBase.CONTEXT.getPackageName());
				// The cache is set before the broadcast so that receivers calling getCurrentCity
				// already see the new city.
				mCurrentChooseCity = city;
				PDWApplicationBase.CONTEXT.sendBroadcast(intent);
			}
		}).start();
	}	
	/**
	 * 根据城市名得到城市对象
	 * @param cityName
	 * @return
	 */
	public AreaModel getCityFromCityName(String cityName){
		AreaModel model = null;
		// Holds mSyncObj so the lookup cannot interleave with a sync in getBaseDataFromServer or
		// getBaseData.
		synchronized (mSyncObj) {
			if( cityName == null || "".equals( cityName) ){
				return null;
			}
			DataManager dataManager = DBUtil.getDataManager();
			try {
				dataManager.open();
				// Eight underscores match IDs of exactly eight characters, the city level; the
				// name is matched as a substring anywhere in Area_Name.
				model = dataManager.get(AreaModel.class, "Area_Name like ? and Area_ID like \"________\"",
								new String[]{ "%" + cityName + "%" });
			} catch (DataAccessException e) {
				EvtLog.e(TAG,e);
			} finally {
				dataManager.close();
			}
			return model;
		}
	}
	
	/**
	 * 获取本地城市列表
	 */
	@SuppressLint("UseValueOf")
	public List<AreaModel> getCityList() {
		synchronized (mSyncObj) {
			long startTime = System.currentTimeMillis();
			EvtLog.d(TAG, "getCityList: start--" + startTime);
			DataManager dataManager = DBUtil.getDataManager();
			List<AreaModel> rs = null;
			try {
				dataManager.open();
				// Reads only city-level rows whose status_code is 1, ordered by order_by
				// descending.
				rs= dataManager.getList(
						AreaModel.class,
						true,
						"area_id like \"________\" and status_code = ?",
						new String[] { new Integer(1).toString()  },
						null, null, "order_by desc", null);
			} catch (DataAccessException e) {
				EvtLog.e(TAG,e);
			} finally {
				dataManager.close();
			}
			// An empty list is returned instead of null.
			if(rs == null){
				return new ArrayList<AreaModel>();
			}
			// The copy gets its sort letters and is then sorted by letter; Collections.sort is
			// stable, so cities sharing a letter keep the order_by descending order from the
			// query.
			List<AreaModel> cityList = filledData(new ArrayList<AreaModel>(rs));
            //对数据进行排序
            Collections.sort(cityList, new PinyinComparator());
            EvtLog.d(TAG, "getCityList.size:" + cityList.size());
			long endTime = System.currentTimeMillis();
			EvtLog.d(TAG, "getCityList: end--" + endTime);
			EvtLog.d(TAG, "getCityList: cost time:" + (endTime - startTime));			
			return cityList; 
		}
	}
	
	/**
	 * Sets each model's sort letter in place from the first character of AreaPinyin, upper-cased:
	 * beijing gives B, while an empty pinyin or a first character outside A to Z, such as a digit,
	 * gives #. Returns the same list.
	 */
	private List<AreaModel> filledData(List<AreaModel> date){

		for(int i=0; i<date.size(); i++){
			AreaModel sortModel = date.get(i);
			if(StringUtil.isNullOrEmpty(sortModel.AreaPinyin)){
				sortModel.setSortLetters("#");
			}else{
				// 取拼音首字母作为排序字母
				String pinyin = sortModel.AreaPinyin;
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString.toUpperCase());
				}else{
					sortModel.setSortLetters("#");
				}
			}
		}		
		return date;
	}
	
	/**
	 * 根据地址Id获取区域对象(不限于城市)
	 * @param areaId
	 * @return
	 */
	public AreaModel getCityFromAreaId(String areaId){
		AreaModel model = null;
		// Any ID length matches here, not only cities; unlike the city-list queries this runs
		// without mSyncObj.
		if(areaId == null || "".equals(areaId)){
			return null;
		}
		DataManager dataManager = DBUtil.getDataManager();
		try {
			dataManager.open();
			model = dataManager.get(AreaModel.class, WHERE, new String[]{areaId});
		} catch (DataAccessException e) {
			EvtLog.e(TAG,e);
		} finally{
			dataManager.close();
		}
		return model;
	}

	/**
	 * Time of the last successful city merge, sent as LastTime; 1970-01-01 when nothing is stored,
	 * which getBaseData and saveCity treat as never synced.
	 */
	public String getLastServerTime(){
		SystemItem item = SystemItemService.instance().getSystemItem("SERVER_TIME_GET_CITY");
		return item == null ? "1970-01-01" : item.ItemValue; 
	}
	
	/**
	 * 同步加载基础数据
	 */
	public void loadBaseDataFromServer(){
		EvtLog.d(TAG,"getBaseDataFromServer");
		try{
			// A null AppSign is only printed here; the request still goes out with a null AppSign
			// parameter.
			checkInit();
		}catch( MessageException me ){
			me.printStackTrace();
		}
		
		String url = ServerAPIConstant.getAPIUrl("Sys/GetBaseData3");
		try{					
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			// LastTime carries the stored sync time from getLastServerTime.
			getParams.add( new BasicNameValuePair( "LastTime", getLastServerTime() ) );
			getParams.add( new BasicNameValuePair( "AppSign", mAppSign ) );
			
			JsonResult jsonResult = HttpClientUtil.get( url, null, getParams );
			
			EvtLog.d(TAG,"getBaseDataFromServer, server responsed");

			// A null or failed response leaves local tables and the stored server time unchanged.
			if (jsonResult == null || !jsonResult.isOK()) {
				return;
			}

			List<AreaModel> sCities = new ArrayList<AreaModel>();
			List<AreaModel> cities = (List<AreaModel>)jsonResult.getData("AreaList", new TypeToken<List<AreaModel>>() {}.getType());
			// Records without an AreaId are dropped before merging, because saveCity matches local
			// rows by ID.
			for( AreaModel model : cities ){
				if(!StringUtil.isNullOrEmpty(model.AreaId)){
					sCities.add( model );
				}
			}

			// Trades and scopes are saved whatever the city result, but only a successful city
			// merge stores ServerCurrentTime, so after a failed city merge the next request sends
			// the old LastTime again.
			boolean isCitysOk = saveCity(sCities);
			List<TradeModel> trades = (List<TradeModel>)jsonResult.getData("TradeList", new TypeToken<List<TradeModel>>() {}.getType());
			saveTrade(trades);
			List<ScopeModel> scopes = (List<ScopeModel>)jsonResult.getData("ScopeList", new TypeToken<List<ScopeModel>>() {}.getType());
			saveScope(scopes);
			if(isCitysOk){
				SystemItem item = new SystemItem();
				item.ItemKey = "SERVER_TIME_GET_CITY";
				item.ItemValue =  jsonResult.getDataString("ServerCurrentTime");
				SystemItemService.instance().saveSystemItem(item);
				EvtLog.d(TAG,"save LastServerTime");
			}
		}catch( Exception e ){
			EvtLog.e( TAG, e );
		}		
	}	
	
	/**
	 * 同步加载基础数据并返回本地城市列表
	 * @return
	 * @throws MessageException
	 */
	public synchronized List<AreaModel> getBaseDataFromServer() throws MessageException{
		// Runs the sync and the local city query under both the instance lock and mSyncObj, so the
		// returned list reflects the merge just done.
		synchronized (mSyncObj) {
			loadBaseDataFromServer();
			return getCityList();
		}
	}
	
	/**
	 * Clears the area, trade and scope tables inside one transaction.
	 */
	private void deleteBaseData(){
		DataManager dataManager = DBUtil.getDataManager();
		dataManager.beginTransaction();
		dataManager.delete(AreaModel.class,null,null);
		dataManager.delete(TradeModel.class,null,null);
		dataManager.delete(ScopeModel.class,null,null);
		dataManager.endTransaction();
	}
	
	/**
	 * 同步加载基础数据，本地尚无区划数据时从内置文件导入城市数据
	 * @param context
	 * @throws MessageException
	 */
	public synchronized void getBaseData(Context context) throws MessageException{
		synchronized (mSyncObj) {		
			// Sync first; a stored time other than the default means a city merge has succeeded at
			// least once, and the asset import is then skipped.
			loadBaseDataFromServer();
			if (!getLastServerTime().equals("1970-01-01"))
				return;
			EvtLog.d(TAG,"getBaseData");
			try {
				// A non-empty area table also skips the import, so the asset only seeds an empty
				// database.
				List<AreaModel> isAll = getAllAreaIdList();
				if (isAll!=null&&isAll.size()>0)
					return;
				InputStream in = context.getResources().getAssets().open("base_data.txt");
				// Reads the whole asset into one buffer sized by available() and decodes it as
				// UTF-8 before parsing it as a JsonResult.
				int length = in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);				
				String res = EncodingUtils.getString(buffer,"UTF-8");
			
				JsonResult jsonResult = new JsonResult(res);
				if(jsonResult == null || !jsonResult.isOK()){
					return;
				}
				
				List<AreaModel> cities = (List<AreaModel>)jsonResult.getData("AreaList", new TypeToken<List<AreaModel>>() {}.getType());
				List<AreaModel> sCities = new ArrayList<AreaModel>();
				for( AreaModel model : cities ){
					// Unlike the server path, the asset import keeps only city-level IDs of
					// exactly eight characters.
					if(!StringUtil.isNullOrEmpty(model.AreaId) && model.AreaId.length()==8){
						sCities.add( model );
					}
				}

				// The result is ignored and no server time is stored, so a later call still sees
				// the default time but then finds the table non-empty and returns early.
				saveCity(sCities);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取本地所有省份
	 * @return
	 */
	public ArrayList<AreaModel> getProvinceFromLocal(){
		EvtLog.d( TAG, "getProvinceFromLocal" );
		List<AreaModel> rs = null;
		DataManager dmgr = DBUtil.getDataManager();
		try{
			dmgr.open();
			// Four underscores match IDs of exactly four characters, the first level; returns null
			// when the query throws.
			rs = dmgr.getList(AreaModel.class, true, "area_id like ?", new String[]{ "____"}, null, null, "Area_Pinyin asc", null ); 
		}catch( DataAccessException e ){
			EvtLog.e( TAG, e );
			return null;
		} finally{
			dmgr.close();
		}
		return new ArrayList<AreaModel>(rs);
	}
	/**
	 * Appending four underscores to the parent ID selects only direct children: parent 1234
	 * matches 12345678 but not 123456789012. Returns null when the query throws; area must not be
	 * null.
	 */
	public ArrayList<AreaModel> getChildCityFromLocal(AreaModel area){
		List<AreaModel> rs = null;
		DataManager dmgr = DBUtil.getDataManager();
		try {
			dmgr.open();
			rs = dmgr.getList(AreaModel.class, true, "area_id like ?",
					new String[] { area.AreaId + "____" }, null, null,
					"Area_Pinyin asc", null);
		} catch (DataAccessException e) {
			EvtLog.e(TAG, e);
			return null;
		} finally {
			dmgr.close();
		}
		return new ArrayList<AreaModel>(rs);
	}
	
	/**
	 * 根据省份获取该省份下的城市数据
	 * @param province 当前省份
	 * @return
	 */
	public ArrayList<AreaModel> getProvinceCityFromLocal( AreaModel province ){
		EvtLog.d( TAG, "getProvinceCityFromLocal, " + province.AreaId +  ",  areaName: " + province.AreaName );
		List<AreaModel> rs = null;
		DataManager dmgr = DBUtil.getDataManager();
		try{
			dmgr.open(); 
			// Same child query as getChildCityFromLocal, ordered by pinyin; province must not be
			// null.
			rs = dmgr.getList(AreaModel.class, true, "area_id like ?", new String[]{ province.AreaId + "____" }, null, null, "Area_Pinyin asc", null ); 
		}catch( DataAccessException e ){
			EvtLog.e( TAG, e );
			return null;
		} finally{
			dmgr.close();
		}
		return new ArrayList<AreaModel>(rs);
	}
	
	/**
	 * 根据当前城市获得下级区域
	 * @param city
	 * @return
	 */
	public List<AreaModel> getAreasFromCurrentCity( AreaModel city ){
		DataManager dmgr = DBUtil.getDataManager();
		// open() is outside the try block, so if it fails, close() is never reached. This method
		// can return null on error.
		dmgr.open();
		List<AreaModel> rs =null;
		try{
			// Direct children of the city, ordered by order_by descending rather than by pinyin.
			rs = dmgr.getList(AreaModel.class, true, "area_id like ?", new String[]{city.AreaId + "____" }, null, null, "order_by desc", null );
		}catch( DataAccessException e ){
			EvtLog.e( TAG, e );
		}finally{
			dmgr.close();
		} 
		return rs;
	}
	
	/**
	 * 查询热门城市
	 * @return
	 */
	@SuppressLint("UseValueOf")
	public ArrayList<AreaModel> getHotCity(){
		EvtLog.d( TAG, "getHotCity" );
		List<AreaModel> rs = null;
		DataManager dataManager = DBUtil.getDataManager();
		try{
			dataManager.open();
			// City-level rows whose is_hot_city equals IS_HOT, with no status filter; null when
			// the query throws.
			rs = dataManager.getList(AreaModel.class, true, "area_id like \"________\" and is_hot_city = ?", new String[]{ new Integer( IS_HOT ).toString()}, null, null, "order_by desc", null);
		}catch( DataAccessException e ){
			EvtLog.e( TAG,e );
		} finally {
			dataManager.close();
		}
		return rs == null ? null :  new ArrayList<AreaModel>(rs);
	}	

	/**
	 * 获取所有城市级的区划信息列表
	 */
	public ArrayList<AreaModel> getCountryList() {
		EvtLog.d( TAG, "getCountryList" );
		List<AreaModel> rs = null;
		DataManager dataManager = DBUtil.getDataManager();
		try {
			dataManager.open();
			// Every city-level row of any status, with no parameters bound; a query error is
			// logged as a warning and yields null.
			rs = dataManager.getList(AreaModel.class, true, "area_id like \"________\"", null, null, null, "order_by desc", null);
		} catch (DataAccessException e) {
			EvtLog.w(TAG, e);
		} finally {
			dataManager.close();
		}
		return rs == null ? null : new ArrayList<AreaModel>(rs);
	}	
	
	/**
	 * 通过拼音查询城市
	 * @param cityPinyin
	 * @return
	 */
	public ArrayList<AreaModel> searchCityByPinyin( String cityPinyin ){
		List<AreaModel> rs = null;
		DataManager dataManager = DBUtil.getDataManager();
		try{
			dataManager.open();
			// Substring match on area_pinyin across all levels and statuses, with no ordering;
			// null when the query throws.
			rs = dataManager.getList(AreaModel.class, "area_pinyin like ?", new String[]{ "%"+cityPinyin+"%" } );
		}catch( DataAccessException e ){
			EvtLog.e( TAG, e );
		} finally {
			dataManager.close();
		}
		return rs == null ? null : new ArrayList<AreaModel>(rs);
	}
	
	/**
	 * Merges cities into AREA_MODEL inside one transaction and returns false only when the batch
	 * was rolled back; a null or empty list counts as success, which lets loadBaseDataFromServer
	 * advance the server time.
	 */
	private boolean saveCity(List<AreaModel> cityList) {
		long start = System.currentTimeMillis();
		EvtLog.d(TAG, "saveCity start:" + start );
		
		boolean isAllOk = true;
		if ((cityList == null) || (cityList.size() == 0)) {
			EvtLog.w(TAG, "saveCity end, empty list");
			return isAllOk;
		}
		boolean isOk = true;
		DataManager dataManager = DBUtil.getDataManager();
		try {
			dataManager.beginTransaction();
			// getAllAreaIdList reads through DBUtil.getDataManager() while this transaction is open.
			// It returns rows of every level and status, so each record is matched by its ID.
			List<AreaModel> localCityList = getAllAreaIdList();
			int citySize = cityList.size();
			
			// Read once before the loop so that a city whose ID changed can be re-pointed below.
			AreaModel currentAreaModel = getCurrentCity();
			for (int i = 0; i < citySize; i++) {
				AreaModel city = cityList.get(i);
				if (city == null) {
					continue;
				}
				// 检查是否已经存在城市信息：0--没有；1--有；2--需更新
				int existFlag = isCityExistOrUpdate(city, localCityList);
				
				// Only before the first stored sync: when an incoming city has the current city's
				// name but another ID, the cached model is given the new ID and saved again
				// through setCurrentCity, so a stored city named X with ID A ends up with ID B.
				if (currentAreaModel != null && (getLastServerTime().equals(
						"1970-01-01") && currentAreaModel.AreaName
						.equals(city.AreaName))) {
					if (!currentAreaModel.AreaId.equals(city.AreaId)) {
						currentAreaModel.AreaId = city.AreaId;
						setCurrentCity(currentAreaModel);
					}
				}
				
				// Inactive status deletes a local copy if there is one and is otherwise ignored;
				// an active city is updated when its text differs, inserted when absent and left
				// alone when EXIST.
				if (city.StatusCode!=isOkValue()) {
					if (existFlag == NO_EXIST) {
						continue;
					} else {
						// The city helpers return true whatever happens, so isOk stays true here
						// and a rollback comes from the exception path.
						isOk &= deleteCityFromLocal(city, dataManager);
					}
					// 需要更新
				} else if (existFlag == NEED_UPDATE) {
					isOk &= updateCityToLocal(city, dataManager);
					// 不存在则添加
				} else if (existFlag == NO_EXIST) {
					isOk &= insertCityToLocal(city, dataManager);
				}
			}

			EvtLog.d(TAG, "isOk :  " + isOk + ", isAllOk :  " + isAllOk);
			if (!isOk) {
				// 保存失败，回滚事务
				dataManager.rollBack();
				isAllOk = false;
			} else {
				dataManager.endTransaction();				
			}
		} catch (Exception e) {
			isAllOk = false;
			EvtLog.w(TAG, e);
			if (dataManager != null){
				dataManager.rollBack();
			}
		}
		EvtLog.d(TAG, "saveCity end, size: " + cityList.size());
		long end = System.currentTimeMillis();
		EvtLog.d(TAG, "saveCite end:" + end);
		EvtLog.d(TAG, "time:" + (end - start));
		return isAllOk;
	}

	/**
	 * Same merge as saveCity for trades, matched only by TradeId; with no content comparison,
	 * every active trade already present is updated. Commit or rollback is decided in finally from
	 * isOk.
	 */
	private boolean saveTrade( List<TradeModel> tradeList ){
		EvtLog.d( TAG, "saveTrade");
		boolean isAllOk = true;
		if ( tradeList == null || tradeList.size() == 0) {
			EvtLog.w( TAG, "saveTrade end, empty list");
			return isAllOk;
		}
		boolean isOk = true;
		DataManager dataManager = DBUtil.getDataManager(); 
		try {
			dataManager.beginTransaction();
			// Local trades are read once, through the same manager that holds the transaction.
			List<TradeModel> list = dataManager.getList( TradeModel.class, null, null );
			int tradeSize = tradeList.size();
			EvtLog.d( TAG, "size : " + tradeSize);
			for( int i =0 ; i < tradeSize;i++ ){
				TradeModel trade = tradeList.get(i);
				if( trade == null ){
					continue;
				}
				boolean isFound = isTradeExist( trade, list );
				if( trade.StatusCode!=isOkValue() ){
					if( !isFound ){
						continue;
					}else{
						// The trade delete and insert helpers pass on the manager's result, so a
						// failed delete or insert turns isOk false and the batch is rolled back in
						// finally.
						isOk&=deleteTradeFromLocal(trade, dataManager);
					}
				} else if( isFound ){
					isOk&=updateTradeToLocal(trade, dataManager);
				} else {
					isOk&=insertTradeToLocal(trade, dataManager);
				}
			}
		}catch(Exception e){
			isAllOk = false;
			EvtLog.e( TAG,e );
		}finally{
			EvtLog.d( TAG, "isOk : " + isOk + ", isAllOk : " + isAllOk );
			if( !isOk ){
				dataManager.rollBack();
				isAllOk = false;
			}else{
				dataManager.endTransaction();
			}
		}
		EvtLog.d( TAG, "saveTrade end, size: "+tradeList.size());
		return isAllOk;
	}
	
	/**
	 * Same merge as saveTrade for scopes, matched only by ScopeId, with every active scope already
	 * present updated.
	 */
	private boolean saveScope( List<ScopeModel> scopeList ){
		EvtLog.d( TAG, "saveScope");
		boolean isAllOk = true;
		if( scopeList == null || scopeList.size() == 0 ){
			EvtLog.w( TAG,"saveScope end, empty list");
			return isAllOk;
		}
		boolean isOk = true;
		DataManager dataManager = DBUtil.getDataManager();
		try{
			dataManager.beginTransaction();
			List<ScopeModel> list = dataManager.getList( ScopeModel.class, null, null );
			int scopeSize = scopeList.size();
			EvtLog.d( "test","size: " + scopeSize);
			for( int i = 0; i < scopeSize; i++ ){
				ScopeModel scope = scopeList.get(i);
				if(scope == null){
					continue;
				}
				boolean isFound = isScopeExist( scope, list );
				// Inactive scopes are deleted locally when found and skipped otherwise.
				if( scope.StatusCode != isOkValue()){
					if( !isFound ){
						continue;
					}else{
						isOk&=deleteScopeFromLocal(scope,dataManager);
					}
				} else if( isFound ){
					isOk&=updateScopeToLocal( scope,dataManager );
				} else {
					isOk&=insertScopeToLocal( scope,dataManager );
				}
			}
		} catch( Exception e ){
			EvtLog.e( TAG, e );
			isAllOk = false;
			dataManager.rollBack();
		}finally{
			EvtLog.d( TAG,"isOk: " + isOk +", isAllOk: " + isAllOk );
			if( !isOk ){
				dataManager.rollBack();
				isAllOk = false;
			}else{
				dataManager.endTransaction();
			}
		}
		EvtLog.d( TAG, "saveScope end, size: "+ scopeList.size());
		return isAllOk;
	}
	
	/**
	 * Scans for the local row with the same AreaId and compares the two models' toString text,
	 * trimmed and ignoring case; the first matching ID decides, so with duplicate local IDs only
	 * the first row counts.
	 */
	private int isCityExistOrUpdate(AreaModel city, List<AreaModel> localCityList) {
		int flag = NO_EXIST;
		for (AreaModel localCity : localCityList) {
			if (localCity.AreaId.equals(city.AreaId)) {
				if (localCity.toString().trim().equalsIgnoreCase(city.toString().trim())) {
					flag = EXIST;
				} else {
					flag = NEED_UPDATE;
				}
				break;
			}
		}
		return flag;
	}	
	

	
	/**
	 * 删除本地数据库的城市
	 * @param city
	 */
	private boolean deleteCityFromLocal(AreaModel city, DataManager dataManager) {
		// Raw SQL delete by Area_ID; returns true whatever the statement affected.
		EvtLog.d(TAG, "deleteCityFromLocal, " + city.AreaId + ", areaName : " + city.AreaName);
		dataManager.execSQL("DELETE\tFROM AREA_MODEL WHERE Area_ID = ?",
				new Object[] { city.AreaId });
		return true;
	}

	/**
	 * 插入一城市到本地数据库
	 * @param city
	 */
	private boolean insertCityToLocal(AreaModel city, DataManager dataManager) {
		// Writes the six columns saveCity tracks; any other AreaModel column keeps its table
		// default.
		dataManager
				.execSQL(
						"INSERT INTO AREA_MODEL(Area_ID, Area_Name, Area_Pinyin,Is_Hot_City,Order_By,Status_Code) values(?,?,?,?,?,?)",
						new Object[] { city.AreaId, city.AreaName,
								city.AreaPinyin, city.IsHotCity, city.OrderBy,
								city.StatusCode });
		return true;
	}

	/**
	 * 更新城市到本地数据库
	 * @param city
	 */
	private boolean updateCityToLocal(AreaModel city, DataManager dataManager) {			
		// Rewrites the same six columns on the row whose Area_ID equals the incoming ID, then
		// returns true.
		EvtLog.d(TAG, "updateCityToLocal, " + city.AreaId + ", " + city.AreaName);
		ContentValues values = new ContentValues();
		values.put("Area_ID", city.AreaId);
		values.put("Area_Name", city.AreaName);
		values.put("Area_Pinyin", city.AreaPinyin);
		values.put("Is_Hot_City", city.IsHotCity);
		values.put("Order_By", city.OrderBy);
		values.put("Status_Code", city.StatusCode);
		dataManager.updateByClause(AreaModel.class, values, "Area_ID=?",
				new String[] { city.AreaId });
		return true;
	}		

	/**
	 * Linear scan per incoming trade, so a merge makes up to incoming times local comparisons;
	 * list must not be null.
	 */
	private boolean isTradeExist( TradeModel model, List<TradeModel> list ){
		for( TradeModel tmpModel : list ){
			if( tmpModel.TradeId.equals( model.TradeId ) ){
				return true;
			}
		}
		return false;
	}
	private boolean deleteTradeFromLocal( TradeModel trade, DataManager dataManager ){
		// Deletes by trade_id and passes on the manager's result so saveTrade can roll back on
		// failure.
		return dataManager.delete( TradeModel.class, "trade_id = ?", new String[]{ trade.TradeId } );
	}

	/**
	 * A DataAccessException is logged and reported as false, which makes saveTrade roll back the
	 * batch.
	 */
	private boolean insertTradeToLocal( TradeModel trade, DataManager dataManager ){
		try{
			dataManager.insert( trade );
			return true;
		}catch( DataAccessException e ){
			EvtLog.e( TAG, e  );
		}
		return false;
	}
	
	/**
	 * Rewrites name, order and status on the row keyed by Trade_Id, then returns true.
	 */
	private boolean updateTradeToLocal( TradeModel trade, DataManager dataManager ){
		ContentValues values = new ContentValues();
		values.put( "Trade_Id", trade.TradeId );
		values.put( "Trade_Name", trade.TradeName );
		values.put( "Order_By", trade.OrderBy );
		values.put( "Status_Code", trade.StatusCode );
		dataManager.updateByClause( TradeModel.class, values, "Trade_Id=?", new String[]{ trade.TradeId } );
		return true;
	}
	
	/**
	 * Linear scan by ScopeId, the scope counterpart of isTradeExist.
	 */
	private boolean isScopeExist( ScopeModel model, List<ScopeModel> list ){
		for( ScopeModel tmpModel : list ){
			if( tmpModel.ScopeId.equals( model.ScopeId ) ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Deletes by scope_id and passes on the manager's result.
	 */
	private boolean deleteScopeFromLocal( ScopeModel scope, DataManager dataManager ){
		return dataManager.delete( ScopeModel.class, "scope_id=?", new String[]{ scope.ScopeId } );
	}
	
	/**
	 * A DataAccessException is logged and reported as false, which makes saveScope roll back the
	 * batch.
	 */
	private boolean insertScopeToLocal( ScopeModel scope, DataManager dataManager ){
		try {
			dataManager.insert( scope );
			return true;
		}catch( DataAccessException e ){
			EvtLog.e( TAG, e );
		}
		return false;
	}
	
	/**
	 * Rewrites name, order and status on the row keyed by scope_id, then returns true.
	 */
	private boolean updateScopeToLocal( ScopeModel scope, DataManager dataManager ){
		ContentValues values = new ContentValues();
		values.put( "scope_id", scope.ScopeId );
		values.put( "scope_name", scope.ScopeName );
		values.put( "Order_By", scope.OrderBy );
		values.put( "Status_Code", scope.StatusCode );
		dataManager.updateByClause(  ScopeModel.class, values, "scope_id=?", new String[]{ scope.ScopeId } );
		return true;
	}
	
	/**
	 * Prepends an "全部" entry that carries the given areaId and is preselected. If there is no
	 * current city or the district query failed, the list holds only that entry.
	 */
	public List<AreaModel> getDistrictList(String areaId){
		// The district query runs only when a current city exists; otherwise the list starts empty
		// before the prepended entry.
		AreaModel city = this.getCurrentCity();
		List<AreaModel> list = city == null ? null : this.getAreasFromCurrentCity(city);
		if (list == null) {
			list = new ArrayList<AreaModel>();
		}
		AreaModel areaModel = new AreaModel();
		areaModel.AreaId = areaId;
		areaModel.AreaName = "全部";
		areaModel.IsSelected = 1;
		list.add(0, areaModel);
		return list;
	}
	
	/**
	 * 获取所选择的区域ID中的商圈列表
	 * @param areaId 当前所选择区域ID
	 * @return 返回指定区域中的商圈列表
	 */
	public List<ScopeModel> getScopeListByAreadId(String areaId) {
		// Scopes belong to an area by ID prefix, so every scope whose ID starts with areaId
		// matches, at any depth below it.
		String where = "scope_id like ?";

		List<ScopeModel> list = null;
		DataManager dmgr = DBUtil.getDataManager();
		dmgr.open();
		try {
			list = dmgr.getList(ScopeModel.class, where, new String[]{ areaId + "%" }, "order_by desc" , null);
		} catch (DataAccessException e) {
			EvtLog.e(TAG, e);
		} finally {
			dmgr.close();
		}
		return list;
	}
	
	/**
	 * 得到热门的商圈
	 * @param areaID
	 * @return
	 */
	public List<ScopeModel> getHotScopeList( String areaID ){
		List<ScopeModel> list = null;
		// IS_HOT is written into the SQL text while the area prefix goes through a bound
		// parameter; the result is a copy, or null when the query throws.
		String where = "scope_id like ? and is_hot_scope = "+IS_HOT; 
		DataManager dManager = DBUtil.getDataManager();
		dManager.open();
		try{
			list = dManager.getList(ScopeModel.class, true, where, new String[]{ areaID + "%" }, null, null, "order_by desc", null );
		}catch( DataAccessException e ){
			EvtLog.e( TAG, e );
		} finally{
			dManager.close();
		}
		return list == null ? null : new ArrayList<ScopeModel>(list);
	}
	
	/**
	 * 根据当前城市得到设置了热门的商圈
	 * @param currentCity
	 * @return
	 */
	public List<ScopeModel> getHotScopeList( AreaModel currentCity ){
		// currentCity must not be null; its AreaId is used as the scope-ID prefix.
		return getHotScopeList( currentCity.AreaId );
	}
	
	/**
	 * 获取交易列表(ID不少于8位)
	 * 
	 * @return 返回交易列表
	 */
	public List<TradeModel> getTradeList() {
		DataManager dmgr = DBUtil.getDataManager();
		dmgr.open();
		List<TradeModel> list = null;
		try {
			// Eight underscores followed by % match trade IDs of at least eight characters.
			list = dmgr.getList(TradeModel.class,
					"Trade_Id like  \"________%\"", null, "order_by desc",
					null);
		} catch (DataAccessException e) {
			EvtLog.e(TAG, e);
		} finally {
			dmgr.close();
		}
		return list;
	}
	
	/**
	 * 获取所有的商圈列表
	 * 
	 * @return 返回所有的商圈列表
	 */
	public List<ScopeModel> getAllScopeList() {
		DataManager dmgr = DBUtil.getDataManager();
		dmgr.open();
		List<ScopeModel> list = null;
		try {
			// Every scope of every status, ordered by order_by descending; null when the query
			// throws.
			list = dmgr.getList(ScopeModel.class, null, null, "order_by desc",
					null);
		} catch (DataAccessException e) {
			EvtLog.e(TAG, e);
		} finally {
			dmgr.close();
		}
		return list;
	}
	
	/**
	 * 获取本地所有区划数据
	 * @return
	 */
	public List<AreaModel> getAllAreaIdList(){
		// Every area row of every level and status, unsorted; null when the query throws. saveCity
		// uses it as the local side of the merge and getBaseData as its emptiness check.
		DataManager dmgr = DBUtil.getDataManager();
		dmgr.open();
		List<AreaModel> list = null;
		try {
			list = dmgr.getList(AreaModel.class, null, null);
		} catch (DataAccessException e) {
			EvtLog.e(TAG, e);
		} finally {
			dmgr.close();
		}
		return list;
	}
	
	/**
	 * 获取ID为4位的交易
	 * 
	 * @return 返回该交易
	 */
	public TradeModel getTradeForApp() {

		DataManager dmgr = DBUtil.getDataManager();
		dmgr.open();
		TradeModel mTrade = null ;
		try {
			// Looks up a trade whose ID has exactly four characters; null when none exists or the
			// query throws.
			mTrade = dmgr.get(TradeModel.class,
					"Trade_Id like  \"____\"", null);
		} catch (DataAccessException e) {
			EvtLog.e(TAG, e);
		} finally {
			dmgr.close();
		}
		return mTrade;
	}

	/**
	 * 根据地址Id和等级到地址名称
	 * @param areaID 地址Id 
	 * @param currentLevel 当前层级数
	 * @return
	 */
	public String getAreaName(String areaID, int currentLevel) {
		// An ID shorter than the requested level, such as 1234 at level 2, returns an empty
		// string, as do a missing row and a query error.
		if (areaID == null || areaID.length() < currentLevel * LEVEL) {
			return "";
		}
		String levelAreaId = areaID.substring(0, currentLevel * LEVEL);
		DataManager dmgr = DBUtil.getDataManager();
		dmgr.open(); 
		try {
			AreaModel province = dmgr.get(AreaModel.class, "Area_ID=?",
					new String[] { levelAreaId });
			if (province != null) {
				return province.AreaName;
			}
		} catch (DataAccessException e) {
			EvtLog.e(TAG, e);
		}finally {
			dmgr.close();
		}
		return  "";
	}

	/**
	 * 获得详细的区域名称,根据AreaId拆分，并分别到数据库取得
	 * @param areaID 地址ID
	 * @return 返回获取到的详细地址名称
	 */
	public String[] getDetailAreaName(String areaID) {
		// One slot per four-character level, filled in level order: a 12-character ID calls
		// getAreaName with levels 1, 2 and 3. areaID must not be null.
		String[] rs = new String[areaID.length() / LEVEL];
		int currentLevel = 1;
		for( int i=0;i<areaID.length();i+=LEVEL ){
			rs[ i/LEVEL ] = getAreaName( areaID, currentLevel );
			currentLevel++;
		}
		return rs;
	}
	
	/**
	 * 根据商圈Id获取商圈名称
	 * @param scopeID 商圈Id
	 * @return 返回所对应的商圈名称
	 */
	public String getScopeName(String scopeID) {
		DataManager dmgr = DBUtil.getDataManager();
		dmgr.open();
		try {
			// An unknown scopeID and a query error both give an empty string, so callers cannot
			// tell them apart.
			ScopeModel scope = dmgr.get( ScopeModel.class, "scope_id=?", new String[]{ scopeID } );
			if( scope == null ){
				return "";
			}
			return scope.ScopeName;
		} catch (DataAccessException e) {
			EvtLog.e( TAG, e );
		} finally {
			dmgr.close();
		}
		return "";
	}

	/**
	 * 根据交易ID获取交易名称
	 * 
	 * @param tradeID
	 *            交易ID
	 * @return 返回交易名称
	 */
	public String getTradeName(String tradeID) {
		DataManager dmgr = DBUtil.getDataManager();
		dmgr.open();
		try {
			// An unknown tradeID and a query error both give an empty string.
			TradeModel trade = dmgr.get( TradeModel.class, "Trade_Id=?", new String[]{ tradeID } );
			if( trade == null ){
				return "";
			}
			return trade.TradeName;
		} catch (DataAccessException e) {
			EvtLog.e( TAG, e );
		} finally {
			dmgr.close();
		}
		return "";
	}
	
	
	/**
	 * Orders by sort letter with @ first and # last, and letters A to Z compared as strings, so
	 * entries from filledData run A to Z followed by #.
	 */
	private class PinyinComparator implements Comparator<AreaModel> {

		@Override
		public int compare(AreaModel o1, AreaModel o2) {
			// Entries with the same sort letter compare equal.
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			}
			// Either operand being @ or # decides the order before the plain string comparison, so
			// # sorts after Z even though its character code is lower.
			if ("@".equals(o1.getSortLetters()) || "#".equals(o2.getSortLetters())) {
				return -1;
			} else if ("#".equals(o1.getSortLetters()) || "@".equals(o2.getSortLetters())) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}		
	
}
