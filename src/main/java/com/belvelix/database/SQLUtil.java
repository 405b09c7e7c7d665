package com.belvelix.database;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Builds SQL statement text by string concatenation and converts between Date and the UTC
 * "yyyy-MM-dd HH:mm:ss" text SQLite stores. Table and column names go in exactly as given.
 */
public class SQLUtil {
	/**
	 * Keys of the outer map read by the deprecated getUpdateSQL: one entry for the WHERE part, one
	 * for the SET pairs.
	 */
	public static final String kUpdateDicKey_Where = "updateWhere";
	public static final String kUpdateDicKey_Data  = "updateData";
	
	/**
	 * This is the same layout as the pattern literals used by the date methods below.
	 */
	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
	private static final String TAG = "SQLUtil";

	/**
	 * example HashMap
	 * 		<key> : <type> <length> <other>
	 * 		uuid : TEXT NOT NULL PRIMARY KEY
	 * 
	 * @param data
	 * @param tableName
	 * @return
	 */
	public static String getCreateTableSQL(HashMap<String,String> data, String tableName){
		// Returns null rather than a partial statement, so callers must check for null before
		// executing.
		if( data == null || data.isEmpty() || tableName == null || tableName.isEmpty() ){
			return null;
		}
		
		//"CREATE TABLE ××××(uuid TEXT NOT NULL
		StringBuffer result = new StringBuffer("CREATE TABLE "+tableName  + "(");
		
		// Columns come out in HashMap iteration order, not insertion order.
		Iterator<Entry<String, String>> iter = data.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, String> oneField = iter.next();
			
			result.append( oneField.getKey() + " " +oneField.getValue() + ",") ;
		}
		
		
		// The data is known to be non-empty here, so there is always a trailing comma to drop.
		result.deleteCharAt(result.length()-1);
		result.append(")");
		
