package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Auth Request Sent Status"
 * Status:	Description
 * - 	EMV auth request not sent to the host
 * S	EMV auth request sent to the host
 * F	EMV auth request failed to send to the host
 * 
 *
 */
public enum IngenicoEmvAuthRequestSentStatus
{
	UNKNOWN("-1"),
	NOT_SENT("-"),
	SENT("S"),
	SEND_FAILED("F");
	
	/**
	 * Only written during class initialization, so lookups only ever read it.
	 */
	private static final Map<String, IngenicoEmvAuthRequestSentStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvAuthRequestSentStatus authRequestSentStatus: EnumSet.allOf(IngenicoEmvAuthRequestSentStatus.class))
        {
            idLookup.put(authRequestSentStatus.getId(), authRequestSentStatus);
        }
    }
	
	private String id;
	
	IngenicoEmvAuthRequestSentStatus(String id)
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return id;
	}
	
	/**
	 * These are the same codes as the confirmation-sent status, but in a separate type. Null or
	 * unlisted ids give UNKNOWN.
	 */
	public static IngenicoEmvAuthRequestSentStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
	
}
