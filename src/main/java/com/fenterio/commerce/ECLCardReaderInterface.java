package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.List;

/**
 * A card reader: connection, transactions run on it, and the answers the transaction needs from
 * the application while it runs.
 */
public interface ECLCardReaderInterface extends ECLDeviceInterface {

    /**
     * Predefined screens the card reader can show.
     */
    enum Form {
        PROCESSING,
        THANK_YOU,
        WAIT,
        APPROVED,
        CANCELED,
        DECLINED
    }

    /**
     * Why a card read is started again within the same transaction.
     */
    enum RestartCardReadReason {
        SURCHARGE_CONFIRMATION_IN_POS_CHANGE_CARD
    }

    String getSerialNumber();

    void addConnectionListener(ECLCardReaderListener listener);

    void removeConnectionListener(ECLCardReaderListener listener);

    void connectAndInitialize(boolean updateIfNecessary);

    /**
     * @return true when the error means the card reader could not be connected
     */
    boolean indicatesCannotConnect(ECCError error);

    void startTransaction(ECLCardReaderTransactionListener cardReaderTransactionListener, ECLUiFrameworkListener uiFrameworkListener, ECLCardReaderTransactionDetails details);

    void stopTransactionDueToError(ECLCardReaderTransactionInterface transaction, ECCError error);

    void manualCardDataProvidedForTransaction(ECLCardReaderTransactionInterface transaction);

    void applicationSelectedForTransaction(ECLCardReaderTransactionInterface transaction, ECLEmvApplication application);

    void paymentTypeSelectedForTransaction(ECLCardReaderTransactionInterface transaction, ECLPaymentType paymentType);

    void accountTypeSelectedForTransaction(ECLCardReaderTransactionInterface transaction, ECLAccountType accountType);

    void retrievedAccountSessionKeysForTransaction(ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys);

    /**
     * Hands the host's answer for an EMV transaction back to the card reader.
     */
    void receivedEmvOutcomeForTransaction(ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome outcome);

    /**
     * Hands the host's answer for a mag stripe transaction back to the card reader.
     */
    void receivedMagStripeOutcomeForTransaction(ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome outcome);
}
