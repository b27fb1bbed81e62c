package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationFailureAction {

	UNKNOWN(""),
	FAIL_CVM("0"),
	APPLY_NEXT_METHOD("1");
	
	/**
	 * Filled once in the static block with each constant keyed by its id, so UNKNOWN is stored
	 * under the empty string.
	 */
	private static final Map<String, CardholderValidationFailureAction> actionsById = new HashMap<String, CardholderValidationFailureAction>();
	
	private String id;
	
	static {
		for (CardholderValidationFailureAction failureAction : EnumSet.allOf(CardholderValidationFailureAction.class)) {
			actionsById.put(failureAction.getId(), failureAction);
		}
	}
	
	private CardholderValidationFailureAction(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
	
	/**
	 * The int is turned into decimal text, so 0 gives FAIL_CVM, 1 gives APPLY_NEXT_METHOD, and 2
	 * or -1 give UNKNOWN through the else branch.
	 */
	public static CardholderValidationFailureAction getCardholderValidationMethodByBitValue(int bitValue) {
		String intString = Integer.toString(bitValue);
		if (actionsById.containsKey(intString)) {
			return actionsById.get(intString);
		} else {
			return CardholderValidationFailureAction.UNKNOWN;
		}
	}
	
}
