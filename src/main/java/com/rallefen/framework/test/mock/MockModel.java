/*
 * Holds one canned HTTP reply: the URL it answers and the JSON body returned.
 */
package com.rallefen.framework.test.mock;

public class MockModel {
	public String URL = ""; 		//URL地址
	public String ParamsStr = "";   //URL参数，格式如下："loc=22.6794, 113.816", "cityId=4"
	public String JsonData = "";	//JSON返回结果
}
