package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Transaction Started Status"
 *  Status: Description 
 * - No contactless Transaction is detected 
 * 0 Contactless transaction is stopped 
 * 1 Contactless transaction has started
 *
 */
public enum IngenicoEmvContactlessTransactionStartedStatus
{
	UNKNOWN("-1"),
	/**
	 * "-" means no contactless transaction was detected at all, which is distinct from STOPPED
	 * ("0").
	 */
	NO_CONTACTLESS_DETECTED("-"),
	STOPPED("0"),
	STARTED("1");
	
	private static final Map<String, IngenicoEmvContactlessTransactionStartedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus: EnumSet.allOf(IngenicoEmvContactlessTransactionStartedStatus.class))
        {
            idLookup.put(contactlessTransactionStartedStatus.getId(), contactlessTransactionStartedStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvContactlessTransactionStartedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * Ids are Strings: "1" matches STARTED, while "01", " 1" or null yields UNKNOWN.
	 */
	public static IngenicoEmvContactlessTransactionStartedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
