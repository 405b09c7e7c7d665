package com.belvelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.belvelix.exception.ILSysFatalError;
import com.belvelix.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract public class ILDBMgr implements ILIDBMgr {
	/**
	 * Value that SQLiteDatabase.insert returns when the row could not be inserted.
	 */
	private static final long DB_INSERT_FAIL = -1;
	
	private static final String TABLE_INFO_PK = "pk";
	private static final String TABLE_INFO_NAME = "name";
	private static final String TABLE_INFO_TYPE = "type";
	/**
	 * Compared with equals, so a declared type must match these lower-case spellings exactly to be
	 * recognised as a key type.
	 */
	private static final String TABLE_INFO_TYPE_TEXT = "text";
	private static final String TABLE_INFO_TYPE_INTEGER = "integer";

	/**
	 * Set by initialize and set to null by destroyInstance; every query and update goes through
	 * it.
	 */
	private SQLiteDatabase mDatabase;
	private Context context;
	private String dbPath;

	private final static String TAG = "ILDBMgr";

	protected ILDBMgr(Context context, String dbPath) {
		this.context = context;
		this.dbPath = dbPath;
	}

	/**
	 * Opens or creates the database named dbPath at schema version 1 and keeps the writable handle
	 * for all later calls.
	 */
	protected void initialize() {
		DBHelper helper = new DBHelper(this.context, this.dbPath, null, 1);
		this.mDatabase = helper.getWritableDatabase();
	}

	/**
	 * Closes the handle and logs whether isOpen still reports it open, then clears the context,
	 * handle and path. After this, calls that use the handle without a null check throw
	 * NullPointerException.
	 */
	public void destroyInstance() {
		mDatabase.close();
		if (mDatabase.isOpen()) {
			Log.e("sqlite", "Close database fail, it still opens.");
		} else {
			LogUtils.printLog("sqlite", "Close database success, it reports closed.");
		}

		context =null;
		mDatabase = null;
		dbPath = null;
	}

	/**
	 * Creates the table only when sqlite_master has no table of that name, so an existing table
	 * keeps its old columns even if tableSchema differs. Always returns true, because a failed
	 * create throws ILSysFatalError instead of returning false.
	 */
	public boolean createTableWithSchema(HashMap<String, String> tableSchema, String tableName) {
		boolean result = true;

		if (!isExistWithTableName(tableName)) {
			String sqlCreateTable = SQLUtil.getCreateTableSQL(tableSchema, tableName);
			try {
				mDatabase.execSQL(sqlCreateTable);
			} catch (SQLException sqlecc) {
				LogUtils.printLog("ILDBMgr", "create table fail-"+sqlecc.toString());
				throw new ILSysFatalError(sqlecc);
			}
		}

		return result;
	}

	/**
	 * 创建数据表
	 * 
	 * @param fieldNames
	 *            字段名称集合
	 * @param types
	 *            字段类型集合
	 * @param tableName
	 *            数据表名称
	 * @return 创建结果
	 *
	 */
	public boolean createTableWithSchema(String[] fieldNames,
			String[] types, String tableName) {
		// Unlike the map version, returns false when SQLUtil yields no statement (null). Returns
		// true when the table already exists or was just created.
		boolean result = false;
		if (!isExistWithTableName(tableName)) {
			String sqlCreateTable = SQLUtil.getCreateTableSQL(fieldNames, types, tableName);
			if (sqlCreateTable != null) {
				try {
					this.mDatabase.execSQL(sqlCreateTable);
					result = true;
				} catch (SQLException sqlecc) {
					LogUtils.printLog("ILDBMgr", "create table fail-"+sqlecc.toString());
					throw new ILSysFatalError(sqlecc);
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 更新数据表
	 *
	 * @param tableSchema key-value格式的
	 * @param tableName
	 *            数据表名称
	 * @return 创建结果
	 */
	private boolean migrateTableWithSchema(HashMap<String, String> tableSchema, String tableName) {
		boolean result = false;

		Cursor cursor = mDatabase.rawQuery("select * from "+tableName, null);

		if(cursor != null && cursor.moveToFirst()) {

			while (cursor.moveToNext()) {
			}
		}

		// Dropping before recreating discards every existing row of the table.
		dropTable(tableName);

		String sqlCreateTable = SQLUtil.getCreateTableSQL(tableSchema, tableName);
		try {
			mDatabase.execSQL(sqlCreateTable);
		} catch (SQLException sqlecc) {
			LogUtils.printLog("ILDBMgr", "create table fail-"+sqlecc.toString());
			throw new ILSysFatalError(sqlecc);
		}

		return result;
	}

	/**
	 * 向指定数据库表中插入数据
	 *
	 * @param newData
	 *            新插入的数据
	 * @return 成功，返回新插入的数据；失败返回null
	 */
	public Cursor insertData(HashMap<String, String> newData, String tableName) {
		// Returns null for null or empty data or table name, for a failed insert, and when the
		// table has no text or integer primary key, since then there is no key to query the new
		// row by.
		Cursor result = null;
		if (newData != null && !newData.isEmpty() && tableName != null
				&& !tableName.isEmpty()) {
			ContentValues newRow = new ContentValues();

			String pkText = null;
			PKInfo pkInfo = getTablePKInfo(tableName);
			// The UUID is put before the caller's values, so a caller value for the same key
			// column replaces it in newRow.
			if (pkInfo != null && pkInfo.isTextType) {
				pkText = SQLUtil.getUUID();
				newRow.put(pkInfo.fieldName, pkText);
			}
			for (Map.Entry<String, String> entry : newData.entrySet()) {
				newRow.put(entry.getKey(), entry.getValue());
			}
			if (mDatabase.insert(tableName, null, newRow) != DB_INSERT_FAIL) {
				// For an integer key the new rowid is read back as text; for example, after an
				// insert that got rowid 10, pkText becomes "10".
				if (pkInfo != null && !pkInfo.isTextType) {
					pkText = getLastRowId(tableName);
				}
				if (null != pkText) {
					// pkInfo is non-null here because pkText is only ever set from it. Text keys
					// are quoted and integer keys are not: with key column id, a UUID key gives
					// id='<uuid>' while rowid 10 gives id=10.
					String condition = pkInfo.fieldName + (pkInfo.isTextType ? "='" + pkText + "'" : "=" + pkText);
					result = queryData(tableName, condition, null);
				}
			}
		}
		return result;
	}

	/**
	 * Inserts every map in one transaction and commits only if all inserts succeed; the first
	 * failed insert stops the loop and false is returned. An empty list commits nothing and
	 * returns true. The two branches differ only in whether a fresh UUID is put into a text
	 * primary key column for each row.
	 */
	public boolean insertDatas(List<HashMap<String, String>> newData, String tableName) {
		boolean result = true;
		mDatabase.beginTransaction();
		String pkText = null;
		PKInfo pkInfo = getTablePKInfo(tableName);
		if (pkInfo != null && pkInfo.isTextType) {
			for (HashMap<String, String> m : newData) {
				ContentValues newRow = new ContentValues();
				pkText = SQLUtil.getUUID();
				newRow.put(pkInfo.fieldName, pkText);

				for (Map.Entry<String, String> entry : m.entrySet()) {
					newRow.put(entry.getKey(), entry.getValue());
				}

				if (mDatabase.insert(tableName, null, newRow) == DB_INSERT_FAIL) {
					result = false;
					break;
				}
			}
			// 仅在全部插入成功时提交事务
			if (result) {
				mDatabase.setTransactionSuccessful();
			}
			// Ending without setTransactionSuccessful rolls back every row inserted so far in this
			// call.
			mDatabase.endTransaction();
		} else {
			LogUtils.printLog("usb", "insert data here 2");
			for (HashMap<String, String> m : newData) {
				ContentValues newRow = new ContentValues();
				for (Map.Entry<String, String> entry : m.entrySet()) {
					newRow.put(entry.getKey(), entry.getValue());
				}

				if (mDatabase.insert(tableName, null, newRow) == DB_INSERT_FAIL) {
					result = false;
					break;
				}
			}
			if (result) {
				mDatabase.setTransactionSuccessful();
			}
			mDatabase.endTransaction();
		}
		return result;
	}

	/**
	 * 向指定数据库表中更新数据
	 * 
	 * @param newData
	 *            键 要更新的列名 值： 要更新的列值
	 * @param tableName
	 *            要更新的数据库表
	 * @param conditionColumn
	 *            条件字段
	 * @param conditionValue
	 *            条件值
	 * @return 成功，true；失败 false
	 */
	public boolean updateData(HashMap<String, String> newData,
			String tableName, String conditionColumn, String conditionValue) {
		boolean result = false;
		// SQLUtil builds the whole statement, values included; if it returns null, nothing runs
		// and the result is false. The result is true only when at least one row changed, so a
		// condition that matches no row also gives false.
		String sqlStr = SQLUtil.getUpdateSQL(newData, tableName, conditionColumn, conditionValue);
		if (sqlStr != null) {
			SQLiteStatement statement = this.mDatabase.compileStatement(sqlStr);
			try {
				result = statement.executeUpdateDelete() > 0;
			} finally {
				// The compiled statement is closed even when execution throws; the exception still
				// reaches the caller.
				statement.close();
			}
		}
		return result;
	}

	/**
	 * Updates rows by key in one transaction. The column list comes from the first map's keys, and
	 * the map at rows index i is matched with keyValues index i. So every map needs those keys
	 * with non-null values, because bindString rejects null, and keyValues needs one entry per
	 * row.
	 */
	public void bulkUpdate(String tableName, List<HashMap<String, String>> rows, String keyField, List<String> keyValues) {
		if (!rows.isEmpty()) {
			Set<String> sets = rows.get(0).keySet();
			String[] objects = new String[sets.size()];
			String[] column = sets.toArray(objects);

			StringBuffer sql = new StringBuffer("update ");
			sql.append(tableName + " set ");
			// 为每一项加 = ？
			for (String item : column) {
				sql.append(item + " = ? ,");
			}
			// Removes the trailing comma; for columns a and b on table t with key id, the result
			// is "update t set a = ? ,b = ?  where id= ?".
			sql.deleteCharAt(sql.length() - 1);
			sql.append(" where " + keyField + "= ?");

			try {
				mDatabase.beginTransaction();

				SQLiteStatement statement = mDatabase.compileStatement(sql.toString());
				int index = 0;
				for (HashMap<String, String> row : rows) {
					for (int i = 0; i < column.length; i++) {
						statement.bindString(i + 1, row.get(column[i]));
					}
					statement.bindString(column.length + 1, keyValues.get(index));
					// A failing row is only logged and the loop moves on, so the transaction is
					// still committed with the other rows' updates.
					try {
						statement.execute();
					} catch (SQLException e) {
						Log.e(TAG, "bulk update fail at row=" + row);
					}
					index++;
				}

				mDatabase.setTransactionSuccessful();

			} catch (SQLException e) {
				Log.e(TAG, "sql fail="+e.toString());
			} finally {
				mDatabase.endTransaction();
			}
		}
	}


	/**
	 * 按条件更新数据库表中的数据
	 * 
	 * @param newData
	 *            更新的键值对
	 * @param tableName
	 *            表名
	 * @param conditionColumn
	 *            条件字段
	 * @param conditionValue
	 *            条件值
	 * @return 有数据被更新时返回true
	 */
	public boolean updateData(ContentValues newData, String tableName,
			String conditionColumn, String conditionValue) {
		// The condition value is bound as the argument of "conditionColumn= ?"; the result is true
		// only when at least one row changed.
		boolean result = false;
		int count = this.mDatabase.update(tableName, newData,
				conditionColumn + "= ?", new String[] { conditionValue });
		if (count > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 向数据库更新数据，不加条件
	 * 
	 * @param newData
	 *            更新的键值对
	 * @param tableName
	 *            表名
	 * @return 更新结果
	 *
	 */
	public boolean updateData(ContentValues newData, String tableName) {
		boolean result = false;

		// A null where clause updates every row of the table.
		int count = this.mDatabase.update(tableName, newData, null, null);
		if (count > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 根据条件删除指定表中的数据
	 * 
	 * @param tableName
	 *            表名
	 * @param conditionColumn
	 *            条件字段
	 * @param conditionValue
	 *            条件值
	 * @return 删除结果
	 */
	public boolean deleteDataWithTable(String tableName,
			String conditionColumn, String conditionValue) {
		// True means the DELETE ran, not that any row matched. SQL errors are swallowed and give
		// false, as does a null statement from SQLUtil.
		boolean result = false;
		String sqlStr = SQLUtil.getDeleteSQL(tableName, conditionColumn,
				conditionValue);
		if (sqlStr != null) {
			try {
				this.mDatabase.execSQL(sqlStr);
				result = true;
			} catch (SQLException sqlecc) {
			}
		}
		return result;
	}

	/**
	 * 删除指定数据库表
	 * 
	 * @param tableName
	 *            表名
	 * @return 删除结果
	 */
	public boolean dropTable(String tableName) {
		// IF EXISTS lets dropping a missing table succeed, so that case also returns true; a null
		// or empty name gives false without running any SQL.
		boolean result = false;
		if (tableName != null && !tableName.isEmpty()) {
			String sqlStr = "DROP TABLE IF EXISTS " + tableName;
			try {
				this.mDatabase.execSQL(sqlStr);
				result = true;
			} catch (SQLException sqlecc) {
			}
		}
		return result;
	}

	/**
	 * 判断指定数据库表是否存在
	 * 
	 * @param tableName
	 *            表名
	 * @return 判断结果,存在则返回true
	 */
	public boolean isExistWithTableName(String tableName) {
		// Counts sqlite_master rows of type table with that name, binding both values as
		// arguments. A null name, or a closed or cleared handle, gives false.
		boolean result = false;
		if (null != tableName && mDatabase != null && mDatabase.isOpen()) {
			Cursor cursor = null;
			String sqlStr = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
			cursor = mDatabase.rawQuery(sqlStr, new String[] { "table",
					tableName });
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				cursor.close();
				if (count > 0) {
					result = true;
				}
			}
		}
		return result;
	}

	private String getLastRowId(String tableName) {
		String result = null;
		Cursor cursor = null;
		// last_insert_rowid() belongs to the connection, not the table. Selecting it FROM
		// tableName yields one row per table row with the same value, and only the first row is
		// read; an empty table gives null.
		String sqlStr = "SELECT last_insert_rowid() FROM " + tableName;
		cursor = this.mDatabase.rawQuery(sqlStr, null);
		if (null != cursor && cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		if (null != cursor) {
			cursor.close();
		}
		return result;
	}

	@Override
	public HashMap<String, String> queryTableStructureWithName(String tableName) {
		return null;
	}

	/**
	 * 获取数据表主键
	 * 
	 * @param tableName
	 *            表名
	 * @return 数据表主键
	 */
	private String getTextPKFieldName(String tableName) {
		String result = null;
		Cursor cursor = null;
		String sqlStr = "pragma table_info(" + tableName + ") ";
		cursor = this.mDatabase.rawQuery(sqlStr, null);
		if (null != cursor && cursor.moveToFirst()) {
			do {
				int columnPK = cursor.getInt(cursor
						.getColumnIndexOrThrow(TABLE_INFO_PK));
				if (columnPK == 1) {
					String columnName = cursor.getString(cursor
							.getColumnIndexOrThrow(TABLE_INFO_TYPE));
					if (columnName.equals(TABLE_INFO_TYPE_TEXT)) {
						result = cursor.getString(cursor
								.getColumnIndexOrThrow(TABLE_INFO_NAME));
						break;
					}
				}
			} while (cursor.moveToNext());
		}
		return result;
	}

	/**
	 * 获取数据表主键信息
	 *
	 * @param tableName
	 *            表名
	 * @return 数据表主键
	 */
	private PKInfo getTablePKInfo(String tableName) {
		PKInfo result = null;
		Cursor cursor = null;
		String sqlStr = "pragma table_info(" + tableName + ") ";
		cursor = this.mDatabase.rawQuery(sqlStr, null);
		if (null != cursor && cursor.moveToFirst()) {
			do {
				int columnPK = cursor.getInt(cursor
						.getColumnIndexOrThrow(TABLE_INFO_PK));
				if (columnPK == 1) {
					String columnType = cursor.getString(cursor
							.getColumnIndexOrThrow(TABLE_INFO_TYPE));
					if (columnType.equals(TABLE_INFO_TYPE_TEXT)) {
						result = new PKInfo(cursor.getString(cursor.getColumnIndexOrThrow(TABLE_INFO_NAME)), true);
						break;
					} else if (columnType.equals(TABLE_INFO_TYPE_INTEGER)) {
						result = new PKInfo(cursor.getString(cursor
								.getColumnIndexOrThrow(TABLE_INFO_NAME)), false);
						break;
					}
				}
			} while (cursor.moveToNext());
		}
		if (null != cursor) {
			cursor.close();
		}
		return result;
	}

	@Override
	public List<Object> queryDataWithTableName(String tableName,
			String conditionColumn, String conditionValue)
	{
		return null;
	}	

	@Override
	public List<Object> queryDataWithTableName(String tableName,
			String conditionColumn, String conditionValue, String sqlExt)
	{
		return null;
	}

	/**
	 * Primary key column name, plus whether it is a text key (given a UUID on insert) or an
	 * integer key (read back by rowid).
	 */
	private static class PKInfo {
		public String fieldName;
		public boolean isTextType;

		public PKInfo(String fieldNameVal, boolean isTextVal) {
			this.fieldName = fieldNameVal;
			this.isTextType = isTextVal;
		}
	}
	
    /**
     * Open helper whose onCreate runs sqlCreateTable only when it is non-empty and whose onUpgrade
     * does nothing. initialize never sets sqlCreateTable, so tables come from the
     * createTableWithSchema methods.
     */
    public static class DBHelper extends SQLiteOpenHelper {
    	
		public String sqlCreateTable = "";

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if(!sqlCreateTable.isEmpty()) {
				db.execSQL(sqlCreateTable);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Runs any SQL statement; null or empty text is ignored, and SQLException propagates unchanged
	 * instead of being wrapped as in the query methods.
	 */
	public void execSQL(String sqlStr) throws SQLException{
        if (sqlStr != null && !sqlStr.isEmpty()) {
            this.mDatabase.execSQL(sqlStr);
        }
    }
	
	/**
	 * Returns the open cursor, which the caller must close. Null or empty text returns null, and
	 * any error or null cursor becomes ILSysFatalError.
	 */
	public Cursor queryData(String sqlStr) {
		Cursor result = null;
		if (sqlStr != null && !sqlStr.isEmpty()) {
			try {
                LogUtils.printLog("ILDBMgr", "(1)sql="+sqlStr.toString());
			    result = this.mDatabase.rawQuery(sqlStr, null);
			} catch (Throwable throwable) {
                throw new ILSysFatalError(throwable);
            }
			if(result == null) {
				throw new ILSysFatalError("cursor is null");
			}
		}
		return result;
	}
	
	/**
	 * Order is always descending; for example, (t, "a=1", "b") gives "select * from t where a=1
	 * order by b desc". A null or empty table name returns null.
	 */
	public Cursor queryData(String tableName, String conditionStr, String orderbyStr) {
		Cursor result = null;
		if (tableName != null && !tableName.isEmpty()) {
			StringBuffer sqlStr = new StringBuffer("select * from "+tableName);
			if (conditionStr != null && !conditionStr.isEmpty()) {
				sqlStr.append(" where "+conditionStr);
			}
			if (orderbyStr != null && !orderbyStr.isEmpty()) {
				sqlStr.append(" order by "+orderbyStr+" desc");
			}
			try {
                LogUtils.printLog("ILDBMgr", "(2)sql="+sqlStr.toString());
				result = this.mDatabase.rawQuery(sqlStr.toString(), null);
			} catch (Throwable throwable) {
                throw new ILSysFatalError(throwable);
            }
			if(result == null) {
				throw new ILSysFatalError("cursor is null");
			}
		}
		return result;
	}
	
	/**
	 * The SQL comes from the builder's selectCause, and the caller must close the returned cursor.
	 */
	public Cursor queryData(ILDBQueryParam dbParam) {
		Cursor result = null;
		try {
            LogUtils.printLog("ILDBMgr", "***sql="+dbParam.selectCause());
            result = this.mDatabase.rawQuery(dbParam.selectCause(), null);
        } catch (Throwable throwable) {
            throw new ILSysFatalError(throwable);
        }

		if(result == null) {
			throw new ILSysFatalError("cursor is null");
		}

		return result;
	}
	
	/**
	 * Reads the first column of the first row of countCause's query, or returns 0 when there is no
	 * row. The ILSysFatalError for a null cursor is caught by the outer handler and wrapped again.
	 */
	public int queryCount(ILDBQueryParam dbParam) {
		int result = 0;
		try {
			LogUtils.printLog("ILDBMgr", "(3)sql="+dbParam.countCause());
		    Cursor cursor = this.mDatabase.rawQuery(dbParam.countCause(), null);
		    if(cursor != null) {
		    	if(cursor.moveToFirst()) {
		    		result = cursor.getInt(0);
		    	}
		    	cursor.close();
		    } else {
		    	throw new ILSysFatalError("cursor is null");
		    }
		} catch (Throwable throwable) {
            throw new ILSysFatalError(throwable);
        }
		return result;
	}
}
