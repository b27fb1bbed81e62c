package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

import java.util.EnumSet;
import java.util.List;

/**
 * Receives the events of one transaction while the transaction processor runs it: requests for
 * information, decisions the application has to make, progress and the final result. Answers to
 * the decisions go back through the ECLTransactionProcessingCallbackListener handed in with them.
 * TransactionProcessingListenerDefaultImplementation gives every event an empty body.
 */
public abstract class ECLTransactionProcessingListener {

    public abstract void needsPaymentAccountTypeSelection(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                          EnumSet<ECLTransactionPaymentAndAccountType> paymentAndAccountTypes,
                                                          ECLTransactionProcessingCallbackListener listener);

    public abstract void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes);

    public abstract void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome);

    public abstract void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender);

    public abstract void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors);

    public abstract void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                  ECLTransactionRequirementsInterface transactionRequires,
                                                  ECLTenderRequirementsInterface tenderRequires);

    public abstract void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                  List<String> cardReadersReadyForUse);

    public abstract void requireExtraChargeDecision(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                    ECLExtraChargeLookupOutcome extraChargeLookupOutcome,
                                                    ECLTransactionProcessingCallbackListener listener);

    public abstract void requireAvsFieldInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                    ECLAVSField requiredAvsField,
                                                    ECLTransactionProcessingCallbackListener listener);

    public abstract void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                            ECLDccEligibilityInfo dccEligibilityInfo,
                                            ECLTransactionProcessingCallbackListener listener);

    public abstract void handleBinLookupComplete(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                 ECLBinLookupResult binLookupResult);

    public abstract void cardReaderTransactionFinalized(ECLTransactionInterface transaction, ECLTenderInterface tender);

    /**
     * Progress is informational only, so a listener that does not follow it need not override
     * this; the report is dropped.
     */
    public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
    }
}
