package com.rallefen.framework.business.model;

import android.graphics.Bitmap;

import com.rallefen.framework.orm.BaseModel;
import com.rallefen.framework.orm.annotation.Transient;

public class AppInfo extends BaseModel{	
	public String AppSign;
	public String VersionNo;
	public String AppName;
	public String AppLogoPath;
	public String AppSize;
	public String AppUrl;
	public String AppDetails;
	
	/**
	 * Not stored by the ORM nor read from JSON; a loaded bitmap lives only on the in-memory object.
	 */
	@Transient
	public transient Bitmap Bitmap;
}
