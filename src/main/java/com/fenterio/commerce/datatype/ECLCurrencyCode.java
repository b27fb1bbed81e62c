package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.Serializable;
import java.util.Locale;

/**
 * Standard ISO codes are used for the names of each currency.
 * <p>
 * Attempt to use the static method on this class to get standard default locale for each currency.
 *
 */
@SupportedSince(Version = "2.4.0")
@CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Update)
public enum ECLCurrencyCode implements Serializable {
    /**
     * UNSET has -1 fraction digits and UNKNOWN 0, and neither has a symbol; test with
     * isValidCurrencyCode before using them for formatting.
     */
    UNSET(-1, null, "Unset"),
    UNKNOWN(0, null, "Unknown"),
    /**
     * Two fraction digits: a minor-unit amount of 1234 reads as 12.34.
     */
    CAD(2, "$", "0124"),
    EUR(2, "\u20ac", "0978"),
    GBP(2, "\u00a3", "0826"),
    PLN(2, "z\u0142", "0985"),
    USD(2, "$", "0840");

    private static final String EURO_SYMBOL = "\u20ac";
    private static final String POUND_SYMBOL = "\u00a3";

    private final int fractionDigits;

    /**
     * The ISO numeric code of the currency, as a string of digits.
     */
    private final String isoNumericCode;

    private final String symbol;

    ECLCurrencyCode(final int fractionDigits, final String symbol, final String isoNumericCode) {
        this.fractionDigits = fractionDigits;
        this.symbol = symbol;
        this.isoNumericCode = isoNumericCode;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    /**
     * Get a digits-only String corresponding to the ISO code, including the leading zero (e.g. "0840").
     *
     * @return the ISO numeric currency code corresponding to this enum element
     */
    @SupportedSince(Version = "6.5.0")
    public String getIsoNumericCode() {
        // For UNSET and UNKNOWN this returns "Unset" and "Unknown", not digits.
        return isoNumericCode;
    }

    /**
     * Get the symbol for this currency. In some cases, this code will return null. It is up to the client
     * to decide how to handle nulls. For example, the getSymbol() method on CAD returns '$' but it could be
     * CAD or USD.
     *
     * @return the symbol associated with this currency, e.g. '$', or null
     */
    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
    public String getSymbol() {
        return symbol;
    }

    public static ECLCurrencyCode getCurrencyCodeFromString(final String currencyCodeAsString) {
        try {
            // Case-sensitive, unlike the country lookup: "usd" gives UNKNOWN. Null also gives
            // UNKNOWN.
            return ECLCurrencyCode.valueOf(currencyCodeAsString);
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    public static Locale getLocaleForCurrencyCodeString(String code) {
        // An unrecognised string becomes UNKNOWN and therefore Locale.US.
        ECLCurrencyCode currencyCode = getCurrencyCodeFromString(code);
        return getLocaleForCurrencyCode(currencyCode);
    }

    public static Locale getLocaleForCurrencyCode(ECLCurrencyCode code) {
        // Only CAD maps to a non-US locale; every other constant gets Locale.US. A null code
        // throws NullPointerException from the switch.
        switch (code) {
            case CAD:
                return Locale.CANADA;
            default:
                return Locale.US;
        }
    }

    /**
     * Does the supplied ECLCurrencyCode represent a <b>known</b> currency code?
     *
     * e.g. verify a currency code is set on a transaction before attempting display
     *
     * @param currencyCode the currency code to check (null is treated as invalid)
     *
     * @return true if the code is a known currency code, false if null, {@link ECLCurrencyCode#UNKNOWN}, or {@link ECLCurrencyCode#UNSET}
     */
    public static boolean isValidCurrencyCode(ECLCurrencyCode currencyCode) {
        return null != currencyCode && currencyCode != UNKNOWN && currencyCode != UNSET;
    }
}
