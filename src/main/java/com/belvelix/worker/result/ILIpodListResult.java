/*
 * Pairs a list of entries with item-number info, or holds an error instead; both data fields are
 * null in an error result, and the error is null in a data result.
 */
package com.belvelix.worker.result;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;
import com.belvelix.util.ILItemNumInfo;

import java.util.List;

public class ILIpodListResult implements ILIResult{
    private ILIError error;
	
    private ILItemNumInfo itemNumInfo;	// internal item number info
    private List<ILEntry> resultList;
    
    /**
     * Both references are stored as given, with no copy or null check, so later changes by the
     * caller show through the getters.
     */
    public ILIpodListResult(ILItemNumInfo itemNumInfo, List<ILEntry> dataList){
        this.itemNumInfo = itemNumInfo;
        this.resultList = dataList;
    }
    
    public ILIpodListResult(ILIError error){
    	this.error = error;
    }
    
    public ILItemNumInfo getItemNumInfo(){
    	return itemNumInfo;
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
