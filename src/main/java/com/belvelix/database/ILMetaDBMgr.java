/*
 * Keeps one database manager per path, with both methods running under the class lock. On the
 * first request for a path, getInstance creates a missing parent directory, then builds and opens
 * a manager; later requests return the cached one. releaseInstance closes that manager and removes
 * it from the map, so the next getInstance opens a new one.
 */
package com.belvelix.database;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class ILMetaDBMgr extends ILDBMgr {
    private static HashMap<String, ILMetaDBMgr> dbMap = new HashMap<>();

    public static ILMetaDBMgr getInstance(Context context, String dbName) {
        synchronized (ILMetaDBMgr.class) {
            if (dbMap.get(dbName) == null) {
                File dbFile = new File(dbName);
                File dbDirectory = dbFile.getParentFile();
                if(dbDirectory.isDirectory() == false) {
                    dbDirectory.mkdirs();
                }
                dbMap.put(dbName, new ILMetaDBMgr(context, dbName));
            }
            return dbMap.get(dbName);
        }
    }
    
    public static void releaseInstance(Context context, String dbName) {
        synchronized (ILMetaDBMgr.class) {
            if (dbMap.get(dbName) != null) {
                dbMap.get(dbName).destroyInstance();
                dbMap.remove(dbName);
            }
        }
    }

    private ILMetaDBMgr(Context context, String dbPath) {
        super(context, dbPath);
        initialize();
    }
}
