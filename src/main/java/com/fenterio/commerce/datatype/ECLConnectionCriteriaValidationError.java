/*
 * Enumerates the distinct reasons a set of connection criteria can fail validation, from empty
 * type sets to mismatched types and addresses.
 */
package com.fenterio.commerce.datatype;

public enum ECLConnectionCriteriaValidationError {
    EmptyDeviceProviderTypes,
    EmptyConnectionTypes,
    EmptyDeviceTypes,
    InvalidConnectionTypesForProviderTypes,
    InvalidDeviceTypesForProviderTypes,
    InvalidInetAddress,
    InvalidConnectionTypesForServerMode
}
