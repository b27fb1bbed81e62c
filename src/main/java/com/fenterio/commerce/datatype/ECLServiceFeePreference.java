package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * This class represents a service fee preference structure for a given merchant.  A PaymentInfo structure includes
 * an optional Service Fee Preference structure if the merchant preference is to include a service fee with purchases.
 */
public class ECLServiceFeePreference
{
    /**
     * Internal Builder class for use in building service fee preference; set the service fee preference values,
     * then call the 'build' method to prepare it to be used when building a PaymentInfo structure.
     *
     */
    public static class Builder
    {

        /**
         * Indicates whether a service fee is allowed.
         * <p/>
         * <p>In order for other service fee settings to take effect, this value must be 'true'.
         */
        private boolean serviceFeeAllowed;

        /**
         * Indicates the type of service fee allowed: <b>ECLServiceFeeType.FIXED_AMOUNT</b> or
         * <b>ECLServiceFeeType.PERCENTAGE</b>.  Other service fee attributes will be determined
         * based on the service fee type.
         * <p/>
         * <p>In order for this or other service fee settings to take effect, 'serviceFeeAllowed' must be 'true'.
         */
        private ECLServiceFeeType feeType;

        /**
         * Service fee amount represented as a <b>ECLMoney</b> value; the service fee amount will
         * be this fixed amount for this consumer device session.
         * <p/>
         * <p>In order for this value to be used when building the PaymentInfo structure, values for 'serviceFeeType' and
         * 'serviceFeeAllowed' must also be set
         */
        private ECLMoney fixedAmount;

        /**
         * Service fee percentage value; the service fee amount will be this % of the transaction's amount as specified
         * by the consumer device application (i.e. point of sale application).
         * <p/>
         * <p>In order for this value to take effect, values for service fee 'feeType' and 'serviceFeeAllowed' must
         * also be set
         */
        private BigDecimal feePercent;

        /**
         * Indicates whether a refund is allowed. If false, the service fee cannot be run for transaction type <b>REFUND</b>.
         */
        private boolean refundAllowed;

        /**
         * A new builder has no fee allowed, no type and neither an amount nor a percent.
         */
        public Builder()
        {
            this.serviceFeeAllowed = false;
            this.fixedAmount = null;
            this.feePercent = null;
            this.feeType = null;
            this.refundAllowed = false;
        }

        @JsonProperty("isServiceFeeAllowed")
        public Builder allowServiceFee( boolean isServiceFeeAllowed )
        {
            this.serviceFeeAllowed = isServiceFeeAllowed;
            return this;
        }

        /**
         * Only "Y", in either case, enables the fee; null, empty, "N" and even "YES" all disable
         * it.
         */
        @JsonProperty("isServiceFeeAllowed")
        public Builder allowServiceFee( String isServiceFeeAllowed )
        {
            if( ( null != isServiceFeeAllowed ) && ( ! isServiceFeeAllowed.isEmpty() ) )
            {
                this.serviceFeeAllowed = ( 0 == (isServiceFeeAllowed.toUpperCase().compareTo( "Y" ) ));
            }
            else
            {
                this.serviceFeeAllowed = false;
            }
            return this;
        }

        /**
         * Same rule as allowServiceFee(String): only "Y" or "y" gives true.
         */
        @JsonProperty("isRefundAllowed")
        public Builder allowRefund( String isRefundAllowed )
        {
            if( ( null != isRefundAllowed ) && ( ! isRefundAllowed.isEmpty() ) )
            {
                this.refundAllowed = ( 0 == (isRefundAllowed.toUpperCase().compareTo( "Y" ) ));
            }
            else
            {
                this.refundAllowed = false;
            }
            return this;
        }

        @JsonProperty("isRefundAllowed")
        public Builder allowRefund( boolean isRefundAllowed )
        {
            this.refundAllowed = isRefundAllowed;
            return this;
        }

