package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * This class represents a credit card surcharge preference structure for a given merchant.  A PaymentInfo structure includes
 * an optional Surcharge Preference structure if the merchant preference is to include a credit card surcharge with purchases.
 */
public class ECLSurchargePreference
{
    /**
     * Internal Builder class for use in building a surcharge preference; set the surcharge preference values,
     * then call the 'build' method to prepare it to be used when building a PaymentInfo structure.
     *
     */
    public static class Builder
    {
        /**
         * Indicates whether a credit card surcharge is allowed.
         * <p/>
         * <p>In order for other surcharge settings to take effect, this value must be 'true'.
         */
        private boolean creditSurchargeAllowed;

        /**
         * Credit card surcharge percentage value; the surcharge amount will be this % of the transaction's amount as specified
         * by the consumer device application (i.e. point of sale application).
         * <p/>
         * <p>In order for this value to take effect, the 'creditSurchargeAllowed' value must also be set to true.
         */
        private BigDecimal percent;


        /**
         * A new builder has surcharge disabled and no percent.
         */
        public Builder()
        {
            this.creditSurchargeAllowed = false;
            this.percent = null;
        }


        /**
         * Whether credit card surcharge is allowed
         * @param isCreditSurchargeAllowed  Indicator whether credit card surcharge is allowed - Default is false
         * @return Builder used to continue construction of Builder
         */
        public Builder allowCreditSurcharge( boolean isCreditSurchargeAllowed )
        {
            this.creditSurchargeAllowed = isCreditSurchargeAllowed;
            return this;
        }

        /**
         * Whether credit card surcharge is allowed
         * @param isCreditSurchargeAllowed  Indicator whether credit card surcharge is allowed - Default is false.  Accepts
         *                                  a string value of 'Y' (true) or 'N' (false)
         * @return Builder used to continue construction of Builder
         */
        public Builder allowCreditSurcharge( String isCreditSurchargeAllowed )
        {
            // Only "Y", in either case, enables the surcharge; null, empty and any other text
            // disable it.
            if( ( null != isCreditSurchargeAllowed ) && ( ! isCreditSurchargeAllowed.isEmpty() ) )
            {
                this.creditSurchargeAllowed = ( 0 == (isCreditSurchargeAllowed.toUpperCase().compareTo( "Y" ) ));
            }
            else
            {
                this.creditSurchargeAllowed = false;
            }
            return this;
        }

        /**
         * Set the credit surcharge percentage; numeric value only, e.g. 2.5 denotes a credit card surcharge of
         * 2.5%.
         *
         * @param creditSurchargePercent BigDecimal value that will always be the credit card surcharge percent
         *
         * @return Builder used to continue construction of Builder
         */
        public Builder creditSurchargePercent( BigDecimal creditSurchargePercent )
        {
            // Unlike the other setters, this accepts null, which makes build() return null if the
            // surcharge is allowed. Whichever setter runs last wins.
            this.percent = creditSurchargePercent;
            return this;
        }

        /**
         * Set the credit surcharge percentage; numeric value only, e.g. 2.5 denotes a credit card surcharge of
         * 2.5%.
         *
         * @param creditSurchargePercent double value that will always be the credit card surcharge percent
         *
         * @return Builder used to continue construction of Builder
         */
        public Builder creditSurchargePercent(double creditSurchargePercent )
        {
            // BigDecimal.valueOf uses the double's canonical decimal form: 2.5 stays 2.5 and 0.1
            // stays 0.1. NaN or infinity throws
            // NumberFormatException, uncaught.
            this.percent = BigDecimal.valueOf( creditSurchargePercent );
            return this;
        }

        /**
         * Set the credit surcharge percentage from a numeric string, e.g. "2.5" denotes a credit card surcharge of
         * 2.5%. Values that cannot be parsed are ignored.
         *
         * @param creditSurchargePercent value that will always be the credit card surcharge percent
         *
         * @return Builder used to continue construction of Builder
         */
        public Builder creditSurchargePercent( String creditSurchargePercent )
        {
            // Null or empty input returns early and keeps any percent set before.
            if( ( null == creditSurchargePercent ) || ( creditSurchargePercent.isEmpty() ) )
            {
                return this;
            }

            try
            {
                // The BigDecimal construction sits in the try block. Unparseable
                // text, including "NaN" or "Infinity", leaves
                // percent unchanged.
                this.percent = new BigDecimal( creditSurchargePercent.trim() );
            }
            catch( Exception ex )
            {
                // unparseable percentage; leave the builder unchanged
            }

            return this;
        }

        /**
         * Three outcomes: if not allowed, an empty default instance that discards any percent set;
         * if allowed with no percent, null; otherwise a populated instance.
         */
        public ECLSurchargePreference build()
        {
            ECLSurchargePreference builtSurchargePreference = null;

            if( false == this.creditSurchargeAllowed )
            {
                // credit card surcharge NOT enabled; this is the default instance
                builtSurchargePreference = new ECLSurchargePreference( );
            }
            else
            {
                // in order to build a non-null surcharge preference, need to have a percentage value
                if( ( null == this.percent ) )
                {
                    builtSurchargePreference = null; // builtSurchargePreference is not viable; attributes are not set!
                }
                else
                {
                    builtSurchargePreference = new ECLSurchargePreference( this );
                }
            }

            return builtSurchargePreference;
        }
    }

    /**
     * Indicates whether a credit card surcharge is allowed; the rest of the attributes in this structure will be ignored if
     * the creditSurchargeAllowed attribute is false
     */
    @JsonProperty("isCreditSurchargeAllowed")
    private final boolean creditSurchargeAllowed;

    /**
     * The credit card surcharge represented as a "percentage" of the amount charged
     */
    @JsonProperty("creditSurchargePercent")
    private final BigDecimal percent;


    /**
     * Constructor represents a null or default instance of the Class; no credit card surcharge is enabled - the
     * merchant's default mode is to NOT permit a credit card surcharge.
     */
    private ECLSurchargePreference()
    {
        this.creditSurchargeAllowed = false;
        this.percent = null;
    }

    /**
     * Constructor representing an instance of this class populated from a SurchargePreference Builder.
     *
     * @param surchargeBuilder  Builder representing the credit card surcharge preference to be built
     */
    private ECLSurchargePreference( final Builder surchargeBuilder )
    {
        this.creditSurchargeAllowed = surchargeBuilder.creditSurchargeAllowed;
        this.percent = surchargeBuilder.percent;
    }

    @JsonIgnore
    public boolean isCreditSurchargeAllowed() { return this.creditSurchargeAllowed; }

    @JsonIgnore
    public BigDecimal getCreditSurchargePercent() { return this.percent; }

}
