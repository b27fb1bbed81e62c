/*
 * Pairs battery charging states with string codes such as "CHGUSB"; this enum offers no lookup
 * from a code back to its constant.
 */
package com.fenterio.terminal.ingenico;

public enum IngenicoCardReaderBatteryChargingState {
    UNSET("-1"),
    UNKNOWN ("0"),
    CHARGING ("CHG"),
    CHARGING_USB ("CHGUSB"),
    CHARGING_AC ("CHGAC"),
    DISCHARGING ("DCHG");

    private final String id;

    IngenicoCardReaderBatteryChargingState(String id)  {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
