package com.belvelix.database;

import android.database.Cursor;

import java.util.HashMap;
import java.util.List;

/**
 * Operations shared by the database managers, plus type strings used as values in a table schema.
 */
public interface ILIDBMgr {
	
	public static final String DB_INT = "INT";
	public static final String DB_INTEGER = "INTEGER";
	public static final String DB_TEXT = "TEXT";
	public static final String DB_DATATYPE_NOTNULL = "NOT NULL";
	/**
	 * Complete column definitions for a text key or an auto-numbered integer key.
	 */
	public static final String DB_DATATYPE_PRIMARYKEY = "TEXT PRIMARY KEY NOT NULL";
	public static final String DB_INT_AUTO_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String DB_DATETIME = "DATETIME";
	
	/**
	 * ILPvtDBMgr declares its own SQL_FILE_NAME, which hides this one inside that class.
	 */
	public static final String SQL_FILE_NAME = "SKFMDBManager.sqlite";
	
	/**
	 * 通过HashMap构造创建数据表所需数据
	 * @param tableSchema Key:字段名称 Value 字段类型,约束条件
	 * @param tableName 表名
	 * @return 创建数据的结果，true 成功；false 失败
	 *
	 */
	public boolean createTableWithSchema(HashMap<String, String> tableSchema,
			String tableName);
	
	
	
	/**
	 * 删除指定表中的数据
	 * @param tableName 需要删除数据的表名
	 * @return true：删除成功;false:删除失败
	 */
	public boolean deleteDataWithTable(String tableName,String conditionColumn,String conditionValue);
	
	/**
	 * 删除数据表
	 * @param tableName 表名
	 * @return 删除成功，返回true；失败返回false
	 *
	 */
	public boolean dropTable(String tableName);
	
	/**
	 * 判断指定数据库中是否包含表tableName;
	 * @param tableName 表名
	 * @return true:包含 false:不包含
	 */
	public boolean isExistWithTableName(String tableName);
	
	/**
	 * 向指定表中插入key-value值
	 * @param newData 新数据
	 * @param tableName
	 * @return 创建成功后，返回新数据；否则，返回NULL
	 *
	 */
	public Cursor insertData(HashMap<String, String> newData,String tableName);

	/**
	 * One transaction; returns false and keeps no rows if any insert fails.
	 */
	public boolean insertDatas(List<HashMap<String, String>> newData,String tableName);
	
	/**
	 * 
	 * @param newData 新的key-value
	 * @param tableName 表名称
	 * @param conditionColumn 条件字段
	 * @param conditionValue  条件值
	 * @return 更新成功，返回true；否则返回false
	 */
	public boolean updateData(HashMap<String, String> newData,String tableName,String conditionColumn,String conditionValue);
	
	/**
	 * 通过数据库表名，字段，值，加其他条件查询数据库
	 * @param tableName 表名
	 * @param conditionColumn 查询字段
	 * @param conditionValue 查询字段值
	 * @param sqlExt 其他查询条件语句
	 * @return 查询结果
	 */
	public List<Object> queryDataWithTableName(String tableName, String conditionColumn, String conditionValue, String sqlExt);
	
	public List<Object> queryDataWithTableName(String tableName,String conditionColumn,String conditionValue);
	
	
	/** 通过TableName获取表的数据结构
	 * @param tableName 表名称
	 * @return 结构信息
	 */
	public HashMap<String, String> queryTableStructureWithName(String tableName) ;
}
