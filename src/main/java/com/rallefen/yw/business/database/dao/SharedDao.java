/*
 * Keeps a short history of shops for shared messages. Saving drops any earlier row with the same
 * shop name and id, and reading trims the table to the five newest rows by _id.
 */
package com.rallefen.yw.business.database.dao;

import com.rallefen.framework.orm.DataAccessException;
import com.rallefen.framework.orm.DataManager;
import com.rallefen.yw.model.datamodel.SharedHistoryShopModel;
import com.rallefen.yw.util.DBUtil;

import java.util.List;

/**
 * 
 * @ClassName: SharedDao  
 * @Description: 共享
 */
public class SharedDao {
	private static final String TAG="SharedDao";
	private static SharedDao INSTANCE ;
	private static final String SHARED_SHOP_HISTORY_COUNT = "5";//共享消息列表存历史店铺的数量
	private SharedDao(){}
	public static SharedDao getInstance(){
		if (INSTANCE == null ) {INSTANCE = new SharedDao();}
		return INSTANCE;
	}
	/**
	 * 
	 * @Title: getSharedHistoryShopModels  
	 * @Description: 获取共享-历史店铺列表,数据库5个
	 * @return: List<SharedHistoryShopModel>
	 */
	public List<SharedHistoryShopModel> getSharedHistoryShopModels(){
		DataManager dataMgr = DBUtil.getDataManager();
		List<SharedHistoryShopModel> list = null;
		try {
			// Rows come sorted by _id descending and capped at five, so the list holds the newest
			// five.
			list = dataMgr.getList(SharedHistoryShopModel.class, true, null, null, null, null, "_id desc",SHARED_SHOP_HISTORY_COUNT);
			if(list!=null&&list.size()>=Integer.parseInt(SHARED_SHOP_HISTORY_COUNT)){
				// Deletes everything older than the oldest row returned. Example: with ids 3 to 9
				// the list holds 9, 8, 7, 6 and 5, so rows 3 and 4 are removed. The returned list
				// is the one read before this delete.
				dataMgr.delete(SharedHistoryShopModel.class, "_id < "+list.get(list.size()-1)._id ,null);
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 
	 * @Title: saveSharedShopHistory  
	 * @Description: 存储店铺到历史列表
	 * @return: void
	 */
	public void saveSharedShopHistory(SharedHistoryShopModel sharedHistoryShopModel){
		if(sharedHistoryShopModel!=null){
			DataManager dataMgr = DBUtil.getDataManager();
			try {
				// A shop counts as already stored only when both its name and its id match.
				SharedHistoryShopModel temp= dataMgr.get(SharedHistoryShopModel.class, "shop_name = ? and shop_id = ?", new String[]{sharedHistoryShopModel.getShop_name(),sharedHistoryShopModel.getShop_id()});
				if(temp!=null){
					//如果当前店铺在数据库出现过，则先删除数据库中的对应店铺的信息
					dataMgr.delete(SharedHistoryShopModel.class, "shop_name = ? and shop_id = ?", new String[]{sharedHistoryShopModel.getShop_name(),sharedHistoryShopModel.getShop_id()});
				}
				dataMgr.save(sharedHistoryShopModel);
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
	}

}
