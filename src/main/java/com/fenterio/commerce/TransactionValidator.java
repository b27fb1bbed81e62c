package com.fenterio.commerce;

/**
 * Extra checks a gateway adds to TransactionProcessor.validateTransaction.
 */
public interface TransactionValidator {

    /**
     * @return the problems found, or null when there are none
     */
    ECLValidationErrors validate(ECLTransactionInterface transaction, ECLTenderInterface tender);
}
