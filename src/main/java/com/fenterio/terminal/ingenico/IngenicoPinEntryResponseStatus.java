/*
 * Translates PIN entry response status ids into constants using a map built from all constants at
 * class load. Ids with no constant, such as "5" and "8", resolve to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoPinEntryResponseStatus
{
	UNKNOWN ("-1"),
	PIN_ENTERED ("0"),
	CANCELLED_ON_DEVICE ("1"),
	PIN_TOO_SHORT ("2"),
	INVALID_KEY_INDEX ("3"),
	PIN_KEY_PRESSED ("4"),
	INVALID_PROMPT ("6"),
	ACCOUNT_NUMBER_MISMATCH ("7"),
	REQUEST_DECLINED ("9"),

	;
    
	private static final Map<String, IngenicoPinEntryResponseStatus> statusesById = new HashMap<String, IngenicoPinEntryResponseStatus>();
	
	static
	{
		for (IngenicoPinEntryResponseStatus status : EnumSet.allOf(IngenicoPinEntryResponseStatus.class)) 
		{
			statusesById.put(status.getId(), status);
		}
	}
	
	private String id;

	private IngenicoPinEntryResponseStatus(String id)
	{
		this.id = id;
	}

    public String getId() 
    {
    	return this.id;
    }
    
    public static IngenicoPinEntryResponseStatus getStatusById(String id)
    {
    	// Keys are compared exactly, so " 0" or a null id resolves to UNKNOWN rather than
    	// PIN_ENTERED.
    	if (statusesById.containsKey(id))
    	{
    		return statusesById.get(id);
    	}
    	return IngenicoPinEntryResponseStatus.UNKNOWN;
    }
}
