package com.fenterio.commerce;

/**
 * The commerce server a CPI client connects to.
 */
public enum ECLServerType {
    UG_DEV_EU
}
