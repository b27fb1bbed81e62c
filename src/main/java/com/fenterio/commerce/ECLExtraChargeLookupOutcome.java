package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The result of a lookup of the Extra Charge(s) configured for the Merchant.<br>
 * <br>
 * Note: an outcome may not carry the value of the extra charge. In such cases the getter for retrieving the
 * charge amount (or percentage) returns null.
 */
@JsonDeserialize(
		builder = ECLExtraChargeLookupOutcome.Builder.class)
@CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Update)
public abstract class ECLExtraChargeLookupOutcome 
{
	@JsonProperty("extraChargeType")
	protected final ECLExtraChargeType extraChargeType;
	
	@JsonProperty("allowExtraCharge")
	protected final boolean allowExtraCharge;

	@JsonProperty("extraChargePercent")
	protected Double extraChargePercent;

	@JsonProperty("totalAmount")
	protected final ECLMoney totalAmount;

	@JsonProperty("baseAmount")
	protected final ECLMoney baseAmount;

	@JsonProperty("extraChargeAmount")
	private ECLMoney extraChargeAmount;

	@JsonProperty("operationResult")
	private ECLCommerceError operationResult;

	@JsonProperty("extraChargeConfirmationOption")
	private final ECLExtraChargeConfirmationOption extraChargeConfirmationOption;

	@JsonProperty("customAttributes")
	private final Map<ECLCommerceAttributeName,String> customAttributes;

	/**
	 * Self-typed builder so every setter returns the concrete builder type for chaining. The
	 * String overloads accept raw lookup values and keep the previous value when the input cannot
	 * be used.
	 */
	public static abstract class GenericBuilder<T extends GenericBuilder<T>>
	{
		@JsonProperty("extraChargeType")
		protected ECLExtraChargeType extraChargeType;

		@JsonProperty("allowExtraCharge")
		protected boolean allowExtraCharge;

		@JsonProperty("extraChargeAmount")
		protected ECLMoney extraChargeAmount;

		@JsonProperty("totalAmount")
		protected ECLMoney totalAmount;

		@JsonProperty("baseAmount")
		protected ECLMoney baseAmount;

		@JsonProperty("extraChargePercent")
		protected BigDecimal extraChargePercent;

		@JsonProperty("extraChargeConfirmationOption")
		protected ECLExtraChargeConfirmationOption extraChargeConfirmationOption;

		@JsonProperty("operationResult")
		protected ECLCommerceError operationResult;

		@JsonProperty("extraChargeAmountRequired")
		protected boolean extraChargeAmountRequired;
		
		protected Map<ECLCommerceAttributeName,String> customAttributes;

		public abstract T self();

		/**
		 * 
		 * @param val Extra charge type
		 * @return A builder with the extra charge type set
		 */
		public T extraChargeType(ECLExtraChargeType val)
		{
			extraChargeType = val;
			return self();
		}

		/**
		 * 
		 * @param val Whether extra charge is allowed
		 * @return A builder
		 */
		public T allowExtraCharge(boolean val)
		{
			allowExtraCharge = val;
			return self();
		}

		/**
		 * 
		 * @param val Whether extra charge is allowed ("Y" means allowed)
		 * @return A builder
		 */
		public T allowExtraCharge(String val)
		{
			// Null or empty means not allowed. Otherwise the comparison is case-insensitive
			// against "Y", so "y" allows it and "yes" or "N" do not.
			if (val == null || val.isEmpty())
			{
				allowExtraCharge = false;
			}
			else
			{
				allowExtraCharge = (val.toUpperCase().compareTo("Y") == 0);
			}

			return self();
		}

		/**
		 * 
		 * @param val Extra charge amount
		 * @return A builder
		 */
		public T extraChargeAmount(ECLMoney val)
		{
			extraChargeAmount = val;
			return self();
		}

