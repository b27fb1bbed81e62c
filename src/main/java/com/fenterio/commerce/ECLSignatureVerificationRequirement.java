package com.fenterio.commerce;

/**
 * Whether a tender needs the cardholder signature to be verified.
 */
public enum ECLSignatureVerificationRequirement {
    NOT_REQUIRED
}
