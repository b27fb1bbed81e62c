package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fans the state machine's connection, update, reset and reboot events out to every registered
 * card reader listener. Each event is posted to the dispatcher once, and the runnable calls the
 * listeners registered when it runs, so a listener removed in the meantime is skipped. A listener
 * may add or remove listeners from inside a callback.
 * <p>
 * The machine reports some events under names the listener interface does not have; those are
 * mapped onto the listener callbacks below.
 */
class CardReaderListenerDispatcher implements ECLCardReaderListener {
    private static final Logger logger = LoggerFactory.getLogger(CardReaderListenerDispatcher.class);

    private final ECLDispatcher dispatcher;
    private final CopyOnWriteArrayList<ECLCardReaderListener> listeners = new CopyOnWriteArrayList<>();

    CardReaderListenerDispatcher(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * A listener is registered at most once, as judged by equals.
     */
    void addListener(ECLCardReaderListener listener) {
        listeners.addIfAbsent(listener);
    }

    void removeListener(ECLCardReaderListener listener) {
        listeners.remove(listener);
    }

    private void post(final Consumer<ECLCardReaderListener> callback) {
        dispatcher.postRunnable(() -> {
            for (ECLCardReaderListener listener : listeners) {
                callback.accept(listener);
            }
        });
    }

    // ECLCardReaderListener

    @Override
    public void cardReaderConnectedAndWillInitialize(final ECLCardReaderInterface cardReader) {
        post(listener -> listener.cardReaderConnectedAndWillInitialize(cardReader));
    }

    @Override
    public void cardReaderInitialized(final ECLCardReaderInterface cardReader, final ECLDeviceConnectionChangeReason reason) {
        post(listener -> listener.cardReaderInitialized(cardReader, reason));
    }

    @Override
    public void cardReaderConnectionOrInitializationError(final ECLCardReaderInterface cardReader, final ECCError error) {
        post(listener -> listener.cardReaderConnectionOrInitializationError(cardReader, error));
    }

    @Override
    public void cardReaderDisconnected(final ECLCardReaderInterface cardReader, final boolean isStillTransacting, final ECLDeviceConnectionChangeReason reason) {
        post(listener -> listener.cardReaderDisconnected(cardReader, isStillTransacting, reason));
    }

    @Override
    public void cardReaderReconnect(final ECLCardReaderInterface cardReader) {
        post(listener -> listener.cardReaderReconnect(cardReader));
    }

    @Override
    public void cardReaderProgress(final ECLCardReaderInterface cardReader, final ECLTransactionProgress progress) {
        post(listener -> listener.cardReaderProgress(cardReader, progress));
    }

    @Override
    public void cardReaderWillUpdateConfiguration(final ECLCardReaderInterface cardReader) {
        post(listener -> listener.cardReaderWillUpdateConfiguration(cardReader));
    }

    @Override
    public void cardReaderUpdateProgress(final ECLCardReaderInterface cardReader, final int percentComplete, final ECLCardReaderUpdateOperation operation) {
        post(listener -> listener.cardReaderUpdateProgress(cardReader, percentComplete, operation));
    }

    @Override
    public void cardReaderUpdateSucceeded(final ECLCardReaderInterface cardReader) {
        post(listener -> listener.cardReaderUpdateSucceeded(cardReader));
    }

    @Override
    public void cardReaderUpdateError(final ECLCardReaderInterface cardReader, final ECCError error) {
        post(listener -> listener.cardReaderUpdateError(cardReader, error));
    }

    @Override
    public void cardReaderRequiresKeystoreInfoUpdate(final ECLCardReaderInterface cardReader) {
        post(listener -> listener.cardReaderRequiresKeystoreInfoUpdate(cardReader));
    }

    @Override
    public void cardReaderShouldManuallyReboot(final ECLCardReaderInterface cardReader, final boolean fromUpdate) {
        post(listener -> listener.cardReaderShouldManuallyReboot(cardReader, fromUpdate));
    }

    @Override
    public void cardReaderWillReboot(final ECLCardReaderInterface cardReader) {
        post(listener -> listener.cardReaderWillReboot(cardReader));
    }

    @Override
    public void cardReaderRebootError(final ECLCardReaderInterface cardReader, final ECCError error) {
        post(listener -> listener.cardReaderRebootError(cardReader, error));
    }

    @Override
    public void cardReaderWillReset(final ECLCardReaderInterface cardReader) {
        post(listener -> listener.cardReaderWillReset(cardReader));
    }

    @Override
    public void cardReaderDidReset(final ECLCardReaderInterface cardReader) {
        post(listener -> listener.cardReaderDidReset(cardReader));
    }

    @Override
    public void cardReaderResetError(final ECLCardReaderInterface cardReader, final ECCError error) {
        post(listener -> listener.cardReaderResetError(cardReader, error));
    }

    // State machine events

    /**
     * The listeners have no connect-only callback. They learn of the connection from
     * cardReaderConnectedAndWillInitialize, which the machine sends when it starts initializing
     * the connected reader, so nothing is forwarded here.
     */
    void cardReaderConnected(final ECLCardReaderInterface cardReader) {
        logger.debug("card reader connected, initialization follows");
    }

    /**
     * The reader turned out to be still connected: a connect found it connected, or a disconnect
     * failed. The listeners have no callback for this. After a connect they hear from the
     * initialization that follows, and a failed disconnect has already been reported as an error,
     * so nothing is forwarded here.
     */
    void cardReaderActive(final ECLCardReaderInterface cardReader) {
        logger.debug("card reader still connected");
    }

    /**
     * The reader is connected but cannot be used until the client sets it up, so initialization
     * is reported as not done.
     */
    void cardReaderRequiresClientSetup(final ECLCardReaderInterface cardReader) {
        cardReaderConnectionOrInitializationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized));
    }

    /**
     * The errors given by the reader are nested under the reported error.
     */
    void cardReaderRequiresActivation(final ECLCardReaderInterface cardReader, final List<ECCError> errors) {
        cardReaderConnectionOrInitializationError(cardReader, ECLCommerceError.error(ECLCommerceError.Codes.ECLCardReaderNotInitialized, errors));
    }

    void cardReaderRequiresUpdate(final ECLCardReaderInterface cardReader, final List<ECCError> errors) {
        cardReaderConnectionOrInitializationError(cardReader, ECLCommerceError.error(ECLCommerceError.Codes.ECLCardReaderNeedsUpdate, errors));
    }

    /**
     * A reader that must download its software or configuration first is reported like one that
     * needs an update.
     */
    void cardReaderRequiresDownload(final ECLCardReaderInterface cardReader, final List<ECCError> errors) {
        cardReaderConnectionOrInitializationError(cardReader, ECLCommerceError.error(ECLCommerceError.Codes.ECLCardReaderNeedsUpdate, errors));
    }

    void cardReaderLastUpdateCompletedButRequiresManualReboot(final ECLCardReaderInterface cardReader) {
        cardReaderShouldManuallyReboot(cardReader, true);
    }

    void cardReaderRequiresCertificateForLastUpdateCompleted(final ECLCardReaderInterface cardReader) {
        cardReaderRequiresKeystoreInfoUpdate(cardReader);
    }

    void cardReaderResetStarted(final ECLCardReaderInterface cardReader) {
        cardReaderWillReset(cardReader);
    }

    void cardReaderReset(final ECLCardReaderInterface cardReader) {
        cardReaderDidReset(cardReader);
    }

    void cardReaderRebootStarted(final ECLCardReaderInterface cardReader) {
        cardReaderWillReboot(cardReader);
    }

    /**
     * The listeners have no reboot-finished callback. A rebooting reader drops its connection, and
     * that disconnect reaches the listeners through cardReaderDisconnected, so nothing is
     * forwarded here.
     */
    void cardReaderReboot(final ECLCardReaderInterface cardReader) {
        logger.debug("card reader reboot finished");
    }
}
