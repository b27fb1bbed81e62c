/*
 * Translates the two-digit transaction type codes into enum constants through a HashMap built from
 * every constant in a static block; getTransactionTypeById returns UNKNOWN for any code not found.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionType
{
	UNKNOWN("-1"),

	/**
	 * Purchase/Goods/Services.
	 */
	PURCHASE("00"),

	/**
	 * Return/Refund of a purchase.
	 */
	REFUND("01");

	private static final Map<String, IngenicoEmvTransactionType> transactionTypeById = new HashMap<>();

	static
	{
		for (IngenicoEmvTransactionType transactionType : EnumSet.allOf(IngenicoEmvTransactionType.class))
		{
			transactionTypeById.put(transactionType.getId(), transactionType);
		}
	}

	private String code;

	private IngenicoEmvTransactionType(String id)
	{
		this.code = id;
	}

	public String getId()
	{
		return this.code;
	}

	public static IngenicoEmvTransactionType getTransactionTypeById(String id)
	{
		// Matching is on the exact string, so "00" gives PURCHASE but "0" gives UNKNOWN.
		if (transactionTypeById.containsKey(id))
		{
			return transactionTypeById.get(id);
		}
		else
		{
			return UNKNOWN;
		}
	}
}
