/*
 * Stores the city list in the app database and tracks which city is selected through the SELECTED
 * flag on its row. saveCityList replaces the whole table and carries the old selection over to the
 * new list. The getters read rows back and log errors instead of throwing them. The id "0" stands
 * for the all-cities entry that saveCityList adds.
 */
package com.rallefen.yw.business.database.dao;

import android.content.Context;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.orm.DataAccessException;
import com.rallefen.framework.orm.DataManager;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.model.viewmodel.CityModel;
import com.rallefen.yw.util.DBUtil;

import java.util.List;

public class CityDao {
	private static final String TAG = "CityDao";
	private static final String EQUAl = " = ";
	private static final String QUOTES = "\"";
	private static CityDao INSTANCE;
	private Context mContext;

	private CityDao() {
		mContext = PDWApplicationBase.CONTEXT;
	}

	public static CityDao instance() {
		if (INSTANCE == null) {
			INSTANCE = new CityDao();
		}

		return INSTANCE;
	}
	
	
	/**
	 * Falls back to "0", the all-cities entry, when no row is selected.
	 */
	public String getLocalCityId() {
		CityModel model = instance().getSelectedCity();
		return (model != null ? model.getCityId() : "0");
	}

	public void saveCityList(List<CityModel> list) {
		CityModel selected = getSelectedCity();
		// The selection is read before the stored cities are deleted; after that it could no longer be found.
		CityModel cityModel = new CityModel();
		// The all-cities entry is selected when nothing was selected before or when it was the
		// selection itself.
		if (selected == null || (selected != null && selected.getCityId().equals("0"))) {
			cityModel.setSelected(true);
		} else {
			cityModel.setSelected(false);
		}

		cityModel.setCityName("全国");
		cityModel.setCityId("0");
		// Changes the caller's list by placing the all-cities entry first.
		list.add(0, cityModel);
		saveCityList(list, selected, true);
	}

	/**
	 * Appends without clearing, so rows stored earlier remain.
	 */
	public boolean saveCityList(List<CityModel> list, CityModel selectCity) {
		return saveCityList(list, selectCity, false);
	}

	/**
	 * Deletes, when asked, and inserts inside one transaction, and a DataAccessException rolls it
	 * all back. Example: the old selection is id "12". If the new list contains "12", that row is
	 * saved as selected; if it does not, only the all-cities entry can still be selected, and that
	 * happens only when it was selected before.
	 */
	private boolean saveCityList(List<CityModel> list, CityModel selectCity, boolean clear) {
		DataManager dataMgr = DBUtil.getDataManager();

		try {
			dataMgr.beginTransaction();
			if (clear) {
				dataMgr.delete(CityModel.class, null, null);
			}
			int length = list.size();
			for (int i = 0; i < length; i++) {
				CityModel item = list.get(i);
				if (selectCity != null) {
					if (selectCity.getCityId().equals(item.getCityId())) {
						item.setSelected(true);
					}
				}
				dataMgr.insert(item);
			}

			dataMgr.endTransaction();
			return true;
		} catch (DataAccessException e) {
			dataMgr.rollBack();
			return false;
		}
	}

	public boolean clearCityList() {
		DataManager dataMgr = DBUtil.getDataManager();
		dataMgr.delete(CityModel.class, null, null);

		return true;
	}

	public List<CityModel> getCityList() {
		List<CityModel> list = null;
		DataManager dataMgr = DBUtil.getDataManager();
		try {
			list = dataMgr.getList(CityModel.class, null, null, null, null);

		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}

		return list;
	}
	
	
	public CityModel getCityById(String city_id){
		List<CityModel> list = null;
		DataManager dataMgr = DBUtil.getDataManager();
		try {
			// Concatenating with "" turns a null id into the text "null", which matches no row.
			// Query errors are logged and treated as no match.
			list = dataMgr.getList(CityModel.class, "CITYID = ?", new String[]{city_id+""}, null, null);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
		if(list != null ) if(list.size() > 0) return list.get(0);
		return null;
	}
	public CityModel getCityByName(String city_name){
		List<CityModel> list = null;
		DataManager dataMgr = DBUtil.getDataManager();
		try {
			list = dataMgr.getList(CityModel.class, "CITYNAME = ?", new String[]{city_name+""}, null, null);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
		// Returns the first match only, or null.
		if(list != null ) if(list.size() > 0) return list.get(0);
		return null;
	}

	public CityModel getSelectedCity() {
		CityModel model = null;
		DataManager dataMgr = DBUtil.getDataManager();
		try {
			// Selection is stored as 1 in the SELECTED column.
			model = dataMgr.get(CityModel.class, "SELECTED = ?", new String[] { "1" });

		} catch (Exception e) {
			EvtLog.w(TAG, e);

		}

		return model;
	}

	/**
	 * Either argument may be null. Rows are matched by CITYID, and errors are logged rather than
	 * rethrown.
	 */
	public void setSelectedCity(CityModel old, CityModel city) {
		DataManager dataMgr = DBUtil.getDataManager();
		try {
			if (old != null) {
				old.setSelected(false);
				dataMgr.updateByClause(CityModel.class, old, "CITYID = ?", new String[] { old.getCityId() });
			}
			if (city != null) {
				city.setSelected(true);
				dataMgr.updateByClause(CityModel.class, city, "CITYID = ?", new String[] { city.getCityId() });
			}
		} catch (Exception e) {
			EvtLog.e(TAG, e);
		}
	}
}