		return result.toString();
		
	}
	

	/**
	 * Pairs tableField[i] with fieldType[i]. Arrays of different lengths give null.
	 */
	public static String getCreateTableSQL(String[] tableField,String[] fieldType,String tableName){
		if( tableField == null || tableField.length == 0 ||
				fieldType == null || fieldType.length == 0
				|| tableField.length != fieldType.length
				|| tableName == null || tableName.isEmpty() ){
			return null;
		}
		
		//"CREATE TABLE ××××(uuid TEXT NOT NULL
		StringBuffer result = new StringBuffer("CREATE TABLE "+tableName  + "(");
		
		for ( int rowIndex = 0; rowIndex< tableField.length; rowIndex++ ) {
			result.append( tableField[rowIndex] + " " + fieldType[rowIndex] + ",") ;
		}
		
		result.deleteCharAt(result.length()-1);
		result.append(")");
		
		return result.toString();
		
	}
	/**
	 * example
	 * 		<updateData>  : key1 : 'xxx', key2 : 'xxx2'
	 * 		<updateWhere> : appended after WHERE
	 * 
	 * Deprecated because of confuse
	 * use {@link SQLUtil#getUpdateSQL(HashMap, String, String, String)}
	 * @param data
	 * @param tableName
	 * @return
	 */
	@Deprecated
	public static String getUpdateSQL(HashMap<String,HashMap<String,String> > data,String tableName){
		if(data == null || data.isEmpty() || tableName ==null || tableName.isEmpty() ){
			return null;
		}
		
		//UPDATE table_name SET column1=value1,column2=value2,... WHERE some_column=some_value 
		StringBuffer result = new StringBuffer("UPDATE "+ tableName + " SET ");
		
		// Only the kUpdateDicKey_Data entry supplies SET pairs. Its values are appended exactly as
		// given, without added quotes.
		HashMap<String,String> finalData = data.get(SQLUtil.kUpdateDicKey_Data);
		if( finalData == null || finalData.isEmpty() )
			return null;
		
		Iterator<Entry<String, String>> iter = finalData.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, String> oneField = iter.next();
			
			result.append( oneField.getKey() + "=" +oneField.getValue() + ",") ;
		}
		result.deleteCharAt(result.length()-1);
		
		HashMap<String,String> whereMap = data.get(SQLUtil.kUpdateDicKey_Where);
		if( whereMap != null && !whereMap.isEmpty() ){
			result.append( " WHERE " );
			Iterator<Entry<String, String>> whereIter = whereMap.entrySet().iterator();
			while(whereIter.hasNext()){
				Entry<String, String> oneCondition = whereIter.next();
				result.append( oneCondition.getKey() + "=" + oneCondition.getValue() );
				if( whereIter.hasNext() ){
					result.append( " AND " );
				}
			}
		}
		
		return result.toString();
	}
	
	/**
	 * 
	 * @param newData key:columnName     value : columnValue     
	 * @param tableName
	 * @param conditionColumn
	 * @param conditionValue
	 * @return
	 */
	public static String getUpdateSQL(HashMap<String,String> newData,String tableName,String conditionColumn, String conditionValue){
		if(newData == null || newData.isEmpty() || tableName ==null || tableName.isEmpty() ){
			return null;
		}
		
		//UPDATE table_name SET column1=value1,column2=value2,... WHERE some_column=some_value 
		StringBuffer result = new StringBuffer("UPDATE "+ tableName + " SET ");
		
		Iterator<Entry<String, String>> iter = newData.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, String> oneField = iter.next();
			// Each value is quoted with embedded quotes doubled, e.g. O'Neil becomes 'O''Neil'. A
			// null value throws NullPointerException.
			result.append( oneField.getKey() + "=" + "'" + oneField.getValue().replaceAll("'", "''")   + "'," ) ;
		}
		result.deleteCharAt(result.length()-1);
		
		// WHERE is added only when both column and value are non-empty. Otherwise the statement
		// updates every row.
		if( conditionColumn != null && !conditionColumn.isEmpty() && conditionValue != null && !conditionValue.isEmpty() ){
			result.append( " WHERE " + conditionColumn +"=" + "'" +  conditionValue.replaceAll("'", "''") + "'" );
		}
		
		return result.toString();
	}
	
	public static String getDeleteSQL( String tableName, String conditionColumn, String conditionValue ){
		if( tableName ==null || tableName.isEmpty() ){
			return null;
		}
		
		StringBuffer result = new StringBuffer("DELETE FROM " + tableName );
		
		
		// Without a non-empty column and value there is no WHERE, so every row is deleted.
		if( conditionColumn != null && !conditionColumn.isEmpty() && conditionValue != null && !conditionValue.isEmpty() ){
			result.append( " WHERE " + conditionColumn +"=" + "'" +  conditionValue.replaceAll("'", "''") +"'" );
		}
		
		return result.toString();
	}

	/**
	 * example
	 * 		<key1> : <value1> 
	 * 		<key2> : <value2> 
	 * 		<key3> : <value3> 
	 * 
	 * result will be : INSERT INTO tableName(key1,key2,key3) VALUES ('value1','value2','value3') 
	 * 
	 * @param data
	 * @param tableName
	 * @return
	 */
	public static String getInsertSQL(HashMap<String,String> data,String tableName){
		if( data == null || data.isEmpty() ||
				tableName == null || tableName.isEmpty() ){
			return null;
		}
		
		StringBuffer result = new StringBuffer("INSERT INTO " + tableName + "(");
		
		Iterator<Entry<String, String>> iter = data.entrySet().iterator();
		// Names and values are built in the same pass, so the nth column lines up with the nth
		// value.
		StringBuffer values = new StringBuffer(" VALUES (");
		while( iter.hasNext() ){
			Entry<String, String> anEntry = (Entry<String, String>) iter.next();
			result.append( anEntry.getKey() + ",") ;
			
			
			values.append("'" + anEntry.getValue().replaceAll("'", "''") + "'," );
		}
		
		// Both buffers end in a comma because data is non-empty.
		result.deleteCharAt(result.length()-1);
		values.deleteCharAt(values.length()-1); //delete the last ","
		
		result.append(")");
		values.append(")");
		
		return result.toString() + values.toString();
		
	}
	
	/**
	 * Random UUID in its 36-character text form.
	 */
	public static String getUUID(){
		UUID uuid = UUID.randomUUID();
		String uuidStr = uuid.toString();
		return uuidStr;
	}
	
	/**
	 * 
	 * example 
	 * <columnName> = 'xxx'
	 * <columnName2> = 'xxx2'
	 * 		<key1> : <columnName> 
	 * 		<key2> : <columnName2> 
	 * 
	 * output
	 * SET columnName='xxx',columnName2='xxx2'
	 * 
	 * @param data
	 * @return
	 */
	public static String getUpdateSetColumn(HashMap<String,String> data){
		
		StringBuffer result = new StringBuffer(" SET ");
		
		// Empty input gives null. The result starts with a space, so it can be appended straight
		// after a table name.
		if( data == null || data.isEmpty() )
			return null;
		
		Iterator<Entry<String, String>> iter = data.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, String> oneField = iter.next();
			
			result.append( oneField.getKey() + "=" +  "'"+ 	oneField.getValue().replaceAll("'", "''")  + "'"+ "," ) ;
		}
		result.deleteCharAt(result.length()-1);
		
		return result.toString();
	}
	
	
	
	/**
	 *   Parse a UTC date string stored in SQLite
	 * 
	 *   sqlite datetime format UTC time string is like this
	 * 
	 *               "yyyy-MM-dd HH:mm:ss"
	 * 
	 *   @return the date, or null if the string is null or cannot be parsed
	 */
	public static Date getDateFromSQLiteDatetime( String sqliteDatetimeString ) {
		
		
		if ( sqliteDatetimeString == null ) {
			
			return null;
		}
		
		
		// A new formatter per call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The text is read as UTC whatever the device zone, so "1970-01-01 00:00:00" gives a Date
		// whose getTime() is 0.
		myFormatter.setTimeZone( TimeZone.getTimeZone("UTC"));
		
		Date date = null;
		try{
			// Parsing starts at the beginning of the string and may ignore trailing text.
			date = myFormatter.parse(sqliteDatetimeString);
		}
		catch(ParseException e){
			// On failure the error is logged and null is returned.
			Log.e(TAG,"date string parse error,return null string ");
		}
		
		
		return date;
	}
	
	
	
	
	/** 
	 * This function converts a date to a string in current machine time zone
	 * 
	 * @param aUTCDate date stored as UTC time
	 * @return a string in format "yyyy-MM-dd HH:mm:ss" in local time
	 */
	public static  String  getLocalTimeStringFromDate(Date aUTCDate)
	{ 	
		TimeZone systemTimeZone = TimeZone.getDefault();
		
	
		SimpleDateFormat sdf  = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone( systemTimeZone);
		// A Date is an instant. Only the formatter zone picks the wall-clock text, so 12:00:00 UTC
		// prints as 14:00:00 on a UTC+2 device.
		String utcTime = sdf.format( aUTCDate);
		
	
		return utcTime;
	}
	
	
	/** 
	 * This function converts a sqlite date string to a string, 
	 * the string is the time in current machine timezone
	 * 
	 * @param sqliteDatetimeString a UTC string stored in sqlite "yyyy-MM-dd HH:mm:ss"
	 * @return a string in format "yyyy-MM-dd HH:mm:ss" in local time
	 */
	public static String getLocalTimeStringFromSQLiteDatetime( String sqliteDatetimeString ) {		
		// A null or unparseable string gives no Date here, and then null is returned.
		Date aDate = SQLUtil.getDateFromSQLiteDatetime( sqliteDatetimeString );
		if( aDate == null ){
			return null;
		}
		return SQLUtil.getLocalTimeStringFromDate( aDate );
	}
	/**
	 *   generate UTC date string that can be stored in SQLite
	 * 
	 *   sqlite datetime format UTC time string is like this
	 * 
	 *               "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getUTCSqliteDatetimeStringFromDate(Date aUTCDate) {
		SimpleDateFormat sdf  = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		// Formats in UTC so the text reads back unchanged through getDateFromSQLiteDatetime.
		sdf.setTimeZone( TimeZone.getTimeZone("UTC"));
		String utcTime = sdf.format( aUTCDate );
		return utcTime;
	}
	/**
	 *   generate UTC date string of the current time that can be stored in SQLite
	 * 
	 *   sqlite datetime format UTC time string is like this
	 * 
	 *               "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentUTCSqliteDatetimeString(){
		return SQLUtil.getUTCSqliteDatetimeStringFromDate( new Date() );
	}
}
