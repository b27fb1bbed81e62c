package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "EMV Flow Suspended Status"
 *  Status: Description
 * - 	EMV flow not suspended
 * 1 EMV flow has been suspended and is waiting for an action from the EMV host
 * 0 EMV flow has been resumed and is not suspended
 *
 */
public enum IngenicoEmvFlowSuspendedStatus
{
	UNKNOWN("-1"),
	NO_SUSPEND("-"),
	/**
	 * "1" means suspended and "0" resumed. This is the reverse sense of the contactless started
	 * flag, where "1" means started.
	 */
	SUSPENDED("1"),
	RESUMED("0");
	
	private static final Map<String, IngenicoEmvFlowSuspendedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvFlowSuspendedStatus emvFlowSuspendedStatus: EnumSet.allOf(IngenicoEmvFlowSuspendedStatus.class))
        {
            idLookup.put(emvFlowSuspendedStatus.getId(), emvFlowSuspendedStatus);
        }
    }
	
	
	private String id;
	
	IngenicoEmvFlowSuspendedStatus(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * Null or unlisted ids, including "01", return UNKNOWN.
	 */
	public static IngenicoEmvFlowSuspendedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
