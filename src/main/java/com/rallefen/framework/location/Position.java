package com.rallefen.framework.location;

/**
 * 
 * ENTITY CLASS for 定位结果
 * 
 */
public class Position {
	/**
	 * 无效坐标值
	 * 坐标为这个值的时候，就表示无定位结果
	 */
	public static final double Nullity = 1000.0;
	
	/**
	 * Nullity (1000.0) lies outside both valid latitude and longitude ranges.
	 */
	public double Latitude;
	public double Longitude;
	/**
	 * 来源，如GPS,NETWORK
	 */
	public  String Provider;
	public float Accuracy;
	public String Address;
}
