/*
 * Translates the string codes returned in an establish-connection response into enum constants.
 * Each constant stores its code, and a static table filled from values() in the static block
 * reverses that mapping.
 */
package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.HashMap;

public enum ECLCpiDeviceEstablishConnectionResponseStatus
{
    NOT_REGISTERED("5"),
    NO_MESSAGE_AVAILABLE("N"),
    MESSAGE_AVAILABLE("Y");

    private final String statusStringValue;
    private static final HashMap<String, ECLCpiDeviceEstablishConnectionResponseStatus> statusByStringValue;

    static
    {
        statusByStringValue = new HashMap<>();
        for (ECLCpiDeviceEstablishConnectionResponseStatus status : ECLCpiDeviceEstablishConnectionResponseStatus.values()) {
            statusByStringValue.put(status.getStatusStringValue(), status);
        }
    }

    ECLCpiDeviceEstablishConnectionResponseStatus(final String status) {
        statusStringValue = status;
    }

    public String getStatusStringValue() {
        return statusStringValue;
    }

    /**
     * Rejected or empty input returns null. Otherwise the trimmed text is looked up
     * case-sensitively, so " Y" gives MESSAGE_AVAILABLE while "y" gives null.
     */
    public static ECLCpiDeviceEstablishConnectionResponseStatus getStatus(String statusStringValue)
    {
        if (ECLStringUtil.isNullOrEmpty(statusStringValue, true)){
            return null;
        }

        return statusByStringValue.get(statusStringValue.trim());
    }

}
