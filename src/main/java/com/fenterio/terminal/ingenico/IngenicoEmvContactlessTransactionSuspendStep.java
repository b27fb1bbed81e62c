package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The following are valid EMV transaction status values for "Transaction Suspend Step Status"
 * Status: Description
 * c On-line PIN entry required
 * d Transaction paused, displays message
 * e Re-tap required
 * f Transaction paused, sends data before transaction result 
 * u Transaction complete
 *
 */
public enum IngenicoEmvContactlessTransactionSuspendStep
{
	/**
	 * Fallback for any id outside the lowercase set below. "-1" itself also maps here.
	 */
	UNKNOWN("-1"),
	ONLINE_PIN_ENTRY("c"),
	MESSAGE_DISPLAY("d"),
	RETAP_REQUIRED("e"),
	DATA_BEFORE_TRANSACTION_RESULT("f"),
	TRANSACTION_COMPLETE("u");
	
	private static final Map<String, IngenicoEmvContactlessTransactionSuspendStep> idLookup = new HashMap<>();
    
    static
    {
        for (IngenicoEmvContactlessTransactionSuspendStep transactionStep: EnumSet.allOf(IngenicoEmvContactlessTransactionSuspendStep.class))
        {
            idLookup.put(transactionStep.getId(), transactionStep);
        }
    }
	
	private String id;
	
	IngenicoEmvContactlessTransactionSuspendStep(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * Ids are lowercase and matched exactly, so "C" yields UNKNOWN, not ONLINE_PIN_ENTRY. There is
	 * no "-" entry, so "-" also yields UNKNOWN.
	 */
	public static IngenicoEmvContactlessTransactionSuspendStep getTransactionStepById(String id)
    {
        if (idLookup.containsKey(id))
        {
            return idLookup.get(id);
        }
        return UNKNOWN;
    }
}
