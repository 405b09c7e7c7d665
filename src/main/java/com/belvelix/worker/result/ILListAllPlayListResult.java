/*
 * Returns a list of entries together with paging info, or only an error; the data constructor
 * leaves the error null, so hasError is false.
 */
package com.belvelix.worker.result;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;
import com.belvelix.util.ILPagingInfo;

import java.util.List;

public class ILListAllPlayListResult implements ILIResult{
    private ILIError error;
	
    private ILPagingInfo pageInfo;
    private List<ILEntry> resultList;
    /**
     * Stores both references unchanged; a null list is kept as null and returned as null by
     * getResultList.
     */
    public ILListAllPlayListResult(ILPagingInfo pageInfo, List<ILEntry> dataList){
        this.pageInfo = pageInfo;
        this.resultList = dataList;
    }
    
    public ILListAllPlayListResult(ILIError error){
    	this.error = error;
    }
    
    public ILPagingInfo getPagingInfo(){
    	return pageInfo;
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
