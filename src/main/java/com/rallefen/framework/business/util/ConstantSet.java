/*
 * Holds shared string constants: an all-country area id and name, query fragments for conditions
 * and ordering, date bounds, a status value, and keys for saved settings.
 */
package com.rallefen.framework.business.util;

public class ConstantSet {
	/**
	 * The area id is the string "0", not a number, so it must be compared as a string.
	 */
	public static final String ALL_COUNTRY_AREA_ID = "0";
	public static final String ALL_COUNTRY_AREA_NAME ="全国";
	/**
	 * 条件符号
	 */
	public static final String S_CONDITION = "=?";
	/**
	 * 正序
	 */
	public static final String S_ORDER_ASC = "order_by asc";
	/**
	 * 逆序
	 */
	public static final String S_ORDER_DESC = "order_by desc";
    public static final String S_PERCENT = "%";
    /**
     * Both date bounds use the year-month-day form; the lower one is the Unix epoch start.
     */
    public static final String MAX_DATE = "9999-12-31" ;
    public static final String MIN_DATE = "1970-01-01" ;
    public static final String SERVER_TIME_GET_CITY = "SERVER_TIME_GET_CITY";
	public static final String STATUS_OK_STRING = "1";
	
	//保存信息，key值
	public static final String KEY_CURRENT_CITY="KEY_CURRENT_CITY_NAME";//当前城市名   
	public static final String KEY_NEW_REMIND="KEY_NEW_REMIND";//用于消息模块使用，如果消息列表中有新消息，则在消息图标上提示                
	public static final String KEY_SHOW_MODE="KEY_SHOW_MODE" ;//离线浏览的显示模式 
	public static final String KEY_ARRIVE_SHOP_REMIND="KEY_ARRIVE_SHOP_REMIND";//进店提醒
	public static final String KEY_ARRIVE_SHOP_REMIND_TIME="KEY_ARRIVE_SHOP_REMIND_TIME";//进店提醒上次触发时间 
	public static final String KEY_AUTO_DOWNLOAD="KEY_AUTO_DOWNLOAD" ;//自动下载
	public static final String KEY_AUTO_CLEAN_OVER_DATE="KEY_AUTO_CLEAN_OVER_DATE";//自动清理过期数据	
	
}