		/**
		 * Sets the extra charge amount from a string; unparsable values are ignored
		 * @param currencyCode The currency code
		 * @param amount The amount as string
		 * @return A builder
		 */
		public T extraChargeAmount(ECLCurrencyCode currencyCode, String amount)
		{
			// A null currency or a null or empty amount leaves any earlier value untouched. So
			// does a Double.parseDouble failure such as "12,50", while "12.50" parses to 12.5.
			if (currencyCode != null && amount != null && !amount.isEmpty()) {
				try {
					double amountAsDouble = Double.parseDouble(amount);
					extraChargeAmount = new ECLMoney(currencyCode, amountAsDouble);
				} catch (Exception e) {}
			}
			return self();
		}

		public T extraChargeAmountRequired(boolean val)
		{
			extraChargeAmountRequired = val;
			return self();
		}

		/**
		 * 
		 * @param val Base amount
		 * @return A builder with the base amount set
		 */
		public T baseAmount(ECLMoney val)
		{
			baseAmount = val;
			return self();
		}

		/**
		 * Sets the base amount from a string; unparsable values are ignored
		 * @param currencyCode The currency code
		 * @param amount The amount as string
		 * @return A builder
		 */
		public T baseAmount(ECLCurrencyCode currencyCode, String amount)
		{
			// Same rules as the extra charge amount: unusable input keeps the previous base
			// amount.
			if (currencyCode != null && amount != null && !amount.isEmpty()) {
				try {
					double amountAsDouble = Double.parseDouble(amount);
					baseAmount = new ECLMoney(currencyCode,amountAsDouble);
				} catch (Exception e) {}
			}
			return self();
		}

		/**
		 * 
		 * @param val Total amount
		 * @return A builder with the total amount set
		 */
		public T totalAmount(ECLMoney val)
		{
			totalAmount = val;
			return self();
		}

		/**
		 * Sets the total amount from a string; unparsable values are ignored
		 * @param currencyCode The currency code
		 * @param amount The amount as string
		 * @return A builder
		 */
		public T totalAmount(ECLCurrencyCode currencyCode, String amount)
		{
			// Same rules as the extra charge amount: unusable input keeps the previous total
			// amount.
			if (currencyCode != null && amount != null && !amount.isEmpty()) {
				try {
					double amountAsDouble = Double.parseDouble(amount);
					totalAmount = new ECLMoney(currencyCode,amountAsDouble);
				} catch (Exception e) {}
			}
			return self();
		}
	
		/**
		 * The percentage used to calculate the extra charge
		 * @param val The percentage as double
		 * @return A builder
		 */
		public T extraChargePercent(double val)
		{
			// Held as BigDecimal in the builder and turned back into a Double when the outcome is
			// constructed.
			extraChargePercent = new BigDecimal(val);
			return self();
		}

		public T extraChargePercent(Double val)
		{
			// Passing null clears a percentage set earlier.
			extraChargePercent = (val != null ? new BigDecimal(val.doubleValue()) : null);
			return self();
		}

		/**
		 * Sets the extra charge percentage from a string; unparsable values are ignored
		 * @param value The percentage as string
		 * @return A builder
		 */
		public T extraChargePercent(String value)
		{
			// Null, empty or unparsable text keeps the previous percentage.
			if (value != null && !value.isEmpty()) {
				try {
					double amountAsDouble = Double.parseDouble(value);
					extraChargePercent = new BigDecimal(amountAsDouble);
				}
				catch (Exception e)
				{}
			}

			return self();
		}
	
		/**
		 * 
		 * @param val Extra Charge confirmation option
		 * @return A builder
		 */
		public T extraChargeConfirmationOption(ECLExtraChargeConfirmationOption val)
		{
			extraChargeConfirmationOption = val;
			return self();
		}

		/**
		 * 
		 * @param val Operation's outcome
		 * @return A builder
		 */
		public T operationResult (ECLCommerceError val)
		{
			operationResult = val;
			return self();
		}
		
