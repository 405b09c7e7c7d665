/*
 * Carries one page of listed entries with its paging info, or an error alone; a data result always
 * has a null error, so hasError is false.
 */
package com.belvelix.worker.result;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;
import com.belvelix.util.ILPagingInfo;

import java.util.List;

public class ILPagingWebdavListResult implements ILIResult{
    private ILIError error;
	
    private ILPagingInfo pagingInfo;
    private List<ILEntry> resultList;
    
    /**
     * Stores both arguments by reference, without copying or null checks.
     */
    public ILPagingWebdavListResult(ILPagingInfo pagingInfo, List<ILEntry> dataList){
        this.pagingInfo = pagingInfo;
        this.resultList = dataList;
    }
    
    public ILPagingWebdavListResult(ILIError error){
    	this.error = error;
    }
    
    public ILPagingInfo getPagingInfo(){
    	return pagingInfo;
    }
    
    public List<ILEntry> getResultList(){
    	return resultList;
    }

	@Override
	public boolean hasError() {
		return error!=null;
	}

	@Override
	public ILIError getError() {
		return error;
	}
}
