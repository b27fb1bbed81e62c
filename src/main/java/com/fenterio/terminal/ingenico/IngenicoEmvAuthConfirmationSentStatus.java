package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * The following are valid EMV transaction status values for "Authorization Confirmation Sent Status"
 * Status: Description
 * - 	EMV Confirmation not sent to the host
 * S	EMV Confirmation sent to the host
 * F	EMV Confirmation failed to send to the host
 *
 */
public enum IngenicoEmvAuthConfirmationSentStatus
{
	/**
	 * "-1" is two characters, so it cannot collide with the single-character ids listed below.
	 */
	UNKNOWN("-1"),
	NOT_SENT("-"),
	SENT("S"),
	SEND_FAILED("F");
	
	private static final Map<String, IngenicoEmvAuthConfirmationSentStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvAuthConfirmationSentStatus authConfirmationSentStatus: EnumSet.allOf(IngenicoEmvAuthConfirmationSentStatus.class))
        {
            idLookup.put(authConfirmationSentStatus.getId(), authConfirmationSentStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvAuthConfirmationSentStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * Null, empty or unlisted ids all give UNKNOWN. "F" (send failed) is a separate result from
	 * "-" (never sent).
	 */
	public static IngenicoEmvAuthConfirmationSentStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
