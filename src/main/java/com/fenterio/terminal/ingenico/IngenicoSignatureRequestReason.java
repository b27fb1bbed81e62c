/*
 * Three constants, with no protocol codes, for why a signature is requested.
 */
package com.fenterio.terminal.ingenico;

/**
 * @hide
 */
public enum IngenicoSignatureRequestReason {

    CVM_REQUIRED_DEVICE_CAPTURE_ERROR,
    CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED,
    CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED
}
