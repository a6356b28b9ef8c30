/*
 * Bridges to native string-returning methods in the JNITest2 library.
 */
package com.rallefen.framework.encrypt;

import android.content.Context;

/**
 * 此类用于提供给NDK调用以获取输入值对应的应用的签名信息
 */
public class Nadd {

	static {
		// Loaded at class initialization, so it runs before any native call can resolve.
		System.loadLibrary("JNITest2");
	}
	
	/**
	 * 获取签名信息
	 * @param context 表示Application的上下文对象
	 * @return 返回输入值对应的签名信息
	 */
	public native String nadd(Context context);
	
	public native String naddd(byte[] context,byte[] context2,DesUtils desUtils);
}
