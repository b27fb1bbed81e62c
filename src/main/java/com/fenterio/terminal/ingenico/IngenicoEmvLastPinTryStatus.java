package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Last PIN Try Status"
 * Status: Description
 * - 	Not the last PIN try
 * L Last PIN try
 *
 */
public enum IngenicoEmvLastPinTryStatus
{
	UNKNOWN("-1"),
	/**
	 * Only "L" marks the last try, and "-" means this is not the last try. An unrecognized id
	 * gives UNKNOWN, which says neither.
	 */
	NOT_LAST_PIN_TRY("-"),
	LAST_PIN_TRY("L");
	
	private static final Map<String, IngenicoEmvLastPinTryStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvLastPinTryStatus lastPinTryStatus: EnumSet.allOf(IngenicoEmvLastPinTryStatus.class))
        {
            idLookup.put(lastPinTryStatus.getId(), lastPinTryStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvLastPinTryStatus(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * Null returns UNKNOWN.
	 */
	public static IngenicoEmvLastPinTryStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
