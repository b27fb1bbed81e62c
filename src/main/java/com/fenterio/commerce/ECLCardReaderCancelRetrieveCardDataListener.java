/*
 * Passed to ECLCardReaderInterface cancelRetrieveCardData; every callback names the card reader,
 * and besides the outcome callbacks the listener can receive progress updates while the cancel
 * runs.
 */
package com.fenterio.commerce;

/**
 * Cancelling a card read started with retrieveCardData.
 */
public interface ECLCardReaderCancelRetrieveCardDataListener {

    void cardReaderCancelRetrieveCardDataDidStart(ECLCardReaderInterface cardReader);

    void cardReaderCancelRetrieveCardDataDidFinish(ECLCardReaderInterface cardReader);

    /**
     * No card read was running.
     */
    void cardReaderCancelRetrieveCardDataNothingToCancel(ECLCardReaderInterface cardReader);

    void cardReaderCancelRetrieveCardDataDidFail(ECLCardReaderInterface cardReader, ECCError error);

    void deviceOperationProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress);
}
