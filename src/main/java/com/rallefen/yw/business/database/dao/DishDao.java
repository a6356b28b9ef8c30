/*
 * Saves and reads shared and recommended dish rows in the app database, grouped by an integer
 * type.
 */
package com.rallefen.yw.business.database.dao;

import com.rallefen.framework.orm.DataAccessException;
import com.rallefen.framework.orm.DataManager;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.model.viewmodel.DishListModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.util.DBUtil;

import java.util.List;

public class DishDao {
	private static final String TAG = "DishDao";
	private static final String DISHID = "dishid";

	private static DishDao INSTANCE;

	private DishDao() {
	}

	public static DishDao instance() {
		if (INSTANCE == null) {
			INSTANCE = new DishDao();
		}
		return INSTANCE;
	}

	public List<SharedModel> getRecommentList(int type) {
		DataManager dataMgr = DBUtil.getDataManager();
		List<SharedModel> list = null;
		try {
			list = dataMgr.getList(SharedModel.class, "type = ?", new String[] { type + "" }, null, null);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}

		return list;
	}

	/**
	 * Stamps each item with the type and inserts it in one transaction. Existing rows of that type
	 * are kept, so clearShareListByType must run first to replace them.
	 */
	public boolean saveSharedListByType(List<SharedModel> list, int type) {
		DataManager dataMgr = DBUtil.getDataManager();
		try {
			dataMgr.beginTransaction();
			int length = list.size();
			for (int i = 0; i < length; i++) {
				SharedModel item = list.get(i);
				item.setType(type);
				dataMgr.insert(item);
			}
			dataMgr.endTransaction();
			return true;
		} catch (DataAccessException e) {
			dataMgr.rollBack();
			return false;
		}
	}

	public boolean clearShareListByType(int type) {
		DataManager dataMgr = DBUtil.getDataManager();
		dataMgr.delete(SharedModel.class, "type = ?", new String[] { type + "" });
		return true;
	}

	/**
	 * Returns true only if the insert raised no exception.
	 */
	public boolean insertRecomment(DishListModel dish) {
		DataManager dataMgr = DBUtil.getDataManager();
		boolean other = false;
		try {
			dataMgr.insert(dish);
			other = true;
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
		return other;
	}

}
