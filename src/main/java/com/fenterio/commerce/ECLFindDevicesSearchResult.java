package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.EnumSet;

/**
 * 
 * <pre>
 * This class represents the results that will be returned for a Devices Search. 
 * </pre>
 *
 */
@SupportedSince(Version = "4.2.0")
public class ECLFindDevicesSearchResult
{
	/**
	 * The name may be null. Both sets start empty and are never replaced, so they are never null.
	 */
	private String name;
	private EnumSet<ECLConnectionType> connectionTypes;
	private EnumSet<ECLDeviceType> deviceTypes;
	
	/**
	 * <pre>
	 * Constructs a new object with name (and sets empty sets for connection types and device types). 
	 * @param name-[IN] A string representing the name of the result.
	 * </pre>
	 */
	public ECLFindDevicesSearchResult(String name)
	{
		this.name = name;
		connectionTypes = EnumSet.noneOf(ECLConnectionType.class);
		deviceTypes = EnumSet.noneOf(ECLDeviceType.class);
	}
	
	/**
	 * <pre>
	 * Adds a connection type to the existing set of connection types. 
	 * @param connectionType-[IN] A connection type to be added to the set. 
	 * </pre>
	 */
	public void addConnectionType(ECLConnectionType connectionType)
	{
		// EnumSet ignores duplicates, and adding null throws NullPointerException.
		connectionTypes.add(connectionType);
	}
	
	/**
	 * <pre>
	 * Returns the set of connection types for this search result.
	 * - A call to this function never returns null.
	 * @return The set of connection types. 
	 * </pre>
	 */
	public EnumSet<ECLConnectionType> getConnectionTypes()
	{
		// Returns the live set, so changes made by the caller alter this result.
		return connectionTypes;
	}
	
	/**
	 * <pre>
	 * Adds a device type to the existing set of device types. 
	 * @param deviceType-[IN] A device type to be added to the set. 
	 * </pre>
	 */
	public void addDeviceType(ECLDeviceType deviceType)
	{
		deviceTypes.add(deviceType);
	}
	
	/**
	 * <pre>
	 * Returns the set of device types for this search result.
	 * - A call to this function never returns null.
	 * @return The set of device types. 
	 * </pre>
	 */
	public EnumSet<ECLDeviceType> getDeviceTypes()
	{
		return deviceTypes;
	}
	
	/**
	 * <pre>
	 * Returns the name set into this object.
	 * @return The name as a string. 
	 * </pre>
	 */
	public String getName()
	{
		return name;
	}
	
	@Override
	public boolean equals(Object theOther)
	{
		if (theOther == null || !(theOther instanceof ECLFindDevicesSearchResult))
		{
			return false;
		}
		
		ECLFindDevicesSearchResult theOtherRealType = (ECLFindDevicesSearchResult)theOther;
		
		// Null and empty names count as equal to each other, but never to a non-empty name.
		if (ECLStringUtil.isNullOrEmpty(name,false) != ECLStringUtil.isNullOrEmpty(theOtherRealType.name,false))
		{
			return false;
		}
		
		if (ECLStringUtil.isNullOrEmpty(name,false) == false)
		{
			// Case-sensitive comparison.
			if (name.compareTo(theOtherRealType.name) != 0)
			{
				return false;
			}
		}
		
		// Equal size plus containment amounts to set equality.
		if (connectionTypes.size() != theOtherRealType.connectionTypes.size())
		{
			return false;
		}
		
		for (ECLConnectionType connectionType : connectionTypes)
		{
			if (!theOtherRealType.connectionTypes.contains(connectionType))
			{
				return false;
			}
		}
		
		if (deviceTypes.size() != theOtherRealType.deviceTypes.size())
		{
			return false;
		}
		
		for (ECLDeviceType deviceType : deviceTypes)
		{
			if (!theOtherRealType.deviceTypes.contains(deviceType))
			{
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public int hashCode()
	{
		int result = ECLStringUtil.isNullOrEmpty(name,false) ? 0 : name.hashCode();
		result = 31 * result + connectionTypes.hashCode();
		result = 31 * result + deviceTypes.hashCode();
		return result;
	}
}
