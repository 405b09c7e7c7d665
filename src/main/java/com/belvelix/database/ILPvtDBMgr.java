package com.belvelix.database;

import android.content.Context;

/**
 * Data Base Manager
 */
public class ILPvtDBMgr extends ILDBMgr {
	private static volatile ILPvtDBMgr instance = null;
	static final String SQL_FILE_NAME = "belvelix_link";
	private final static String TAG = "ILPvtDBMgr";
	/**
	 * Single instance for "belvelix_link", created on the first call; later context arguments are
	 * ignored.
	 */
	public static ILPvtDBMgr getInstance(Context context) {
		if(instance == null) {
			synchronized (ILPvtDBMgr.class) {
				if(instance == null){
					instance = new ILPvtDBMgr(context, SQL_FILE_NAME);
				}
			}
		}
		
		return instance;
	}
	
	private ILPvtDBMgr(Context context, String dbPath) {
		super(context, dbPath);
		initialize();
	}
}
