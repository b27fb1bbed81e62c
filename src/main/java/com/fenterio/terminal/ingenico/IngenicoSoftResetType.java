package com.fenterio.terminal.ingenico;

/**
 * Soft reset types that can be sent to the device instead of a hard reset.
 * @hide
 */
public enum IngenicoSoftResetType {

    /**
     * There is no reverse lookup from code to constant, so codes map one way only, from constant
     * to code.
     */
    UNKNOWN("-1"),                  // Undefined
    /**
     * Codes "0" to "9" are each used once, one digit per constant.
     */
    HARD("0"),                      // Hard Reset
    SIGNATURE_CANCEL("1"),          // Cancel the signature form
    PIN_CANCEL("2"),                // Cancel the PIN form
    AMOUNT_RESET("3"),              // Reset data and cancel the Amount form
    SIGNATURE_RESET("4"),           // Reset data and cancel the signature form
    ACTION_CONTINUE("5"),
    ACTION_STOP("6"),
    PIN_RESET("7"),                 // Reset data and cancel the pin entry form
    LINE_ITEMS_RESET("8"),
    CLEAR_DATA("9");                // Clear previous data

    private final String code;

    IngenicoSoftResetType(String id) {
        this.code = id;
    }

    public String getId() {
        return code;
    }

}