        /**
         * "p" selects PERCENTAGE and "a" selects FIXED_AMOUNT, ignoring case; null, empty or any
         * other text leaves the current type unchanged.
         */
        public Builder serviceFeeType( String serviceFeeType )
        {
            if( ( null != serviceFeeType ) && ( ! serviceFeeType.isEmpty() ) )
            {
                if( 0 == "p".compareToIgnoreCase( serviceFeeType ) )
                {
                    this.feeType = ECLServiceFeeType.PERCENTAGE; // 'percentage' specified
                }
                else if( 0 == "a".compareToIgnoreCase( serviceFeeType ) )
                {
                    this.feeType = ECLServiceFeeType.FIXED_AMOUNT; // 'amount' specified
                }
            }
            return this;
        }

        /**
         * Passing null clears the type, which lets either serviceFeeAmount or serviceFeePercent
         * set it again.
         */
        public Builder serviceFeeType( ECLServiceFeeType serviceFeeType )
        {
            this.feeType = serviceFeeType;
            return this;
        }

        /**
         * Set the amount for a <b>FIXED_AMOUNT</b> service fee; sets the type of service fee to FIXED_AMOUNT.
         * If the current fee type is set to PERCENTAGE, the amount is ignored.
         *
         * @param serviceFeeAmount  The amount that will always be the service fee amount.
         *
         * @return Builder used to continue construction of Builder
         */
        public Builder serviceFeeAmount( ECLMoney serviceFeeAmount )
        {
            // The first of amount or percent to be set fixes the type. After serviceFeeType("p")
            // or serviceFeePercent(...), this call changes nothing. A null amount still sets the
            // type to FIXED_AMOUNT.
            if( ( null == this.feeType )
                    ||
                ( ECLServiceFeeType.FIXED_AMOUNT == this.feeType ) )
            {
                this.fixedAmount = serviceFeeAmount;
                this.feeType = ECLServiceFeeType.FIXED_AMOUNT;
            }

            return this;
        }

        /**
         * A null currency, or a null or empty amount, is ignored without changing the builder.
         */
        public Builder serviceFeeAmount( ECLCurrencyCode currencyCode, String serviceFeeAmount )
        {
            if( ( null != currencyCode ) && ( null != serviceFeeAmount ) && ( ! serviceFeeAmount.isEmpty() ) )
            {
                try
                {
                    if( ( null == this.feeType )
                            ||
                        ( ECLServiceFeeType.FIXED_AMOUNT == this.feeType ) )
                    {
                        // Parsed before any field is assigned, so a parse failure leaves both
                        // amount and type untouched.
                        double amount = Double.parseDouble( serviceFeeAmount );
                        this.fixedAmount = new ECLMoney( currencyCode, amount );
                        this.feeType = ECLServiceFeeType.FIXED_AMOUNT;
                    }
                }
                catch( Exception ex )
                {
                    // unparseable amount; leave the builder unchanged
                }
            }

            return this;
        }

        /**
         * Set a service fee represented as a "percentage" of the amount charged; this will set the service fee
         * type to PERCENTAGE as well.
         * If the current fee type is set to FIXED_AMOUNT, the percentage is ignored.
         *
         * @param serviceFeePercent value that will always be the service fee percent
         *
         * @return Builder used to continue construction of Builder
         */
        public Builder serviceFeePercent( double serviceFeePercent )
        {
            if( ( null == this.feeType )
                    ||
                ( ECLServiceFeeType.PERCENTAGE == this.feeType ) )
            {
                // BigDecimal.valueOf uses the double's canonical decimal form: 2.5 stays 2.5 and 0.1
                // stays 0.1. NaN or infinity throws NumberFormatException here, uncaught.
                this.feePercent = BigDecimal.valueOf( serviceFeePercent );
                this.feeType = ECLServiceFeeType.PERCENTAGE;
            }

            return this;
        }

