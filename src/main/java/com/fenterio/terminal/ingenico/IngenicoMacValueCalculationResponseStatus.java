/*
 * Turns a MAC calculation status id into a constant through a map filled from all constants when
 * the enum loads, falling back to UNKNOWN for ids not listed.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoMacValueCalculationResponseStatus
{
	UNKNOWN ("-1"),
	SUCCESS ("0"),
	FAILURE ("1"),
	SECURITY_APPLICATION_ERROR ("9"),

	;
	    
	private static final Map<String, IngenicoMacValueCalculationResponseStatus> statusesById = new HashMap<String, IngenicoMacValueCalculationResponseStatus>();
	
	static
	{
		for (IngenicoMacValueCalculationResponseStatus status : EnumSet.allOf(IngenicoMacValueCalculationResponseStatus.class)) 
		{
			statusesById.put(status.getId(), status);
		}
	}
	
	private String id;

	private IngenicoMacValueCalculationResponseStatus(String id)
	{
		this.id = id;
	}

    public String getId() 
    {
    	return this.id;
    }
    
    public static IngenicoMacValueCalculationResponseStatus getStatusById(String id)
    {
    	// Matching is exact, with no trimming or case change, so " 0" gives UNKNOWN. Null also
    	// gives UNKNOWN because no constant is stored under a null key.
    	if (statusesById.containsKey(id))
    	{
    		return statusesById.get(id);
    	}
    	return IngenicoMacValueCalculationResponseStatus.UNKNOWN;
    }
}
