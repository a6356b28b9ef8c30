/*
 * Describes one SQL statement for tests: its kind, drawn from the four SQL_TYPE constants, the
 * statement text, and its expected result as JSON.
 */
package com.rallefen.framework.test.mock;

public class SqlScriptModel {
	public static final String SQL_TYPE_INSERT = "insert";
	public static final String SQL_TYPE_DELETE = "delete";
	public static final String SQL_TYPE_UPDATE = "update";
	public static final String SQL_TYPE_SELECT = "select";

	public String sqlType; 		//SQL脚本类型，insert、delete、update、select
	public String execSql; //执行的sql
	public String result;  //执行sql的结果，json格式：[{"TempID","10"},{"ProductID":"50"}...]
}
