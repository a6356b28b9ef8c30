/*
 * Plain holder for one script statement, with its type, SQL text and result attribute, plus the
 * type names DataAssert compares sqlType against.
 */
package com.rallefen.framework.test;

public class SqlScriptModel {

		
		public String sqlType;
		
		public String execSql;
		
		public String result;
		
		public static final String SQL_TYPE_SELECT = "select";
		
		public static final String SQL_TYPE_UPDATE = "update";
		
		public static final String SQL_TYPE_INSERT = "insert";
		
		public static final String SQL_TYPE_DELETE = "delete";
}
