/*
 * Fixed-amount outcome of an extra charge lookup: it reports the stored amount and never a
 * percentage.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;

public class ECLExtraChargeLookupOutcomeFlatAmount extends ECLExtraChargeLookupOutcome
{
	/**
	 * The builder returns this form when the charge is not allowed or no amount arrived, so every
	 * value stays null.
	 */
	public ECLExtraChargeLookupOutcomeFlatAmount()
	{
		super(ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT);
	}

	public ECLExtraChargeLookupOutcomeFlatAmount(Builder builder)
	{
		super(builder);
	}

	@Override
	public ECLMoney getExtraChargeAmount()
	{
		return getExtraChargeAmountInternal();
	}

	@Override
	public Double getExtraChargePercent()
	{
		return null;
	}

	@Override
	protected String subPresentation()
	{
		if (getExtraChargeAmountInternal() != null)
		{
			return "ExtraChargeAmount: " + getExtraChargeAmountInternal().presentation();
		}
		else
		{
			return null;
		}
	}
}
