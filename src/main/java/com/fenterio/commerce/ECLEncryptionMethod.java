package com.fenterio.commerce;

/**
 * Key management method of a card reader PIN block. Parsed by name, ignoring case, in the simulated card reader.
 */
public enum ECLEncryptionMethod {
    DUKPT,
    MASTER_SESSION,
    UNKNOWN
}
