package com.fenterio.commerce;

/**
 * Asks for the balance of a card.
 */
public interface ECLBalanceInquiryTransactionInterface extends ECLTransactionInterface {
}
