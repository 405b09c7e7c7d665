/*
 * Carries login info, an error, or both; hasError looks only at the error, so info may be present
 * even when it is true.
 */
package com.belvelix.worker.result;

import com.belvelix.exception.ILIError;
import com.belvelix.util.ILLoginInfo;

public class ILLoginResult implements ILIResult{
	private ILIError error;
	private ILLoginInfo info_;
	public ILLoginResult(ILLoginInfo val){
		info_ = val;
	}
	
	public ILLoginResult(ILIError error){
		this.error = error;
	}
	public ILLoginResult(ILLoginInfo val,ILIError error){
		this.info_ = val;
		this.error = error;
	}
	
	public ILLoginInfo getInfo(){
		return info_;
	}

	@Override
	public ILIError getError() {
		return error;
	}

	@Override
	public boolean hasError() {
		return error!=null;
	}
}
