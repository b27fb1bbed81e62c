/*
 * Translates the cancelled-status codes into enum constants. A static block fills a HashMap keyed
 * by each constant's code once the constants exist, and getStatusById reads that map, falling back
 * to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionCancelledStatus
{
	UNKNOWN("-1"), NOT_CANCELLED("-"), CANCELLED("C");

	private static final Map<String, IngenicoEmvTransactionCancelledStatus> cancelledStatusById = new HashMap<String, IngenicoEmvTransactionCancelledStatus>();

	static
	{
		for (IngenicoEmvTransactionCancelledStatus transactionCancelledStatus : EnumSet.allOf(IngenicoEmvTransactionCancelledStatus.class))
		{
			cancelledStatusById.put(transactionCancelledStatus.getId(), transactionCancelledStatus);
		}
	}

	private String code;

	private IngenicoEmvTransactionCancelledStatus(String id)
	{
		this.code = id;
	}

	public String getId()
	{
		return this.code;
	}

	public static IngenicoEmvTransactionCancelledStatus getStatusById(String id)
	{
		// Any code not in the map, including null, yields UNKNOWN; for example "X" gives UNKNOWN,
		// while "C" gives CANCELLED.
		if (cancelledStatusById.containsKey(id))
		{
			return cancelledStatusById.get(id);
		}
		else
		{
			return UNKNOWN;
		}
	}
}
