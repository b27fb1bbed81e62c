package com.fenterio.terminal.ingenico;

/**
 * Enumerates the possible types of PIN encryption to be used.
 * @hide
 */
public enum PinEncryptionMethod {

    /**
     * These constants carry no codes, and Unset is a value of its own rather than null.
     */
    Unset, MasterSession, DUKPT
}
