/*
 * Turns the payment-type exchange code into a constant: "-" for nothing received, "R" once a
 * request arrives, "S" after the response; lookups go through a table filled at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvPaymentTypeReceivedStatus {
	UNKNOWN("-1"),
	NOT_RECEIVED("-"),
	REQUEST_RECEIVED("R"),
	RESPONSE_SENT("S");
	
	private String id;
	private static final Map<String, IngenicoEmvPaymentTypeReceivedStatus> statusesById = new HashMap<String, IngenicoEmvPaymentTypeReceivedStatus>();
	
	static {
		for (IngenicoEmvPaymentTypeReceivedStatus paymentTypeReceivedStatus : EnumSet.allOf(IngenicoEmvPaymentTypeReceivedStatus.class)) {
			statusesById.put(paymentTypeReceivedStatus.getId(), paymentTypeReceivedStatus);
		}
	}
	
	IngenicoEmvPaymentTypeReceivedStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Any code outside the map, including null, yields UNKNOWN, so callers never get null back.
	 */
	public static IngenicoEmvPaymentTypeReceivedStatus getStatusById(String id) {
		if (statusesById.containsKey(id)) {
			return statusesById.get(id);
		}
		return UNKNOWN;
	}
}
