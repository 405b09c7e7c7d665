/*
 * Keeps service profiles in one SQLite table through the ILPvtDBMgr singleton, with static methods
 * to create the table and to insert, update, delete and look up profiles. Each write turns an
 * ILServiceProfile into column values with one of two mapping helpers. Each read hands its Cursor
 * to cursorToILServiceProfile, which builds the profiles and closes the cursor. Inserts and
 * updates stamp modified before mapping, and updates and deletes find their row by sid, so a
 * profile needs the sid set by a successful insert or read before it can be changed or removed.
 */
package com.belvelix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvelix.database.ILPvtDBMgr;
import com.belvelix.database.SQLUtil;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ILServiceProfileDAO {

    public static final String TABLE_NAME = "service_profile";
    private static final String TAG = "ILServiceProfileDAO";

    public static boolean createTable(Context context) {
        // colums and types are paired by index, so both arrays must keep the same length and
        // order. A new column needs an entry in each array, in both mappers and in
        // cursorToILServiceProfile.
        String[] colums = new String[] { "sid", "sname", "sip", "sport", "sentry",
                "smac", "sinfo", "saccount", "spassword", "is_active", "modified", "last_active", "conn_mode" };
        String[] types = new String[] { "integer primary key", "varchar(200)", "varchar(200) NOT NULL",
                "int", "varchar(200) ",
                "varchar(200)", "varchar(200)", "varchar(200) ",
                "varchar(200) ", "int", "datetime", "datetime", "int"};
        return ILPvtDBMgr.getInstance(context).createTableWithSchema(colums, types, TABLE_NAME);
    }

    /**
     * Returns the same object with sid filled from the cursor the manager gives back. It returns
     * null when there is no cursor or the cursor does not hold exactly one row. Either way
     * p.modified has already been overwritten.
     */
    public static ILServiceProfile insertServiceProfile(Context context, ILServiceProfile p)
    {
        LogUtils.printLog(TAG, "insertServiceProfile:" + p);
        p.modified = new Date();
        Cursor cursor = ILPvtDBMgr.getInstance(context).insertData(makeAllField(p), TABLE_NAME);
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
            p.sid = cursor.getInt(cursor.getColumnIndexOrThrow("sid"));
        } else {
            p = null;
        }
        // Closed on both the success and the null-result paths, so no cursor is left open.
        if (cursor != null) {
            cursor.close();
        }
        return p;
    }

    /**
     * clear all active
     */
    public static boolean clearAllActive(Context context) {
        // Only is_active is passed, with no key column or value, unlike updateServiceProfile,
        // which names sid as its key.
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("is_active", 0);
        return ILPvtDBMgr.getInstance(context).updateData(dataToInsert, TABLE_NAME);
    }

    /**
     * Rewrites the row whose sid equals p.sid and stamps modified first, so the stored time is the
     * update time. Empty sname, saccount and spassword are left out of the values, so an update
     * cannot clear those columns.
     */
    public static boolean updateServiceProfile(Context context, ILServiceProfile p) {
        p.modified = new Date();
        return ILPvtDBMgr.getInstance(context).updateData(makContentValuesPlaceholder(p), TABLE_NAME, "sid",
                Integer.toString(p.sid));
    }

    public static List<ILServiceProfile> queryServiceProfileByIp_Uid_name(Context context, String ip, String uid, String name) {
        // Single quotes are doubled in each value, so it's becomes it''s inside the literal. name
        // is escaped by calling replaceAll on it directly, so it must not be null.
        String conditionStr = "sip='"+escapeSql(ip) + "' and sinfo='" + escapeSql(uid) + "' and sname='" + name.replaceAll("'", "''") + "'";
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(TABLE_NAME, conditionStr, null);
        return cursorToILServiceProfile(cursor);
    }

    public static List<ILServiceProfile> queryServiceProfileByIp_name(Context context, String ip, String name) {
        String conditionStr = "sip='"+escapeSql(ip) + "' and sname='" + name.replaceAll("'", "''") + "'";
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(TABLE_NAME, conditionStr, null);
        return cursorToILServiceProfile(cursor);
    }

    public static List<ILServiceProfile> queryServiceProfileByIp_Uid(Context context, String ip, String uid) {
        String conditionStr = "sip='"+escapeSql(ip) + "' and sinfo='" + escapeSql(uid) + "'";
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(TABLE_NAME, conditionStr, null);
        return cursorToILServiceProfile(cursor);
    }

    public static List<ILServiceProfile> queryServiceProfileByIp(Context context, String ip) {
        String conditionStr = "sip='"+escapeSql(ip) + "'";
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(TABLE_NAME, conditionStr, null);
        return cursorToILServiceProfile(cursor);
    }

    public static List<ILServiceProfile> queryServiceProfileByUid(Context context, String uid) {
        // The uid argument is matched against sinfo, the column filled from p.sinfo.
        String conditionStr = "sinfo='" + escapeSql(uid) + "'";
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(TABLE_NAME, conditionStr, null);
        return cursorToILServiceProfile(cursor);
    }

    /**
     * Only counts matches. A null cursor counts as no match, and the cursor is closed before
     * returning.
     */
    public static boolean isExistByName(Context context, String name) {
        String conditionStr = " sname='" + name.replaceAll("'", "''") + "'";
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(TABLE_NAME, conditionStr, null);
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public static List<ILServiceProfile> queryLastActived(Context context) {
        // Uses a full SQL statement instead of a condition string. Descending last_active puts the
        // most recently active profile first, and in this order SQLite places rows whose
        // last_active is NULL after all dated rows.
        String sql = "select * from " + TABLE_NAME + " where is_active=1 " + " order by last_active desc";
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(sql);
        return cursorToILServiceProfile(cursor);
    }

    public static List<ILServiceProfile> queryNotActived(Context context) {
        return queryServiceProfileByActive(context, false);
    }

    public static List<ILServiceProfile> queryServiceProfileByActive(Context context, boolean isActive) {
        // isActive becomes 1 or 0, the same encoding both mappers use when storing the flag.
        String conditionStr = "is_active=" + (isActive ? 1 : 0);
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(TABLE_NAME, conditionStr, null);
        return cursorToILServiceProfile(cursor);
    }

    public static List<ILServiceProfile> queryAllProfiles(Context context) {
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(TABLE_NAME, null, "sid");
        return cursorToILServiceProfile(cursor);
    }

    public static List<ILServiceProfile> queryAllProfilesOrderByLastActive(Context context) {
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(TABLE_NAME, null, "last_active");
        return cursorToILServiceProfile(cursor);
    }

    public static boolean deleteServiceProfile(Context context, ILServiceProfile p) {
        // Deletes by sid only; the other fields of p are not used.
        return ILPvtDBMgr.getInstance(context).deleteDataWithTable(TABLE_NAME, "sid", Integer.toString(p.sid));
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal; null stays null
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Never returns null: a null or empty cursor gives an empty list. Each column is found by
     * name, so getColumnIndexOrThrow throws if the table lacks any mapped column. The cursor is
     * closed on every path, so callers must not use it afterwards.
     */
    private static List<ILServiceProfile> cursorToILServiceProfile(Cursor cursor) {
        List<ILServiceProfile> list = null;
        if (cursor != null && cursor.getCount() != 0) {
            list = new ArrayList<ILServiceProfile>(cursor.getCount());
            // The cursor moves to the first row before the do-while, because the loop body reads
            // the current row before its first moveToNext.
            cursor.moveToFirst();
            do {
                ILServiceProfile profile = new ILServiceProfile();
                profile.sid = cursor.getInt(cursor.getColumnIndexOrThrow("sid"));
                profile.sname = cursor.getString(cursor.getColumnIndexOrThrow("sname"));
                profile.sip = cursor.getString(cursor.getColumnIndexOrThrow("sip"));
                profile.sport = cursor.getInt(cursor.getColumnIndexOrThrow("sport"));
                profile.sentry = cursor.getString(cursor.getColumnIndexOrThrow("sentry"));
                profile.smac = cursor.getString(cursor.getColumnIndexOrThrow("smac"));
                profile.sinfo = cursor.getString(cursor.getColumnIndexOrThrow("sinfo"));
                profile.saccount = cursor.getString(cursor.getColumnIndexOrThrow("saccount"));
                profile.spassword = cursor.getString(cursor.getColumnIndexOrThrow("spassword"));
                // Only a stored 1 reads as true; 0 or any other number, such as 2, reads as false.
                profile.is_active = cursor.getInt(cursor.getColumnIndexOrThrow("is_active"))==1;
                profile.modified = SQLUtil.getDateFromSQLiteDatetime(cursor.getString(cursor.getColumnIndexOrThrow("modified")));
                profile.last_active =
                        SQLUtil.getDateFromSQLiteDatetime(cursor.getString(cursor.getColumnIndexOrThrow("last_active")));
                profile.connMode =
                        cursor.getInt(cursor.getColumnIndexOrThrow("conn_mode"));
                list.add(profile);
            } while (cursor.moveToNext());
        } else {
            list = new ArrayList<ILServiceProfile>(1);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Builds the insert values as strings. Null or empty sname, sentry, smac, sinfo, saccount and
     * spassword are not included. sip is always put because the schema marks it NOT NULL.
     */
    private static HashMap<String, String> makeAllField(ILServiceProfile p)
    {
        HashMap<String, String> dataToInsert = new HashMap<String, String>();
        if (p.sname != null && !p.sname.isEmpty()) {
            dataToInsert.put("sname", p.sname);
        }
        dataToInsert.put("sip", p.sip);
        dataToInsert.put("sport", Integer.toString(p.sport));
        if (p.sentry != null && !p.sentry.isEmpty()) {
            dataToInsert.put("sentry", p.sentry);
        }
        if (p.smac != null && !p.smac.isEmpty()) {
            dataToInsert.put("smac", p.smac);
        }
        if (p.sinfo != null && !p.sinfo.isEmpty()) {
            dataToInsert.put("sinfo", p.sinfo);
        }
        if (p.saccount != null && !p.saccount.isEmpty()) {
            dataToInsert.put("saccount", p.saccount);
        }
        if (p.spassword != null && !p.spassword.isEmpty()) {
            dataToInsert.put("spassword", p.spassword);
        }
        dataToInsert.put("is_active", Integer.toString(p.is_active?1:0));
        // modified is always written because both callers set it just before mapping. last_active
        // is included only when set, so a new profile without it leaves that column unset.
        dataToInsert.put("modified", SQLUtil.getUTCSqliteDatetimeStringFromDate(p.modified));
        if(p.last_active != null)
        {
            dataToInsert.put("last_active", SQLUtil.getUTCSqliteDatetimeStringFromDate(p.last_active));
        }
        dataToInsert.put("conn_mode", Integer.toString(p.connMode));

        return dataToInsert;
    }

    /**
     * Only forwards to makeContentValues, and updateServiceProfile reaches the update mapping
     * through it.
     */
    private static ContentValues makContentValuesPlaceholder(ILServiceProfile p)
    {
        return makeContentValues(p);
    }

    private static ContentValues makeContentValues(ILServiceProfile p)
    {
        ContentValues dataToInsert = new ContentValues();
        if (p.sname != null && !p.sname.isEmpty()) {
            dataToInsert.put("sname", p.sname);
        }
        dataToInsert.put("sip", p.sip);
        dataToInsert.put("sport", p.sport);
        // For sentry, smac and sinfo only null is skipped, unlike makeAllField, which also skips
        // empty strings. An update can therefore store an empty string in these columns.
        if (p.sentry != null) {
            dataToInsert.put("sentry", p.sentry);
        }
        if (p.smac != null) {
            dataToInsert.put("smac", p.smac);
        }
        if (p.sinfo != null) {
            dataToInsert.put("sinfo", p.sinfo);
        }
        if (p.saccount != null && !p.saccount.isEmpty()) {
            dataToInsert.put("saccount", p.saccount);
        }
        if (p.spassword != null && !p.spassword.isEmpty()) {
            dataToInsert.put("spassword", p.spassword);
        }
        // is_active and conn_mode go in as strings while sport goes in as an int, matching the 1
        // or 0 encoding that the reads expect.
        dataToInsert.put("is_active", Integer.toString(p.is_active?1:0));
        dataToInsert.put("modified", SQLUtil.getUTCSqliteDatetimeStringFromDate(p.modified));
        if(p.last_active != null)
        {
            dataToInsert.put("last_active", SQLUtil.getUTCSqliteDatetimeStringFromDate(p.last_active));
        }
        dataToInsert.put("conn_mode", Integer.toString(p.connMode));
        return dataToInsert;
    }
}
