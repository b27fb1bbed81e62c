/*
 * Connects the store-and-forward interface to a native implementation through JNI. Each public
 * method turns its arguments into wrapped JSON strings, calls a matching private native method,
 * and deserializes any returned JSON into the Java type it returns. Authorize, finalize and
 * reverse first build a RequestTransaction from the transaction, tender and reader attributes, and
 * handle a failed build without reaching native code. Modes cross the boundary as enum constant
 * names. The factory calls initialize before handing the object out, and shutdown stops the
 * optional network checker before the native shutdown.
 */
package com.fenterio.commerce.saf;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLAccountInformation;
import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCardTenderInterface;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSignatureData;
import com.fenterio.commerce.ECLStoreAndForwardInterface;
import com.fenterio.commerce.ECLStoreAndForwardMode;
import com.fenterio.commerce.ECLStoreAndForwardReport;
import com.fenterio.commerce.ECLStoreAndForwardTransactionLimits;
import com.fenterio.commerce.ECLTenderInterface;
import com.fenterio.commerce.ECLTerminalConfiguration;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.spp.hostmodule.api.JsonGenericDeserialization;
import com.fenterio.spp.hostmodule.api.JsonUtility;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.RequestTransaction;

class StoreAndForward implements ECLStoreAndForwardInterface {
    private final JniGatewayAdapter gatewayAdapter;
    private final JniSafListener safListener;
    private final Logger logger;
    /**
     * May be null, because the public factory path passes null, so every use here is guarded.
     */
    private final NetworkChecker networkChecker;

    public StoreAndForward(JniGatewayAdapter gatewayAdapter, JniSafListener safListener, Logger logger, NetworkChecker networkChecker) {
        this.gatewayAdapter = gatewayAdapter;
        this.logger = logger;
        this.networkChecker = networkChecker;
        this.safListener = safListener;
    }

    /**
     * Starts the network checker before native initialization, then returns the native result.
     * That native call receives the three JNI collaborators held by this object.
     */
    public boolean initialize() {
        if (networkChecker != null) {
            networkChecker.initialize();
        }

        return initialize_(gatewayAdapter, safListener, logger);
    }

    @Override
    public void shutdown() {
        // The checker is stopped before native shutdown, which is the reverse of the order used in
        // initialize.
        logger.log(LoggingAdapter.LogLevel.DEBUG, "StoreAndForward: shutdown");
        if (networkChecker != null) {
            networkChecker.shutdown();
        }
        shutdown_();
    }

    @Override
    public boolean changeDatabaseEncryptionKey(byte[] newKey){
        return changeDbEncryptionKey_(newKey);
    }

    @Override
    public boolean setStoreAndForwardMode(ECLStoreAndForwardMode mode, int secondsDuration) {
        setStoreAndForwardMode_(mode.name(), secondsDuration);
        return true;
    }

    @Override
    public ECLStoreAndForwardMode getStoreAndForwardMode() {
        // valueOf needs the native string to match a constant name exactly. Anything else throws
        // IllegalArgumentException, and null throws NullPointerException.
        String mode = getStoreAndForwardMode_();
        return ECLStoreAndForwardMode.valueOf(mode);
    }

    @Override
    public void setTransactionLimits(ECLStoreAndForwardTransactionLimits limits) {
        // Limits are serialized to wrapped JSON because the native side takes only strings.
        String serializedLimits = JsonUtility.toJsonWrapped(limits);
        setTransactionLimits_(serializedLimits);
    }

    @Override
    public boolean isAuthorizingOffline() {
        return isAuthorizing_();
    }

    @Override
    public boolean shouldAttemptToAuthorize(ECCError error) {
        if (error == null) {
            // Without an error there is nothing to calculate on
            return false;
        }

        String serializedEccError = JsonUtility.toJsonWrapped(error);
        return updateAutoAuthorize_(serializedEccError);
    }

    @Override
    public void onlineSucceeded() {
        onlineSucceeded_();
    }

