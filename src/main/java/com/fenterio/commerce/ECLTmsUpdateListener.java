package com.fenterio.commerce;

/**
 * Told of terminal management (TMS) updates of the card reader. Handed to the device providers by
 * the account.
 */
public interface ECLTmsUpdateListener {
}
