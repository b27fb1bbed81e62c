package com.fenterio.commerce;

/**
 * Configuration values that can be read from, or cleared on, a card reader.
 */
public enum ECLFenterioConfigurationType {
    COUNTRY,
    LANGUAGE,
    DAILY_REBOOT_TIME,
    FIRMWARE_VERSION,
    EMV_KEY_DATE,
    BMS_INFORMATION,
    FENTERIO_CONFIGURATION_VERSION,
    EMV_BRAND_VISA,
    EMV_BRAND_MASTERCARD,
    EMV_BRAND_AMEX,
    EMV_BRAND_DISCOVER,
    EMV_BRAND_UPI
}
