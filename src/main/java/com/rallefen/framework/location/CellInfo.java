/*
 * Plain mutable holder for one cell tower's identifiers, with public fields set directly and a
 * toString that lists them all.
 */
package com.rallefen.framework.location;

/**
 * 基站信息封装类
 */
public class CellInfo {
	
	public int cell_id; // 基站id cellid
	public int location_area_code; // 位置区域码 lac
	public String mobile_country_code; // 移动用户国家号码 mccMcc
	public String mobile_network_code; // 移动用户网络号码 mncMnc
	public String radio_type; // 手机制式

	@Override
	public String toString() {
		// Numeric fields print as numbers; null string fields print as "null".
		return "cell_id: " + cell_id + ", location_area_code: " +
				location_area_code + ", mobile_country_code: " + 
				mobile_country_code + ", mobile_network_code: " +
				mobile_network_code + ", radio_type: " + 
				radio_type;
	}
}
