/*
 * Resolves PIN encryption method ids to constants via a map filled from every constant when the
 * enum loads. The ids that resolve are "0" for MASTER_SESSION, "1" for DUKPT and "-1" for UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoPinEntryEncryptionMethod
{
	UNKNOWN ("-1"),
	MASTER_SESSION ("0"),
	DUKPT ("1"),
    
	;
    
	private static final Map<String, IngenicoPinEntryEncryptionMethod> methodsById = new HashMap<String, IngenicoPinEntryEncryptionMethod>();
	
	static
	{
		for (IngenicoPinEntryEncryptionMethod method : EnumSet.allOf(IngenicoPinEntryEncryptionMethod.class)) 
		{
			methodsById.put(method.getId(), method);
		}
	}
	
	private String id;

	private IngenicoPinEntryEncryptionMethod(String id)
	{
		this.id = id;
	}

    public String getId() 
    {
    	return this.id;
    }
    
    public static IngenicoPinEntryEncryptionMethod getMethodById(String id)
    {
    	// Exact match only. Null, padded or other ids such as "2" return UNKNOWN, never null.
    	if (methodsById.containsKey(id))
    	{
    		return methodsById.get(id);
    	}
    	return IngenicoPinEntryEncryptionMethod.UNKNOWN;
    }
}
