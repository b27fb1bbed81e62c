/*
 * Deprecated list of connection methods, with UNSET and UNKNOWN placeholders beside INET.
 */
package com.fenterio.commerce.datatype;

@Deprecated
public enum ECLConnectionMethod {
    UNSET,
    UNKNOWN,
    INET
}
