/*
 * Holds one area record for the ORM base model, with column-name constants and province, city and
 * district level constants. Two instances are equal when their AreaId strings match, whatever
 * their other fields hold.
 */
package com.rallefen.framework.business.model;

import com.rallefen.framework.orm.BaseModel;
import com.rallefen.framework.orm.annotation.Transient;

public class AreaModel extends BaseModel {
	public static final String TABLE_NAME = "AREA_MODEL";
	public static final String Column_AreaID = "Area_ID"; 
	public static final String Column_AreaName = "Area_Name";
	public static final String Column_IsHotCity = "Is_Hot_City";
	public static final String Column_AreaPinyin = "Area_Pinyin";
	public static final String Column_OrderBy = "Order_By";
	public static final String Column_StatusCode = "Status_Code";
	public static final String AreaModel = "AreaModel";
	
	public final static int AREA_LEVEL_PROVINCE = 1; // 省级
	public final static int AREA_LEVEL_CITY = 2; // 市级
	public final static int AREA_LEVEL_DISTRICT = 3; // 区级
	

	public String AreaId;
	public String AreaName;
	public String AreaPinyin;
	public Integer IsHotCity;
	public Double OrderBy;
	public Integer StatusCode;
	
	public int IsSelected;//0为默认  1为选中
	
	@Transient	
	private String mSortLetters;// 显示数据拼音的首字母
	
	public String getSortLetters() {
		return mSortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.mSortLetters = sortLetters;
	}
	@Override
	public boolean equals(Object o) {
		// Equality rests on AreaId alone, so an instance whose AreaId is null equals nothing, not
		// even itself.
		if (AreaId != null && o != null && o instanceof AreaModel) {
			AreaModel other = (AreaModel) o;
			return AreaId.equals(other.AreaId);
		}
		return false;
	}
	@Override
	public String toString() {
		return "AreaModel [AreaId=" + AreaId + ", AreaName=" + AreaName
				+ ", AreaPinyin=" + AreaPinyin + ", IsHotCity=" + IsHotCity
				+ ", OrderBy=" + OrderBy + ", StatusCode=" + StatusCode
				+ ", isSelected=" + IsSelected + "]";
	}
}
