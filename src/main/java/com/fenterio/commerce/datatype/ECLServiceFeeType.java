package com.fenterio.commerce.datatype;

/**
 * Service Fee Type - this specifies whether the service fee is a flat amount or a percentage of some base amount.
 */
public enum ECLServiceFeeType {
    /**
     * No service fee type has been set
     */
    UNSET,
    /**
     * Indicates the service fee is a fixed dollar amount
     */
    FIXED_AMOUNT,
    /**
     * Indicates the service fee is determined as a percentage of the transaction's base transaction amount
     */
    PERCENTAGE;

    /**
     * Converts a String value representing a Service Fee Type to its corresponding ECLServiceFeeType value.
     *
     * @param serviceFeeTypeAsString the String value to be converted
     * @return the corresponding ECLServiceFeeType value for the passed String if it is a valid value,
     * and null otherwise.
     */
    public static ECLServiceFeeType getServiceFeeTypeFromString(String serviceFeeTypeAsString) {
        ECLServiceFeeType serviceFeeType = null;

        try {
            // Needs the exact constant name after upper-casing, so "fixed_amount" works but the
            // builder's "a" and "p" do not. A null argument throws inside the try and yields null.
            // "unset" returns UNSET, not null.
            serviceFeeType = ECLServiceFeeType.valueOf(serviceFeeTypeAsString.toUpperCase());
        } catch (Exception ex) {
            // not a valid value
            serviceFeeType = null;
        }

        return serviceFeeType;
    }
}
