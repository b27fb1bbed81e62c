package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;

import java.io.File;
import java.util.List;

/**
 * Creates receipts and outputs them. The output methods drop the request when the listener is null,
 * and take only receipts made by createReceiptForCurrentTransaction or createReceiptForHistoricalTransaction.
 */
public interface ECLReceiptProcessorInterface {

    /**
     * The outputs supported for receipts of transactions processed by this account.
     */
    List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction();

    /**
     * The outputs supported for receipts of transactions found by a search.
     */
    List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction();

    void printReceipt(ECLReceiptInterface receipt, ECLPrinterInterface printer, ECLReceiptProcessingListener listener);

    void emailReceipt(ECLReceiptInterface receipt, String emailAddress, ECLReceiptProcessingListener listener);

    void emailReceipt(ECLReceiptInterface receipt, String emailAddress, boolean willSaveEmailAddress, ECLReceiptProcessingListener listener);

    void smsReceipt(ECLReceiptInterface receipt, String phoneNumber, ECLReceiptProcessingListener listener);

    void saveReceiptToFile(ECLReceiptInterface receipt, ECLReceiptProcessingListener listener, File saveDir);

    void generateReceiptText(ECLReceiptInterface receipt, ECLReceiptContentListener receiptContentListener);

    /**
     * @return null when transaction, tender or outcome is null, or the account is gone
     */
    ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome, ECLAccountInformation accountInformation);

    ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome, ECLAccountInformation accountInformation, ECLReceiptRequestor receiptRequestor, ECLLanguageInformation languageInformation);

    /**
     * @return null when searchResult is null
     */
    ECLReceiptInterface createReceiptForHistoricalTransaction(ECLTransactionSearchResult searchResult);

    ECLReceiptInterface createReceiptForHistoricalTransaction(ECLTransactionSearchResult searchResult, ECLReceiptRequestor receiptRequestor, ECLLanguageInformation languageInformation);
}
