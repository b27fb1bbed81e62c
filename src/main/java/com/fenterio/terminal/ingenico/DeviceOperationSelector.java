package com.fenterio.terminal.ingenico;

/**
 * Singleton that picks the Axium or the non-Axium device operation.
 */
public class DeviceOperationSelector {

    public static final DeviceOperationSelector INSTANCE = new DeviceOperationSelector();

    /**
     * Not final, so setConfigurationHelper can swap it; getOperation reads whichever helper is
     * current.
     */
    private IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();
    private final DeviceOperation axiumOperation = new DeviceOperationForAxiumDevice();
    private final DeviceOperation nonAxiumOperation = new IngenicoDeviceOperation();

    private DeviceOperationSelector() {
    }

    /**
     * Decided on each call, so a change in the helper's device answer takes effect at once; both
     * operation objects are created once and reused.
     */
    public DeviceOperation getOperation() {
        if (configurationHelper.isAxiumDevice()) {
            return axiumOperation;
        } else {
            return nonAxiumOperation;
        }
    }

    public void setConfigurationHelper(IngenicoConfigurationHelper ingenicoConfigurationHelper) {
        configurationHelper = ingenicoConfigurationHelper;
    }

    /**
     * Format the specified amount as space-separated pairs of digits.
     *
     * @param amountMinorUnits     the amount in the currency's lowest exponent (e.g., cents)
     * @param stringTotalDigits the total number of digits in the string
     * @return a String representing the amount
     */
    static String formatAmountPadded(long amountMinorUnits, int stringTotalDigits) {
        // Example: amount 1234 with 6 digits gives "001234", then " 00 12 34 ". The padded length
        // must be even, or substring throws on the last pair; a longer amount is not cut.
        final String amountStringUnpadded= String.valueOf(amountMinorUnits);
        final int paddingLength = stringTotalDigits - amountStringUnpadded.length();
        String amountStringPadded;
        // pad the amount with zeros.
        if (paddingLength > 0) {
            // "%0Nd" applied to 0 yields N zeros, e.g. N=3 gives "000".
            amountStringPadded = String.format("%0" + paddingLength + "d", 0) + amountStringUnpadded;
        } else {
            amountStringPadded = amountStringUnpadded;
        }
        // now create the string in Ingenico format.
        // create a string to hold the formatted amount.
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(" ");
        // format the amount for the display string
        for (int strPosition = 0; strPosition < amountStringPadded.length(); strPosition = strPosition + 2) {
            stringBuilder.append(amountStringPadded.substring(strPosition, strPosition + 2));
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }
}
