/*
 * String helpers for number formatting, HTML for a comment line and splitting. Each checks its
 * input with StringUtil.isNullOrEmpty first and returns a fixed result for null or empty text.
 */
package com.rallefen.yw.util;

import android.content.Context;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;

import java.text.DecimalFormat;

public class YWStringUtil {
	/**
	 * 浮点数转化为字符串
	 * 
	 * @param number
	 * @return 当number为空时返回0，否则返回最多保留一位小数的字符串
	 * 
	 *         例如：121.3-->121.3
	 *         111-->111
	 *         1111.52-->1111.5
	 */
	public static String strToFloatStr(String number) {
		// "#.#" keeps at most one fraction digit and drops a trailing zero, so 2.0 gives "2";
		// rounding is DecimalFormat's default half-even.
		DecimalFormat df = new DecimalFormat("#.#");
		return StringUtil.isNullOrEmpty(number) ? "0" : df.format(Float
				.parseFloat(number));
	}

	/**
	 * 字符转float，为空时返回0
	 */
	public static float strToFloat(String number) {
		DecimalFormat df = new DecimalFormat(".00");
		// Non-numeric text makes Float.parseFloat throw NumberFormatException.
		return StringUtil.isNullOrEmpty(number) ? 0.0f : Float
				.parseFloat(number);
	}
	
	/**
	 * 微博评论列表列Html代码的组装，内容为空时返回空字符串
	 */
	public static String buildCommentStr(Context context,String userAccount,String content) {
		 if(StringUtil.isNullOrEmpty(userAccount) ) {
				userAccount = "";
		 }
		 
		 // Content is decoded from Base64 before the empty check, so text that decodes to nothing
		 // also returns "".
		 String contentStr = YWBase64.decodeToString(content);
		 if (StringUtil.isNullOrEmpty(contentStr))
			 return "";
		 // getColor returns an ARGB int, which is written into the color attribute as a decimal
		 // number.
		 String htmStr = "<font color='"+context.getResources().getColor(R.color.welcome_str_color)+"'>"+userAccount+"&nbsp;&nbsp;</font>" + 
		                 "<font color= '"+context.getResources().getColor(R.color.text_title_color)+"'>"+contentStr+"</font>";
		 return htmStr;
	}
	
	/**
	 * 按照固定字符分割字符串，为空时返回null
	 */
	public static String[] splitString(String str,String lixian){
		String[] arrays = null;
		if (StringUtil.isNullOrEmpty(str))
			return arrays;
		// lixian is used as a regular expression, so characters such as . or | need escaping, and
		// trailing empty pieces are dropped.
		arrays = str.split(lixian);
		return arrays;
	}
}
