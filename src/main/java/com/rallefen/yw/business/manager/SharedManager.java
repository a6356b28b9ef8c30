/*
 * Tracks the shop currently being shared and records it afterwards. setSharedShopListModel keeps
 * the shop in a static field. saveSharedShopHistory converts it to a history model, hands it to
 * SharedDao and clears the field. getSharedShopHistory converts the stored history back into
 * ShopListModel objects.
 */
package com.rallefen.yw.business.manager;

import com.rallefen.yw.business.database.dao.SharedDao;
import com.rallefen.yw.model.datamodel.SharedHistoryShopModel;
import com.rallefen.yw.model.viewmodel.ShopListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Description: 分享店铺记录管理
 */
public class SharedManager {
	private static SharedManager INSTANCE = null;
	private static final String TAG = "SharedManager";
	/**
	 * Static, so the pending shop is shared by all callers until it is saved or replaced.
	 */
	private static ShopListModel mStaticShopListModel;
	
	private SharedManager() {
	}

	public static SharedManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SharedManager();
		}
		return INSTANCE;
	}
	
	public void setSharedShopListModel(ShopListModel shopListModel){
		mStaticShopListModel = shopListModel;
	}
	public ShopListModel getSharedShopListModel(){
		return mStaticShopListModel;
	}
	
	//保存分享过的店铺记录
	public void saveSharedShopHistory(){
		if (mStaticShopListModel != null){
			SharedDao.getInstance().saveSharedShopHistory(mStaticShopListModel.toHistoryShopListModel());
			// Cleared after saving, so a second call without a new set does not store the same
			// shop again.
			mStaticShopListModel = null;
		}
	}
	
	//获取分享过的店铺记录
	public List<ShopListModel> getSharedShopHistory(){
		List<ShopListModel> result = null;
		List<SharedHistoryShopModel> sharedHistoryShopModels = SharedDao.getInstance().getSharedHistoryShopModels();
		// Null from the DAO gives a null result, while an empty stored list gives an empty result.
		if(sharedHistoryShopModels!=null){
			result = new ArrayList<ShopListModel>();
			for(SharedHistoryShopModel sharedHistoryShopModel : sharedHistoryShopModels){
				result.add(sharedHistoryShopModel.toShopListModel());
			}
		}
		
		return result;
	}
}
