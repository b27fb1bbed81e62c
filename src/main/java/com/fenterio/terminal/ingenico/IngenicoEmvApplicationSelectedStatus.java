package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * The following are valid EMV transaction status values for "Application Selected Status"
 * Status: Description
 * - 	EMV Application not selected
 * M	EMV Application manually selected
 * A	EMV Application automatically selected
 *
 */
public enum IngenicoEmvApplicationSelectedStatus
{
	/**
	 * Returned for any unlisted id, so callers can switch on the result without a null check.
	 */
	UNKNOWN("-1"),
	NOT_SELECTED("-"),
	MANUALLY_SELECTED("M"),
	AUTOMATICALLY_SELECTED("A");
	
	private static final Map<String, IngenicoEmvApplicationSelectedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvApplicationSelectedStatus applicationSelectedStatus: EnumSet.allOf(IngenicoEmvApplicationSelectedStatus.class))
        {
            idLookup.put(applicationSelectedStatus.getId(), applicationSelectedStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvApplicationSelectedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * Here "A" means automatic selection, not acceptance as in the confirmation statuses. Ids are
	 * matched case-sensitively.
	 */
	public static IngenicoEmvApplicationSelectedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
