/*
 * Maps each ECLCatLevelIndicator to the E4 member with the same name, so the code that is sent can
 * change: AUTOMATED_DISPENSING_MACHINE "01" becomes E4 "02", and LIMITED_AMOUNT_TERMINAL "03"
 * becomes "01".
 */
package com.fenterio.commerce.datatype;

/**
 * Helper methods for managing CAT level indicator values across API versions
 */
public class ECLCatLevelIndicatorUtil {
    /**
     * Converts a permitted {@link ECLCatLevelIndicator} value to the equivalent
     * {@link ECLCatLevelIndicatorE4} value.
     *
     * @param catLevelIndicator
     *           the value to be converted.
     * @return the converted value.
     */
    public static ECLCatLevelIndicatorE4 convertCatLevelIndicatorToE4(ECLCatLevelIndicator catLevelIndicator) {
        // Starts at UNKNOWN, which is returned unchanged for null input and, through the default
        // branch, for UNSET and UNKNOWN; the result is never null.
        ECLCatLevelIndicatorE4 catLevelIndicatorE4 = ECLCatLevelIndicatorE4.UNKNOWN;
        if(catLevelIndicator != null) {
         switch (catLevelIndicator) {
            // NO_MATCH is carried over as NO_MATCH rather than being folded into UNKNOWN.
            case NO_MATCH:
               catLevelIndicatorE4 = ECLCatLevelIndicatorE4.NO_MATCH;
               break;
            case TRANSACTION_NOT_APPLICABLE:
               catLevelIndicatorE4 = ECLCatLevelIndicatorE4.TRANSACTION_NOT_APPLICABLE;
               break;
            case AUTOMATED_DISPENSING_MACHINE:
               catLevelIndicatorE4 = ECLCatLevelIndicatorE4.AUTOMATED_DISPENSING_MACHINE;
               break;
            case SELF_SERVICE_TERMINAL:
               catLevelIndicatorE4 = ECLCatLevelIndicatorE4.SELF_SERVICE_TERMINAL;
               break;
            case LIMITED_AMOUNT_TERMINAL:
               catLevelIndicatorE4 = ECLCatLevelIndicatorE4.LIMITED_AMOUNT_TERMINAL;
               break;
            case IN_FLIGHT_TERMINAL:
               catLevelIndicatorE4 = ECLCatLevelIndicatorE4.IN_FLIGHT_TERMINAL;
               break;
            case TRANSPONDER:
               catLevelIndicatorE4 = ECLCatLevelIndicatorE4.TRANSPONDER;
               break;
            // E4 has no MPOS member, so MPOS also yields NO_MATCH, and isKnownValue on the result
            // is false.
            case MPOS:
               catLevelIndicatorE4 = ECLCatLevelIndicatorE4.NO_MATCH;
               break;
            default:
               break;
         }
        }

        return catLevelIndicatorE4;
    }
}