    @Override
    public ECLTransactionOutcome authorizeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes readerAttributes, boolean didAttemptOnline) {
        OperationResultHolder<RequestTransaction> requestTransaction =
                (new RequestTransaction.Builder())
                        .setTransaction(transaction)
                        .setTender(tender)
                        .setEclCardReaderAttributes(readerAttributes)
                        .build();

        // Both conditions are checked, since a success code alone does not guarantee that
        // builtObject is non-null.
        if (requestTransaction.resultCode != ECLCommerceError.Codes.ECLNone || requestTransaction.builtObject == null) {
            logger.log(LoggingAdapter.LogLevel.ERROR, "Failed to build RequestTransaction: " + requestTransaction.resultCode);
            return new ECLTransactionOutcome.Builder()
                    .error(new ECLCommerceError(requestTransaction.resultCode))
                    .build();
        }

        String serializedRequestTransaction = JsonUtility.toJsonWrapped(requestTransaction.builtObject);

        // Native code receives the serialized request plus the flag telling whether an online
        // attempt already happened, and returns the outcome as JSON.
        String serializedTransactionOutcome = authorizeTransaction_(serializedRequestTransaction, didAttemptOnline);
        return JsonGenericDeserialization.deserialize(ECLTransactionOutcome.class, serializedTransactionOutcome);
    }

    /**
     * Only card tenders are handled, and other tender types pass through untouched.
     */
    private void convertSignatureFromBitmapIfNeeded(ECLTenderInterface tender) {
        // Only card tenders carry a digital signature to compress
        if (tender instanceof ECLCardTenderInterface) {
            ECLCardTenderInterface cardTender = (ECLCardTenderInterface)tender;

            ECLSignatureData signatureData = cardTender.getDigitalSignature();
            if (signatureData != null) {
                // The returned compressed data is discarded, so this call matters only for
                // whatever it changes on the signature object.
                signatureData.getCompressedSignatureData(100);
            }
        }
    }

    @Override
    public void finalizeTransaction(ECLTransactionInterface transaction,
                                    ECLTenderInterface tender,
                                    ECLCardReaderAttributes readerAttributes,
                                    ECLTransactionOutcome outcome) {
        // Returns silently on null transaction, tender or outcome, so nothing is stored.
        // readerAttributes is not checked and may be null.
        if (transaction == null || tender == null || outcome == null) {
            return;
        }

        // Potentially convert the signature before storing
        convertSignatureFromBitmapIfNeeded(tender);

        OperationResultHolder<RequestTransaction> requestTransaction =
                (new RequestTransaction.Builder())
                        .setTransaction(transaction)
                        .setTender(tender)
                        .setEclCardReaderAttributes(readerAttributes)
                        .build();

        if (requestTransaction.resultCode != ECLCommerceError.Codes.ECLNone || requestTransaction.builtObject == null) {
            logger.log(LoggingAdapter.LogLevel.ERROR, "Failed to build RequestTransaction: " + requestTransaction.resultCode);
            // A build failure is only logged, because this method has no way to report an error.
            return;
        }

        String serializedRequestTransaction = JsonUtility.toJsonWrapped(requestTransaction.builtObject);
        // The outcome is serialized separately and passed next to the request, so native code
        // stores both.
        String serializedTransactionOutcome = JsonUtility.toJsonWrapped(outcome);

        finalizeTransaction_(serializedRequestTransaction, serializedTransactionOutcome);
    }

    @Override
    public ECCError reverseTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes readerAttributes, ECLTransactionOutcome outcome) {
        if (transaction == null || tender == null || outcome == null)
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure);

        OperationResultHolder<RequestTransaction> requestTransaction =
                (new RequestTransaction.Builder())
                        .setTransaction(transaction)
                        .setTender(tender)
                        .setEclCardReaderAttributes(readerAttributes)
                        .build();

        if (requestTransaction.resultCode != ECLCommerceError.Codes.ECLNone || requestTransaction.builtObject == null) {
            logger.log(LoggingAdapter.LogLevel.ERROR, "Failed to build RequestTransaction: " + requestTransaction.resultCode);
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure);
        }

        String serializedRequestTransaction = JsonUtility.toJsonWrapped(requestTransaction.builtObject);
        String serializedTransactionOutcome = JsonUtility.toJsonWrapped(outcome);
        String serializedError = reverseTransaction_(serializedRequestTransaction, serializedTransactionOutcome);
        // The native side reports the reversal result as a serialized ECLCommerceError.
        return JsonGenericDeserialization.deserialize(ECLCommerceError.class, serializedError);
    }

    @Override
    public void processOnline() {
        processOnline_();
    }

    @Override
    public ECLStoreAndForwardReport report() {
        // The whole report comes back from native code as one JSON string.
        String reportJson = report_();
        ECLStoreAndForwardReport theReport = JsonGenericDeserialization.deserialize(ECLStoreAndForwardReport.class, reportJson);

        return theReport;
    }

    @Override
    public ECLAccountInformation retrieveCachedAccountInformation() {
        // Reads account information previously stored with cacheAccountInformation, deserialized
        // from native JSON.
        String accountInformationJson = retrieveCachedAccountInformation_();
        ECLAccountInformation accountInformation = JsonGenericDeserialization.deserialize(ECLAccountInformation.class, accountInformationJson);

        return accountInformation;
    }

    @Override
    public ECLTerminalConfiguration retrieveCachedTerminalConfiguration() {
        // Reads the counterpart of cacheTerminalConfiguration, stored on the native side.
        String terminalConfigurationJson = retrieveCachedTerminalConfiguration_();

        ECLTerminalConfiguration terminalConfiguration = JsonGenericDeserialization.deserialize(ECLTerminalConfiguration.class, terminalConfigurationJson);

        return terminalConfiguration;
    }

    @Override
    public void cacheAccountInformation(ECLAccountInformation accountInformation) {
        // Account information is cached on the native side as wrapped JSON, where
        // retrieveCachedAccountInformation can read it back.
        String serializedAaccountInformation = JsonUtility.toJsonWrapped(accountInformation);
        cacheAccountInformation_(serializedAaccountInformation);
    }

    @Override
    public void cacheTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
        // Terminal configuration is stored natively as JSON, which
        // retrieveCachedTerminalConfiguration reads back.
        String serializedTerminalConfiguration = JsonUtility.toJsonWrapped(terminalConfiguration);
        cacheTerminalConfiguration_(serializedTerminalConfiguration);
    }

    // ------- Helper native methods -----
    private native boolean initialize_(JniGatewayAdapter gatewayAdapter, JniSafListener safListener, Logger logger);

    /**
     * JNI binds each of these to a symbol in the native library. Renaming one or changing its
     * signature causes UnsatisfiedLinkError when it is first called.
     */
    private native void shutdown_();

    private native boolean changeDbEncryptionKey_(byte[] encryptionKey);

    private native boolean isAuthorizing_();
    private native boolean updateAutoAuthorize_(String serializedError);

    private native void processOnline_();

    private native String authorizeTransaction_(String serializedRequestTransaction, boolean didAttemptOnline);

    private native String reverseTransaction_(String serializedRequestTransaction, String serializedTransactionOutcome);

    private native void finalizeTransaction_(String serializedRequestTransaction, String serializedTransactionOutcome);

    private native void onlineSucceeded_();

    private native void setStoreAndForwardMode_(String storeAndForwardMode, int statusDurationSeconds);

    private native String getStoreAndForwardMode_();

    private native String report_();

    private native void setTransactionLimits_(String serializedLimits);

    private native String retrieveCachedAccountInformation_();

    private native String retrieveCachedTerminalConfiguration_();

    private native void cacheAccountInformation_(String serializedAaccountInformation);

    private native void cacheTerminalConfiguration_(String serializedTerminalConfiguration);
}
