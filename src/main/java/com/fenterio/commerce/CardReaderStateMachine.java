/*
 * Drives one card reader through its connection, setup, transaction and on-demand operation phases
 * by keeping a single current state object and asking it to handle each request. Most public
 * methods post a runnable to runnableDispatcher. That runnable builds a listener, records the
 * state it found (stateAtCall) and, while holding lock, calls the matching method on currentState.
 * The state answers through the listener's callbacks. These forward results to the client
 * dispatchers and call setState, either to enter an in-progress state or to restore stateAtCall.
 * Transaction callbacks go through the inner TransactionListener, which becomes the shared
 * transactionListener once a transaction starts and is cleared when it ends. A reader update asked
 * for before the machine reaches initializedState is deferred until setState enters it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Behaviour is chosen by identity: setState, isAwaitingCardResponse and TransactionListener
 * compare currentState against the static state fields with ==. Because these fields are static,
 * every machine in the process uses the same state instances.
 */
class CardReaderStateMachine {
    /**
     * A single shared error instance is reported whenever cardReader.isConnectionSecured() is
     * false. TransactionListener.failed checks for its code and, for it, does not end the running
     * transaction.
     */
    private static final ECLCommerceError unsecuredChannelError = new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotAllowedUnsecuredChannel);

    /**
     * These states are package-private, so other classes in the package can refer to them. The
     * private ones below are entered only from this file.
     */
    static final CardReaderState2 disconnectedState = new CardReaderDisconnectedState();
    static final CardReaderState2 connectingState = new CardReaderConnectingState();
    static final CardReaderState2 connectedState = new CardReaderConnectedState();
    static final CardReaderState2 initializingState = new CardReaderInitializingState();
    static final CardReaderState2 initializedState = new CardReaderInitializedState();
    static final CardReaderState2 disconnectingState = new CardReaderDisconnectingState();
    static final CardReaderState2 updatingState = new CardReaderUpdatingState();
    static final CardReaderState2 updatingKeysState = new CardReaderUpdatingKeysState();
    static final CardReaderState2 resettingState = new CardReaderResettingState();
    static final CardReaderState2 rebootingState = new CardReaderRebootingState();

    /**
     * Transaction-phase states. TransactionListener callbacks enter them as the reader reports
     * progress, and the client's answers are then routed to whichever one is current.
     */
    private static final CardReaderState2 transactionStartedState = new CardReaderTransactionStartedState();
    private static final CardReaderState2 waitingRequestedSessionKeysState = new CardReaderWaitingRequestedSessionKeysState();
    private static final CardReaderState2 waitingApplicationSelectionState = new CardReaderWaitingApplicationSelectionState();
    private static final CardReaderState2 waitingPaymentTypeSelectionState = new CardReaderWaitingPaymentTypeSelectionState();
    private static final CardReaderState2 waitingAccountTypeSelectionState = new CardReaderWaitingAccountTypeSelectionState();
    private static final CardReaderState2 cardEligibilityLookupWaitingState = new CardReaderCardEligibilityLookupWaitingForResponseState();
    /**
     * This one, magStripeTransactionWaitingState and the two disconnect-while-waiting states are
     * the four states for which isAwaitingCardResponse returns true.
     */
    private static final CardReaderState2 emvTransactionWaitingState = new CardReaderEmvTransactionWaitingOnResponseState();
    /**
     * Entered from cancelWhileWaitingForEmvResponse when a cancel must wait for the EMV response.
     * errorEmvTransactionWaitingState is reached through nextState after transactionFailed while
     * an EMV response is awaited.
     */
    private static final CardReaderState2 canceledEmvTransactionWaitingState = new CardReaderCanceledEmvTransactionWaitingOnResponseState();
    private static final CardReaderState2 errorEmvTransactionWaitingState = new CardReaderErrorWhileEmvTransactionWaitingOnResponseState();
    private static final CardReaderState2 disconnectEmvTransactionWaitingState = new CardReaderDisconnectWhileEmvTransactionWaitingOnResponseState();
    private static final CardReaderState2 magStripeTransactionWaitingState = new CardReaderMagStripeTransactionWaitingOnResponseState();
    private static final CardReaderState2 disconnectedMagStripeTransactionWaitingState = new CardReaderDisconnectedWhileMagStripeTransactionWaitingOnResponseState();

    /**
     * Entered from the started() callbacks of on-demand operations such as user input, amount
     * confirmation, configuration update and the runOnDemandOperation family.
     * onDemandCardReadInProgressState is used only by retrieveCardData.
     */
    static final CardReaderState2 onDemandOperationInProgressState = new CardReaderOnDemandOperationInProgressState();
    static final CardReaderState2 onDemandCardReadInProgressState = new CardReaderOnDemandCardReadInProgressState();

    /**
     * Entered when TransactionListener.handlingEmvTransactionOutcome is called.
     */
    private static final CardReaderState2 emvTransactionAuthorizationConfirmedState = new CardReaderEmvTransactionAuthorizationConfirmedState();

    private final static Logger slf4jLogger = LoggerFactory.getLogger(CardReaderStateMachine.class);
    /**
     * Package-visible, so the state classes in this package can log through the same logger.
     */
    static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, CardReaderStateMachine.class.getName());

    /**
     * Every listener dispatcher made in this file is built on this dispatcher, which delivers the
     * client callbacks. Requests themselves are posted to runnableDispatcher instead.
     */
    private final ECLDispatcher dispatcher;
    /**
     * Guards the calls into currentState and the reads and writes of transactionListener made
     * inside posted runnables. TransactionListener and the on-demand listeners take it again from
     * their callbacks. Java monitors are reentrant, so a callback made synchronously by a state
     * while the posting runnable holds the lock does not block.
     */
    final Object lock;
    final CardReaderListenerDispatcher cardReaderListenerDispatcher;
    /**
     * Obtained from the commerce factories rather than passed in. Nearly every public request is
     * posted here, so requests run one at a time in posting order, as far as this dispatcher
     * serialises them.
     */
    private final ECLDispatcher runnableDispatcher;
    final DeviceStatusListenerDispatcher deviceStatusListenerDispatcher;

    /**
     * At most one disconnect listener is registered at a time. Every disconnect path removes it
     * from the reader and sets this back to null, so the next connected or active callback
     * registers a fresh one.
     */
    private CardReaderImplInterface.DisconnectListener disconnectListener;

    /**
     * Read without the lock by isReady, isBusy, cancelTransaction's pre-check and
     * onCardReaderInitialized. All other reads happen inside posted runnables.
     */
    CardReaderState2 currentState;

    /**
     * Non-null only between TransactionListener.started and the completed() call that clears it.
     * isTransactionValid and cancelTransaction treat null as "no transaction".
     */
    StateMachineTransactionStateListener transactionListener;

    /**
     * updatePending and lastCardReader carry an update asked for by onCardReaderInitialized while
     * the machine was not yet in initializedState. setState consumes them on the next entry into
     * that state.
     */
    private boolean updatePending = false;
    private CardReader lastCardReader = null;
    boolean pendingInit;

    /**
     * The machine starts in disconnectedState. The first setState logs a transition from null,
     * because currentState is still unset at that point.
     */
    CardReaderStateMachine(ECLDispatcher dispatcher) {
        this.lock =  new Object();
        this.dispatcher = dispatcher;
        this.runnableDispatcher = ECLCommerce.commerceFactories.getDispatcher();

        this.cardReaderListenerDispatcher = new CardReaderListenerDispatcher(dispatcher);
        this.deviceStatusListenerDispatcher = new DeviceStatusListenerDispatcher(dispatcher);
        setState(disconnectedState);
    }

    /**
     * add a connection listener
     *
     * @param connectionListener This is the handler for listening for connection events to the card reader.
     *                           Multiple listeners are supported, and this method allows any number of listeners to
     *                           be added.
     */
    public void addCardReaderListener(ECLCardReaderListener connectionListener) {
        cardReaderListenerDispatcher.addListener(connectionListener);
    }

    /**
     * remove a connection listener if it exists
     *
     * @param connectionListener This is the handler for listening for connection events to the card reader.
     *                           Multiple listeners are supported, and this method allows any number of listeners to
     *                           be removed.
     */
    public void removeCardReaderListener(ECLCardReaderListener connectionListener) {
        cardReaderListenerDispatcher.removeListener(connectionListener);
    }

    public void addDeviceStatusListener(ECLDeviceStatusListener statusListenerParam) {
        deviceStatusListenerDispatcher.addListener(statusListenerParam);
    }

    public void removeDeviceStatusListener(ECLDeviceStatusListener statusListenerParam) {
        deviceStatusListenerDispatcher.removeListener(statusListenerParam);
    }

    /**
     * Setting the current state again is a no-op: nothing is logged and no deferred update is
     * triggered. Example: onCardReaderInitialized runs while the machine is in connectedState, so
     * updatePending becomes true. A later setState(initializedState) then calls
     * updateCardReader(lastCardReader, false), which only posts a runnable, and clears the flag
     * before that runnable runs.
     */
    void setState(CardReaderState2 state) {
        if (state == currentState) {
            return;
        }

        commerceLogger.info("setting state to {} from {}", state, currentState);
        this.currentState = state;
        if ((currentState == initializedState) && updatePending) {
            updateCardReader(lastCardReader, false);
            updatePending = false;
        }
    }

    /**
     * Copies currentState into a local once, so the null check and the canCancel call see the same
     * state even if another thread changes the field between them.
     */
    public boolean isReady() {
        CardReaderState2 localCardReaderState = currentState;
        return (localCardReaderState != null && localCardReaderState.canCancel());
    }

    /**
     * There is no null check here. The constructor always sets a state, so currentState is
     * non-null after construction.
     */
    public boolean isBusy() {
        return this.currentState.isBusy();
    }

    /**
     * The "will initialize" notice goes out right away on the caller's thread. The actual
     * initialize call is posted, so listeners hear that notice before any outcome of
     * initialization.
     */
    final void onCardReaderConnected(final CardReader cardReader, boolean updateIfNecessary) {
        cardReaderListenerDispatcher.cardReaderConnectedAndWillInitialize(cardReader);
        runnableDispatcher.postRunnable(() -> {
            // Unlike most requests, this call into the state is not wrapped in synchronized(lock).
            // The listener here is built from the reader and flag only, whereas
            // connectAndInitialize also passes this machine.
            currentState.initialize(cardReader, new CardReaderConnectingStateListener(cardReader, updateIfNecessary) {
                @Override
                public void requiresClientSetup() {
                    // The four requires* callbacks share one pattern: enter initializedState
                    // first, which can fire a deferred update, then tell the reader listeners the
                    // specific need and report REQUIRES_SETUP to the device status listeners.
                    setState(initializedState);

                    cardReaderListenerDispatcher.cardReaderRequiresClientSetup(cardReader);
                    deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.REQUIRES_SETUP);
                }

                @Override
                public void cardReaderRequiresActivation(List<ECCError> errors) {
                    setState(initializedState);

                    cardReaderListenerDispatcher.cardReaderRequiresActivation(cardReader, errors);
                    deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.REQUIRES_SETUP);
                }

                @Override
                public void cardReaderRequiresUpdate(List<ECCError> errors) {
                    setState(initializedState);

                    cardReaderListenerDispatcher.cardReaderRequiresUpdate(cardReader, errors);
                    deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.REQUIRES_SETUP);
                }

                @Override
                public void cardReaderRequiresDownload(List<ECCError> errors) {
                    setState(initializedState);

                    cardReaderListenerDispatcher.cardReaderRequiresDownload(cardReader, errors);
                    deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.REQUIRES_SETUP);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    // Progress during initialization goes only to the reader listeners. The device
                    // status listeners hear nothing until a requires* callback or another path
                    // reports a state change.
                    cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress);
                }
            });
        });
    }

    /**
     * Connects through the state's connect. The listener overrides three callbacks: disconnected
     * returns the machine to disconnectedState, while connected and active only notify the
     * listeners and register the disconnect listener. Any state change after connecting is left to
     * the CardReaderConnectingStateListener and the state.
     */
    public void connectAndInitialize(final CardReader cardReader, final boolean updateIfNecessary) {
        commerceLogger.debug("CardReaderStateMachine connectAndInitialize starts");
        runnableDispatcher.postRunnable(() -> {
            currentState.connect(cardReader, new CardReaderConnectingStateListener(this, cardReader, updateIfNecessary) {
                @Override
                public void disconnected() {
                    setState(disconnectedState);

                    // A failure to connect is reported with hadActiveTransaction false and the
                    // reason DISCONNECTED_ERROR_THROUGH_API, then as DISCONNECTED to the device
                    // status listeners.
                    cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, false, ECLDeviceConnectionChangeReason.DISCONNECTED_ERROR_THROUGH_API);
                    deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.DISCONNECTED);
                }

                @Override
                public void connected() {
                    cardReaderListenerDispatcher.cardReaderConnected(cardReader);
                    // Safe to call on every connected or active callback:
                    // registerDisconnectListener does nothing while a listener is already
                    // registered.
                    registerDisconnectListener(cardReader);
                }

                @Override
                public void active() {
                    cardReaderListenerDispatcher.cardReaderActive(cardReader);
                    registerDisconnectListener(cardReader);
                }
            });
        });
    }

    /**
     * When the reader reports a disconnect, the state current at that moment is asked through
     * ensureDisconnected to pick one of four callbacks, depending on how far a transaction had
     * got. Each callback removes the listener from the reader's implementation and nulls the
     * field, so a later connect can register again.
     */
    final void registerDisconnectListener(final CardReader cardReader) {
        if (disconnectListener == null) {
            disconnectListener = new CardReaderImplInterface.DisconnectListener() {
                @Override
                public void onDisconnect(final ECLDeviceConnectionChangeReason reason) {
                    // currentState is read when the disconnect arrives, not when the listener was
                    // registered.
                    currentState.ensureDisconnected(cardReader, new DisconnectedStateListener() {
                        @Override
                        public void disconnected() {
                            // With an active transaction, cancelActiveTransaction(true) is called
                            // instead of moving to disconnectedState here, so the state change
                            // follows from that cancellation. Without one, the machine goes
                            // straight to disconnectedState.
                            ECLCardReaderTransactionInterface activeTransaction = cardReader.getActiveTransaction();
                            cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, activeTransaction != null, reason);
                            cardReader.getCardReaderImpl().removeDisconnectListener(disconnectListener);
                            if (activeTransaction != null) {
                                cardReader.cancelActiveTransaction(true);
                            } else {
                                setState(disconnectedState);
                            }
                            disconnectListener = null;
                            // Only this plain-disconnect path reports DISCONNECTED to the device
                            // status listeners. The three after-response paths below notify only
                            // the reader listeners.
                            deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.DISCONNECTED);
                        }

                        @Override
                        public void disconnectAfterEmvResponse() {
                            // An error the transaction already carries is kept. Otherwise
                            // ECLCardReaderDisconnected is stored, so a later outcome can see that
                            // the reader dropped. The cast requires the stored error to be an
                            // ECLCommerceError or null, or a ClassCastException is thrown.
                            if (transactionListener != null) {
                                ECLCommerceError error = (ECLCommerceError) transactionListener.getError();
                                if (error == null) {
                                    error = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected);
                                    transactionListener.setError(error);
                                }
                            }
                            // disconnectEmvTransactionWaitingState counts as awaiting a card
                            // response, and transactionListener stays set. provideEmvOutcome can
                            // therefore still pass isTransactionValid and reach this state after
                            // the disconnect.
                            setState(disconnectEmvTransactionWaitingState);
                            cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, true, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
                            cardReader.getCardReaderImpl().removeDisconnectListener(disconnectListener);
                            disconnectListener = null;
                        }

                        @Override
                        public void disconnectAfterEmvConfirmation() {
                            // With a transaction, it is reported as active at disconnect and
                            // cancelled with cancelActiveTransaction(true). Without one, the
                            // machine logs an error, drops to disconnectedState and reports no
                            // active transaction. The reason is DISCONNECTED_UNKNOWN either way.
                            ECLCardReaderTransactionInterface activeTransaction = cardReader.getActiveTransaction();
                            if (activeTransaction != null) {
                                cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, true, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
                                cardReader.cancelActiveTransaction(true);
                            } else {
                                commerceLogger.error("emv confirmation but no txn");
                                setState(disconnectedState);
                                cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, false, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
                            }
                            cardReader.getCardReaderImpl().removeDisconnectListener(disconnectListener);
                            disconnectListener = null;
                        }

                        @Override
                        public void disconnectAfterMagStripeResponse() {
                            // The mag-stripe counterpart of disconnectAfterEmvResponse. It moves
                            // to a waiting state that isAwaitingCardResponse still counts, but it
                            // records no error on the transaction listener.
                            setState(disconnectedMagStripeTransactionWaitingState);
                            cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, true, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
                            cardReader.getCardReaderImpl().removeDisconnectListener(disconnectListener);
                            disconnectListener = null;
                        }
                    });
                }

                @Override
                public void onReconnectingDevice() {
                    cardReaderListenerDispatcher.cardReaderReconnect(cardReader);
                }
            };
            cardReader.getCardReaderImpl().addDisconnectListener(disconnectListener);
        }
    }

    /**
     * True only for the four waiting-on-response states: EMV, mag stripe, and their disconnected
     * variants.
     */
    final boolean isAwaitingCardResponse() {
        return (currentState == emvTransactionWaitingState || currentState == magStripeTransactionWaitingState
            || currentState == disconnectedMagStripeTransactionWaitingState || currentState == disconnectEmvTransactionWaitingState);
    }

    /**
     * Probes the link through the state's disconnect method. stateAtCall is captured inside the
     * posted runnable. When the reader is still connected or the state ignores the probe, that
     * state is put back. A confirmed disconnect moves to disconnectedState without notifying any
     * listener from here. This call is not made under lock.
     */
    public void checkConnectionStatus(final CardReader cardReader) {
        runnableDispatcher.postRunnable(() -> {
            final CardReaderState2 stateAtCall = currentState;
            currentState.disconnect(cardReader, new CardReaderDisconnectingStateListener(cardReader, stateAtCall) {
                @Override
                public void disconnected() {
                    setState(disconnectedState);
                }

                @Override
                public void connected() {
                    // A live connection is re-announced as active and the disconnect listener is
                    // re-registered, in case an earlier disconnect path had cleared it.
                    cardReaderListenerDispatcher.cardReaderActive(cardReader);
                    registerDisconnectListener(cardReader);
                    setState(stateAtCall);
                }

                @Override
                public void ignore() {
                    setState(stateAtCall);
                }
            });
        });
    }

    /**
     * Asks the current state to update the reader, with force passed through. stateAtCall is
     * captured when the runnable runs, not when updateCardReader is called, which matters for the
     * deferred update posted from setState. The listener's start callbacks do nothing, so any move
     * into updatingState is up to the state itself.
     */
    public void updateCardReader(final CardReader cardReader, final boolean force) {
        runnableDispatcher.postRunnable(() -> {
            final CardReaderState2 stateAtCall = currentState;
            final UpdateListener updateListener = new UpdateListener() {
                @Override
                public void alreadyThere() {
                }

                @Override
                public void started() {
                }

                @Override
                public void inProgress() {
                }

                @Override
                public void completed() {
                    // Completion is reported to both dispatchers before the branch below, so it is
                    // announced even when the re-initialization that follows fails.
                    cardReaderListenerDispatcher.cardReaderProgress(cardReader, ECLTransactionProgress.DEVICE_UPDATE_COMPLETED);
                    deviceStatusListenerDispatcher.deviceUpdateCompleted(cardReader);
                    // A reader updated while initialized reports the success and is initialized
                    // again; one updated in another state is connected and initialized.
                    if (stateAtCall == initializedState) {
                        ((CardReaderInitializedState) initializedState).completeInitialization(cardReader, cardReaderListenerDispatcher);
                    } else {
                        // updateIfNecessary is false here, and connectAndInitialize posts its own
                        // runnable, so reconnecting starts only after this callback returns.
                        connectAndInitialize(cardReader, false);
                    }
                }

                @Override
                public void failed(ECCError error) {
                    // On failure the state from before the update is restored, and the error is
                    // reported to the reader listeners.
                    setState(stateAtCall);
                    ((CardReaderInitializedState) initializedState).reportUpdateError(cardReader, cardReaderListenerDispatcher, error);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress);
                }

                @Override
                public void requiresManualReboot() {
                    cardReaderListenerDispatcher.cardReaderLastUpdateCompletedButRequiresManualReboot(cardReader);
                }

                @Override
                public void requiresCertificateInfo() {
                    cardReaderListenerDispatcher.cardReaderRequiresCertificateForLastUpdateCompleted(cardReader);
                }

                @Override
                public void cardReaderUpdateProgress(int currentPercent, ECLCardReaderUpdateOperation currentOperation) {
                    deviceStatusListenerDispatcher.deviceUpdateProgress(cardReader, currentPercent, currentOperation);
                    cardReaderListenerDispatcher.cardReaderUpdateProgress(cardReader, currentPercent, currentOperation);
                }

            };

            // The lock is taken only around the state call. The listener was built outside it,
            // which is harmless because it is local to this runnable.
            synchronized (lock) {
                currentState.update(cardReader, updateListener, force);
            }
        });
    }

    /**
     * The pairing dispatcher is built on the caller's thread, before posting. The listener never
     * calls setState, so any state change during pairing is left to the state's pairReader.
     * Success reports a reset to the reader listeners plus pairing completion, and failure reports
     * a reset error plus pairing failure. alreadyThere counts as success.
     */
    public void pairDevice(final CardReader cardReader, ECLDevicePairingListener listener) {
        final DevicePairingListenerDispatcher devicePairingListenerDispatcher = new DevicePairingListenerDispatcher(listener, dispatcher);

        runnableDispatcher.postRunnable(() -> {
            StateMachineStateListener pairListener = new StateMachineStateListener() {
                @Override
                public void alreadyThere() {
                    devicePairingListenerDispatcher.devicePairingCompleted(cardReader);
                }

                @Override
                public void started() {
                    devicePairingListenerDispatcher.devicePairingStarted(cardReader);
                }

                @Override
                public void inProgress() {
                }

                @Override
                public void completed() {
                    cardReaderListenerDispatcher.cardReaderReset(cardReader);
                    devicePairingListenerDispatcher.devicePairingCompleted(cardReader);
                }

                @Override
                public void failed(ECCError error) {
                    cardReaderListenerDispatcher.cardReaderResetError(cardReader, error);
                    devicePairingListenerDispatcher.devicePairingDidFail(cardReader, error);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    devicePairingListenerDispatcher.progress(cardReader, progress);
                }
            };
            synchronized (lock) {
                currentState.pairReader(cardReader, pairListener);
            }
        });
    }

    /**
     * The security check runs inside the runnable, so an insecure reader gets cardReaderResetError
     * asynchronously and the state is unchanged. Otherwise started enters resettingState, and
     * completed or failed put back the state found when the runnable ran. alreadyThere reports a
     * reset without any state change.
     */
    public void resetCardReader(final CardReader cardReader) {
        runnableDispatcher.postRunnable(() -> {
            final CardReaderState2 stateAtCall = currentState;

            if (!cardReader.isConnectionSecured()) {
                cardReaderListenerDispatcher.cardReaderResetError(cardReader, unsecuredChannelError);
                return;
            }

            StateMachineStateListener resetListener = new StateMachineStateListener() {
                @Override
                public void alreadyThere() {
                    cardReaderListenerDispatcher.cardReaderReset(cardReader);
                }

                @Override
                public void started() {
                    cardReaderListenerDispatcher.cardReaderResetStarted(cardReader);
                    setState(resettingState);
                }

                @Override
                public void inProgress() {
                }

                @Override
                public void completed() {
                    cardReaderListenerDispatcher.cardReaderReset(cardReader);
                    setState(stateAtCall);
                }

                @Override
                public void failed(ECCError error) {
                    cardReaderListenerDispatcher.cardReaderResetError(cardReader, error);
                    setState(stateAtCall);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress);
                }
            };
            synchronized (lock) {
                // Reset is delegated to the state's handleShutdown method. The state decides which
                // of the listener's callbacks to call.
                currentState.handleShutdown(cardReader, resetListener);
            }
        });
    }

    /**
     * Same shape as resetCardReader, with rebootingState as the in-progress state and the reboot
     * callbacks of the reader listeners. Here the state's handleDisconnect does the work.
     */
    public void rebootCardReader(final CardReader cardReader) {
        runnableDispatcher.postRunnable(() -> {
            final CardReaderState2 stateAtCall = currentState;

            if (!cardReader.isConnectionSecured()) {
                cardReaderListenerDispatcher.cardReaderRebootError(cardReader, unsecuredChannelError);
                return;
            }

            StateMachineStateListener rebootListener = new StateMachineStateListener() {
                @Override
                public void alreadyThere() {
                    cardReaderListenerDispatcher.cardReaderReboot(cardReader);
                }

                @Override
                public void started() {
                    cardReaderListenerDispatcher.cardReaderRebootStarted(cardReader);
                    setState(rebootingState);
                }

                @Override
                public void inProgress() {

                }

                @Override
                public void completed() {
                    cardReaderListenerDispatcher.cardReaderReboot(cardReader);
                    setState(stateAtCall);
                }

                @Override
                public void failed(ECCError error) {
                    cardReaderListenerDispatcher.cardReaderRebootError(cardReader, error);

                    setState(stateAtCall);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress);
                }
            };

            synchronized (lock) {
                currentState.handleDisconnect(cardReader, rebootListener);
            }
        });
    }

    /**
     * Runs entirely on the caller's thread: nothing is posted and lock is not taken. The new
     * TransactionListener becomes the machine's transactionListener only if its started() is
     * called later, and the restart goes straight to the reader implementation without passing
     * through currentState. The transaction must be a CardReaderTransaction, or the cast fails.
     */
    public void restartCardRead(final CardReader cardReader, final ECLCardReaderInterface.RestartCardReadReason restartCardReadReason,
                                                   final ECLCardReaderTransactionListener cardReaderTransactionListener, final ECLCardReaderTransactionInterface transaction) {

        final CardReaderTransactionListenerDispatcher dispatchListener = new CardReaderTransactionListenerDispatcher(cardReaderTransactionListener, dispatcher);

        final TransactionListener transactionListener = new TransactionListener(cardReader, dispatchListener);

        if (!cardReader.isConnectionSecured()) {
            // failed() with the unsecured-channel code reports the error but skips completed(), so
            // the current state and any active transaction are left as they were.
            transactionListener.failed(unsecuredChannelError);
            return;
        }

        // unlike startTransaction, the state is set right away rather than from a posted runnable
        setState(transactionStartedState);

        cardReader.getCardReaderImpl().restartCardRead(restartCardReadReason, transactionListener, (CardReaderTransaction) transaction);
    }

    /**
     * Everything, including creation of the listener dispatchers, happens inside the posted
     * runnable under lock. The current state picks the callback: started makes this
     * TransactionListener the shared transactionListener, while alreadyThere or inProgress answer
     * this caller with ECLTransactionInProgress and leave the running transaction alone.
     */
    public void startTransaction(final CardReader cardReader, final ECLCardReaderTransactionListener listenerParam, final ECLUiFrameworkListener uiFrameworkListener, final ECLCardReaderTransactionDetails transactionDetails) {
        runnableDispatcher.postRunnable(() -> {

            synchronized (lock) {
                final CardReaderTransactionListenerDispatcher dispatchListener = new CardReaderTransactionListenerDispatcher(listenerParam, dispatcher);
                final UiFrameworkListenerDispatcher uiFrameworkListenerDispatcher = new UiFrameworkListenerDispatcher(uiFrameworkListener, dispatcher);

                final TransactionListener transactionListener = new TransactionListener(cardReader, dispatchListener);
                if (!cardReader.isConnectionSecured()) {
                    transactionListener.failed(unsecuredChannelError);
                    return;
                }

                // The state's simple class name is logged to show which state receives the start
                // request.
                commerceLogger.info("CardReaderStateMachine.startTransaction cardReaderState is " + currentState.getClass().getSimpleName());
                currentState.startTransaction(cardReader, transactionListener, uiFrameworkListenerDispatcher, transactionDetails);
            }
        });
    }

    /**
     * The transaction is checked against the reader's active one first. The error is then handed
     * to the state together with the shared listener, so the state decides how the transaction
     * ends.
     */
    public void reportTransactionError(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECCError error) {
        runnableDispatcher.postRunnable(() -> {
            synchronized (CardReaderStateMachine.this.lock) {
                if (!isTransactionValid(cardReader, transaction)) return;

                currentState.handleTransactionError(cardReader, transaction, error, transactionListener);
            }
        });
    }

    /**
     * No isTransactionValid check is made here, unlike the sibling provide and select methods. The
     * state receives transactionListener as it stands, which may be null.
     */
    public void provideCardEligibilityInfo(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLCardEligibilityInfo cardEligibilityInfo) {
        runnableDispatcher.postRunnable(() -> {
            synchronized (CardReaderStateMachine.this.lock) {
                currentState.onCardEligibility(cardReader, transaction, cardEligibilityInfo, transactionListener);
            }
        });
    }

    /**
     * The outcome is logged before the validity check, so even rejected or null outcomes show up
     * in the log. A null outcome is still passed on to the state if the transaction is valid.
     */
    public void provideEmvOutcome(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvCardTransactionOutcome emvCardTransactionOutcome) {
        runnableDispatcher.postRunnable(() -> {
            synchronized (CardReaderStateMachine.this.lock) {
                if (emvCardTransactionOutcome != null) {
                    commerceLogger.debug("received emv outcome: {}", emvCardTransactionOutcome.simpleDescription());
                } else {
                    commerceLogger.warn("received emv outcome... no outcome");
                }

                if (!isTransactionValid(cardReader, transaction)) return;

                currentState.onEmvOutcome(cardReader, transaction, emvCardTransactionOutcome, transactionListener);
            }
        });
    }

    /**
     * Same gate as provideEmvOutcome: the mag-stripe outcome reaches the state only if
     * transactionListener is set and the transaction is the reader's active one.
     */
    public void provideMagStripeOutcome(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLCardTransactionOutcome magStripeOutcome) {
        runnableDispatcher.postRunnable(() -> {
            synchronized (CardReaderStateMachine.this.lock) {
                if (!isTransactionValid(cardReader, transaction)) return;

                currentState.onMagStripeData(cardReader, transaction, magStripeOutcome, transactionListener);
            }
        });
    }

    /**
     * Continues the transaction through the state's onTransaction, which decides whether
     * continuing is legal in the current phase.
     */
    public void continueTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction) {
        runnableDispatcher.postRunnable(() -> {
            synchronized (CardReaderStateMachine.this.lock) {
                if (!isTransactionValid(cardReader, transaction)) return;

                currentState.onTransaction(cardReader, transaction, transactionListener);
            }
        });
    }

    /**
     * Each selection is routed to the current state, normally the matching waiting state entered
     * by needsApplicationSelection, needsPaymentTypeSelection or needsAccountTypeSelection.
     * Whether a selection made in another state is accepted is up to that state.
     */
    public void selectEmvApplication(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvApplication emvApplication) {
        runnableDispatcher.postRunnable(() -> {
            synchronized (CardReaderStateMachine.this.lock) {
                if (!isTransactionValid(cardReader, transaction)) return;

                CardReaderStateMachine.this.currentState.selectEmvApplication(cardReader, transaction, emvApplication, transactionListener);
            }
        });
    }

    public void selectPaymentType(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLPaymentType paymentType) {
        runnableDispatcher.postRunnable(() -> {
            synchronized (CardReaderStateMachine.this.lock) {
                if (!isTransactionValid(cardReader, transaction)) return;

                CardReaderStateMachine.this.currentState.setPaymentType(cardReader, transaction, paymentType, transactionListener);
            }
        });
    }

    public void selectAccountType(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLAccountType accountType) {
        runnableDispatcher.postRunnable(() -> {
            synchronized (CardReaderStateMachine.this.lock) {
                if (!isTransactionValid(cardReader, transaction)) return;

                CardReaderStateMachine.this.currentState.setAccountType(cardReader, transaction, accountType, transactionListener);
            }
        });
    }

    /**
     * The transaction is validated once, when this runnable runs. The nested load is not checked
     * again before it starts.
     */
    public void loadTransactionSessionKeys(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final List<ECLSessionKey> sessionKeys) {
        runnableDispatcher.postRunnable(() -> {
            synchronized (CardReaderStateMachine.this.lock) {
                if (!isTransactionValid(cardReader, transaction)) return;
                // loadSessionKeys posts its own runnable, so the load starts only after this
                // runnable releases lock. The completion callback reads transactionListener when
                // it fires rather than now, and it passes a null outcome, which the disallow
                // branch leaves untouched. Load progress is dropped here. A failed load sends no
                // authorization confirmation; it ends the transaction through the state's
                // handleTransactionError, as a failed key retrieval does.
                loadSessionKeys(cardReader, sessionKeys, new ECLCardReaderLoadSessionKeysListener() {
                    @Override
                    public void deviceOperationCompleted(ECLCardReaderInterface reader, Void result) {
                        CardReaderStateMachine.this.transactionListener.providedAuthorizationConfirmation(transaction, null);
                    }

                    @Override
                    public void deviceOperationProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress) {

                    }

                    @Override
                    public void deviceOperationError(ECLCardReaderInterface reader, ECCError error) {
                        // reportTransactionError posts again and re-runs isTransactionValid, so
                        // the error is dropped if the transaction has already ended by the time
                        // the load fails.
                        reportTransactionError(cardReader, transaction, error);
                    }
                });
            }
        });
    }

    /**
     * Returns false in three cases. With no listener it only logs. With no active transaction it
     * reports ECLTransactionNoneInProgress. With a transaction object other than the active one it
     * reports ECLIllegalArgument. The last two call transactionFailed and then completed() on the
     * shared listener, so the caller's mismatch also drives that listener's end-of-transaction
     * handling, using whatever nextState the state's reportFailure left.
     */
    private boolean isTransactionValid(CardReader cardReader, ECLCardReaderTransactionInterface transaction) {
        if (transactionListener == null) {
            commerceLogger.info("CardReaderStateMachine: continueTransaction, no transactionListener set. ");
            return false;
        }

        if (cardReader.getActiveTransaction() == null) {
            transactionListener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
            transactionListener.completed();
            return false;
        }
        if (cardReader.getActiveTransaction() != transaction) {
            transactionListener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLIllegalArgument));
            transactionListener.completed();
            return false;
        }
        return true;
    }

    /**
     * The pre-check runs on the caller's thread against currentState without the lock. If it
     * fails, ECLTransactionUnavailable is returned. If it passes, the cancel is posted and null is
     * returned at once, so null means accepted, not done. When goToDisconnected is true,
     * disconnectedState is forced after the state's own cancel handling, overriding whatever state
     * that handling set.
     */
    public ECCError cancelTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final boolean goToDisconnected, final boolean cancelWithoutWaitingForResponse) {
        if(!currentState.canCancelTransaction(cardReader, transaction, cancelWithoutWaitingForResponse)) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnavailable);
        }
        runnableDispatcher.postRunnable(() -> {
            synchronized (CardReaderStateMachine.this.lock) {
                // The transaction may have completed between the pre-check and this runnable. The
                // cancel is then dropped with only a log line.
                if (transactionListener == null) {
                    commerceLogger.info("CardReaderStateMachine: cancelTransaction, no transactionListener set");
                    return;
                }

                if (!cardReader.isConnectionSecured()) {
                    transactionListener.failed(unsecuredChannelError);
                    return;
                }

                currentState.cancelTransaction(cardReader, transaction, transactionListener, cancelWithoutWaitingForResponse, goToDisconnected);
                if(goToDisconnected) {
                    setState(disconnectedState);
                }
            }
        });
        return null;
    }

    /**
     * The dispatch listener is created inside the runnable, so even the unsecured-channel failure
     * is reported asynchronously. Card data callbacks are ignored, because a cancel yields no
     * data.
     */
    public void cancelRetrieveCardData(final CardReader cardReader, final ECLCardReaderCancelRetrieveCardDataListener listener) {
        runnableDispatcher.postRunnable(() -> {
            final CardReaderCancelDispatchListener dispatchListener = new CardReaderCancelDispatchListener(listener, dispatcher);
            if (!cardReader.isConnectionSecured()) {
                dispatchListener.cardReaderCancelRetrieveCardDataDidFail(cardReader, unsecuredChannelError);
                return;
            }

            final CardReaderState2 stateAtCall = currentState;
            RetrieveCardDataStateListener stateListener = new RetrieveCardDataStateListener() {
                @Override
                public void providedMagStripeCardData(ECLMagStripeCardData cardData) {
                }

                @Override
                public void providedEMVCardData(ECLEmvCardData cardData) {
                }

                @Override
                public void alreadyThere() {
                    dispatchListener.cardReaderCancelRetrieveCardDataNothingToCancel(cardReader);
                }

                @Override
                public void started() {
                }

                @Override
                public void inProgress() {
                    dispatchListener.cardReaderCancelRetrieveCardDataDidStart(cardReader);
                }

                @Override
                public void completed() {
                    setState(stateAtCall);
                    dispatchListener.cardReaderCancelRetrieveCardDataDidFinish(cardReader);
                }

                @Override
                public void failed(ECCError error) {
                    setState(stateAtCall);
                    dispatchListener.cardReaderCancelRetrieveCardDataDidFail(cardReader, error);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatchListener.deviceOperationProgress(cardReader, progress);
                }
            };
            synchronized (lock) {
                // Cancelling goes through the current state's retrieveCardData. alreadyThere is
                // reported as nothing to cancel, and inProgress as the cancel having started. The
                // state is restored only on completion or failure.
                stateAtCall.retrieveCardData(cardReader, stateListener);
            }
        });
    }

    /**
     * The requested entry types are narrowed before the state sees them. EMV_CONTACT,
     * EMV_PROXIMITY and MSD_PROXIMITY are removed in turn, and if one of them is the last
     * remaining type, the request fails with ECLCardReaderUnsupportedCardEntryType. Example:
     * {EMV_CONTACT, EMV_PROXIMITY} passes the first check, loses EMV_CONTACT, and then fails the
     * second check. The caller's EnumSet itself is modified.
     */
    public void retrieveCardData(final CardReader cardReader, final EnumSet<ECLCardEntryType> retrievalMethods, ECLCardReaderRetrieveCardDataListener listener) {
        runnableDispatcher.postRunnable(() -> {
            final RetrieveCardDataDispatchListener dispatchListener = new RetrieveCardDataDispatchListener(listener, dispatcher);
            final CardReaderState2 stateAtCall = currentState;
            if (!cardReader.isConnectionSecured()) {
                dispatchListener.deviceOperationError(cardReader, unsecuredChannelError);
                return;
            }

            if (retrievalMethods.contains(ECLCardEntryType.EMV_CONTACT) && retrievalMethods.size() == 1) {
                dispatchListener.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_READ_ERROR);
                // stateAtCall was read a few lines above in this runnable, so unless another
                // thread changed currentState meanwhile, this setState returns at its equality
                // check.
                setState(stateAtCall);
                dispatchListener.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType));
                return;
            }

            // Removal happens only after the single-type check, so a set holding EMV_CONTACT with
            // another type continues with that other type.
            retrievalMethods.remove(ECLCardEntryType.EMV_CONTACT);

            if (retrievalMethods.contains(ECLCardEntryType.EMV_PROXIMITY) && retrievalMethods.size() == 1) {
                dispatchListener.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_READ_ERROR);
                setState(stateAtCall);
                dispatchListener.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType));
                return;
            }

            retrievalMethods.remove(ECLCardEntryType.EMV_PROXIMITY);

            if (retrievalMethods.contains(ECLCardEntryType.MSD_PROXIMITY) && retrievalMethods.size() == 1) {
                dispatchListener.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_READ_ERROR);
                setState(stateAtCall);
                dispatchListener.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType));
                return;
            }

            retrievalMethods.remove(ECLCardEntryType.MSD_PROXIMITY);

            // A data callback reports progress and the data but does not restore the state.
            // Restoring happens only through completed or failed, and the state must call one of
            // them after the data.
            RetrieveCardDataStateListener stateListener = new RetrieveCardDataStateListener() {

                @Override
                public void providedMagStripeCardData(ECLMagStripeCardData cardData) {
                    dispatchListener.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_SWIPED);
                    dispatchListener.deviceOperationCompleted(cardReader, cardData);
                }

                @Override
                public void providedEMVCardData(ECLEmvCardData cardData) {
                    dispatchListener.deviceOperationProgress(cardReader, ECLTransactionProgress.SMARTCARD_INSERTED);
                    dispatchListener.deviceOperationCompleted(cardReader, cardData);
                }

                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {
                    // onDemandCardReadInProgressState is entered only when the state reports
                    // started. A request the state ignores leaves currentState as it was.
                    setState(onDemandCardReadInProgressState);
                }

                @Override
                public void inProgress() {
                }

                @Override
                public void completed() {
                    setState(stateAtCall);
                }

                @Override
                public void failed(ECCError error) {
                    setState(stateAtCall);
                    dispatchListener.deviceOperationError(cardReader, error);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatchListener.deviceOperationProgress(cardReader, progress);
                }
            };
            synchronized (lock) {
                currentState.retrieveCardDataWithEntries(cardReader, stateListener, retrievalMethods);
            }
        });
    }

    /**
     * This listener never enters an in-progress state; it only restores stateAtCall after a PIN is
     * provided or the request fails. completed() does nothing, so the PIN reaches the client only
     * through providedPin. On failure, PIN_ENTRY_ABORTED progress is sent before the error.
     */
    public void retrievePin(final CardReader cardReader, final ECLMagStripeCardData cardData, ECLCardReaderRetrievePinListener listener) {
        runnableDispatcher.postRunnable(() -> {
            final RetrievePinDispatchListener dispatcherListener = new RetrievePinDispatchListener(listener, dispatcher);
            if (!cardReader.isConnectionSecured()) {
                dispatcherListener.deviceOperationError(cardReader, unsecuredChannelError);
                return;
            }

            final CardReaderState2 stateAtCall = currentState;
            RetrievePinStateListener retrieveListener = new RetrievePinStateListener() {
                @Override
                public void providedPin(ECLCardReaderPin pin) {
                    dispatcherListener.deviceOperationProgress(cardReader, ECLTransactionProgress.PIN_ENTRY_COMPLETED);
                    dispatcherListener.deviceOperationCompleted(cardReader, pin);
                    setState(stateAtCall);
                }

                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {

                }

                @Override
                public void inProgress() {

                }

                @Override
                public void completed() {

                }

                @Override
                public void failed(ECCError error) {
                    dispatcherListener.deviceOperationProgress(cardReader, ECLTransactionProgress.PIN_ENTRY_ABORTED);
                    dispatcherListener.deviceOperationError(cardReader, error);
                    setState(stateAtCall);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatcherListener.deviceOperationProgress(cardReader, progress);
                }
            };
            synchronized (lock) {
                currentState.requestPin(cardReader, retrieveListener, cardData);
            }
        });
    }

    /**
     * Same pattern as retrievePin. The result arrives through providedSignature, which sends the
     * drawing-completed progress before the data. A failure sends the error with no aborted
     * progress.
     */
    public void retrieveSignature(final CardReader cardReader, ECLCardReaderRetrieveSignatureListener listener) {
        runnableDispatcher.postRunnable(() -> {
            final RetrieveSignatureDispatchListener dispatcherListener = new RetrieveSignatureDispatchListener(listener, dispatcher);
            if (!cardReader.isConnectionSecured()) {
                dispatcherListener.deviceOperationError(cardReader, unsecuredChannelError);
                return;
            }

            final CardReaderState2 stateAtCall = currentState;
            RetrieveSignatureStateListener retrieveListener = new RetrieveSignatureStateListener() {
                @Override
                public void providedSignature(ECLSignatureData signatureData) {
                    dispatcherListener.deviceOperationProgress(cardReader, ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
                    dispatcherListener.deviceOperationCompleted(cardReader, signatureData);
                    setState(stateAtCall);
                }

                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {

                }

                @Override
                public void inProgress() {

                }

                @Override
                public void completed() {

                }

                @Override
                public void failed(ECCError error) {
                    dispatcherListener.deviceOperationError(cardReader, error);
                    setState(stateAtCall);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatcherListener.deviceOperationProgress(cardReader, progress);
                }
            };
            synchronized (lock) {
                currentState.requestSignature(cardReader, retrieveListener);
            }
        });
    }

    /**
     * The unsecured-channel check takes precedence over the null-type check, so an insecure reader
     * with a null type reports the unsecured error. Rejecting a null type here also keeps
     * getUserInputProgress from switching on null. The result arrives through providedUserInput,
     * and completed() does nothing.
     */
    public void retrieveUserInput(final CardReader cardReader, ECLCardReaderOperationListener<String> listener, final ECLCardReaderUserInputType userInputType) {
        runnableDispatcher.postRunnable(() -> {
            final DeviceOperationDispatchListener<ECLCardReaderOperationListener<String>, String> dispatcherListener = new DeviceOperationDispatchListener<>(listener, dispatcher);

            ECLCommerceError error = null;
            if (!cardReader.isConnectionSecured()) {
                error = unsecuredChannelError;
            } else if (userInputType == null) {
                error = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUserInputTypeInvalid);
            }

            if (error != null) {
                dispatcherListener.deviceOperationError(cardReader, error);
                return;
            }

            final CardReaderState2 stateAtCall = currentState;
            RetrieveUserInputStateListener retrieveListener = new RetrieveUserInputStateListener() {
                @Override
                public void providedUserInput(String userInput) {
                    dispatcherListener.deviceOperationProgress(cardReader, getUserInputProgress(userInputType, false));
                    dispatcherListener.deviceOperationCompleted(cardReader, userInput);
                    setState(stateAtCall);
                }

                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {
                    // For input types other than PHONE_NUMBER, the progress sent here is null,
                    // because getUserInputProgress has no mapping for them.
                    dispatcherListener.deviceOperationProgress(cardReader, getUserInputProgress(userInputType, true));
                    setState(onDemandOperationInProgressState);
                }

                @Override
                public void inProgress() {

                }

                @Override
                public void completed() {

                }

                @Override
                public void failed(ECCError error) {
                    dispatcherListener.deviceOperationError(cardReader, error);
                    setState(stateAtCall);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatcherListener.deviceOperationProgress(cardReader, progress);
                }
            };
            synchronized (lock) {
                currentState.requestUserInput(cardReader, retrieveListener, userInputType);
            }
        });
    }

    /**
     * Maps only PHONE_NUMBER to its started or completed progress; every other type yields null.
     * userInputType must not be null, because switching on a null enum throws a
     * NullPointerException.
     */
    private ECLTransactionProgress getUserInputProgress(ECLCardReaderUserInputType userInputType, boolean started) {
        switch (userInputType) {
            case PHONE_NUMBER: return started ? ECLTransactionProgress.PHONE_NUMBER_ENTRY_STARTED : ECLTransactionProgress.PHONE_NUMBER_ENTRY_COMPLETED;
            default: return null;
        }
    }

    /**
     * No secure-channel check is made here. On completion, the progress is sent, stateAtCall is
     * restored, connectAndInitialize(cardReader, false) is posted, and only then is completion
     * reported with a null result. The client therefore hears success before re-initialization has
     * run.
     */
    public void updateConfiguration(final CardReader cardReader, ECLCardReaderOperationListener<String> listener, ECLCardReaderConfiguration cardReaderConfiguration) {
        runnableDispatcher.postRunnable(() -> {
            final DeviceOperationDispatchListener<ECLCardReaderOperationListener<String>, String> dispatcherListener = new DeviceOperationDispatchListener<>(listener, dispatcher);
            final CardReaderState2 stateAtCall = currentState;
            StateMachineStateListener configurationUpdateStateListener = new StateMachineStateListener() {
                @Override
                public void alreadyThere() {
                }

                @Override
                public void started() {
                    dispatcherListener.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_READER_CONFIGURATION_UPDATE_STARTED);
                    setState(onDemandOperationInProgressState);
                }

                @Override
                public void inProgress() {
                }

                @Override
                public void completed() {
                    dispatcherListener.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_READER_CONFIGURATION_UPDATE_COMPLETED);
                    setState(stateAtCall);
                    connectAndInitialize(cardReader, false);
                    dispatcherListener.deviceOperationCompleted(cardReader, null);
                }

                @Override
                public void failed(ECCError error) {
                    setState(stateAtCall);
                    dispatcherListener.deviceOperationError(cardReader, error);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatcherListener.deviceOperationProgress(cardReader, progress);
                }

            };
            synchronized (lock) {
                currentState.configureCardReader(cardReader, configurationUpdateStateListener, cardReaderConfiguration);
            }
        });
    }

    public void confirmAmount(final CardReader cardReader, ECLCardReaderConfirmAmountListener listener, final ECLMoney amount,
                              final ECLTransactionType transactionType, final boolean resetCardReader) {
        runnableDispatcher.postRunnable(() -> {
            // The listener is cast to the raw ECLCardReaderOperationListener type so it fits the
            // generic DeviceOperationDispatchListener. The result type is then fixed to
            // ECLCardReaderAmountConfirmationResult.
            final DeviceOperationDispatchListener<ECLCardReaderOperationListener<ECLCardReaderAmountConfirmationResult>, ECLCardReaderAmountConfirmationResult> dispatcherListener = new DeviceOperationDispatchListener<>((ECLCardReaderOperationListener) listener, dispatcher);
            if (!cardReader.isConnectionSecured()) {
                dispatcherListener.deviceOperationError(cardReader, unsecuredChannelError);
                return;
            }

            final CardReaderState2 stateAtCall = currentState;
            ConfirmAmountStateListener confirmListener = new ConfirmAmountStateListener() {
                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {
                    dispatcherListener.deviceOperationProgress(cardReader, ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED);
                    setState(onDemandOperationInProgressState);
                }

                @Override
                public void inProgress() {

                }

                @Override
                public void completed() {

                }

                @Override
                public void failed(ECCError error) {
                    setState(stateAtCall);
                    dispatcherListener.deviceOperationError(cardReader, error);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatcherListener.deviceOperationProgress(cardReader, progress);
                }

                // A declined confirmation is still a completed operation rather than an error.
                // Example: result false sends AMOUNT_CONFIRMATION_ABORTED progress, then
                // deviceOperationCompleted with a result holding the amount, the transaction type
                // and false.
                @Override
                public void providedResult(boolean result) {
                    dispatcherListener.deviceOperationProgress(cardReader, result
                        ? ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED
                        : ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED);
                    ECLCardReaderAmountConfirmationResult resultObject = new ECLCardReaderAmountConfirmationResult(amount, transactionType, result);
                    setState(stateAtCall);
                    dispatcherListener.deviceOperationCompleted(cardReader, resultObject);
                }
            };
            synchronized (lock) {
                currentState.confirmAmount(cardReader, confirmListener, amount, transactionType, resetCardReader);
            }
        });
    }

    /**
     * No security check, no stateAtCall and no setState: the form listener only forwards started,
     * completed, failed and progress to the form dispatcher, so any state change is up to the
     * state's showForm.
     */
    public void showForm(final CardReader cardReader, ECLCardReaderShowFormListener listener, final ECLCardReaderInterface.Form form) {
        runnableDispatcher.postRunnable(() -> {
            final FormDispatchListener dispatcherListener = new FormDispatchListener(listener, dispatcher);

            StateMachineStateListener formListener = new StateMachineStateListener() {
                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {
                    dispatcherListener.formStarted(cardReader, form);
                }

                @Override
                public void inProgress() {

                }

                @Override
                public void completed() {
                    dispatcherListener.formCompleted(cardReader, form);
                }

                @Override
                public void failed(ECCError error) {
                    dispatcherListener.formError(cardReader, form, error);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatcherListener.formProgress(cardReader, form, progress);
                }
            };
            synchronized (lock) {
                currentState.showForm(cardReader, formListener, form);
            }
        });
    }

    /**
     * Keys data and the emvKeyDate string pass through to the state unchanged. The result arrives
     * through updatedKeys, which restores stateAtCall. Percentage progress comes through
     * deviceUpdateProgress and is forwarded separately from the plain progress callback.
     */
    public void updateKeys(final CardReader cardReader, final List<ECLPublicKeyData> keysData, final String emvKeyDate, ECLCardReaderUpdateKeysListener updateKeysListener) {
        runnableDispatcher.postRunnable(() -> {
            final UpdateKeysDispatchListener dispatcherListener = new UpdateKeysDispatchListener(updateKeysListener, dispatcher);
            if (!cardReader.isConnectionSecured()) {
                dispatcherListener.deviceOperationError(cardReader, unsecuredChannelError);
                return;
            }

            final CardReaderState2 stateAtCall = currentState;
            UpdateKeysStateListener keyListener = new UpdateKeysStateListener() {
                @Override
                public void updatedKeys(ECLCardReaderKeysResult keysResult) {
                    dispatcherListener.deviceOperationProgress(cardReader, ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED);
                    dispatcherListener.deviceOperationCompleted(cardReader, keysResult);
                    setState(stateAtCall);
                }

                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {

                }

                @Override
                public void inProgress() {

                }

                @Override
                public void completed() {

                }

                @Override
                public void failed(ECCError error) {
                    dispatcherListener.deviceOperationError(cardReader, error);
                    setState(stateAtCall);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatcherListener.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void deviceUpdateProgress(int currentPercent, ECLCardReaderUpdateOperation currentOperation) {
                    dispatcherListener.updateKeysProgress(cardReader, currentPercent, currentOperation);
                }
            };
            synchronized (lock) {
                currentState.updateKeys(cardReader, keyListener, keysData, emvKeyDate);
            }
        });
    }

    /**
     * The result arrives through calculatedMacValue, which sends the completed progress, then the
     * value, then restores stateAtCall. This listener never enters an in-progress state.
     */
    public void calculateMacValue(final CardReader cardReader, final ECLMacValueData.MacType macType,
                                  final ECCSensitiveDataInterface macData, final boolean isDataPreEncoded,
                                  ECLCardReaderCalculateMacValueListener listener) {
        runnableDispatcher.postRunnable(() -> {
            final CalculateMacValueListenerDispatcher dispatcherListener = new CalculateMacValueListenerDispatcher(listener, dispatcher);
            if (!cardReader.isConnectionSecured()) {
                dispatcherListener.cardReaderCalculateMacValueError(cardReader, unsecuredChannelError);
                return;
            }

            final CardReaderState2 stateAtCall = currentState;
            CalculateMacValueStateListener calculateMacValueListener = new CalculateMacValueStateListener() {
                @Override
                public void calculatedMacValue(ECLMacValueData macValue) {
                    dispatcherListener.cardReaderCalculateMacValueProgress(cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_COMPLETED);
                    dispatcherListener.cardReaderDidCalculateMacValue(cardReader, macValue);
                    setState(stateAtCall);
                }

                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {

                }

                @Override
                public void inProgress() {

                }

                @Override
                public void completed() {

                }

                @Override
                public void failed(ECCError error) {
                    dispatcherListener.cardReaderCalculateMacValueError(cardReader, error);
                    setState(stateAtCall);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatcherListener.cardReaderCalculateMacValueProgress(cardReader, progress);
                }
            };

            synchronized (lock) {
                currentState.calculateMacValue(cardReader, macType, macData, isDataPreEncoded, calculateMacValueListener);
            }
        });
    }

    /**
     * A failed validation is not an error: validatedMacValue(false) still sends the completed
     * progress and a completed result of false. Only failed() reports an error.
     */
    public void validateMacValue(final CardReader cardReader, final ECLMacValueData.MacType macType,
                                 final ECCSensitiveDataInterface macData, final boolean isDataPreEncoded,
                                 final ECCSensitiveDataInterface originalMacValue,
                                 ECLCardReaderValidateMacValueListener listener) {
        runnableDispatcher.postRunnable(() -> {
            final MacValidationDispatcher dispatcherListener = new MacValidationDispatcher(listener, dispatcher);
            if (!cardReader.isConnectionSecured()) {
                dispatcherListener.deviceOperationError(cardReader, unsecuredChannelError);
                return;
            }

            final CardReaderState2 stateAtCall = currentState;
            ValidateMacValueStateListener validateMacValueListener = new ValidateMacValueStateListener() {

                @Override
                public void validatedMacValue(boolean validated) {
                    dispatcherListener.deviceOperationProgress(cardReader, ECLTransactionProgress.MAC_VALUE_VALIDATION_COMPLETED);
                    dispatcherListener.deviceOperationCompleted(cardReader, validated);
                    setState(stateAtCall);
                }

                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {

                }

                @Override
                public void inProgress() {

                }

                @Override
                public void completed() {

                }

                @Override
                public void failed(ECCError error) {
                    dispatcherListener.deviceOperationError(cardReader, error);
                    setState(stateAtCall);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatcherListener.deviceOperationProgress(cardReader, progress);
                }
            };

            synchronized (lock) {
                currentState.validateMacValue(cardReader, macType, macData, isDataPreEncoded, originalMacValue, validateMacValueListener);
            }
        });
    }

    /**
     * Completion carries a null result. Callers such as loadTransactionSessionKeys rely only on
     * the callback firing, not on its payload.
     */
    public void loadSessionKeys(final CardReader cardReader, final List<ECLSessionKey> sessionKeys,
                                ECLCardReaderLoadSessionKeysListener listener) {
        runnableDispatcher.postRunnable(() -> {
            final SessionKeyDispatcher dispatcherListener = new SessionKeyDispatcher(listener, dispatcher);

            if (!cardReader.isConnectionSecured()) {
                dispatcherListener.deviceOperationError(cardReader, unsecuredChannelError);
                return;
            }

            final CardReaderState2 stateAtCall = currentState;
            LoadSessionKeysStateListener loadSessionKeysListener = new LoadSessionKeysStateListener() {
                @Override
                public void loadedSessionKeys() {
                    dispatcherListener.deviceOperationProgress(cardReader, ECLTransactionProgress.SESSION_KEY_LOADING_COMPLETED);
                    dispatcherListener.deviceOperationCompleted(cardReader, null);
                    setState(stateAtCall);
                }

                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {

                }

                @Override
                public void inProgress() {

                }

                @Override
                public void completed() {

                }

                @Override
                public void failed(ECCError error) {
                    dispatcherListener.deviceOperationError(cardReader, error);
                    setState(stateAtCall);
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    dispatcherListener.deviceOperationProgress(cardReader, progress);
                }
            };
            synchronized (lock) {
                currentState.loadSessionKeys(cardReader, sessionKeys, loadSessionKeysListener);
            }
        });
    }

    /**
     * Any error reported here, including a security failure, is delivered as a list, even when it
     * has one entry. Every state callback posts again to runnableDispatcher instead of notifying
     * directly, so device status listeners are called after the current runnable, and with it the
     * lock, has finished. No state change is made.
     */
    public void refreshStatus(final CardReader cardReader) {
        runnableDispatcher.postRunnable(() -> {
            if (!cardReader.isConnectionSecured()) {
                List<ECCError> sslErrors = new ArrayList<ECCError>();
                sslErrors.add(unsecuredChannelError);
                deviceStatusListenerDispatcher.refreshStatusDidFail(cardReader, sslErrors);
                return;
            }

            DeviceStatusStateListener stateListener = new DeviceStatusStateListener() {
                @Override
                public void providedDeviceStatus(final CardReaderDeviceStatus status) {
                    runnableDispatcher.postRunnable(() -> deviceStatusListenerDispatcher.deviceStatusUpdated(cardReader, status));
                }

                @Override
                public void cardReaderConnected() {
                    runnableDispatcher.postRunnable(() -> deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.CONNECTED));
                }

                @Override
                public void alreadyThere() {

                }

                @Override
                public void started() {

                }

                @Override
                public void inProgress() {
                    runnableDispatcher.postRunnable(() -> deviceStatusListenerDispatcher.refreshStatusDidStart(cardReader));

                }

                @Override
                public void completed() {
                    runnableDispatcher.postRunnable(() -> deviceStatusListenerDispatcher.refreshStatusDidFinish(cardReader));

                }

                @Override
                public void failed(ECCError error) {
                    // The error list is built before posting, so the posted runnable captures a
                    // list that holds exactly this error. A failed refresh also reports the reader
                    // as DISCONNECTED.
                    final ArrayList<ECCError> errors = new ArrayList<>();

                    errors.add(error);
                    runnableDispatcher.postRunnable(() -> {
                        deviceStatusListenerDispatcher.refreshStatusDidFail(cardReader, errors);
                        deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.DISCONNECTED);
                    });
                }

                @Override
                public void progress(ECLTransactionProgress progress) {

                }
            };
            synchronized (lock) {
                currentState.checkDeviceStatus(cardReader, stateListener);
            }
        });
    }

    /**
     * Schedules the time at which to reboot the card reader
     */
    public void setDailyRebootTime(final CardReader cardReader, final ECLTime rebootTime, ECLCardReaderSetDailyRebootTimeListener listener) {
        // The lambda reads currentState when runOnDemandOperation executes it inside the posted
        // runnable under lock, not when setDailyRebootTime is called.
        runOnDemandOperation(
            cardReader,
            new SetDailyRebootTimeListenerDispatcher(listener, dispatcher),
            ECLTransactionProgress.SET_DAILY_REBOOT_TIME_STARTED,
            ECLTransactionProgress.SET_DAILY_REBOOT_TIME_COMPLETED,
            (stateListener) -> currentState.scheduleReboot(cardReader, rebootTime, stateListener)
        );
    }

    /**
     * startTime and durationInHours pass unchanged to the state's setQuietHours. Progress and
     * state handling come from the shared on-demand listener.
     */
    public void setTmsUpdateCheckTimeWindow(final CardReader cardReader, ECLTime startTime, int durationInHours,
                                            final ECLCardReaderSetTmsUpdateCheckTimeWindowListener operationListener) {
        runOnDemandOperation(
            cardReader,
            new CardReaderSetTmsUpdateCheckTimeWindowListenerDispatcher(operationListener, dispatcher),
            ECLTransactionProgress.SET_TMS_UPDATE_CHECK_TIME_WINDOW_STARTED,
            ECLTransactionProgress.SET_TMS_UPDATE_CHECK_TIME_WINDOW_COMPLETED,
            (stateListener) -> currentState.setQuietHours(cardReader, startTime, durationInHours, stateListener)
        );

    }

    /**
     * Clear Fenterio Configuration by specific option.
     *
     * @param cardReader                - cardReader instance
     * @param listOfFenterioConfiguration - list of the options which should be cleared
     * @param operationListener         - callback
     */
    public void clearFenterioConfiguration(final CardReader cardReader, final List<ECLFenterioConfigurationType> listOfFenterioConfiguration, ECLCardReaderOperationListener<ECLTransactionProgress> operationListener) {
        // The dispatch listener is built on the caller's thread, so an insecure reader reports its
        // error through it before anything is posted.
        DeviceOperationDispatchListener<ECLCardReaderOperationListener<ECLTransactionProgress>, ECLTransactionProgress> dispatchListener =
                new DeviceOperationDispatchListener<>(operationListener, dispatcher);
        runOnDemandOperation(
            cardReader,
            dispatchListener,
            ECLTransactionProgress.CLEAR_FENTERIO_CONFIGURATION_STARTED,
            ECLTransactionProgress.CLEAR_FENTERIO_CONFIGURATION_COMPLETED,
            (stateListener) -> currentState.setConfiguration(cardReader, listOfFenterioConfiguration, stateListener)
        );
    }

    /**
     * Set shutdown timeout interval on card reader
     *
     * @param cardReader          - card reader instance
     * @param timeoutInMinutes    - timeout interval in minutes
     * @param operationListener   - listener
     */
    public void setShutdownTimeout(final CardReader cardReader, final int timeoutInMinutes, ECLCardReaderOperationListener<ECLTransactionProgress> operationListener) {
        // timeoutInMinutes is passed to the state's setTimeout unchecked; any range check is left
        // to the state.
        DeviceOperationDispatchListener<ECLCardReaderOperationListener<ECLTransactionProgress>, ECLTransactionProgress> dispatchListener =
                new DeviceOperationDispatchListener<>(operationListener, dispatcher);
        runOnDemandOperation(
            cardReader,
            dispatchListener,
            ECLTransactionProgress.SET_SHUTDOWN_TIMEOUT_STARTED,
            ECLTransactionProgress.SET_SHUTDOWN_TIMEOUT_COMPLETED,
            (stateListener) -> currentState.setTimeout(cardReader, timeoutInMinutes, stateListener)
        );
    }

    /**
     * Set the time zone offset from UTC on card reader
     *
     * @param cardReader               - card reader instance
     * @param timezoneOffsetFromUTC    - the time zone offset from the UTC to set for the card reader
     * @param operationListener        - listener
     */
    public void setTimeZoneOffsetFromUtc(final CardReader cardReader, final ECLTimeZone timezoneOffsetFromUTC, final ECLCardReaderSetTimeZoneOffsetFromUTCListener operationListener) {
        // Follows the same on-demand pattern as the other setters, with the time-zone progress
        // pair as the start and completion events.
        runOnDemandOperation(
            cardReader,
            new SetTimeZoneListenerDispatcher(operationListener, dispatcher),
            ECLTransactionProgress.CARD_READER_UPDATE_TIME_ZONE_STARTED,
            ECLTransactionProgress.CARD_READER_UPDATE_TIME_ZONE_COMPLETED,
            (stateListener) -> currentState.setTimeZone(cardReader, timezoneOffsetFromUTC, stateListener)
        );
    }

    /**
     * Set Volume
     *
     * @param cardReader               - card reader instance
     * @param volumeLevel              - volume level
     * @param operationListener        - listener
     */
    public void setVolume(final CardReader cardReader, final ECLVolumeLevel volumeLevel, final ECLCardReaderSetVolumeListener operationListener) {
        runOnDemandOperation(
            cardReader,
            new SetVolumeListenerDispatcher(operationListener, dispatcher),
            ECLTransactionProgress.CARD_READER_UPDATE_VOLUME_STARTED,
            ECLTransactionProgress.CARD_READER_UPDATE_VOLUME_COMPLETED,
            (stateListener) -> currentState.setVolume(cardReader, volumeLevel, stateListener)
        );
    }

    /**
     * Unlike most requests, the secure-channel check runs on the caller's thread before posting,
     * so an insecure reader is rejected at once without going near the state. The listener is
     * built inside the runnable, so its stateAtCall is the state found there.
     */
    private void runOnDemandOperation(
            final CardReader cardReader,
            final DeviceOperationDispatchListener dispatchListener,
            final ECLTransactionProgress progressForStart,
            final ECLTransactionProgress progressForComplete,
            final OnDemandOperation onDemandOperation) {
        if (!cardReader.isConnectionSecured()) {
            dispatchListener.deviceOperationError(cardReader, unsecuredChannelError);
            return;
        }
        runnableDispatcher.postRunnable(() -> {
            StateMachineStateListener stateListener = createOnDemandListener(cardReader, dispatchListener, progressForStart, progressForComplete);
            synchronized (lock) {
                // The lock is held while the state runs the operation. Listener callbacks made
                // synchronously from inside execute re-enter the same lock without blocking.
                onDemandOperation.execute(stateListener);
            }
        });
    }

    /**
     * stateAtCall is read when the listener is created, just before execute runs. Each callback
     * takes lock itself, so callbacks arriving later from another thread are still serialised with
     * posted requests. On completion, the order is completed progress, then state restore, then
     * the null completion result.
     */
    private StateMachineStateListener createOnDemandListener(
        final CardReader cardReader,
        final DeviceOperationDispatchListener dispatchListener,
        final ECLTransactionProgress progressForStart,
        final ECLTransactionProgress progressForComplete) {
        final CardReaderState2 stateAtCall = currentState;
        return new StateMachineStateListener() {
            @Override
            public void alreadyThere() {

            }

            @Override
            public void started() {
                synchronized (lock) {
                    dispatchListener.deviceOperationProgress(cardReader, progressForStart);
                    setState(onDemandOperationInProgressState);
                }
            }

            @Override
            public void inProgress() {

            }

            @Override
            public void completed() {
                synchronized (lock) {
                    dispatchListener.deviceOperationProgress(cardReader, progressForComplete);
                    setState(stateAtCall);
                    dispatchListener.deviceOperationCompleted(cardReader, null);
                }
            }

            @Override
            public void failed(ECCError error) {
                synchronized (lock) {
                    // The state is restored before the error is reported, so a client that reacts
                    // to the error by issuing a new request finds the machine back in its earlier
                    // state.
                    setState(stateAtCall);
                    dispatchListener.deviceOperationError(cardReader, error);
                }
            }

            @Override
            public void progress(ECLTransactionProgress progress) {
                synchronized (lock) {
                    dispatchListener.deviceOperationProgress(cardReader, progress);
                }
            }
        };
    }

    /**
     * Called without posting. If the machine is already in initializedState, the update is posted
     * now. Otherwise lastCardReader is recorded and setState posts the update on the next entry
     * into initializedState. Repeated calls before that entry leave a single pending update, for
     * the most recent reader.
     */
    public void onCardReaderInitialized(CardReader cardReader) {
        lastCardReader = cardReader;
        if(currentState == initializedState) {
            updateCardReader(cardReader, false);
        } else {
            updatePending = true;
        }

    }

    /**
     * Lets each setter pass its state call as a lambda, so runOnDemandOperation can run it under
     * lock with a listener it builds.
     */
    private interface OnDemandOperation {
        void execute(StateMachineStateListener stateListener);
    }

    /**
     * One instance is created per startTransaction or restartCardRead call. It becomes the
     * machine's transactionListener on started(). nextState lets the completion or failure paths
     * choose the state that completed() will enter, and error keeps the last failure for the
     * disconnect handler to inspect.
     */
    private class TransactionListener extends StateMachineTransactionStateListener {
        private final CardReader cardReader;
        private CardReaderState2 nextState;
        private final CardReaderTransactionListenerDispatcher dispatchListener;
        private ECCError error;

        public TransactionListener(CardReader cardReader, CardReaderTransactionListenerDispatcher dispatchListener) {
            this.cardReader = cardReader;
            this.dispatchListener = dispatchListener;
        }

        public void setError(ECCError error) {
            this.error = error;
        }

        public ECCError getError() {
            return error;
        }

        /**
         * The reader's active transaction is set before clients are told. Later select and provide
         * calls compare against it in isTransactionValid.
         */
        public void transactionStarted(ECLCardReaderTransactionInterface transactionInterface) {
            synchronized (CardReaderStateMachine.this.lock) {
                cardReader.setActiveTransaction(transactionInterface);
                dispatchListener.cardReaderTransactionStarted(cardReader, transactionInterface);
            }
        }
        /**
         * Each needs-something callback enters a waiting state before asking the client. The
         * client's answer then reaches that state through the machine's select or load methods.
         */
        public void needsConfigurationSessionKeys(ECLCardReaderTransactionInterface transactionInterface, EnumSet<ECLSessionKeyType> sessionKeyTypes) {
            synchronized (CardReaderStateMachine.this.lock) {
                setState(waitingRequestedSessionKeysState);
                dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.DEVICE_CONFIGURATION_SESSION_KEYS_REQUESTED_STARTED);
                dispatchListener.cardReaderConfigurationNeedsSessionKeys(cardReader, transactionInterface, sessionKeyTypes);
            }
        }

        /**
         * Manual card entry is only forwarded; the state is not changed.
         */
        @Override
        public void needsManualCardEntry(ECLCardReaderTransactionInterface transactionInterface) {
            synchronized (CardReaderStateMachine.this.lock) {
                dispatchListener.cardReaderNeedsManualCardEntry(cardReader, transactionInterface);
            }
        }

        public void needsApplicationSelection(ECLCardReaderTransactionInterface transactionInterface, List<ECLEmvApplication> emvApplications) {
            synchronized (CardReaderStateMachine.this.lock) {
                setState(waitingApplicationSelectionState);
                dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.APPLICATION_SELECTION_STARTED);
                dispatchListener.cardReaderNeedsApplicationSelection(cardReader, transactionInterface, emvApplications);
            }
        }

        public void needsPaymentTypeSelection(ECLCardReaderTransactionInterface transactionInterface, EnumSet<ECLPaymentType> paymentTypes) {
            synchronized (CardReaderStateMachine.this.lock) {
                setState(waitingPaymentTypeSelectionState);
                dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.EXTERNAL_PAYMENT_TYPE_SELECTION_STARTED);
                dispatchListener.cardReaderNeedsPaymentTypeSelection(cardReader, transactionInterface, paymentTypes);
            }
        }

        public void needsAccountTypeSelection(ECLCardReaderTransactionInterface transactionInterface, EnumSet<ECLAccountType> accountTypes) {
            synchronized (CardReaderStateMachine.this.lock) {
                setState(waitingAccountTypeSelectionState);
                dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.EXTERNAL_ACCOUNT_TYPE_SELECTION_STARTED);
                dispatchListener.cardReaderNeedsAccountTypeSelection(cardReader, transactionInterface, accountTypes);
            }
        }

        /**
         * Enters the eligibility waiting state. The client answers through
         * provideCardEligibilityInfo. Unlike the other waiting callbacks, no progress event is
         * sent.
         */
        public void providedCardEligibilityData(ECLCardReaderTransactionInterface transactionInterface, ECLCardEligibilityLookupData cardEligibilityLookupData, EnumSet<ECLCardEligibilityLookupType> cardEligibilityLookupTypes) {
            synchronized (CardReaderStateMachine.this.lock) {
                setState(cardEligibilityLookupWaitingState);
                dispatchListener.cardReaderNeedsCardEligibilityLookup(cardReader, transactionInterface, cardEligibilityLookupData, cardEligibilityLookupTypes);
            }
        }

        /**
         * Entering this waiting state makes isAwaitingCardResponse true until the client's
         * provideMagStripeOutcome is handled or a disconnect moves the machine on.
         */
        public void providedMagStripeCardData(ECLCardReaderTransactionInterface transactionInterface, ECLMagStripeCardData cardData) {
            synchronized (CardReaderStateMachine.this.lock) {
                commerceLogger.info("CardReaderStateMachine.TransactionListener: providedMagStripeCardData");
                setState(magStripeTransactionWaitingState);
                dispatchListener.cardReaderProvidedSwipeData(cardReader, transactionInterface, cardData);
            }
        }

        /**
         * The EMV counterpart: the client answers through provideEmvOutcome, and a disconnect in
         * this state goes to disconnectAfterEmvResponse.
         */
        public void providedEMVCardData(ECLCardReaderTransactionInterface transactionInterface, ECLEmvCardData cardData) {
            synchronized (CardReaderStateMachine.this.lock) {
                commerceLogger.info("CardReaderStateMachine.TransactionListener: providedEMVCardData");
                setState(emvTransactionWaitingState);
                dispatchListener.cardReaderProvidedEmvData(cardReader, transactionInterface, cardData);
            }
        }

        public void handlingEmvTransactionOutcome() {
            synchronized (CardReaderStateMachine.this.lock) {
                setState(emvTransactionAuthorizationConfirmedState);
            }
        }

        /**
         * The state answers with allow, disallow or ignore, and only disallow changes anything. An
         * approved outcome is then rewritten to OFFLINE_NOT_ALLOWED with
         * ECLTransactionOfflineNotSupported as its error. A null outcome, as passed by
         * loadTransactionSessionKeys, or an unapproved one, is left as is.
         */
        public void providedAuthorizationConfirmation(final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome) {
            synchronized (CardReaderStateMachine.this.lock) {
                currentState.authorizeTransaction(cardReader, new TransactionAuthorizationListener() {
                    @Override
                    public void allow() {
                    }

                    @Override
                    public void disallow() {
                        if ((outcome != null) && ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
                            outcome.updateResult(ECLTransactionAuthorizationResult.OFFLINE_NOT_ALLOWED);
                            outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionOfflineNotSupported));
                        }
                    }

                    @Override
                    public void ignore() {

                    }
                }, transaction, outcome);
            }
        }

        @Override
        public void signatureRequired(final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome, final ECLSignatureRequestReason signatureRequestReason) {
            synchronized (CardReaderStateMachine.this.lock) {
                dispatchListener.cardReaderSignatureRequired(cardReader, transaction, outcome, signatureRequestReason);
            }
        }

        @Override
        public void signatureProvided(final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome, final ECLSignatureData signatureData) {
            synchronized (CardReaderStateMachine.this.lock) {
                dispatchListener.cardReaderSignatureProvided(cardReader, transaction, outcome, signatureData);
            }
        }

        public void voiceReferralRequired(final ECLCardReaderTransactionInterface transaction, final String phoneNumber) {
            synchronized (CardReaderStateMachine.this.lock) {
                dispatchListener.cardReaderVoiceReferralRequired(cardReader, transaction, phoneNumber);
            }
        }

        public void updatedPasswordHash(final ECLCardReaderTransactionInterface transaction, final ECCSensitiveDataInterface newPasswordHash) {
            synchronized (CardReaderStateMachine.this.lock) {
                dispatchListener.cardReaderPasswordHashUpdated(cardReader, transaction, newPasswordHash);
            }
        }

        public void gratuityAmountProvided(final ECLCardReaderTransactionInterface transaction, final ECLMoney gratuityAmount) {
            synchronized (CardReaderStateMachine.this.lock) {
                dispatchListener.cardReaderGratuityAmountProvided(cardReader, transaction, gratuityAmount);
            }
        }

        /**
         * From here on the machine's provide, select and cancel methods reach this instance,
         * because it is now the shared transactionListener.
         */
        public void started() {
            synchronized (CardReaderStateMachine.this.lock) {
                transactionListener = this;
                dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED);
                setState(transactionStartedState);
            }
        }

        /**
         * The state decides whether there is anything to complete. Only the completed branch
         * notifies the client. It also picks disconnectedState as nextState when the outcome's
         * error is an ECLCommerceError reporting a disconnect. outcome must be non-null, because
         * its error is read unconditionally. No state change happens here; completed() applies it.
         */
        public void transactionCompleted(final ECLCardReaderTransactionInterface transactionInterface, final ECLTransactionOutcome outcome) {
            TransactionCompletedListener completedListener = new TransactionCompletedListener() {
                @Override
                public void completed() {
                    commerceLogger.debug("TransactionCompletedListener.transactionCompleted completed");
                    if (outcome.getError() != null && outcome.getError() instanceof ECLCommerceError && ((ECLCommerceError) outcome.getError()).containsDisconnectError()) {
                        nextState = disconnectedState;
                    }
                    dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED);
                    dispatchListener.cardReaderTransactionCompleted(cardReader, transactionInterface, outcome);
                }

                @Override
                public void nothingToComplete() {
                    commerceLogger.debug("TransactionCompletedListener.nothingToComplete nothing to complete");
                }
            };
            synchronized (CardReaderStateMachine.this.lock) {
                currentState.completeTransaction(cardReader, transactionInterface, outcome, completedListener);
            }
        }

        /**
         * With nextState set, that state is entered and nextState is cleared. The listener and the
         * active transaction are cleared only when nextState is disconnectedState, so after an
         * error while waiting for an EMV response, a later outcome still passes
         * isTransactionValid. Without nextState, the machine returns to initializedState if the
         * reader is connected and initialized, otherwise to disconnectedState, and always clears
         * both.
         */
        public void completed() {
            synchronized (CardReaderStateMachine.this.lock) {
                CardReaderState2 newState;
                commerceLogger.debug("TransactionListener.completed completed");
                if (nextState != null) {
                    newState = nextState;
                    nextState = null;
                    if (newState == disconnectedState) {
                        transactionListener = null;
                        cardReader.setActiveTransaction(null);
                    }
                } else {
                    if (cardReader.isConnectedAndInitialized()) {
                        newState = initializedState;
                    } else {
                        newState = disconnectedState;
                    }
                    transactionListener = null;
                    cardReader.setActiveTransaction(null);
                }
                setState(newState);
            }
        }

        /**
         * A start while a transaction is running is answered with ECLTransactionInProgress. That
         * is only reported, so the running transaction is left untouched.
         */
        public void alreadyThere() {
            synchronized (CardReaderStateMachine.this.lock) {
                failed(null, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
            }
        }

        /**
         * Handled like alreadyThere: the new caller gets ECLTransactionInProgress, and the running
         * transaction is not completed.
         */
        public void inProgress() {
            synchronized (CardReaderStateMachine.this.lock) {
                failed(null, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
            }
        }

        /**
         * Reports the error with no transaction, then calls completed() unless the code is
         * ECLCardReaderOperationInProgress or the unsecured-channel code. Those two leave the
         * current state and transaction alone. A null error is reported but never completes, and a
         * non-null error that is not an ECLCommerceError throws a ClassCastException.
         */
        public void failed(final ECCError error) {
            synchronized (CardReaderStateMachine.this.lock) {
                failed(null, error);
                if (error != null) {
                    if (((ECLCommerceError) error).getCode() != ECLCommerceError.Codes.ECLCardReaderOperationInProgress &&
                        ((ECLCommerceError) error).getCode() != ECLCommerceError.Codes.ECLOperationNotAllowedUnsecuredChannel) {
                        completed();
                    }
                }
            }
        }

        /**
         * Skips the state's reportFailure decision: the error is recorded, disconnect errors
         * select disconnectedState as nextState, and the error is reported. completed() is not
         * called here.
         */
        public void transactionFailedFromExternal(final ECLCardReaderTransactionInterface transactionInterface, final ECCError error) {
            synchronized (CardReaderStateMachine.this.lock) {
                this.error = error;
                handleError(transactionInterface, error);
            }
        }

        /**
         * Called without taking the lock. Only when the cancel waits for the EMV response does it
         * enter the canceled-waiting state. Otherwise the state is left to the cancel path.
         */
        public void cancelWhileWaitingForEmvResponse(final ECLCardReaderTransactionInterface transactionInterface, final boolean cancelWithoutWaitingForResponse) {
            if (!cancelWithoutWaitingForResponse) {
                setState(canceledEmvTransactionWaitingState);
            }
        }

        @Override
        public void cardReaderLanguageChanged(final ECLLanguageInformation language) {
            synchronized (CardReaderStateMachine.this.lock) {
                dispatchListener.cardReaderLanguageChanged(cardReader, language);
            }
        }

        @Override
        public void transactionFinalized(final ECLCardReaderTransactionInterface cardReaderTransactionInterface) {
            synchronized (CardReaderStateMachine.this.lock) {
                commerceLogger.info("CardReaderStateMachine.TransactionListener : transactionFinalized");
                dispatchListener.transactionFinalized(cardReader, cardReaderTransactionInterface);
            }
        }

        /**
         * The state picks the route. On failed, handleError reports the error and may select
         * disconnectedState. On waitingForEmvResponse, a cancellation is reported at once, while
         * other errors are only recorded and pick nextState, either the disconnect or the error
         * EMV waiting state. That choice takes effect when completed() runs.
         */
        public void transactionFailed(final ECLCardReaderTransactionInterface transactionInterface, final ECCError error) {
            synchronized (CardReaderStateMachine.this.lock) {
                this.error = error;
                currentState.reportFailure(error, new TransactionFailedListener() {
                    @Override
                    public void failed() {
                        handleError(transactionInterface, error);
                    }

                    @Override
                    public void waitingForEmvResponse() {
                        boolean useDisconnectState = false;
                        if (error instanceof ECLCommerceError) {
                            if (((ECLCommerceError) error).getCode() == ECLCommerceError.Codes.ECLTransactionCanceled) {
                                TransactionListener.this.failed(transactionInterface, error);
                                return;
                            } else if (((ECLCommerceError) error).containsDisconnectError()) {
                                useDisconnectState = true;
                            }
                        }
                        // Example: during an EMV wait, an ECLCommerceError whose
                        // containsDisconnectError() is true selects
                        // disconnectEmvTransactionWaitingState. Any other non-cancel error selects
                        // errorEmvTransactionWaitingState, and nothing is reported to the client
                        // yet.
                        if (useDisconnectState) {
                            nextState = disconnectEmvTransactionWaitingState;
                        } else {
                            nextState = errorEmvTransactionWaitingState;
                        }
                    }

                });
            }
        }

        /**
         * Every reported failure sends CARD_READER_TRANSACTION_COMPLETED progress before the error
         * callback, including the in-progress rejections from alreadyThere and inProgress.
         */
        private void failed(ECLCardReaderTransactionInterface transactionInterface, ECCError error) {
            this.error = error;
            dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED);
            dispatchListener.cardReaderTransactionError(cardReader, transactionInterface, error);
        }

        /**
         * nextState is set only for disconnect errors. Other errors leave it as it was, so
         * completed() falls back to its connected-or-disconnected check.
         */
        private void handleError(final ECLCardReaderTransactionInterface transactionInterface, final ECCError error) {
            if ((error instanceof ECLCommerceError) && ((ECLCommerceError) error).containsDisconnectError()) {
                nextState = disconnectedState;
            }
            failed(transactionInterface, error);
        }

        /**
         * Forwarded without taking the lock.
         */
        public void progress(ECLTransactionProgress progress) {
            dispatchListener.cardReaderProgress(cardReader, progress);
        }
    }

    /**
     * Adds the status result and a connected notice to the common state listener. refreshStatus
     * uses it and posts each callback again.
     */
    static abstract class DeviceStatusStateListener extends StateMachineStateListener {
        public abstract void providedDeviceStatus(CardReaderDeviceStatus status);
        public abstract void cardReaderConnected();
    }

    /**
     * A successful load carries no payload, so this listener needs only a completion signal.
     */
    static abstract class LoadSessionKeysStateListener extends StateMachineStateListener {
        public abstract void loadedSessionKeys();
    }

    /**
     * The boolean is the validation verdict. false is a normal result, not an error.
     */
    static abstract class ValidateMacValueStateListener extends StateMachineStateListener {
        public abstract void validatedMacValue(boolean validated);
    }

    /**
     * Delivers the calculated MAC value. The caller restores its earlier state on receipt.
     */
    static abstract class CalculateMacValueStateListener extends StateMachineStateListener {
        public abstract void calculatedMacValue(ECLMacValueData macValue);
    }

    /**
     * Adds the keys result and a separate percentage-plus-operation progress channel to the common
     * state listener.
     */
    static abstract class UpdateKeysStateListener extends StateMachineStateListener {
        public abstract void updatedKeys(ECLCardReaderKeysResult result);
        public abstract void deviceUpdateProgress(int percent, ECLCardReaderUpdateOperation operation);
    }

    /**
     * true means the amount was confirmed and false that it was declined. Both end the operation
     * normally.
     */
    static abstract class ConfirmAmountStateListener extends StateMachineStateListener {
        public abstract void providedResult(boolean result);
    }

    /**
     * The input arrives as a string whatever the requested input type.
     */
    static abstract class RetrieveUserInputStateListener extends StateMachineStateListener {
        public abstract void providedUserInput(String userInput);
    }

    /**
     * Carries the captured signature data, which the caller forwards to the client.
     */
    static abstract class RetrieveSignatureStateListener extends StateMachineStateListener {
        public abstract void providedSignature(ECLSignatureData signature);
    }

    /**
     * Carries the entered PIN, which the caller forwards to the client.
     */
    static abstract class RetrievePinStateListener extends StateMachineStateListener {
        public abstract void providedPin(ECLCardReaderPin pin);
    }

    /**
     * A card read reports its data through one of these two callbacks, depending on whether a
     * mag-stripe or an EMV card was read.
     */
    static abstract class RetrieveCardDataStateListener extends StateMachineStateListener {
        public abstract void providedMagStripeCardData(ECLMagStripeCardData cardData);
        public abstract void providedEMVCardData(ECLEmvCardData cardData);
    }

    /**
     * Only requiresManualReboot must be implemented. The other two have empty defaults, so a state
     * can call them on any UpdateListener.
     */
    static abstract class UpdateListener extends StateMachineStateListener {
        public abstract void requiresManualReboot();
        public void requiresCertificateInfo() {};
        public void cardReaderUpdateProgress(int currentPercent, ECLCardReaderUpdateOperation currentOperation) {};
    }

    /**
     * The state calls completed when there is a transaction to finish and nothingToComplete
     * otherwise. Only completed notifies the client.
     */
    static abstract class TransactionCompletedListener {
        public abstract void completed();
        public abstract void nothingToComplete();
    }

    /**
     * The state calls failed for an ordinary failure and waitingForEmvResponse when the failure
     * arrives while an EMV response is still expected.
     */
    static abstract class TransactionFailedListener {
        public abstract void failed();
        public abstract void waitingForEmvResponse();
    }

    /**
     * The state answers an authorization request with exactly one of these. Only disallow alters
     * the outcome in TransactionListener.
     */
    static abstract class TransactionAuthorizationListener {
        public abstract void allow();

        public abstract void disallow();

        public abstract void ignore();
    }

    /**
     * ensureDisconnected calls one of these according to how far a transaction had got when the
     * reader dropped: none, EMV data sent, EMV outcome being confirmed, or mag-stripe data sent.
     */
    static abstract class DisconnectedStateListener {
        public abstract void disconnected();

        public abstract void disconnectAfterEmvResponse();

        public abstract void disconnectAfterEmvConfirmation();

        public abstract void disconnectAfterMagStripeResponse();
    }

    /**
     * Groups the progress values that belong to each kind of operation, so a progress event can be
     * tested for membership in an operation. Example: CARD_SWIPED belongs to RETRIEVE_CARD_DATA
     * but not to TRANSACTION.
     */
    public enum CardReaderOperation {
        TRANSACTION(Arrays.asList(
            ECLTransactionProgress.APPLICATION_SELECTION_STARTED,
            ECLTransactionProgress.EXTERNAL_APPLICATION_SELECTION_STARTED,
            ECLTransactionProgress.SMARTCARD_REVERSING,
            ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED,
            ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED
        )),
        /**
         * RESET and REBOOT each cover a single progress value.
         */
        RESET(Collections.singletonList(ECLTransactionProgress.PIN_PAD_RESETTING)),
        REBOOT(Collections.singletonList(ECLTransactionProgress.PIN_PAD_REBOOTING)),
        RETRIEVE_CARD_DATA(Arrays.asList(
                ECLTransactionProgress.CARD_SWIPED,
                ECLTransactionProgress.CARD_TAPPED,
                ECLTransactionProgress.CARD_MANUALLY_ENTERED,
                ECLTransactionProgress.SMARTCARD_TAPPED,
                ECLTransactionProgress.SMARTCARD_INSERTED,
                ECLTransactionProgress.CARD_ENTRY_PROMPTED,
                ECLTransactionProgress.CARD_READ_ERROR
        )),
        RETRIEVE_PIN(Arrays.asList(
                ECLTransactionProgress.PIN_ENTRY_STARTED,
                ECLTransactionProgress.PIN_ENTRY_COMPLETED,
                ECLTransactionProgress.PIN_ENTRY_ABORTED
        )),
        RETRIEVE_SIGNATURE(Arrays.asList(
                ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED,
                ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED
        )),
        CONFIRM_AMOUNT(Arrays.asList(
                ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED,
                ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED,
                ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED
        )),

        UPDATE_KEYS(Arrays.asList(
                ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED,
                ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED,
                ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED
        )),

        /**
         * The lone semicolon ends the constant list before the enum's fields and methods.
         */
        ;
        /**
         * Fixed when each constant is created. The lists come from Arrays.asList or
         * Collections.singletonList, so elements cannot be added or removed.
         */
        private final List<ECLTransactionProgress> progressList;

        CardReaderOperation(List<ECLTransactionProgress> progressList) {
            this.progressList = progressList;
        }

        public List<ECLTransactionProgress> getProgressList() {
            return progressList;
        }

        /**
         * A linear contains over the operation's list, at most seven entries. A null progress
         * returns false, because no list holds null.
         */
        public boolean isProgressHandled(ECLTransactionProgress progress) {
            return getProgressList().contains(progress);
        }
    }


}
