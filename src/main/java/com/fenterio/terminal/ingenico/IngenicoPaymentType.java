package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps single-letter payment type ids to constants through a map built from all constants at load
 * time. It also offers checks for whether a single type, or a set of types, is one of the two EBT
 * kinds.
 */
public enum IngenicoPaymentType
{
    
    DEBIT			("A"), 
    CREDIT			("B"), 
    EBT_CASH_BENEFIT	("C"),
    EBT_FOOD_STAMP		("D"),
    STORE_CHARGE		("E"),
    LOYALTY			("F"),
    PAYPAL			("G"), 
    EMV				("H"),
	
	;

    private static final Map<String, IngenicoPaymentType> paymentTypesById = new HashMap<String, IngenicoPaymentType>();
    
    static
    {
        for (IngenicoPaymentType paymentType : EnumSet.allOf(IngenicoPaymentType.class)) 
        {
        	paymentTypesById.put(paymentType.getId(), paymentType);
        }
    }
	
	private String id;
	
	IngenicoPaymentType(String id)
	{
		this.id = id;	
	}
 
    public String getId() 
    {
    	return this.id;
    }
    
	/**
	 * Unlike the other lookups in this package there is no UNKNOWN fallback. An unmatched or null
	 * id returns null, so callers must check the result.
	 */
	public static IngenicoPaymentType getPaymentTypeById(String id)
	{		
        return paymentTypesById.get(id);
	}

	public static boolean isEbt(IngenicoPaymentType paymentType)
	{
		boolean rc = false;
		if (paymentType != null)
		{
			// A null type never reaches this comparison and yields false.
			if (EBT_CASH_BENEFIT == paymentType || EBT_FOOD_STAMP == paymentType)
			{
				rc = true;
			}
		}
		return rc;
	}

	public static boolean isEbt(EnumSet<IngenicoPaymentType> paymentTypes)
	{
		boolean rc = false;
		if (paymentTypes != null)
		{
			// True if the set holds either EBT constant. A null or empty set gives false, and so
			// does a set of CREDIT and EMV.
			if (paymentTypes.contains(EBT_CASH_BENEFIT) || paymentTypes.contains(EBT_FOOD_STAMP))
			{
				rc = true;
			}
		}
		return rc;
	}

}
