package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * The following are valid EMV transaction status values for "Amount Confirmed Status"
 * Status: Description
 * - 	EMV Amount Not Confirmed
 * A	EMV Amount Confirmation Accepted
 * R	EMV Amount Confirmation Rejected
 *
 */
public enum IngenicoEmvAmountConfirmedStatus
{
	UNKNOWN("-1"),
	NOT_CONFIRMED("-"),
	CONFIRMATION_ACCEPTED("A"),
	CONFIRMATION_REJECTED("R");
	
	/**
	 * Filled in the static block rather than the constructor, because this field is still
	 * unassigned while the constants are being constructed.
	 */
	private static final Map<String, IngenicoEmvAmountConfirmedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvAmountConfirmedStatus amountConfirmedStatus: EnumSet.allOf(IngenicoEmvAmountConfirmedStatus.class))
        {
            idLookup.put(amountConfirmedStatus.getId(), amountConfirmedStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvAmountConfirmedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * Returns UNKNOWN, not null, for null or unlisted ids.
	 */
	public static IngenicoEmvAmountConfirmedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
