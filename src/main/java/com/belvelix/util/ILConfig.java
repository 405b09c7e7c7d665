/*
 * Holds feature switches and the default user name and password as compile-time constants, which
 * Java inlines into every class that reads them.
 */
package com.belvelix.util;

public final class ILConfig {
	public static final boolean usePreemtiveAuth = true;
	public static final boolean showToast = false;
	public static final boolean EnableUSBService = true;
	public static final boolean blockAdmin = true;
	public static final boolean linkCenterFunction = false;
	
	public static final String DEFAULT_USER_NAME = "user";
	public static final String DEFAULT_USER_PASS = "user";
	
	/** true to start file scan service  */
	public final static boolean startFileScanService = true;
	public final static boolean ApplauseDebug = true;
    
}
