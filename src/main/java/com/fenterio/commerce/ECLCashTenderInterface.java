package com.fenterio.commerce;

/**
 * Payment in cash.
 */
public interface ECLCashTenderInterface extends ECLTenderInterface {
}
