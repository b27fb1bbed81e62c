/*
 * Translates between enum constants and the string codes used for establish-connection requests.
 * Each constant stores its code, and a static table built from values() maps a received code back
 * to its constant.
 */
package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.HashMap;

public enum ECLCpiDeviceEstablishConnectionRequestStatus
{
    INITIAL_CONNECTION("2"),
    RECONNECTION("3"),
    RECONNECTION_MID_MESSAGE("4");

    private final String statusStringValue;
    private static final HashMap<String, ECLCpiDeviceEstablishConnectionRequestStatus> statusByStringValue;

    /**
     * This block runs after every constant exists, so values() is complete. If two constants
     * shared a code, the later one would overwrite the earlier one in the table.
     */
    static
    {
        statusByStringValue = new HashMap<>();
        for (ECLCpiDeviceEstablishConnectionRequestStatus establishConnectionStatus : ECLCpiDeviceEstablishConnectionRequestStatus.values()) {
            statusByStringValue.put(establishConnectionStatus.getStatusStringValue(), establishConnectionStatus);
        }
    }

    ECLCpiDeviceEstablishConnectionRequestStatus(final String status) {
        statusStringValue = status;
    }

    public String getStatusStringValue() {
        return statusStringValue;
    }

    /**
     * Returns null for input that ECLStringUtil.isNullOrEmpty rejects. Otherwise it trims the text
     * and looks it up, so " 3 " gives RECONNECTION and an unknown code such as "9" gives null.
     */
    public static ECLCpiDeviceEstablishConnectionRequestStatus getStatus(String establishConnectionStatus)
    {
        if (ECLStringUtil.isNullOrEmpty(establishConnectionStatus, true)){
            return null;
        }

        return statusByStringValue.get(establishConnectionStatus.trim());
    }

}
