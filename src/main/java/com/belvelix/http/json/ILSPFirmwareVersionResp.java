/*
 * Maps the firmware reply; SerializedName binds keys containing spaces such as "status code", and
 * data holds version entries, of which only the first is read.
 */
package com.belvelix.http.json;

import com.belvelix.ijson.annotations.SerializedName;

import java.util.List;

public class ILSPFirmwareVersionResp {
	
	public class SettingResp {
		public String action;
		public String resource;
		
		@SerializedName("api version")
		public String apiVersion;
		
		@SerializedName("status code")
		public int statusCode;
		@SerializedName("status message")
		public String statusMessage;
		
		public List<FWDate> data;
	}
	
	public class FWDate {
		public String version;
	}
	
	public SettingResp response;
}
