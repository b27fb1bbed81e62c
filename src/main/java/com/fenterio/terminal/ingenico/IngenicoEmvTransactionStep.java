/*
 * Translates the single-character step codes into enum constants. A static block indexes every
 * constant by its code in a HashMap at class load, and getTransactionStepById resolves codes
 * through it, returning UNKNOWN for null, empty or unmapped input.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionStep
{
	/**
	 * Codes run from A to S, then U, with a lowercase c for the contactless step.
	 */
	UNKNOWN("-1"), EMV_START("A"), LANGUAGE_SELECTION("B"), APPLICATION_SELECTION("C"), APPLICATION_SELECTION_CONFIRMATION("D"), APPLICATION_FINAL_SELECTION("E"), GET_TRANSACTION_AMOUNT("F"), SET_PROPRIETARY_TAGS_AT_APPLICATION_SELECTION("G"), READ_APPLICATION_DATA_PAN_READY("H"), SET_PAYMENT_TYPE("I"), GET_CASHBACK_AMOUNT("J"), READ_APPLICATION_DATA_CHANGE_TRANSACTION_AMOUNT("K"), AMOUNT_CONFIRMATION("L"), ACCOUNT_SELECTION("M"), OFFLINE_PIN_ENTRY("N"), ONLINE_PIN_ENTRY("O"), LAST_TRANSACTION_DATA_REQUEST("P"), TERMINAL_ACTION_ANALYSIS("Q"), ONLINE_AUTHORIZATION_IN_PROGRESS("R"), EMV_STOP("S"), TRANSACTION_COMPLETE("U"), CONTACTLESS_ONLINE_PIN("c");

	private static final Map<String, IngenicoEmvTransactionStep> transactionStepById = new HashMap<String, IngenicoEmvTransactionStep>();

	static
	{
		for (IngenicoEmvTransactionStep transactionStep : EnumSet.allOf(IngenicoEmvTransactionStep.class))
		{
			transactionStepById.put(transactionStep.getId(), transactionStep);
		}
	}

	private String code;

	private IngenicoEmvTransactionStep(String id)
	{
		this.code = id;
	}

	public String getId()
	{
		return this.code;
	}

	public static IngenicoEmvTransactionStep getTransactionStepById(String id)
	{
		// Lookup is exact and case-sensitive: "c" gives CONTACTLESS_ONLINE_PIN, "C" gives
		// APPLICATION_SELECTION, and "T", which no constant uses, gives UNKNOWN.
		if ((id == null) || id.isEmpty() || !transactionStepById.containsKey(id))
		{
			return UNKNOWN;
		}
		else
		{
			return transactionStepById.get(id);
		}
	}
}
