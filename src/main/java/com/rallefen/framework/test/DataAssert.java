/*
 * Runs the SQL statements named by a test case against the app database and turns their outcome
 * into JUnit assertions. Each public check calls checkDataInit, asks SqlScriptUtil for the
 * statements of sqlname in the mSqlFile script, then runs each one through the DataBaseUtil
 * singleton. mContext loads the script asset, while mTargetContext is what
 * DataBaseUtil.getInstance receives.
 */
package com.rallefen.framework.test;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.List;

import junit.framework.Assert;

public class DataAssert {
	
	/**
	 * mSqlFile is the script base name; SqlScriptUtil appends ".xml" and looks for it in the asset
	 * script folder.
	 */
	private final Context mContext;
	private final String mSqlFile;
	private Context mTargetContext;
	private static final String TAG = "DataAssert";
	
	public DataAssert(Context context, String sqlfile) {
		this.mContext = context;
		this.mSqlFile = sqlfile;
		this.mTargetContext = context;
	}

	/**
	 * Every statement for sqlname must be a select returning exactly count rows, and any other
	 * statement type fails with message; e.g. count 3 against a select yielding 2 rows fails.
	 */
	public void assertCount(String message,int count,String sqlname) throws Exception{
		
		checkDataInit();
		
		SqlScriptUtil sqlscript = new SqlScriptUtil(mContext);
		List<SqlScriptModel> sqls = sqlscript.getScript(mSqlFile, sqlname);
		
		for (SqlScriptModel script : sqls) {
			
			if ( script!=null && script.sqlType.equals(SqlScriptModel.SQL_TYPE_SELECT)) {
				Cursor cursor = DataBaseUtil.getInstance(mTargetContext).select(script.execSql);
				
				if (cursor == null || count != cursor.getCount()) {
					Assert.fail(message);
				}
				// Skips the unconditional failure below, which only non-select and null entries
				// reach.
				continue;
			}
			Assert.fail(message);
		}

	}
	
	public void assertEqual(Object o1,Object o2){
		
	}
	
	/**
	 * Executes only update, delete and insert statements and asserts each ran without an
	 * exception; selects and other types are skipped unrun, and a null entry fails.
	 */
	public void assertTrue(String sqlname){
		
		checkDataInit();
		
		SqlScriptUtil sqlscript = new SqlScriptUtil(mContext);
		List<SqlScriptModel> sqls = sqlscript.getScript(mSqlFile, sqlname);
		
		boolean rt ;
		for (SqlScriptModel script : sqls) {
			if (script!=null) {
				if (script.sqlType.equals("update")) {
					rt = DataBaseUtil.getInstance(mTargetContext).update(script.execSql);
					Assert.assertTrue(rt);
				}else if (script.sqlType.equals("delete")) {
					rt = DataBaseUtil.getInstance(mTargetContext).delete(script.execSql);
					Assert.assertTrue(rt);
				}else if (script.sqlType.equals("insert")) {
					rt = DataBaseUtil.getInstance(mTargetContext).insert(script.execSql);
					Assert.assertTrue(rt);
				}
				
			}else {
				
				Assert.fail("the sql statement is null...");
			}
		}
		
	}
	
	
	/**
	 * Fails when any select returns at least one row; non-select and null entries are ignored, so
	 * an empty statement list passes.
	 */
	public void assertNull(String message,String sqlname){
		checkDataInit();
		
		SqlScriptUtil sqlscript = new SqlScriptUtil(mContext);
		List<SqlScriptModel> sqls = sqlscript.getScript(mSqlFile, sqlname);
		
		for (SqlScriptModel script : sqls) {
			
			if ( script!=null && script.sqlType.equals(SqlScriptModel.SQL_TYPE_SELECT)) {
				String sql = script.execSql;
				
				Cursor cursor = DataBaseUtil.getInstance(mTargetContext).select(sql);
				
				if (cursor != null && cursor.getCount()>0) {
					Assert.fail(message);
				}				
			}
		}
		
	}
	
	/**
	 * Queries every non-null statement whatever its declared type, and fails with message when it
	 * returns no rows.
	 */
	public void assertNotNull(String message,String sqlname) {
		
		checkDataInit();
		
		SqlScriptUtil sqlscript = new SqlScriptUtil(mContext);
		List<SqlScriptModel> sqls = sqlscript.getScript(mSqlFile, sqlname);
		
		for (SqlScriptModel script : sqls) {
			
			if ( script!=null ) {
				String sql = script.execSql;
				
				Cursor cursor = DataBaseUtil.getInstance(mTargetContext).select(sql);
				Log.d(TAG, "rows:"+cursor.getCount());
				if ( cursor == null || cursor.getCount() == 0 ) {
					Assert.fail(message);
					
				}
				// Logs the second column (index 1) of each row for diagnosis.
				while (cursor.moveToNext()) {
					Log.d(TAG, "couponName:"+cursor.getString(1));
				}
				
			}
			
		}
		
	}
	
	/**
	 * Stops the test before any asset or database access when the context is missing or the script
	 * name is null or empty.
	 */
	private void checkDataInit() {
		if (mContext == null) {
			Assert.fail("The current context is null ...");
		}
		if (mSqlFile==null || "".equals(mSqlFile)) {
			Assert.fail("The Sql Script File name is null...");
		}
	}
	

}
