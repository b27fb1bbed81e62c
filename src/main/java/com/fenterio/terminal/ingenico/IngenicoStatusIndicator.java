/*
 * Maps two-digit RBA status indicator values to constants. The static map is filled from every
 * constant at class load and supports lookup only from value to constant.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Status indicators reported by the RBA payment device, keyed by their RBA value.
 * @hide
 */
public enum IngenicoStatusIndicator {
    Offline("00"),
    SlideInsertTapCard("01"),
    TransactionType("02"),
    EnterPin("03"),
    Amount("04"),
    Processing("05"),
    ApprovedDeclined("06"),
    PleaseSign("10"),
    SignatureAccepted("11"),
    CardInputCapture("12"),
    CardInputDataAvailable("13"),
    SelectLanguage("14"),
    AdvertisingOfflineAdvertising("15"),
    Menu("16"),
    Textbox("17"),
    EMV("18"),
    WIC("19"),
    SmartCard("20"),
    Idle("99"),
    /**
     * The two Undefined constants let both the empty string and null resolve to a constant, since
     * HashMap accepts a null key.
     */
    Undefined_Empty(""),
    Undefined_Null(null);

    private static final Map<String, IngenicoStatusIndicator> indicatorsByRbaValue;

    static
    {
        indicatorsByRbaValue = new HashMap<>();
        for (IngenicoStatusIndicator statusIndicator : EnumSet.allOf(IngenicoStatusIndicator.class))
        {
            indicatorsByRbaValue.put(statusIndicator.rbaValue, statusIndicator);
        }
    }

    private String rbaValue;

    IngenicoStatusIndicator(String rbaValue) {
        this.rbaValue = rbaValue;
    }

    /**
     * Lookup uses exact matching: "1" does not match "01", and any unmatched id returns null.
     */
    public static IngenicoStatusIndicator getStatusIndicatorById(String id)
    {
        return indicatorsByRbaValue.get(id);
    }
}
