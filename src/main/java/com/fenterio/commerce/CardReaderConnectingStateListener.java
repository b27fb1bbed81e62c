package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Follows one step of bringing a card reader up and moves the machine through the matching states.
 * Built with the machine it follows a connect: connectingState, then connectedState, and the
 * initialization that follows. Built from the reader alone it follows that initialization:
 * initializingState, then initializedState once the reader is initialized and up to date. The
 * machine's subclasses add what it reports to its listeners through the hooks below, each of
 * which does nothing here.
 */
abstract class CardReaderConnectingStateListener extends StateMachineStateListener implements DeviceUpdateListener {

    private final CardReaderStateMachine machine;
    private final CardReader cardReader;
    private final boolean updateIfNecessary;
    private final boolean connecting;

    /**
     * Listener for the initialize step of cardReader.
     */
    CardReaderConnectingStateListener(CardReader cardReader, boolean updateIfNecessary) {
        this(cardReader.getStateMachine(), cardReader, updateIfNecessary, false);
    }

    /**
     * Listener for the connect step of cardReader.
     */
    CardReaderConnectingStateListener(CardReaderStateMachine machine, CardReader cardReader, boolean updateIfNecessary) {
        this(machine, cardReader, updateIfNecessary, true);
    }

    private CardReaderConnectingStateListener(CardReaderStateMachine machine, CardReader cardReader, boolean updateIfNecessary, boolean connecting) {
        this.machine = machine;
        this.cardReader = cardReader;
        this.updateIfNecessary = updateIfNecessary;
        this.connecting = connecting;
    }

    /**
     * The connect completed.
     */
    public void connected() {
    }

    /**
     * The reader was already connected when connect was asked for.
     */
    public void active() {
    }

    /**
     * The connect failed and the reader is left disconnected.
     */
    public void disconnected() {
    }

    public void requiresClientSetup() {
    }

    public void cardReaderRequiresActivation(List<ECCError> errors) {
    }

    /**
     * The reader initialized but is out of date, and no update was asked for.
     */
    public void cardReaderRequiresUpdate(List<ECCError> errors) {
    }

    public void cardReaderRequiresDownload(List<ECCError> errors) {
    }

    /**
     * The device found an update needed after initialization: it is reported as at initialization,
     * with no change of state.
     */
    @Override
    public void onDeviceUpdateNeeded() {
        machine.cardReaderListenerDispatcher.cardReaderRequiresUpdate(cardReader, Collections.<ECCError>singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNeedsUpdate)));
    }

    /**
     * The device calls this and the next around its check for updates, not around an update.
     */
    @Override
    public void onDeviceUpdateStarted() {
        progress(ECLTransactionProgress.PIN_PAD_CHECK_STARTED);
    }

    @Override
    public void onDeviceUpdateCompleted() {
        progress(ECLTransactionProgress.PIN_PAD_CHECK_COMPLETED);
    }

    @Override
    public void started() {
        machine.setState(connecting ? CardReaderStateMachine.connectingState : CardReaderStateMachine.initializingState);
    }

    @Override
    public void completed() {
        if (connecting) {
            // The connected handling posts the initialization, so listeners hear of the connection
            // before anything about initialization.
            connected();
            machine.setState(CardReaderStateMachine.connectedState);
            machine.onCardReaderConnected(cardReader, updateIfNecessary);
            machine.deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.CONNECTED);
        } else {
            initializationCompleted();
        }
    }

    /**
     * The machine enters initialized before the up-to-date check, so the error branch steps back
     * to connected itself.
     */
    private void initializationCompleted() {
        machine.setState(CardReaderStateMachine.initializedState);
        boolean isUpToDate;
        try {
            isUpToDate = cardReader.isUpToDate();
        } catch (ECLCommerceException commerceException) {
            CardReaderStateMachine.commerceLogger.error("isUpToDate threw exception: code {}", commerceException.getCode().name());
            machine.setState(CardReaderStateMachine.connectedState);
            machine.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, new ECLCommerceError(commerceException.getCode()));
            return;
        }

        if (isUpToDate || machine.pendingInit) {
            CardReaderStateMachine.commerceLogger.debug("card reader firmware/customizations are up to date");
            // Disconnects are registered for before the reader is announced as initialized.
            machine.registerDisconnectListener(cardReader);
            machine.cardReaderListenerDispatcher.cardReaderInitialized(cardReader, cardReader.getCardReaderImpl().getConnectedReason());
            cardReader.getCardReaderImpl().readerInitialized();
        } else if (updateIfNecessary) {
            CardReaderStateMachine.commerceLogger.debug("card reader firmware/customizations are not up to date. updating card reader..");
            cardReader.update(true);
        } else {
            CardReaderStateMachine.commerceLogger.debug("card reader firmware/customizations are not up to date; not updating card reader");
            cardReaderRequiresUpdate(Collections.<ECCError>singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNeedsUpdate)));
        }
    }

    @Override
    public void alreadyThere() {
        if (connecting) {
            active();
            machine.onCardReaderConnected(cardReader, updateIfNecessary);
        } else {
            // The reader is already initialized, so it is reported again with no state change and
            // CONNECTED_UNKNOWN as the reason.
            machine.cardReaderListenerDispatcher.cardReaderInitialized(cardReader, ECLDeviceConnectionChangeReason.CONNECTED_UNKNOWN);
        }
    }

    @Override
    public void inProgress() {
    }

    @Override
    public void failed(ECCError error) {
        if (connecting) {
            // The error is reported whether or not the state changes. The state is left unchanged
            // while the reader is updating.
            machine.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, error);
            if (!(error instanceof ECLCommerceError && ((ECLCommerceError) error).contains(EnumSet.of(ECLCommerceError.Codes.ECLCardReaderUpdating, ECLCommerceError.Codes.ECLCardReaderUpdatingKeys)))) {
                disconnected();
            }
        } else {
            // Only an initialization that got under way falls back to connected, before the error
            // is reported. A refusal by some other state leaves that state in place.
            if (machine.currentState == CardReaderStateMachine.initializingState) {
                machine.setState(CardReaderStateMachine.connectedState);
            }
            machine.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, error);
        }
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        machine.cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress);
    }
}
