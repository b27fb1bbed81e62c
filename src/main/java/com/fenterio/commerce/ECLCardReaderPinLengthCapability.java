package com.fenterio.commerce;

/**
 * The longest PIN a card reader accepts. NONE means the reader takes no PIN.
 */
public enum ECLCardReaderPinLengthCapability {
    NONE(0),
    PIN_LENGTH_4(4),
    PIN_LENGTH_5(5),
    PIN_LENGTH_6(6),
    PIN_LENGTH_7(7),
    PIN_LENGTH_8(8),
    PIN_LENGTH_9(9),
    PIN_LENGTH_10(10),
    PIN_LENGTH_11(11),
    PIN_LENGTH_12(12);

    private final int maxPinLength;

    ECLCardReaderPinLengthCapability(int maxPinLength) {
        this.maxPinLength = maxPinLength;
    }

    public int getMaxPinLength() {
        return maxPinLength;
    }

    /**
     * @param maxPinLength the maximum PIN length as the card reader configuration holds it, e.g. "12"
     * @return the matching capability, or NONE if the value is missing, not a number or not a PIN
     *         length between 4 and 12
     */
    public static ECLCardReaderPinLengthCapability getPinLengthCapability(String maxPinLength) {
        if (maxPinLength == null) {
            return NONE;
        }
        try {
            int length = Integer.parseInt(maxPinLength.trim());
            for (ECLCardReaderPinLengthCapability capability : values()) {
                if (capability.maxPinLength == length) {
                    return capability;
                }
            }
        } catch (NumberFormatException e) {
            // not a number: no capability
        }
        return NONE;
    }
}
