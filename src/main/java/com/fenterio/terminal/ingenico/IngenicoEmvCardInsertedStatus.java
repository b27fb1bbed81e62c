package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Card Inserted Status"
 * Status: Description
 * - 	Card not inserted
 * I	Card inserted
 * R	Card removed
 *
 */
public enum IngenicoEmvCardInsertedStatus
{
	UNKNOWN("-1"),
	NOT_INSERTED("-"),
	INSERTED("I"),
	REMOVED("R");
	
	/**
	 * Filled after all constants exist, since the constructor runs before this field is assigned.
	 */
	private static final Map<String, IngenicoEmvCardInsertedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvCardInsertedStatus cardInsertedStatus: EnumSet.allOf(IngenicoEmvCardInsertedStatus.class))
        {
            idLookup.put(cardInsertedStatus.getId(), cardInsertedStatus);
        }
    }	
	
	private String id;
	
	IngenicoEmvCardInsertedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * UNKNOWN, never null, for null, empty or unlisted ids. "I" and "R" are case-sensitive.
	 */
	public static IngenicoEmvCardInsertedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
