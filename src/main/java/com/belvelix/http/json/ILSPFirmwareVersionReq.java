/*
 * Request body whose single nested object carries the action "get".
 */
package com.belvelix.http.json;

public class ILSPFirmwareVersionReq {
	
	public class ResetContent {
		public String action = "get";
	}
	
	ResetContent request = new ResetContent();
	
}
