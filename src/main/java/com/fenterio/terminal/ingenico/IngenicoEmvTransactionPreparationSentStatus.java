/*
 * Translates the preparation-sent codes into enum constants. A static block indexes every constant
 * by its code in a HashMap at class load, and getStatusById looks codes up there, returning
 * UNKNOWN on a miss.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionPreparationSentStatus
{
	UNKNOWN("-1"), NOT_SENT("-"), SENT("S"), SEND_FAILED("F");

	private static final Map<String, IngenicoEmvTransactionPreparationSentStatus> preparationSentStatusById = new HashMap<String, IngenicoEmvTransactionPreparationSentStatus>();

	static
	{
		// Codes must stay distinct, because a duplicate would make the later constant replace the
		// earlier one in the map.
		for (IngenicoEmvTransactionPreparationSentStatus transactionPreparationSentStatus : EnumSet.allOf(IngenicoEmvTransactionPreparationSentStatus.class))
		{
			preparationSentStatusById.put(transactionPreparationSentStatus.getId(), transactionPreparationSentStatus);
		}
	}

	private String code;

	private IngenicoEmvTransactionPreparationSentStatus(String id)
	{
		this.code = id;
	}

	public String getId()
	{
		return this.code;
	}

	public static IngenicoEmvTransactionPreparationSentStatus getStatusById(String id)
	{
		if (preparationSentStatusById.containsKey(id))
		{
			return preparationSentStatusById.get(id);
		}
		else
		{
			return UNKNOWN;
		}
	}
}
