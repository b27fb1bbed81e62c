package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Card Data Invalid Status"
 * Status: Description
 * - 	No invalid card data detected
 * I	Invalid card data detected, fallback allowed
 * N	Invalid card data detected, fallback not allowed
 *
 */
public enum IngenicoEmvCardDataInvalidStatus
{
	UNKNOWN("-1"),
	NO_INVALID_CARD_DATA_DETECTED("-"),
	/**
	 * "I" and "N" both mean invalid data. They differ only in whether fallback is allowed.
	 */
	INVALID_FALLBACK_ALLOWED("I"),
	INVALID_FALLBACK_NOT_ALLOWED("N");
	
	private static final Map<String, IngenicoEmvCardDataInvalidStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvCardDataInvalidStatus cardDataInvalidStatus: EnumSet.allOf(IngenicoEmvCardDataInvalidStatus.class))
        {
            idLookup.put(cardDataInvalidStatus.getId(), cardDataInvalidStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvCardDataInvalidStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * Null or unlisted ids return UNKNOWN, which carries no fallback information either way.
	 */
	public static IngenicoEmvCardDataInvalidStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
