/*
 * Percentage-based outcome of an extra charge lookup, which the builder also returns for
 * unrecognized types that carry an operation result; it always reports the percentage.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ECLExtraChargeLookupOutcomePercentage extends ECLExtraChargeLookupOutcome
{
	/**
	 * Taken from the builder's extraChargeAmountRequired flag, or from the two-argument
	 * constructor when the builder has no custom attributes.
	 */
	@JsonProperty("extraChargeAmountRequired")
	private boolean extraChargeAmountRequired;
	
	public ECLExtraChargeLookupOutcomePercentage(ECLExtraChargeType extraChargeTypeLHS,boolean extraChargeAmountRequiredLHS)
	{
		super(extraChargeTypeLHS);
		
		extraChargeAmountRequired = extraChargeAmountRequiredLHS;
	}
	
	public ECLExtraChargeLookupOutcomePercentage(Builder builder)
	{
		super(builder);

		extraChargeAmountRequired = builder.extraChargeAmountRequired;
	}

	@Override
	public ECLMoney getExtraChargeAmount()
	{
		// Without the required flag this returns null even when the builder held an amount;
		// getExtraChargeAmountInternal still reaches it.
		return (extraChargeAmountRequired ? getExtraChargeAmountInternal() : null);
	}

	@Override
	public Double getExtraChargePercent()
	{
		return extraChargePercent;
	}

	@Override
	protected String subPresentation()
	{
		return "ExtraChargePercent: " + extraChargePercent;
	}
}
