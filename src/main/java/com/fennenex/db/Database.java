/*
 * Holds one process-wide DBAdapter in a static field, created by the first initialize call and
 * closed and cleared by release.
 */
package com.fennenex.db;

import android.content.Context;

public class Database {

	public static DBAdapter db = null;
	
	public static void initialize(Context context){
		if(db == null)
			db = new DBAdapter(context);
	}
	
	protected void finalize() throws Throwable{
		release();
		super.finalize();
	}
	
	public static void release(){
		if(db != null){
			db.close();
			db = null;
		}
	}
}
