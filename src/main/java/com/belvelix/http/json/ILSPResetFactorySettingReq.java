/*
 * Request body whose single nested object carries the action "reset".
 */
package com.belvelix.http.json;

public class ILSPResetFactorySettingReq {
	
	public class ResetContent {
		public String action = "reset";
	}
	
	ResetContent request = new ResetContent();
	
}
