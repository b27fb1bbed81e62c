package com.fenterio.commerce;

/**
 * Result of setting an account credential.
 */
public interface ECLSetCredentialListener {
}
