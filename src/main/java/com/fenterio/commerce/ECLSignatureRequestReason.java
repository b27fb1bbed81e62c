package com.fenterio.commerce;

/**
 * Reasons why signature capture was requested or cancelled.
 */
public enum ECLSignatureRequestReason {
    /**
     * Declared first, so UNKNOWN has ordinal 0. Reordering the constants changes every ordinal
     * value.
     */
    UNKNOWN,

    // Signature capture cancelled due to CVM Required Device Capture Error
    CVM_REQUIRED_DEVICE_CAPTURE_ERROR,

    // Signature capture cancelled due to CVM Required Device Capture not supported
    CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED,

    // Signature capture cancelled due to the requested data format not being supported.
    DEVICE_CAPTURE_DATA_FORMAT_NOT_SUPPORTED,

    // Signature capture cancelled by user.
    CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED,
}
