package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * The following are valid EMV transaction status values for "Application Confirmed Status"
 * Status: Description
 * - 	EMV Application Not Confirmed
 * A	EMV Application Confirmation Accepted
 * R	EMV Application Confirmation Rejected
 *
 */
public enum IngenicoEmvApplicationConfirmedStatus
{
	UNKNOWN("-1"),
	/**
	 * Each id must be unique. put() overwrites, so a repeated id would leave only the later
	 * constant reachable through getStatusById.
	 */
	NOT_CONFIRMED("-"),
	CONFIRMATION_ACCEPTED("A"),
	CONFIRMATION_REJECTED("R");
	
	private static final Map<String, IngenicoEmvApplicationConfirmedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvApplicationConfirmedStatus applicationConfirmedStatus: EnumSet.allOf(IngenicoEmvApplicationConfirmedStatus.class))
        {
            idLookup.put(applicationConfirmedStatus.getId(), applicationConfirmedStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvApplicationConfirmedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * "A" gives CONFIRMATION_ACCEPTED and "R" gives CONFIRMATION_REJECTED. Anything else becomes
	 * UNKNOWN.
	 */
	public static IngenicoEmvApplicationConfirmedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
