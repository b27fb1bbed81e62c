package com.fenterio.commerce.datatype;

import java.util.HashMap;
import java.util.Map;

/** Container class for an ECL payment types. **/
public enum ECLPaymentType
{
	UNSET,
	UNKNOWN,
	NO_MATCH, 
	DEBIT,
	CREDIT,
	EBT_CASH_BENEFIT,
	EBT_FOOD_STAMP,
	STORE_CHARGE,
	LOYALTY,
	PAYPAL;

	private static final Map<String, ECLPaymentType> NAME_LOOKUP = new HashMap<>();
	static {
		for (ECLPaymentType paymentType : ECLPaymentType.values())
		{
			// Keys are upper-case names, matching the upper-casing done in lookupByName.
			NAME_LOOKUP.put(paymentType.name().toUpperCase(), paymentType);
		}
	}

	/**
	 * Utility method to determine if an ECLPaymentType is set.
	 *
	 * The primary purpose is to determine whether a caller can "immediately employ"
     * an ECLPaymentType data from request data.
	 *
	 * @return True if this ECLPaymentType is not null, UNSET, UNKNOWN or NO_MATCH.
	 */
	public boolean isKnownValue() 
	{
		return isKnownValue(this);
	}

	/**
	 * Utility method to determine if an ECLPaymentType is set.
	 *
     * The primary purpose is to determine whether a caller can "immediately employ"
     * an ECLPaymentType parameter.
	 *
	 * @param paymentType Payment type to be tested
	 * @return True if the specified paymentType is not null, UNSET, UNKNOWN or NO_MATCH
	 */
	public static boolean isKnownValue(ECLPaymentType paymentType)
	{
		// UNSET, UNKNOWN and NO_MATCH are placeholders; every other constant counts as known.
		return paymentType != null 
				&& paymentType != UNSET 
				&& paymentType != NO_MATCH
				&& paymentType != UNKNOWN;
	}

	/**
	 * Utility method to determine if an ECLPaymentType enumeration is identified by a name.
     *
	 * @param name Name that identifies the payment type enumeration.
	 * @return An ECLPaymentType enumeration; NO_MATCH if no enumeration exits
	 */
	public static ECLPaymentType lookupByName(String name)
	{
		ECLPaymentType paymentType = NO_MATCH;
		// Matching ignores case. A null or unknown name gives NO_MATCH, never null.
		if (name != null && NAME_LOOKUP.containsKey(name.toUpperCase())) 
		{
			paymentType = NAME_LOOKUP.get(name.toUpperCase());
		}
		return paymentType;
	}
}
