package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * The following are valid EMV transaction status values for "Account Type Selected Status"
 * Status: Description
 * - 	EMV Account Type not selected
 * C	EMV Account Type checking selected
 * S	EMV Account Type savings selected
 *
 */
public enum IngenicoEmvAccountTypeSelectedStatus
{
	/**
	 * Fallback for unrecognized ids. Its own "-1" is also registered, so getStatusById("-1")
	 * returns it as well.
	 */
	UNKNOWN("-1"),
	NOT_SELECTED("-"),
	SELECTED_CHECKING("C"),
	SELECTED_SAVINGS("S");
	
	private static final Map<String, IngenicoEmvAccountTypeSelectedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvAccountTypeSelectedStatus accountTypeSelectedStatus: EnumSet.allOf(IngenicoEmvAccountTypeSelectedStatus.class))
        {
            idLookup.put(accountTypeSelectedStatus.getId(), accountTypeSelectedStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvAccountTypeSelectedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * Exact, case-sensitive lookup, so "c" or " C" yields UNKNOWN. Null also yields UNKNOWN, never
	 * null.
	 */
	public static IngenicoEmvAccountTypeSelectedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
