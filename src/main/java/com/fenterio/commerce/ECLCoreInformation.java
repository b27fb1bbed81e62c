package com.fenterio.commerce;

/**
 * To return the core level information regarding the Commerce Library.
 * 
 */
public class ECLCoreInformation {
	/**
	 * To provide obtain core version
	 * 
	 * @return core library version
	 */
	public static String getVersion() {
		// This value is the "commerce-core" entry in ECLCommerce.getVersionInformation.
		return CoreVersionInfo.getVersion();
	}
}
