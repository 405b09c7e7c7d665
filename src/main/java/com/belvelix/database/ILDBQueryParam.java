/*
 * Collects the parts of a single-table SELECT through chained setters and renders them as SQL
 * text. selectCause gives the full query used by ILDBMgr.queryData, and countCause gives the
 * counting query used by queryCount. Fragments are pasted in verbatim, with no escaping or
 * argument binding. Defaults select all columns, count with count(*), sort ascending and set no
 * limit.
 */
package com.belvelix.database;

import com.belvelix.exception.ILSysFatalError;

public class ILDBQueryParam {
	private boolean hasLimitCause = false;
    private boolean isDesc = false;
    private String selectFields = "*";
	private String countCause = "count(*)";
    private String tableName;
    private String conditionCause;
    private String orderByCause;
    private String groupByCause;
    private int limitSkip;
    private int limitCount;
    
    public ILDBQueryParam(String tableName) {
    	if(tableName == null || tableName.isEmpty()) {
    		throw new ILSysFatalError("table name is null");
    	}
		this.tableName = tableName;
	}
    
    /**
     * Each setter returns this so calls can chain, and a later call to the same setter replaces
     * the earlier value.
     */
    public ILDBQueryParam select(String selectCause) {
    	this.selectFields = selectCause;
    	return this;
    }
    
    public ILDBQueryParam count(String countCause) {
    	this.countCause = countCause;
    	return this;
    }
    
    public ILDBQueryParam where(String conditionCause) {
    	this.conditionCause = conditionCause;
    	return this;
    }

    public ILDBQueryParam groupBy(String groupByCause) {
    	this.groupByCause = groupByCause;
    	return this;
    }
    
    public ILDBQueryParam orderBy(String orderByCause) {
    	this.orderByCause = orderByCause;
    	return this;
    }
    
    /**
     * The direction only takes effect when orderBy was also set.
     */
    public ILDBQueryParam ascOrDesc(boolean isDesc) {
    	this.isDesc = isDesc;
    	return this;
    }
    
    public ILDBQueryParam asc() {
    	this.isDesc = false;
    	return this;
    }
    
    public ILDBQueryParam desc() {
    	this.isDesc = true;
    	return this;
    }
    
    /**
     * Rendered as "limit skip,count", so limit(20, 10) skips 20 rows and returns the next 10.
     */
    public ILDBQueryParam limit(int skip, int count) {
    	this.hasLimitCause = true;
    	this.limitSkip = skip;
    	this.limitCount = count;
    	return this;
    }
    
    /**
     * Clauses appear in the order where, group by, order by, limit, and null or empty fragments
     * are skipped. For example, where("a=1").orderBy("b").desc().limit(0,5) on table t gives
     * "select * from t where a=1 order by b desc limit 0,5".
     */
    public String selectCause() {
    	StringBuffer sqlStr = new StringBuffer("select "+selectFields+" from "+tableName);
    	if (conditionCause != null && !conditionCause.isEmpty()) {
			sqlStr.append(" where "+conditionCause);
		}
    	if (groupByCause != null && !groupByCause.isEmpty()) {
			sqlStr.append(" group by "+groupByCause);
		}
		if (orderByCause != null && !orderByCause.isEmpty()) {
			sqlStr.append(" order by "+orderByCause+(isDesc?" desc":" asc"));
		}
		if(hasLimitCause) {
			sqlStr.append(" limit "+limitSkip+","+limitCount);
		}
		return sqlStr.toString();
    }
    
    /**
     * Uses only the table and the where fragment; group by, order and limit are left out, so the
     * count covers every matching row.
     */
    public String countCause() {
    	StringBuffer sqlStr = new StringBuffer("select "+countCause+" from "+tableName);
    	if (conditionCause != null && !conditionCause.isEmpty()) {
			sqlStr.append(" where "+conditionCause);
		}
		return sqlStr.toString();
    }
}