		public T customAttributes(Map<ECLCommerceAttributeName,String> customAttributesLHS)
		{
			// Copied so later changes to the caller's map do not reach the builder. Null clears
			// it.
			customAttributes = (customAttributesLHS != null ? new HashMap<>(customAttributesLHS) : null);
			return self();
		}

		/**
		 * 
		 * @return A new instance of ECLExtraChargeLookupOutcome
		 */
		public abstract ECLExtraChargeLookupOutcome build();
	}

	/**
	 * An empty prefix lets Jackson map each JSON property straight onto the setter of the same
	 * name.
	 */
	@JsonPOJOBuilder(withPrefix = "")
	public static class Builder extends GenericBuilder<Builder>
	{
		private static final Logger logger = LoggerFactory.getLogger(Builder.class);
		private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger,Builder.class.getName());

		public Builder self()
		{
			return this;
		}

		/**
		 * Picks the subclass from the type. It returns null only when the type is unrecognised and
		 * no operation result is set.
		 */
		public ECLExtraChargeLookupOutcome build()
		{
			//
			// Must be one of the supported types
			//
			if (extraChargeType == ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT)
			{
				if (allowExtraCharge == true)
				{
					if (extraChargeAmount != null)
					{
						//
						// This is the most complete scenario! We have all needed data
						//
						return new ECLExtraChargeLookupOutcomeFlatAmount(this);
					}
					else
					{
						//
						// We're allowed to charge an Extra Charge but no amount was received
						//

						commerceLogger.error("!!! {} is allowed but extra charge amount not present !!!",
								extraChargeType);
					}
				}

				// Not allowed, or allowed without an amount. The empty outcome keeps only the type
				// and drops every other builder value, including the operation result.
				return new ECLExtraChargeLookupOutcomeFlatAmount();
			}
			else
			if ((extraChargeType == ECLExtraChargeType.SERVICE_FEE_PERCENTAGE) ||
				(extraChargeType == ECLExtraChargeType.CREDIT_SURCHARGE)		)
			{
				if (allowExtraCharge == true)
				{
					if (extraChargePercent != null)
					{
						//
						// This is the most complete scenario! We have all needed data
						//
						return new ECLExtraChargeLookupOutcomePercentage(this);
					}
					else
					{
						//
						// We're allowed to charge an Extra Charge but no percentage was received
						//
						
						commerceLogger.error("!!! {} is allowed but extra charge percent not present !!!",
								extraChargeType);
					}
				}

				// With custom attributes, the full builder data is kept even though the percentage
				// is missing or the charge is not allowed. Without them, only the type and the
				// amount-required flag survive.
				return (customAttributes != null ? 	new ECLExtraChargeLookupOutcomePercentage(this) : 
													new ECLExtraChargeLookupOutcomePercentage(extraChargeType,extraChargeAmountRequired));
			}
			else
			{
				// Any other type, including null, still yields an outcome when there is an
				// operation result to report.
				if (operationResult != null)
				{
					return new ECLExtraChargeLookupOutcomePercentage(this);	
				}
				else
				{
					//
					// Nothing we recognize
					//

					return null;
				}
			}
		}
	}

	/**
	 * Empty outcome: not allowed, and everything except the type is null.
	 */
	protected ECLExtraChargeLookupOutcome(ECLExtraChargeType extraChargeTypeLHS)
	{
		allowExtraCharge = false;
		extraChargePercent = null;
		extraChargeAmount = null;
		totalAmount = null;
		baseAmount = null;
		extraChargeConfirmationOption = null;
		
		extraChargeType = extraChargeTypeLHS;
		operationResult = null;
		customAttributes = null;
	}
	
	protected ECLExtraChargeLookupOutcome(GenericBuilder<?> extraChargeLookupBuilder)
	{
		allowExtraCharge = extraChargeLookupBuilder.allowExtraCharge;
		// Null stays null. Otherwise the BigDecimal is converted to its double value.
		extraChargePercent = (extraChargeLookupBuilder.extraChargePercent != null ? extraChargeLookupBuilder.extraChargePercent.doubleValue() : null);
		extraChargeAmount = extraChargeLookupBuilder.extraChargeAmount;
		totalAmount = extraChargeLookupBuilder.totalAmount;
		baseAmount =  extraChargeLookupBuilder.baseAmount;
		extraChargeConfirmationOption = extraChargeLookupBuilder.extraChargeConfirmationOption;
		extraChargeType = extraChargeLookupBuilder.extraChargeType;
		operationResult = extraChargeLookupBuilder.operationResult;
		// Not copied again, because the builder's setter already made its own copy. The getter
		// only exposes it read-only.
		customAttributes = extraChargeLookupBuilder.customAttributes;
	}

	/**
	 * 
	 * @return boolean-Extra charge allowed or not
	 */
	@JsonIgnore
	public boolean isAllowExtraCharge()
	{
		return allowExtraCharge;
	}
	
	/**
	 * 
	 * @return Extra Charge type
	 */
	public ECLExtraChargeType getExtraChargeType()
	{
		return extraChargeType;
	}
	
	/**
	 * 
	 * @return Extra Charge amount
	 */
	public abstract ECLMoney getExtraChargeAmount();
	
	/**
	 * 
	 * @return Extra Charge percentage
	 */
	public abstract Double getExtraChargePercent();
	
	/**
	 * 
	 * @return Total amount
	 */
	public ECLMoney getTotalAmount()
	{
		return totalAmount;
	}
	
	/**
	 * 
	 * @return Base amount
	 */
	public ECLMoney getBaseAmount()
	{
		return baseAmount;
	}
	
	/**
	 * 
	 * @return Extra Charge confirmation option
	 */
	public ECLExtraChargeConfirmationOption getExtraChargeConfirmationOption()
	{
		return extraChargeConfirmationOption;
	}
	
	/**
	 *
	 * @return The outcome of an Extra Charge Lookup
	 */
	@SupportedSince(Version = "5.1.0")
	public ECLCommerceError getOperationResult()
	{
		return operationResult;
	}
	
	/**
	 *
	 * @return The custom attributes of an Extra Charge Lookup
	 */
	@CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
	public Map<ECLCommerceAttributeName,String> getCustomAttributes()
	{
		// Read-only view; null when no attributes were given.
		return (customAttributes != null ? Collections.unmodifiableMap(customAttributes) : null);
	}

	@Override
	public String toString()
	{
		StringBuilder retValue = new StringBuilder();

		retValue.append("ExtraChargeAllowed: ").append(allowExtraCharge);
		// Only the allowed flag is printed when the charge is not allowed.
		if (allowExtraCharge == true)
		{
			retValue.append("\nType: ").append(extraChargeType);

			if (totalAmount != null)
			{
				retValue.append("\nTotalAmount: ").
				append(totalAmount.presentation());
			}

			String subExtraChargePresentation = subPresentation();
			// Omitted when the subclass has nothing to add, e.g. a flat amount outcome without an
			// amount.
			if (!ECLStringUtil.isNullOrEmpty(subExtraChargePresentation,true))
			{
				retValue.append("\n").append(subExtraChargePresentation);
			}

			if (baseAmount != null)
			{
				retValue.append("\nBaseAmount: ").
				append(baseAmount.presentation());
			}
			
			if (extraChargeConfirmationOption != null)
			{
				retValue.append("\nExtraChargeConfirmationOption: ").
				append(extraChargeConfirmationOption);
			}
		}

		return retValue.toString();
	}

	/**
	 * Returns the stored extra charge amount regardless of the outcome type
	 * @return The extra charge amount
	 */
	@JsonIgnore
	public ECLMoney getExtraChargeAmountInternal()
	{
		// Bypasses the subclass rule. A percentage outcome returns null from getExtraChargeAmount
		// unless the amount was required, but this still returns the stored amount.
		return extraChargeAmount;
	}
	
	/**
	 * Designed to be used by child implementations
	 * @return String-Subpresentation
	 */
	protected abstract String subPresentation();
}
