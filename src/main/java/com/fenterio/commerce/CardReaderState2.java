/*
 * Declares the requests that every card reader state must answer, grouped into the connection life
 * cycle, the transaction flow, on-demand reader operations and reader settings. The machine calls
 * the method for a client request or a reader event on its current state, and a state replies
 * through the listener it is given. Transaction continuations such as onEmvOutcome,
 * handleTransactionError and cancelTransaction let the waiting-on-response states keep a
 * transaction open after a failure or a disconnect until the host response arrives. isBusy,
 * isInitialized, isInTransaction, canCancel and canCancelTransaction return their answer directly
 * instead.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.CardReaderStateMachine.CalculateMacValueStateListener;
import com.fenterio.commerce.CardReaderStateMachine.ConfirmAmountStateListener;
import com.fenterio.commerce.CardReaderStateMachine.DeviceStatusStateListener;
import com.fenterio.commerce.CardReaderStateMachine.DisconnectedStateListener;
import com.fenterio.commerce.CardReaderStateMachine.LoadSessionKeysStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrieveCardDataStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrievePinStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrieveSignatureStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrieveUserInputStateListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionAuthorizationListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionCompletedListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionFailedListener;
import com.fenterio.commerce.CardReaderStateMachine.UpdateKeysStateListener;
import com.fenterio.commerce.CardReaderStateMachine.UpdateListener;
import com.fenterio.commerce.CardReaderStateMachine.ValidateMacValueStateListener;
import com.fenterio.commerce.ECLCardReaderInterface.Form;
import com.fenterio.commerce.ECLMacValueData.MacType;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;
import java.util.List;

/**
 * What CardReaderStateMachine asks of its current state. Every request carries the reader and a
 * listener, and the state answers through that listener: it forwards the request to the reader
 * implementation, reports that it is already there or in progress, or refuses it. CardReaderState
 * is the base that refuses everything; each state overrides what it accepts.
 */
interface CardReaderState2 {

    // Connection life cycle

    void connect(CardReader cardReader, StateMachineStateListener listener);

    void initialize(CardReader cardReader, StateMachineStateListener listener);

    /**
     * A disconnected state answers alreadyThere and a disconnecting state answers inProgress;
     * CardReaderDisconnectingStateListener turns both into its ignore hook, after sending a
     * disconnected callback in the first case.
     */
    void disconnect(CardReader cardReader, StateMachineStateListener listener);

    /**
     * The reader reported a disconnect on its own. The state picks the listener callback that
     * tells the machine how to go on, for example waiting for a pending card response first.
     */
    void ensureDisconnected(CardReader cardReader, DisconnectedStateListener listener);

    /**
     * force goes unchanged to the implementation; in the disconnected state the update runs only
     * if the reader can update while disconnected, and otherwise fails with that state's
     * not-connected error.
     */
    void update(CardReader cardReader, UpdateListener listener, boolean force);

    void pairReader(CardReader cardReader, StateMachineStateListener pairingListener);

    void handleShutdown(CardReader cardReader, StateMachineStateListener listener);

    void handleDisconnect(CardReader cardReader, StateMachineStateListener listener);

    void checkDeviceStatus(CardReader cardReader, DeviceStatusStateListener listener);

    boolean canCancel();

    /**
     * True while the reader is connected and initialized, whether idle or at work.
     */
    boolean isBusy();

    boolean isInitialized();

    boolean isInTransaction();

    // Transactions

    void startTransaction(CardReader cardReader, StateMachineTransactionStateListener listener,
                           ECLUiFrameworkListener uiFrameworkListener, ECLCardReaderTransactionDetails transactionDetails);

