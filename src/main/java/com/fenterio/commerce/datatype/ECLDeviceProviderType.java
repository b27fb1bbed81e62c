package com.fenterio.commerce.datatype;

import java.util.EnumSet;

/**
 * Each peripheral device/service has a unique provider type.
 * The available providers indicate the supported device type
 * and connection type for the provider.
 */
public enum ECLDeviceProviderType {

    /**
     * Each provider lists the device types and the connection types it supports.
     */
    INGENICO_RBA_UPP(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.USB, ECLConnectionType.BT, ECLConnectionType.IP)
    ),

    ROAM_RUA(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.AUDIO, ECLConnectionType.BT, ECLConnectionType.USB)
    ),

    MAGTEK(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.AUDIO, ECLConnectionType.BT)
    ),

    STAR(
            EnumSet.of(ECLDeviceType.PRINTER),
            EnumSet.of(ECLConnectionType.USB, ECLConnectionType.BT)
    ),

    EPSON(
            EnumSet.of(ECLDeviceType.PRINTER),
            EnumSet.of(ECLConnectionType.USB)
    ),

    RDM(
            EnumSet.of(ECLDeviceType.CHECK_READER),
            EnumSet.of(ECLConnectionType.USB)
    ),
    OPAYO_CARD_READER(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.BT)
    ),
    /**
     * The only provider that serves more than one device type.
     */
    CASTLES_CARD_READER(
            EnumSet.of(ECLDeviceType.CARD_READER, ECLDeviceType.PRINTER),
            EnumSet.of(ECLConnectionType.PERIPHERAL)
    ),
    PAX_CARD_READER(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.PERIPHERAL)
    ),
    PAX_PRINTER(
            EnumSet.of(ECLDeviceType.PRINTER),
            EnumSet.of(ECLConnectionType.PERIPHERAL)
    );

    /**
     * The getters return these sets themselves, not copies; changing one changes that provider's
     * supported types everywhere in the process.
     */
    private EnumSet<ECLDeviceType> supportedDeviceTypes;
    private EnumSet<ECLConnectionType> supportedConnectionTypes;

    /**
     * DeviceProviderType enum construction.
     *
     * @param deviceTypes the device types supported by the provider
     * @param connectionTypes the connection types supported by the provider
     */
    ECLDeviceProviderType(EnumSet<ECLDeviceType> deviceTypes, EnumSet<ECLConnectionType> connectionTypes) {
        this.supportedDeviceTypes = deviceTypes;
        this.supportedConnectionTypes = connectionTypes;
    }

    public EnumSet<ECLDeviceType> getSupportedDeviceTypes() {
        return supportedDeviceTypes;
    }

    public EnumSet<ECLConnectionType> getSupportedConnectionTypes() {
        return supportedConnectionTypes;
    }

    /**
     * Get the enum for a Peripheral service provider.
     *
     * @param providerTypeAsString - the provider type name in a string format
     * @return the enum that represents this provider type or null if unknown
     */
    public static ECLDeviceProviderType  getDeviceProviderTypeFromString(final String providerTypeAsString) {
        try {
            // Case-insensitive; a null or unknown name returns null rather than throwing.
            return ECLDeviceProviderType.valueOf(providerTypeAsString.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }



}
