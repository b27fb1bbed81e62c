package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * The following are valid EMV transaction status values for "Card Not Supported Status"
 * Status: Description
 * - 	No Status Available
 * N Card Not Supported
 *
 */
public enum IngenicoEmvCardNotSupportedStatus
{
	/**
	 * "-" means no status was available, not that the card is supported.
	 */
	UNKNOWN("-1"),
	NO_STATUS_AVAILABLE("-"),
	CARD_NOT_SUPPORTED("N");
	
	private static final Map<String, IngenicoEmvCardNotSupportedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvCardNotSupportedStatus cardNotSupportedStatus: EnumSet.allOf(IngenicoEmvCardNotSupportedStatus.class))
        {
            idLookup.put(cardNotSupportedStatus.getId(), cardNotSupportedStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvCardNotSupportedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * Any id other than "-", "N" or "-1" returns UNKNOWN, including null.
	 */
	public static IngenicoEmvCardNotSupportedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
