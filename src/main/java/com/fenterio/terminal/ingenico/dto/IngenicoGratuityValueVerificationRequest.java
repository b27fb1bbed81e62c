/*
 * Immutable set of the figures for a gratuity verification request: base amount, gratuity amount,
 * gratuity percentage and final amount, each fixed by the constructor.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

import java.math.BigDecimal;

/** 
* Ingenico wrapper for defining a request to show the gratuity value confirmation screen on the Ingenico terminal.
*
*/
public class IngenicoGratuityValueVerificationRequest  {

	private final ECLMoney baseAmount;
	private final ECLMoney gratuityAmount;
	private final BigDecimal gratuityPercentage;
	private final ECLMoney finalAmount;

	/**
	 * The constructor stores the values exactly as given and derives nothing. It does not check
	 * that base plus gratuity equals the final amount, or that the percentage matches, so keeping
	 * the four consistent rests with the caller.
	 */
	public IngenicoGratuityValueVerificationRequest(final ECLMoney baseAmount, 
			final ECLMoney gratuityAmount, final BigDecimal gratuityPercentage, final ECLMoney finalAmount) {
		this.baseAmount =  baseAmount;
		this.gratuityAmount = gratuityAmount;
		this.gratuityPercentage = gratuityPercentage;
		this.finalAmount = finalAmount;
	}
		
	public ECLMoney getBaseAmount() {
    	return baseAmount;
    }

	public ECLMoney getGratuityAmount() {
    	return gratuityAmount;
    }

	
	public BigDecimal getGratuityPercentage() {
    	return gratuityPercentage;
    }

	public ECLMoney getFinalAmount() {
    	return finalAmount;
    }
	
}