    /**
     * In the disconnected waiting variants the error fails the transaction from outside and then
     * calls completed, without any call to the reader implementation.
     */
    void handleTransactionError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error,
                                StateMachineTransactionStateListener listener);

    /**
     * In the EMV waiting-on-response states this and the payment type, account type and
     * application selections fail through the EMV outcome error path with
     * ECLTransactionIncorrectContinuation.
     */
    void onTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction,
                       StateMachineTransactionStateListener listener);

    void onMagStripeData(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome magStripeData,
                         StateMachineTransactionStateListener listener);

    /**
     * In the disconnected EMV variant a null outcome fails the transaction with the listener's
     * stored error; a non-null outcome takes that error and, if approved, is reversed before the
     * transaction completes.
     */
    void onEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome emvOutcome,
                      StateMachineTransactionStateListener listener);

    void onCardEligibility(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardEligibilityInfo cardEligibilityInfo,
                           StateMachineTransactionStateListener listener);

    void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvApplication emvApplication,
                              StateMachineTransactionStateListener listener);

    void setPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLPaymentType paymentType,
                        StateMachineTransactionStateListener listener);

    void setAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLAccountType accountType,
                        StateMachineTransactionStateListener listener);

    /**
     * A state may drop the keys and make no listener call, as the EMV waiting-on-response state
     * does.
     */
    void setSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys,
                        StateMachineTransactionStateListener listener);

    /**
     * Among the states shown, the disconnected mag-stripe waiting state returns true for any
     * arguments, so a cancel is always let through there.
     */
    boolean canCancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, boolean cancelWithoutWaitingForResponse);

    /**
     * With cancelWithoutWaitingForResponse false the EMV waiting state only marks the cancel for
     * when the response arrives; of the states shown, only the authorization-confirmed state
     * passes goToDisconnected to the implementation.
     */
    void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, StateMachineTransactionStateListener listener,
                           boolean cancelWithoutWaitingForResponse, boolean goToDisconnected);

    /**
     * No reader or transaction is passed; the state only picks between holding the failure with
     * waitingForEmvResponse while a response is due and reporting it at once with failed.
     */
    void reportFailure(ECCError error, TransactionFailedListener listener);

    /**
     * The disconnected, disconnecting and EMV waiting states call completed here, so a transaction
     * cut short by a disconnect still gets its outcome delivered.
     */
    void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome,
                             TransactionCompletedListener listener);

    /**
     * The listener comes before the transaction here, unlike the transaction requests above; the
     * EMV waiting state answers allow.
     */
    void authorizeTransaction(CardReader cardReader, TransactionAuthorizationListener listener, ECLCardReaderTransactionInterface transaction,
                              ECLTransactionOutcome outcome);

    // On-demand operations

    void retrieveCardDataWithEntries(CardReader cardReader, RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> cardEntries);

    /**
     * Takes no card entry types, unlike retrieveCardDataWithEntries above.
     */
    void retrieveCardData(CardReader cardReader, RetrieveCardDataStateListener listener);

    void requestPin(CardReader cardReader, RetrievePinStateListener listener, ECLMagStripeCardData cardData);

    void requestSignature(CardReader cardReader, RetrieveSignatureStateListener listener);

    void requestUserInput(CardReader cardReader, RetrieveUserInputStateListener listener, ECLCardReaderUserInputType userInputType);

    void configureCardReader(CardReader cardReader, StateMachineStateListener listener, ECLCardReaderConfiguration configuration);

    void confirmAmount(CardReader cardReader, ConfirmAmountStateListener listener, ECLMoney amount, ECLTransactionType transactionType,
                        boolean resetCardReader);

    void showForm(CardReader cardReader, StateMachineStateListener listener, Form form);

    void updateKeys(CardReader cardReader, UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeys, String emvKeyDate);

    /**
     * From the MAC requests to the end of the interface the listener is the last parameter, unlike
     * the transaction and on-demand requests before them.
     */
    void calculateMacValue(CardReader cardReader, MacType macType, ECCSensitiveDataInterface macData, boolean isDataPreEncoded,
                            CalculateMacValueStateListener listener);

    void validateMacValue(CardReader cardReader, MacType macType, ECCSensitiveDataInterface macData, boolean isDataPreEncoded,
                           ECCSensitiveDataInterface originalMacValue, ValidateMacValueStateListener listener);

    void loadSessionKeys(CardReader cardReader, List<ECLSessionKey> sessionKeys, LoadSessionKeysStateListener listener);

    // Reader settings

    void scheduleReboot(CardReader cardReader, ECLTime rebootTime, StateMachineStateListener listener);

    void setTimeZone(CardReader cardReader, ECLTimeZone timezoneOffsetFromUTC, StateMachineStateListener listener);

    /**
     * Quiet hours are the reader's TMS update-check time window.
     */
    void setQuietHours(CardReader cardReader, ECLTime startTime, int durationInHours, StateMachineStateListener listener);

    void setVolume(CardReader cardReader, ECLVolumeLevel volumeLevel, StateMachineStateListener listener);

    /**
     * The timeout is given in minutes, while setQuietHours takes its duration in hours.
     */
    void setTimeout(CardReader cardReader, int timeoutInMinutes, StateMachineStateListener listener);

    /**
     * Takes a list of configuration types rather than the single configuration object that
     * configureCardReader takes.
     */
    void setConfiguration(CardReader cardReader, List<ECLFenterioConfigurationType> configurationTypes, StateMachineStateListener listener);
}