        /**
         * Set a service fee represented as a "percentage" of the amount charged; this will set the service fee
         * type to PERCENTAGE as well.
         * If the current fee type is set to FIXED_AMOUNT, or the value cannot be parsed, the percentage is ignored.
         *
         * @param serviceFeePercent value that will always be the service fee percent
         *
         * @return Builder used to continue construction of Builder
         */
        public Builder serviceFeePercent( String serviceFeePercent )
        {
            if( ( null != serviceFeePercent ) && ( ! serviceFeePercent.isEmpty() ) )
            {
                try
                {
                    if( ( null == this.feeType )
                            ||
                        ( ECLServiceFeeType.PERCENTAGE == this.feeType ) ) {
                        // Unparseable text, including "NaN", throws here; the catch below drops
                        // it, leaving fields unchanged.
                        this.feePercent = new BigDecimal( serviceFeePercent.trim() );
                        this.feeType = ECLServiceFeeType.PERCENTAGE;
                    }
                }
                catch( Exception ex )
                {
                    // unparseable percentage; leave the builder unchanged
                }
            }

            return this;
        }

        /**
         * Three outcomes: if the fee is not allowed, an empty default instance that discards any
         * amount or percent set; if it is allowed but neither value is set, null; otherwise a
         * populated instance. Callers must handle null.
         */
        public ECLServiceFeePreference build()
        {
            ECLServiceFeePreference serviceFeePreference = null;

            if( false == this.serviceFeeAllowed )
            {
                // service fee NOT enabled; this is the default instance
                serviceFeePreference = new ECLServiceFeePreference( );
            }
            else
            {
                // in order to build a non-null service fee preference, need to have a value for either % or $
                if( ( null == this.feePercent ) && ( null == this.fixedAmount ) )
                {
                    serviceFeePreference = null; // serviceFeePreference is not viable; attributes are not set!
                }
                else
                {
                    serviceFeePreference = new ECLServiceFeePreference( this );
                }
            }

            return serviceFeePreference;
        }
    }

    /**
     * Indicates whether a service fee is allowed; the rest of the attributes in this structure will be ignored if
     * the serviceFeeAllowed attribute is false
     */
    @JsonProperty("isServiceFeeAllowed")
    private final boolean serviceFeeAllowed;

    /**
     * Indicates the type of service fee allowed
     */
    @JsonProperty("serviceFeeType")
    private final ECLServiceFeeType feeType;

    /**
     * The service fee amount is represented as a ECLMoney value;
     */
    @JsonProperty("serviceFeeFixedAmount")
    private final ECLMoney fixedAmount;

    /**
     * The service fee represented as a "percentage" of the amount charged
     */
    @JsonProperty("serviceFeePercent")
    private final BigDecimal feePercent;

    /**
     * Indicates whether a refund is allowed. If false, the service fee cannot be run for transaction type REFUND.
     */
    @JsonProperty("isRefundAllowed")
    private final boolean refundAllowed;

    /**
     * Default instance returned by build() when no service fee is allowed; every optional field is
     * null.
     */
    private ECLServiceFeePreference()
    {
        this.serviceFeeAllowed = false;
        this.fixedAmount = null;
        this.feePercent = null;
        this.feeType = null;
        this.refundAllowed = false;
    }

    /**
     * Copies the builder's fields as they stand; later changes to the builder do not affect this
     * instance.
     */
    private ECLServiceFeePreference( final Builder serviceFeeBuilder )
    {
        this.serviceFeeAllowed = serviceFeeBuilder.serviceFeeAllowed;
        this.feeType = serviceFeeBuilder.feeType;
        this.fixedAmount = serviceFeeBuilder.fixedAmount;
        this.feePercent = serviceFeeBuilder.feePercent;
        this.refundAllowed = serviceFeeBuilder.refundAllowed;
    }

    @JsonIgnore
    public boolean isServiceFeeAllowed() { return this.serviceFeeAllowed; }

    @JsonIgnore
    public ECLMoney getServiceFeeFixedAmount() { return this.fixedAmount; }

    public BigDecimal getServiceFeePercent() { return this.feePercent; }

    public ECLServiceFeeType getServiceFeeType() { return this.feeType; }

    @JsonIgnore
    public boolean isRefundAllowed() { return this.refundAllowed; }

}
