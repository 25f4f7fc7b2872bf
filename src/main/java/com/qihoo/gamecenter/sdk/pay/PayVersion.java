/*
 * Holds the pay module's version name and code as fixed compile-time constants.
 */
package com.qihoo.gamecenter.sdk.pay;

public class PayVersion {
	public static final String VERSION_NAME = "1002.1.8";
	
	public static final int VERSION_CODE = 698;
}
