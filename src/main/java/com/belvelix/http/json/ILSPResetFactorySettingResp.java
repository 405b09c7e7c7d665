/*
 * Maps the factory-reset reply envelope; SerializedName binds the keys containing spaces, and a
 * status code of 0 counts as success.
 */
package com.belvelix.http.json;

import com.belvelix.ijson.annotations.SerializedName;

public class ILSPResetFactorySettingResp {
	
	public class SettingResp {
		public String action;
		public String resource;
		
		@SerializedName("api version")
		public String apiVersion;
		
		@SerializedName("status code")
		public int statusCode;
		@SerializedName("status message")
		public String statusMessage;
		
	}
	
	public SettingResp response;
}
