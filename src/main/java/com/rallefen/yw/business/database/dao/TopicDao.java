/*
 * Persists topic data fetched from the network in the local database and reads it back.
 * saveTopicList splits an IndexTopicListModel into its topic items and topic types, and inserts
 * each group inside its own transaction. getTopicListModel puts both stored lists back into a
 * fresh IndexTopicListModel. clearTopic deletes every row of both tables. All calls go through the
 * DataManager returned by DBUtil.getDataManager().
 */
package com.rallefen.yw.business.database.dao;

import com.rallefen.framework.orm.DataAccessException;
import com.rallefen.framework.orm.DataManager;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.model.viewmodel.IndexTopicListModel;
import com.rallefen.yw.model.viewmodel.TopicListModel;
import com.rallefen.yw.model.viewmodel.TopicTypeModel;
import com.rallefen.yw.util.DBUtil;

import java.util.List;

/**
 * 话题表
 */
public class TopicDao {
	private static TopicDao INSTANCE = null;
	private static final String TAG = TopicDao.class.getSimpleName();
	private static final String DISHID = "dishid";

	private TopicDao() {
	}

	/**
	 * Lazily creates the shared instance on the first call and returns the same object afterwards.
	 */
	public static TopicDao instance() {
		if (INSTANCE == null) {
			INSTANCE = new TopicDao();
		}
		return INSTANCE;
	}
	
	/**
	 * Description：取出话题列表
	 */
	public List<TopicListModel> getTopicList() {
		List<TopicListModel> dishList = null;
		DataManager dataManager = DBUtil.getDataManager();
		try {
			// Null selection arguments fetch every stored row; on any exception the warning is
			// logged and null is returned instead of a list, so callers must handle null.
			dishList = dataManager.getList(TopicListModel.class, null,
					null, null, null);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
		return dishList;
	}
	
	/**
	 * Description：取出话题类型列表
	 */
	public List<TopicTypeModel> getTopicTypeList() {
		List<TopicTypeModel> dishList = null;
		DataManager dataManager = DBUtil.getDataManager();
		try {
			dishList = dataManager.getList(TopicTypeModel.class, null,
					null, null, null);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
		return dishList;
	}
	
	/**
	 * Description：存储网络获取的话题列表数据
	 */
	public boolean saveTopicList(IndexTopicListModel list) {

		// Items are written before types, and each helper commits or rolls back on its own, so one
		// list can end up stored while the other is not; the method returns true in every case.
		saveTopicItemList(list);
		saveTopicTypeList(list);

		return true;
	}

	private void saveTopicTypeList(IndexTopicListModel list){
		DataManager dataManager = DBUtil.getDataManager();

		try {
			// All inserts share one transaction, so a DataAccessException from any of them rolls
			// back the whole type list rather than leaving part of it stored.
			dataManager.beginTransaction();

			for (int templist = 0, size = list.getTopic_type().size(); templist < size; templist++) {
				TopicTypeModel saveModel = list.getTopic_type().get(templist);
				dataManager.insert(saveModel);
			}
			dataManager.endTransaction();
		} catch (DataAccessException e) {
			dataManager.rollBack();
		}

	
	}
	
	private void saveTopicItemList(IndexTopicListModel list){
		DataManager dataManager = DBUtil.getDataManager();

		try {
			// Same transaction pattern as for the types: a failed insert rolls back every item
			// inserted in this call.
			dataManager.beginTransaction();

			for (int templist = 0, size = list.getTopic_item().size(); templist < size; templist++) {
				TopicListModel saveModel = list.getTopic_item().get(templist);
				dataManager.insert(saveModel);
			}
			dataManager.endTransaction();
		} catch (DataAccessException e) {
			dataManager.rollBack();
		}

	}
	
	public boolean clearTopic(){
		DataManager dataManager = DBUtil.getDataManager();
		// Null where clauses delete every row; items and types are cleared together, so calling
		// this before saveTopicList keeps old rows from remaining beside the new ones.
		dataManager.delete(TopicListModel.class, null, null);
		dataManager.delete(TopicTypeModel.class, null, null);
		return true;
	}

	public IndexTopicListModel getTopicListModel() {
		IndexTopicListModel model = new IndexTopicListModel();
		// Either list may be null if its read failed, since getTopicList and getTopicTypeList
		// return null on exceptions.
		model.setTopic_item(getTopicList());
		model.setTopic_type(getTopicTypeList());
		return model;
	}


}
