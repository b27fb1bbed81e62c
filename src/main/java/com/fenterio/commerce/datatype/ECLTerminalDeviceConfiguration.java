package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Object representing the configuration of the Payment Terminal Device; the default is for this object to have 'UNSET' as its values.
 */
public class ECLTerminalDeviceConfiguration implements Serializable
{
    /**
     * The type of device (UNSET, ATTENDED_TERMINAL, LIMITED_AMOUNT_TERMINAL, UNATTENDED_TERMINAL_ATM,
     *  UNATTENDED_TERMINAL_CAT, NO_TERMINAL, MPOS) and other, undefined
     */
    private ECLTerminalDeviceType type = ECLTerminalDeviceType.UNSET;

    /**
     * The CAT level indicator
     */
    private ECLCatLevelIndicator catLevel = ECLCatLevelIndicator.UNSET;

    /**
     * Constructor representing an instance of this class; if a null parameter is passed,
     * the default 'UNSET' will be used
     *
     * @param deviceType            TerminalDeviceType - the type of the terminal/device
     * @param catLevelIndicator     CATLevelIndicator - the type of the CAT if applicable
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public ECLTerminalDeviceConfiguration( @JsonProperty("deviceType") ECLTerminalDeviceType deviceType,
                                           @JsonProperty("catLevelIndicator")  ECLCatLevelIndicator catLevelIndicator)
    {
        // Null arguments, including properties missing from JSON, keep the UNSET defaults, so
        // neither getter ever returns null.
        if (deviceType != null) {
            this.type = deviceType;
        }
        if (catLevelIndicator != null) {
            this.catLevel = catLevelIndicator;
        }
    }

    /**
     * The getter names match the JsonCreator property names "deviceType" and "catLevelIndicator",
     * not the field names.
     */
    public ECLTerminalDeviceType getDeviceType() { return this.type; }

    public ECLCatLevelIndicator getCatLevelIndicator() { return this.catLevel; }


}
