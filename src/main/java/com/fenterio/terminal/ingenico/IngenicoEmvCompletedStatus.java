package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Completed Status"
 * Status: Description
 * - EMV transaction not completed yet
 * C EMV transaction completed
 * A EMV transaction completed with approval
 * D EMV transaction completed with decline
 * E EMV transaction completed with an error
 *
 */
public enum IngenicoEmvCompletedStatus
{
	UNKNOWN("-1"),
    NOT_COMPLETED("-"),
    /**
     * "C" is completion with no approval or decline stated. "A" and "D" carry the outcome, and "E"
     * maps to ERROR.
     */
    COMPLETED("C"),
    COMPLETED_WITH_APPROVAL("A"),
    COMPLETED_WITH_DECLINE("D"),
    ERROR("E");
    
    private static final Map<String, IngenicoEmvCompletedStatus> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvCompletedStatus completedStatus: EnumSet.allOf(IngenicoEmvCompletedStatus.class))
        {
            idLookup.put(completedStatus.getId(), completedStatus);
        }
    }
    
    private String id;
    
    IngenicoEmvCompletedStatus(String id)
    {
        this.id = id;
    }
    
    public String getId() 
    {
        return id;
    }
    
    /**
     * Null or unlisted ids give UNKNOWN. This is distinct from NOT_COMPLETED ("-"), which means
     * the transaction is not completed yet.
     */
    public static IngenicoEmvCompletedStatus getStatusById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
