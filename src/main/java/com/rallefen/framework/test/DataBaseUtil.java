/*
 * Gives tests raw SQL access to the app's SQLite database through one shared helper whose name and
 * version come from the "db_name" and "db_version" config entries. The writable database is opened
 * in the constructor and kept in mDatabase for every later call; close() drops it and open()
 * restores it. onCreate and onUpgrade do nothing, so the tables must already exist in that file.
 */
package com.rallefen.framework.test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallefen.framework.util.PackageUtil;

public class DataBaseUtil extends SQLiteOpenHelper {
	
	private static final String TAG = "DatabaseUtil";
	
	/**
	 * Created on the first getInstance call; contexts and config values passed on later calls are
	 * ignored.
	 */
	private static DataBaseUtil INSTANCE;
	private SQLiteDatabase mDatabase;
	
	private DataBaseUtil(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mDatabase = this.getWritableDatabase();
	}
	
	public static DataBaseUtil getInstance(Context context) {     
		String dbname  = PackageUtil.getConfigString("db_name");
		int version = PackageUtil.getConfigInt("db_version");

		if (INSTANCE==null) {
			INSTANCE = new DataBaseUtil(context, dbname, null, version);
		}

		return INSTANCE;

	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * The argument is appended after "Select * from ", e.g. "coupon where used=0" counts the rows
	 * of that query; the cursor is closed before returning.
	 */
	public int  getCount(String sql){
		Cursor cur = this.mDatabase.rawQuery("Select * from "+sql, null);
		int x = cur.getCount();
		
		cur.close();
		return x;
	}
	
	/**
	 * insert, update and delete are identical: execSQL runs one non-query statement, and any
	 * exception is logged and reported as false.
	 */
	public boolean insert(String sqlStr){
		boolean success = true;
		try {
			this.mDatabase.execSQL(sqlStr);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			success = false;
		}
		
		return success;
	}
	
	public boolean update(String sqlStr){
		boolean success = true;
		try {
			this.mDatabase.execSQL(sqlStr);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			success = false;
		}
		return success;
	}
	
	public boolean delete(String sqlStr){
		boolean success = true;
		try {
			this.mDatabase.execSQL(sqlStr);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			success = false;
		}
		return success;
	}
	
	/**
	 * The returned cursor is left open; closing it is up to the caller.
	 */
	public Cursor select(String sqlStr){
		
		return this.mDatabase.rawQuery(sqlStr, null);
	}

	public void open(){
		if (this.mDatabase==null) {
			this.mDatabase = this.getWritableDatabase();
			
		}
	}
	
	@Override
	public void close(){
		if (this.mDatabase != null && this.mDatabase.isOpen()) {
			this.mDatabase.close();
		}
		this.mDatabase = null;
	}
}
