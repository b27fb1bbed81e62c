package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

/**
 * The reply channel that the transaction processor hands to the application together with a
 * decision it needs (see ECLTransactionProcessingListener). The application answers through it,
 * and processing of the transaction goes on with the answer.
 */
public interface ECLTransactionProcessingCallbackListener {

    /**
     * Answers needsPaymentAccountTypeSelection with the payment and account type chosen for the
     * transaction and tender.
     */
    void setTransactionPaymentAndAccountInfo(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                             ECLTransactionPaymentAndAccountType paymentAndAccountType);
}
