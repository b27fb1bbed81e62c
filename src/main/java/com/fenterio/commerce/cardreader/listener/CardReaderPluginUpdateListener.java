/*
 * Callback interface for a card reader update. It covers a request for certificate information
 * about the reader, general progress reports, per-iteration progress tied to an update operation,
 * and completion or failure with an ECLCommerceError.
 */
package com.fenterio.commerce.cardreader.listener;

import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionProgress;

public interface CardReaderPluginUpdateListener {

    void onCardReaderUpdateRequiresCertificateInfo(ECLCardReaderAttributes cardReaderAttributes);

    void onCardReaderUpdateGeneralProgress(ECLTransactionProgress progressResponse);

    /**
     * The int iteration comes paired with the update operation it belongs to.
     */
    void onCardReaderUpdateIncrementalProgress(int iteration, ECLCardReaderUpdateOperation updateProgressOperation);

    void onCardReaderUpdateCompleted();

    void onCardReaderUpdateFailure(ECLCommerceError errorResponse);

}
