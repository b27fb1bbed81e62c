package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import nornelin.content.Context;

import java.util.EnumSet;
import java.util.List;

/**
 * 
 * <pre>
 * This interface represents the callbacks used for Devices Search functionality. 
 * </pre>
 *
 */
@SupportedSince(Version = "4.2.0")
public interface ECLFindDevicesListener
{
	/**
	 * Supplied by the listener implementation. The callbacks below report the search start, each
	 * single find, and the complete result list.
	 */
	public Context getApplicationContext();
	
	/**
	 * <pre>
	 * Callback used to notify that the search process has started.
	 * @param connectionTypes-[IN] The connection types for which the search was requested.
	 * </pre>
	 */
	public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes);
	
	/**
	 * <pre>
	 * Callback used to notify that the search process has found a result.
	 * @param name-[IN] The name of the result individually found.
	 * @param connectionType-[IN] The connection type found for the name.
	 * </pre>
	 */
	public void devicesSearchFound(String name, ECLConnectionType connectionType);
	
	/**
	 * <pre>
	 * Callback used to notify that the search process has ended. 
	 * @param results-[IN] The list of full results for this search.
	 * </pre>
	 */
	public void devicesSearchDone(List<ECLFindDevicesSearchResult> results);
}
