/*
 * Catalogues device configuration parameters, each addressed by a group number and an index within
 * that group and optionally linked to an ECLFenterioConfigurationType on the commerce side. A
 * static map keyed by "group_index" is built at class load, so a group and index read from the
 * device can be resolved back to the constant. getGroupIndexAsString produces the same key format,
 * so keys built either way line up.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLFenterioConfigurationType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoConfigurationParameterType {

    PIN_GROUP_ENCRYPTION_METHOD("6", "7"),
    PIN_GROUP_PIN_MAX_LENGTH("6", "12"),

    MAIN_FLOW_GROUP_SUPPORTED_LANGUAGES_COUNT("7", "3"),
    MAIN_FLOW_GROUP_VOLUME("7", "14"),
    MAIN_FLOW_GROUP_COUNTRY("7", "44", ECLFenterioConfigurationType.COUNTRY),
    MAIN_FLOW_GROUP_LANGUAGE("7", "2", ECLFenterioConfigurationType.LANGUAGE),
    MAIN_FLOW_GROUP_DAILY_REBOOT_TIME("7", "46", ECLFenterioConfigurationType.DAILY_REBOOT_TIME),
    MAIN_FLOW_GROUP_USE_UTF8_ENCODING("7", "64"),

    CONTACTLESS_GROUP_MODE("8", "1"),

    SIGNATURE_GROUP_ENCODING_FORMAT("9", "5"),

    COMPAT_GROUP_HARDWARE_REFERENCE("13", "23"),

    CUSTOM_GROUP_FENTERIO_VERSION("14", "1", ECLFenterioConfigurationType.FENTERIO_CONFIGURATION_VERSION),
    CUSTOM_GROUP_EMV_KEY_DATE("14", "2", ECLFenterioConfigurationType.EMV_KEY_DATE),
    CUSTOM_GROUP_BRANDING("14", "3"),
    CUSTOM_GROUP_SUPPORTED_LANGUAGES("14", "4"),
    /**
     * Linked to DAILY_REBOOT_TIME, the same commerce type as MAIN_FLOW_GROUP_DAILY_REBOOT_TIME, so
     * mapping from a commerce type back to a parameter is not one-to-one.
     */
    CUSTOM_GROUP_DAILY_REBOOT("14", "5", ECLFenterioConfigurationType.DAILY_REBOOT_TIME),
    CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE("14", "6"),
    CUSTOM_GROUP_PINLESS_DEBIT_AMOUNT("14", "7"),
    CUSTOM_GROUP_BMS_INFORMATION("14", "8", ECLFenterioConfigurationType.BMS_INFORMATION),
    CUSTOM_GROUP_TIMEZONE_OFFSET_FROM_UTC("14", "9"),
    CUSTOM_GROUP_AVAILABLE_FOR_USE_14_10("14", "10"),
    CUSTOM_GROUP_AVAILABLE_FOR_USE_14_11("14", "11"),
    CUSTOM_GROUP_AVAILABLE_FOR_USE_14_12("14", "12"),
    CUSTOM_GROUP_AVAILABLE_FOR_USE_14_13("14", "13"),
    CUSTOM_GROUP_INGENICO_FIRMWARE_VERSION("14", "14", ECLFenterioConfigurationType.FIRMWARE_VERSION),
    CUSTOM_GROUP_FIRMWARE_PATCH_VERSION("14", "15"),
    CUSTOM_GROUP_ADDITIONAL_REBOOT_AFTER_FENTERIO_UPDATE("14", "16"),

    EMV_GROUP_POS_SUPPORT("19", "1"),

    EMV_BRAND_GROUP_MASTERCARD("22", "1", ECLFenterioConfigurationType.EMV_BRAND_MASTERCARD),
    EMV_BRAND_GROUP_VISA("22", "2", ECLFenterioConfigurationType.EMV_BRAND_VISA),
    EMV_BRAND_GROUP_AMEX("22", "4", ECLFenterioConfigurationType.EMV_BRAND_AMEX),
    EMV_BRAND_GROUP_DISCOVER("22", "5", ECLFenterioConfigurationType.EMV_BRAND_DISCOVER),
    EMV_BRAND_GROUP_UPI("22", "7", ECLFenterioConfigurationType.EMV_BRAND_UPI),

    SECURITY_GROUP_ENCRYPTION_METHOD("91", "1");

    private final String group;
    private final String index;
    /**
     * Null for parameters built with the two-argument constructor, which have no commerce-side
     * counterpart.
     */
    private final ECLFenterioConfigurationType commerceConfigurationType;

    private static final Map<String, IngenicoConfigurationParameterType> parameterTypeByGroupAndIndex;

    static {
        parameterTypeByGroupAndIndex = new HashMap<String, IngenicoConfigurationParameterType>();
        for (IngenicoConfigurationParameterType type : EnumSet.allOf(IngenicoConfigurationParameterType.class)) {
            // The underscore separator keeps keys distinct: group "1" with index "41" gives
            // "1_41", while group "14" with index "1" gives "14_1". A repeated pair would silently
            // replace the earlier constant in the map.
            parameterTypeByGroupAndIndex.put(type.group + "_" + type.index, type);
        }
    }

    IngenicoConfigurationParameterType(String group, String index, ECLFenterioConfigurationType commerceConfigurationType) {
        this.group = group;
        this.index = index;
        this.commerceConfigurationType = commerceConfigurationType;
    }

    IngenicoConfigurationParameterType(String group, String index) {
        this(group, index, null);
    }

    public String getGroup() {
        return group;
    }

    public String getIndex() {
        return index;
    }

    public ECLFenterioConfigurationType getCommerceConfigurationType() {
        return commerceConfigurationType;
    }

    /**
     * Trims both parts before building the key, so " 7 " and "2" find MAIN_FLOW_GROUP_LANGUAGE; a
     * null part or an unlisted pair returns null.
     */
    public static IngenicoConfigurationParameterType getParameterType(String group, String index) {
        if (group != null && index != null) {
            return parameterTypeByGroupAndIndex.get(group.trim() + "_" + index.trim());
        }
        return null;
    }

    /**
     * Produces the same "group_index" form used as the lookup key, for example "22_4" for
     * EMV_BRAND_GROUP_AMEX.
     */
    public String getGroupIndexAsString() {
        return group.trim()+ "_" + index.trim();
    }
}
