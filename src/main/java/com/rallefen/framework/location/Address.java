package com.rallefen.framework.location;

import android.location.Location;

/**
 * 定位出的地址信息的数据对象，扩展了系统的{@link android.location.Location Location}类，实现整合了地址信息的功能。
 * 
 */
public class Address extends Location {

	/**
	 * Marker for an address that was never set; hasAddress compares against this exact string.
	 */
	private static final String NO_ADDRESS = "NO_ADDRESS";
	private String mAddress = NO_ADDRESS;
	
	/**
	 * 构造函数。
	 * @param location 原始的位置信息
	 */
	public Address(Location location) {
		super(location);
	}
	
	/**
	 * 构造函数。
	 * @param provider 定位提供者
	 */
	public Address(String provider) {
		super(provider);
	}
	
	/**
	 * 获得地址。地址以字符串表示。
	 * @return 地址信息，如果没有设置地址信息返回 "NO_ADDRESS"。
	 */
	public String getAddress() {
		return mAddress;
	}
	
	/**
	 * 设置地址信息
	 * @param address 设置地址
	 */
	public void setAddress(String address) {
		this.mAddress = address;
	}
	
	/**
	 * A null address counts as present here, which is why toString also checks for null.
	 */
	public boolean hasAddress() {
		return !NO_ADDRESS.equals(mAddress);
	}
	
	 @Override
	public String toString() {
	    // Prepends the address only when one has really been set; otherwise the output matches
	    // Location.
	    if (hasAddress() && mAddress != null) {
	        return "address: " + mAddress + ", " + super.toString();
	    } else {
	        return super.toString();
	    }
	}
}
