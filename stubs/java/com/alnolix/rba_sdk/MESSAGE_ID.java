/*
 * Stand-in for the vendor device SDK (RBA SDK), which is not available to this project.
 * Terminal message ids.
 * Only the constants this project names are declared. The integer code of a constant is its
 * position; toInteger and fromInteger only have to agree with each other.
 */
package com.alnolix.rba_sdk;

public enum MESSAGE_ID
{
    M00_OFFLINE,
    M03_SET_SESSION_KEY,
    M04_SET_PAYMENT_TYPE,
    M07_UNIT_DATA,
    M08_HEALTH_STAT,
    M09_SET_ALLOWED_PAYMENT,
    M10_HARD_RESET,
    M11_STATUS,
    M13_AMOUNT,
    M14_SET_TXN_TYPE,
    M15_SOFT_RESET,
    M19_BIN_LOOKUP,
    M20_SIGNATURE,
    M21_NUMERIC_INPUT,
    M23_CARD_READ,
    M24_FORM_ENTRY,
    M27_ALPHA_INPUT,
    M28_SET_VARIABLE,
    M29_GET_VARIABLE,
    M30_ADVERTISING,
    M31_PIN_ENTRY,
    M33_00_EMV_TRANSACTION_INITIATION,
    M33_01_EMV_STATUS,
    M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE,
    M33_03_EMV_AUTHORIZATION_REQUEST,
    M33_04_EMV_AUTHORIZATION_RESPONSE,
    M33_05_EMV_AUTHORIZATION_CONFIRMATION,
    M33_06_EMV_TERMINATE,
    M33_07_EMV_TERMINAL_CAPABILITIES,
    M33_08_EMV_SET_VARIABLES,
    M33_09_EMV_SET_DATA,
    M33_10_EMV_GET_DATA,
    M33_11_EMV_EXTERNAL_AID_SELECT_NOTIFICATION,
    M33_12_EMV_EXTERNAL_AID_SELECT,
    M34_STATE_SAVE_RESTORE,
    M35_MENU,
    M50_AUTHORIZATION,
    M51_BEEP,
    M58_DISCOVER_DEVICES,
    M60_CONFIGURATION_WRITE,
    M61_CONFIGURATION_READ,
    M62_FILE_WRITE,
    M70_UPDATE_FORM_ELEMENT,
    M80_MAC_CALCULATION,
    M81_MAC_VERIFICATION,
    M97_REBOOT,
    RAW_PINPAD_RESPONSE;

    private static final MESSAGE_ID[] VALUES = values();

    public static int toInteger(MESSAGE_ID id)
    {
        return id.ordinal();
    }

    public static MESSAGE_ID fromInteger(int id)
    {
        if (id < 0 || id >= VALUES.length)
        {
            throw new IllegalArgumentException("Unknown MESSAGE_ID " + id);
        }
        return VALUES[id];
    }
}
