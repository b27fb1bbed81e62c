package com.fenterio.commerce;

/**
 * The transactions to settle, handed to ECLTransactionProcessorInterface.manualSettleTransactions.
 */
public interface ECLManualSettlementTransaction {
}
