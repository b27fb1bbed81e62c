/*
 * Passes native store-and-forward notifications on to a Java ECLStoreAndForwardListener. Requests
 * for the database path and encryption key go straight through. Processed-transaction and error
 * notices arrive as JSON and enum-name strings and are turned into Java objects before the
 * listener is called. Every failure on these notification paths is logged and not thrown. The
 * listener is skipped whenever a converted value is missing.
 */
package com.fenterio.commerce.saf;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLStoreAndForwardDisposition;
import com.fenterio.commerce.ECLStoreAndForwardListener;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.spp.hostmodule.api.RequestTransaction;

import org.slf4j.LoggerFactory;

public class JniSafListener {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(JniSafListener.class);

    private final ECLStoreAndForwardListener listener;

    public JniSafListener(ECLStoreAndForwardListener listenerParam) {
        super();
        this.listener = listenerParam;
    }

    public String getDatabasePath() {
        return listener.getDatabasePath();
    }

    public byte[] getDatabaseEncryptionKey() {
        return listener.getDatabaseEncryptionKey();
    }

    /**
     * The two JSON arguments must parse, otherwise the JniDeserializationException branch logs and
     * the listener is not called; the two enum strings are read by name.
     */
    public void offlineTransactionProcessed(String jsonRequestTransaction, String jsonFinalOutcome,
            String offlineResultStr, String finalDispositionStr) {
        try {
            final RequestTransaction requestTransaction =
                    JniDeserialization.deserializeRequestTransaction(jsonRequestTransaction);
            final ECLTransactionOutcome finalOutcome =
                    JniDeserialization.deserializeTransactionOutcome(jsonFinalOutcome);

            ECLTransactionAuthorizationResult offlineResult;
            try {
                // An unknown name such as a misspelled constant makes valueOf throw
                // IllegalArgumentException, which becomes null and is rejected by the null checks;
                // a null string makes Enum.valueOf throw NullPointerException, which reaches the
                // broad catch below.
                offlineResult = ECLTransactionAuthorizationResult.valueOf(offlineResultStr);
            } catch (IllegalArgumentException exception) {
                offlineResult = null;
            }

            ECLStoreAndForwardDisposition finalDisposition;
            try {
                finalDisposition = ECLStoreAndForwardDisposition.valueOf(finalDispositionStr);
            } catch (IllegalArgumentException exception) {
                finalDisposition = null;
            }

            offlineTransactionProcessed(requestTransaction, finalOutcome, offlineResult, finalDisposition);
        } catch (JniDeserializationException exception) {
            logger.error("offlineTransactionProcessed: Unable to deserialize JSON: ", exception);
        } catch (Exception exception) { // catch broadly so that no exception propagates back into the C++ JNI code
            // Only the fixed error code is logged here, not the exception itself.
            logger.error("offlineTransactionProcessed: Unable to deserialize JSON: {}", ECLCommerceError.Codes.ECLJniJsonUnableToParse);
        }
    }

    private void offlineTransactionProcessed(RequestTransaction requestTransaction,
                                             ECLTransactionOutcome finalOutcome,
                                             ECLTransactionAuthorizationResult offlineResult,
                                             ECLStoreAndForwardDisposition finalDisposition) {
        // Checks run in order and return at the first null, so only one missing value is logged
        // per call and the listener receives only complete data.
        if (requestTransaction == null) {
            logger.error("offlineTransactionProcessed: requestTransaction is null");
            return;
        } else if (finalOutcome == null) {
            logger.error("offlineTransactionProcessed: finalOutcome is null");
            return;
        } else if (offlineResult == null) {
            logger.error("offlineTransactionProcessed: offlineResult is null");
            return;
        } else if (finalDisposition == null) {
            logger.error("offlineTransactionProcessed: finalDisposition is null");
            return;
        }

        // The request is split back into transaction and tender for the listener's signature.
        listener.offlineTransactionProcessed(
                requestTransaction.getTransaction(),
                requestTransaction.getTender(),
                finalOutcome,
                offlineResult,
                finalDisposition);
    }

    /**
     * The broad catch also covers exceptions thrown by listener.onError, which are logged with the
     * parse error code.
     */
    public void onError(String jsonEccError) {
        try {
            final ECCError error = JniDeserialization.deserializeEccError(jsonEccError);
            listener.onError(error);
        } catch (JniDeserializationException exception) {
            logger.error("onError: Unable to deserialize JSON: ", exception);
        } catch (Exception exception) { // catch broadly so that no exception propagates back into the C++ JNI code
            logger.error("onError: Unable to deserialize JSON: {}", ECLCommerceError.Codes.ECLJniJsonUnableToParse);
        }
    }
}
