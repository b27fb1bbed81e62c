/*
 * Kinds of host module request, each tied to a fixed number in steps of ten, with
 * CARD_ELIGIBILITY_LOOKUP taking 51 beside 50. UNKNOWN, value 0, is the default in the
 * HostModuleRequest builders.
 */
package com.fenterio.spp.hostmodule.api;

public enum EnumRequestType {
    UNKNOWN(0),
    ACCOUNT_INFORMATION(10),
    TRANSACTION(20),
    EMV_UPDATE_TRANSACTION(30),
    EMV_REVERSAL(40),
    EXTRA_CHARGE_LOOKUP(50),
    CARD_ELIGIBILITY_LOOKUP(51),
    SUB_ACCOUNTS(60),
    EMAIL_RECEIPT(70),
    EMV_KEYS(80),
    TRANSACTION_SEARCH(90),
    TERMINAL_PROVISIONING(100),
    TRANSACTION_SIGNATURE(110),
    BATCH_LIST(120),
    MANUAL_SETTLEMENT(130);

    private int numericValue;

    EnumRequestType(int numericValue) {
        this.numericValue = numericValue;
    }

    int toNumericValue() {
        return this.numericValue;
    }
}
