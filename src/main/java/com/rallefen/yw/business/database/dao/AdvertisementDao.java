/*
 * Fetches the list of advertisements from the server through a lazily created single instance.
 */
package com.rallefen.yw.business.database.dao;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.util.DefaultPDWHttpClient;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.business.manager.AdvertisementManager;
import com.rallefen.yw.model.viewmodel.AdvertisementModel;
import com.rallefen.yw.util.YWHttpClientUtil;

import java.util.List;

public class AdvertisementDao {
	private static AdvertisementDao INSTANCE;

	private AdvertisementDao() {

	}

	public static AdvertisementDao getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AdvertisementDao();
		}
		return INSTANCE;
	}

	/**
	 * Builds the query with device type "2" and the image size from AdvertisementManager. It
	 * parses the list stored under the key "advertisement_name". It returns null when there is no
	 * result or when any exception occurs, so callers must check for null.
	 */
	public List<AdvertisementModel> getAdvertisementModels() {
		List<AdvertisementModel> advertisementModels = null;
		JsonObject obj = new JsonObject();
		obj.addProperty("_device_type", "2");
		obj.addProperty("_size", AdvertisementManager.getInstance().getAdvertiseImageSize());
		try {
			JsonResult jsonResult = DefaultPDWHttpClient.getJsonResultByFile(YWHttpClientUtil.buildUrl("app_advertisement_detail", obj), null, false);
			if (jsonResult != null) {
				// The anonymous TypeToken subclass keeps the generic List<AdvertisementModel>
				// type, so Gson can build the right element type.
				advertisementModels = jsonResult.getData("advertisement_name", new TypeToken<List<AdvertisementModel>>() {
				}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advertisementModels;
	}
	
	
	
}
