package com.fenterio.commerce;

/**
 * @see ECLSpi#getDeviceBatteryStatus(ECLSpiForDeviceBatteryCallback)
 */
public class ECLDeviceBatteryChargeLevel {

    /**
     * Creates an ECLDeviceBatteryChargeLevel instance with unset state and charge level
     */
    public ECLDeviceBatteryChargeLevel() {
        // A null charge level stands for "not known", paired here with the UNSET state.
        this(null, ECLDeviceBatteryChargeLevelState.UNSET);
    }

    /**
     * Creates an ECLDeviceBatteryChargeLevel instance with the specified state and charge level
     * @param chargeLevel the charge level as a percentage value from 0 to 100 (inclusive)
     * @param chargeLevelState the volatility state of the charge level value
     */
    public ECLDeviceBatteryChargeLevel(Long chargeLevel, ECLDeviceBatteryChargeLevelState chargeLevelState) {
        // Neither value is checked, so the 0 to 100 range and non-null state are up to the caller.
        this.chargeLevel = chargeLevel;
        this.chargeLevelState = chargeLevelState;
    }

    /**
     * Sets the charge level
     * @param chargeLevel the charge level as a percentage value from 0 to 100 (inclusive)
     */
    public void setChargeLevel(Long chargeLevel) { this.chargeLevel = chargeLevel; }

    /**
     * Returns the charge level
     * @return the charge level as a percentage value between 0 and 100 (inclusive) or null if the value is not known
     */
    public Long getChargeLevel() { return this.chargeLevel; }

    /**
     * Sets the volatility state of the charge level value
     * @param chargeLevelState the new volatility state
     */
    public void setChargeLevelState(ECLDeviceBatteryChargeLevelState chargeLevelState) { this.chargeLevelState = chargeLevelState; }

    /**
     * Gets the volatility state of the charge level
     * @return the volatility state of the returned charge level
     */
    public ECLDeviceBatteryChargeLevelState getChargeLevelState() {return this.chargeLevelState; }

    /**
     * Long rather than long, so null can mean the charge level is unknown.
     */
    private Long chargeLevel;
    private ECLDeviceBatteryChargeLevelState chargeLevelState;
}
