/*
 * Maps device model name strings to enum constants and back. A static map keyed by each constant's
 * name is filled once at class load, and getDeviceModel looks a trimmed, lowercased name up in it,
 * returning UNKNOWN for null or any unlisted name.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * I know device type names.  I associate them with device-models.
 */
public enum IngenicoDeviceModel {
    UNKNOWN(""),
    ICMP("icm122"),
    ISC250("isc250"),
    IPP320("ipp320"),
    IPP320V4("ipp320v4"),
    IUC285("iuc285"),
    LINK2500("lk2500"),
    LINK2500V2("lk2500v2"),
    LANE3000("l3000"),
    LANE3600TS("l3600ts"),
    LANE5000("l5000"),
    LANE8000("l8000"),
    SELF3000("s3000"),
    SELF4000("s4000"),
    DX8000("dx8000");


    /**
     * Keys are the lowercase names given to the constants; all are distinct, so no entry
     * overwrites another.
     */
    private static final Map<String, IngenicoDeviceModel> DEVICE_MODEL_BY_NAME = new HashMap<>();

    static {
        for (final IngenicoDeviceModel type : EnumSet.allOf(IngenicoDeviceModel.class)) {
            DEVICE_MODEL_BY_NAME.put(type.deviceModelName, type);
        }
    }

    private final String deviceModelName;

    IngenicoDeviceModel(final String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public static IngenicoDeviceModel getDeviceModel(final String deviceModelName) {
        if (deviceModelName == null) {
            return UNKNOWN;
        }

        // Example: " LK2500V2 " becomes "lk2500v2" and resolves to LINK2500V2; a blank string
        // trims to "" and matches UNKNOWN's own name.
        final IngenicoDeviceModel deviceModel = DEVICE_MODEL_BY_NAME.get(deviceModelName.trim().toLowerCase());

        return deviceModel != null ? deviceModel : UNKNOWN;
    }
}
