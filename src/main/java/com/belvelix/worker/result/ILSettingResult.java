package com.belvelix.worker.result;

import com.belvelix.exception.ILIError;

import java.util.Map;

/**
 * Result of the server setting messages: the server's code and message with the values it
 * reported (e.g. "availableSpace", "firmwareVersion"), or the error that stopped the request.
 */
public class ILSettingResult implements ILIResult{
	private int code;
	private String msg;
	private Map<String, String> data;
	private ILIError error;
	
	public ILSettingResult(int code,String msg,Map<String, String> data){
		this.code = code;
		this.msg = msg;
		this.data = data;
	}
	
	public ILSettingResult(ILIError error){
		this.error = error;
	}
	
	public int getCode(){
		return code;
	}
	
	public String getMsg(){
		return msg;
	}
	
	public Map<String, String> getData(){
		return data;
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
