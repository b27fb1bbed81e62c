/*
 * Relays card reader events from the Ingenico RBA wrapper to every registered
 * RBATransactionListener and translates wrapper types into commerce layer types on the way. A
 * private monitor guards the listener list. Each callback copies the list while holding the
 * monitor, then calls the listeners outside it, so a change to the registrations during a callback
 * only affects later events. Failure callbacks that receive an IngenicoRbaWrapperError convert it
 * once through RBAWrapperErrorToCommerceError and hand the same ECLCommerceError to every
 * listener. Callbacks that already receive an ECLCommerceError pass it straight through. Private
 * helpers map PIN entry, card source and device status values onto commerce layer enums, and
 * notifyDisconnected both empties the list and reports the error to the listeners it removed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  This class receives the operation callbacks from the Ingenico RBA wrapper and forwards them
 *  to the registered transaction listeners
 *
 */
class RBAProxyOperationsListener implements IngenicoRbaWrapperOperationListener {
    /**
     * Private monitor that guards transactionListeners. Every read or change of the list in this
     * class happens inside a synchronized block on this object. Because the field is private and
     * final, no outside code can synchronize on it. The lock is held only for a copy or a single
     * mutation and never while listener code runs, so a slow or blocking listener cannot stall
     * registration on other threads.
     */
    private final Object lock = new Object();

    /**
     * Class logger
    */
    private static final Logger LOGGER = LoggerFactory.getLogger(RBAProxyOperationsListener.class);

    /**
     * The commerce logger
     */
    private static final CommerceLogger commerceLogger =  CommerceLogger.getLogger(LOGGER, RBAProxyOperationsListener.class.getName());
    /**
     * The registered transaction listeners
     */
    private List<RBATransactionListener> transactionListeners;

    /**
     * Constructor
     */
    RBAProxyOperationsListener() {
        // Backing list for the registered listeners, touched only under lock. An ArrayList keeps
        // insertion order, so listeners are notified in the order they were added. It also accepts
        // duplicates, so a listener added twice is called twice for every event.
        transactionListeners = new ArrayList<>();
    }

    /**
     * Add a transaction listener
     * @param transactionListener The listener to add
     */
    void addTransactionListener(RBATransactionListener transactionListener) {
        // The "require lock" entry is logged before the synchronized block and "lock acquired"
        // inside it. The time between the two shows how long the thread waited for the monitor. A
        // "require lock" with no matching "lock acquired" points at a thread still blocked here.
        // Every other method in this class follows the same pattern.
        commerceLogger.debug("RBAProxyOperationsListener::addTransactionListener - require lock");
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::addTransactionListener - lock acquired");
            // No null or duplicate check is made. Adding the same listener twice makes it receive
            // each event twice. A null entry would raise a NullPointerException in the first
            // callback that reaches it, and the listeners after it in that snapshot would then get
            // nothing.
            transactionListeners.add(transactionListener);
        }
    }

    /**
     * Notifies all listeners of the disconnection and removes them
     * @param error The error
     */
    void notifyDisconnected(ECLCommerceError error) {
        // Meant to be called when the connection to the reader is lost. It reports the error to
        // each listener exactly once and leaves no registrations behind.
        commerceLogger.debug("RBAProxyOperationsListener::disconnected - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::disconnected - lock acquired");
            // The copy and the clear happen in one critical section, so a callback on another
            // thread cannot take a snapshot between them. Every listener registered at this moment
            // is removed, and each appears in the copy that receives onError.
            copyOfList = new ArrayList<>(transactionListeners);
            transactionListeners.clear();
        }
        // onError runs outside the lock over the copy. A listener that registers again from inside
        // onError therefore lands in the already cleared list and stays registered. If one
        // listener throws, the rest of the copy receive no onError, although all of them have
        // already been removed.
        for(RBATransactionListener transactionListener :copyOfList) {
            transactionListener.onError(error);
        }

    }

    /**
     * Remove all transaction listeners
     */
    void removeAllTransactionListeners() {
        commerceLogger.debug("RBAProxyOperationsListener::removeAllTransactionListeners - require lock");
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::removeAllTransactionListeners - lock acquired");
            // Clears the list without notifying anyone, unlike notifyDisconnected. A callback that
            // took its snapshot before this point can still deliver one more event to the removed
            // listeners.
            transactionListeners.clear();
        }
    }

    /**
     * Remove a transaction listener
     * @param transactionListener The listener to remove
     */
    void removeTransactionListener(RBATransactionListener transactionListener) {
        commerceLogger.debug("RBAProxyOperationsListener::removeTransactionListener - require lock");
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::removeTransactionListener - lock acquired");
            // List.remove(Object) matches by equals and drops only the first match, so a listener
            // that was added twice stays registered once. Removing a listener that is not
            // registered leaves the list unchanged. A snapshot already taken by a running callback
            // may still deliver one event to the removed listener.
            transactionListeners.remove(transactionListener);
        }
    }


    /**
     * Called by Ingenico when an authorization request is received
     * @param ingenicoAuthorizationRequest The request
     */
    @Override
    public void onAuthorizationRequest(final IngenicoAuthorizationRequest ingenicoAuthorizationRequest) {
        // Unlike most callbacks here, this one walks the snapshot with an explicit iterator and
        // removes each entry after calling it. The iterator belongs to the local copy, not to
        // transactionListeners.
        commerceLogger.info("RBAProxyOperationsListener::onAuthorizationRequest");
        commerceLogger.debug("RBAProxyOperationsListener::onAuthorizationRequest - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onAuthorizationRequest - lock acquired");
            // The snapshot is taken under the lock so the loop never iterates the shared list.
            // Otherwise an add or remove from another thread, or from a listener reacting to this
            // event, could cause a ConcurrentModificationException.
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // Only three values of the request are forwarded, as separate arguments: the device
            // serial number, the POS transaction number and the card data. They are read from the
            // request again for each listener.
            transactionListener.onAuthorizationRequest(
                    ingenicoAuthorizationRequest.getDeviceSerialNumber(),
                    ingenicoAuthorizationRequest.getPosTransactionNumber(),
                    ingenicoAuthorizationRequest.getCardData());
            iterator.remove();
        }
    }

    /**
     * Called by Ingenico when an emv authorization request is required; only logged
     * @param ingenicoEmvAuthorizationRequest The request
     */
    @Override
    public void onEmvAuthorizationRequest(final IngenicoEmvAuthorizationRequest ingenicoEmvAuthorizationRequest) {
        // Only logged. No listener is told about EMV authorization requests, so the request object
        // is ignored.
        commerceLogger.info("RBAProxyOperationsListener::onEmvAuthorizationRequest");
    }

    /**
     * @param ingenicoCardReadResponse The card read result
     */
    @Override
    public void onCardReadDataAvailable(final IngenicoCardReadResponse ingenicoCardReadResponse) {
        // Success path for a card read. The matching failure goes through onCardReadFailure, which
        // converts the wrapper error before delivery.
        commerceLogger.info("RBAProxyOperationsListener::onCardReadDataAvailable");
        commerceLogger.debug("RBAProxyOperationsListener::onCardReadDataAvailable - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onCardReadDataAvailable - lock acquired");
            // Copy of the current registrations. Listeners added after this line miss this card
            // read, and listeners removed after it still receive it.
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (RBATransactionListener transactionListener : copyOfList) {
            // Only the card data is taken from the response, and it is read again for each
            // listener. The card source in the response is not mapped here.
            transactionListener.onCardReadDataAvailable(ingenicoCardReadResponse.getCardData());
        }
    }

    /**
     * Callback when the card reader reports an error
     * @param ingenicoRbaWrapperError The error
     */
    @Override
    public void onCardReadFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // The raw RBA error code is logged before conversion, so the log keeps the wrapper's own
        // code next to whatever the converted error carries. Every RBA failure callback in this
        // class except onUserInputFailed logs this way.
        commerceLogger.info("RBAProxyOperationsListener::onCardReadFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onCardReadFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onCardReadFailure - lock acquired");
            // Same snapshot rule as the success callbacks. The conversion below runs after the
            // lock is released, so RBAWrapperErrorToCommerceError never runs while the monitor is
            // held.
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // The error is converted once, and the same ECLCommerceError instance is shared by every
        // listener in the loop.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onCardReadFailure(commerceError);
        }
    }

    /**
     * Called when encrypted PIN data is available
     * @param ingenicoPinEntryResponse The data
     */
    @Override
    public void onPinEntryDataAvailable(final IngenicoPinEntryResponse ingenicoPinEntryResponse) {
        // PIN data is forwarded only after convertPinEntry has mapped the encryption method. The
        // method name and the response type are the only hints about content, and no PIN value is
        // logged here.
        commerceLogger.info("RBAProxyOperationsListener::onPinEntryDataAvailable");
        commerceLogger.debug("RBAProxyOperationsListener::onPinEntryDataAvailable - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onPinEntryDataAvailable - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // A single ECLCardReaderPin is built and shared by all listeners. For example, a DUKPT
        // response becomes ECLEncryptionMethod.DUKPT together with the response's KSN and PIN
        // data.
        final ECLCardReaderPin pin = convertPinEntry(ingenicoPinEntryResponse);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // The converted PIN object is passed as is. The original response object never reaches
            // listeners.
            transactionListener.onPinEntryDataAvailable(pin);
        }
    }

    /**
     * Callback when the card reader reports an error while asking for a PIN
     * @param ingenicoRbaWrapperError  The error
     */
    @Override
    public void onPinEntryFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Failure counterpart of onPinEntryDataAvailable. It logs the RBA code and then converts
        // the error once for all listeners.
        commerceLogger.info("RBAProxyOperationsListener::onPinEntryFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onPinEntryFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onPinEntryFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // One converted error instance is shared by every listener notified about this PIN entry
        // failure.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onPinEntryFailure(commerceError);
        }
    }

    /**
     * Success callback from the card reader to let us know that keys have been updated (DUKPT, Master-Session, etc)
     * @param ingenicoKeysUpdateResponse The data
     */
    @Override
    public void onKeysUpdateCompleted(final IngenicoKeysUpdateResponse ingenicoKeysUpdateResponse) {
        // Completion of a key update. Only the updated date survives the translation to the
        // commerce layer.
        commerceLogger.info("RBAProxyOperationsListener::onKeysUpdateCompleted");
        commerceLogger.debug("RBAProxyOperationsListener::onKeysUpdateCompleted - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onKeysUpdateCompleted - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // A single ECLCardReaderKeysResult wrapping the response's updated date is built outside
        // the lock and shared by all listeners. Nothing else from the response is forwarded.
        final ECLCardReaderKeysResult keysResult =
                new ECLCardReaderKeysResult(ingenicoKeysUpdateResponse.getUpdatedDate());
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onKeysUpdateCompleted(keysResult);
        }
    }

    /**
     * Callback with an error that occurred when attempting to update keys on the card reader.
     * @param ingenicoRbaWrapperError The error
     */
    @Override
    public void onKeysUpdateFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Same shape as every other RBA failure: log the code, snapshot, convert once, deliver the
        // converted error to each listener.
        commerceLogger.info("RBAProxyOperationsListener::onKeysUpdateFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onKeysUpdateFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onKeysUpdateFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // The converted error goes to onKeysUpdateFailure on each listener in snapshot order.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onKeysUpdateFailure(commerceError);
        }
    }

    /**
     * Callback with basic information about the status of the card reader.
     * @param deviceStatusResult The status information
     */
    @Override
    public void onDeviceStatusCompleted(IngenicoDeviceStatusResponse deviceStatusResult) {
        // Device status replies are translated by convertDeviceStatus into a
        // CardReaderDeviceStatus before delivery.
        commerceLogger.info("RBAProxyOperationsListener::onDeviceStatusCompleted");
        commerceLogger.debug("RBAProxyOperationsListener::onDeviceStatusCompleted - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onDeviceStatusCompleted - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // The status is converted once, outside the lock. convertDeviceStatus maps the connection,
        // charge level and charging enums independently, so a value with no case in one switch
        // leaves only that field UNSET.
        final CardReaderDeviceStatus connectionStatus = convertDeviceStatus(deviceStatusResult);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // Every listener receives the same CardReaderDeviceStatus instance.
            transactionListener.onDeviceStatusCompleted(connectionStatus);
        }
    }

    /**
     * Callback with the error of a failed device status request.
     * @param ingenicoRbaWrapperError The error
     */
    @Override
    public void onDeviceStatusFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Failure of a device status request. The raw RBA code goes to the log and the converted
        // error goes to the listeners.
        commerceLogger.info("RBAProxyOperationsListener::onDeviceStatusFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onDeviceStatusFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onDeviceStatusFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // A single converted error is shared by all listeners notified here.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onDeviceStatusFailure(commerceError);
        }
    }

    /**
     * Callback with the customer's answer to the amount confirmation.
     * @param ingenicoAmountVerificationResponse The response
     */
    @Override
    public void onAmountVerificationAvailable(final IngenicoAmountVerificationResponse ingenicoAmountVerificationResponse) {
        // didAcceptAmount() is logged here and read again for each listener below, so the log
        // shows exactly the value that was forwarded.
        commerceLogger.info("RBAProxyOperationsListener: onAmountVerificationAvailable, response = {}", ingenicoAmountVerificationResponse.didAcceptAmount());
        commerceLogger.debug("RBAProxyOperationsListener: onAmountVerificationAvailable - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onAmountVerificationAvailable - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (RBATransactionListener transactionListener : copyOfList) {
            // The boolean is forwarded unchanged to onConfirmAmount. The listener method name
            // differs from the wrapper callback name.
            transactionListener.onConfirmAmount(ingenicoAmountVerificationResponse.didAcceptAmount());
        }
    }

    /**
     *
     * @param ingenicoRbaWrapperError The amount verification error
     */
    @Override
    public void onAmountVerificationFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // The failure of an amount verification is routed to onConfirmAmountFailure, the
        // listener-side name for this operation.
        commerceLogger.info("RBAProxyOperationsListener: onAmountVerificationFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onAmountVerificationFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onAmountVerificationFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // One converted error instance is handed to every listener.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onConfirmAmountFailure(commerceError);
        }
    }

    /**
     * Callback with signature data once a customer has finished signing
     * @param ingenicoSignatureCaptureResponse The signature data and its format
     */
    @Override
    public void onSignatureCaptureDataAvailable(final IngenicoSignatureCaptureResponse ingenicoSignatureCaptureResponse) {
        commerceLogger.info("RBAProxyOperationsListener::onSignatureCaptureDataAvailable");
        // Stays null for any format that is not matched below, including a null format. The loop
        // then turns that case into a failure callback.
        ECLSignatureData signatureData = null;
        IngenicoSignatureCaptureDataFormat format = ingenicoSignatureCaptureResponse.getDataFormat();
        String data = ingenicoSignatureCaptureResponse.getSignatureData();
        // Two formats are recognised. LEGACY_BASE_64 becomes RBA_LEGACY_BASE64 and BYTE_3_ASCII
        // becomes SIG_BIN_2, and the signature string is passed through unchanged in both cases.
        // Enum constants are compared with ==, which is an identity check and does not throw on
        // null.
        if (format == IngenicoSignatureCaptureDataFormat.LEGACY_BASE_64) {
            signatureData = new ECLSignatureData(ECLSignatureData.Format.RBA_LEGACY_BASE64, data);
        } else if (format == IngenicoSignatureCaptureDataFormat.BYTE_3_ASCII) {
            signatureData = new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2, data);
        }

        // Conversion happens before the lock is taken, so the monitor is held only for the list
        // copy.
        commerceLogger.debug("RBAProxyOperationsListener::onSignatureCaptureDataAvailable - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSignatureCaptureDataAvailable - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // The same decision applies to every listener. If the format was not recognised, a
        // data-available event from the device reaches listeners as onSignatureCaptureFailure
        // instead of onSignatureCaptureDataAvailable.
        for (RBATransactionListener transactionListener : copyOfList) {
            if(signatureData != null) {
                transactionListener.onSignatureCaptureDataAvailable(signatureData);
            } else {
                // A new ECLCommerceError with code ECLUnsupportedSignatureFormat is created for
                // each listener rather than shared, unlike the converted errors elsewhere in this
                // class.
                transactionListener.onSignatureCaptureFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLUnsupportedSignatureFormat));
            }
        }
    }

    /**
     * Callback when signature capture fails
     * @param ingenicoRbaWrapperError The error
     */
    @Override
    public void onSignatureCaptureFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Failure of signature capture itself, as opposed to an unsupported format, which
        // onSignatureCaptureDataAvailable reports.
        commerceLogger.info("RBAProxyOperationsListener::onSignatureCaptureFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onSignatureCaptureFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSignatureCaptureFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // The converted error is shared by all listeners. The same listener method is also used
        // for the unsupported-format case, so listeners tell the two apart only by the error.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onSignatureCaptureFailure(commerceError);
        }
    }

    /**
     * Success indicator for action issued to reboot card reader
     */
    @Override
    public void onRebootDeviceStarting() {
        // No payload is forwarded. Listeners learn only that the reboot action succeeded on the
        // wrapper side.
        commerceLogger.info("RBAProxyOperationsListener: onRebootDeviceStarting");
        commerceLogger.debug("RBAProxyOperationsListener::onRebootDeviceStarting - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onRebootDeviceStarting - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (RBATransactionListener transactionListener : copyOfList) {
            // Called outside the lock for each listener in the snapshot.
            transactionListener.onRebootDeviceStarting();
        }
    }

    /**
     * Error indicator for action issued to reboot card reader
     * @param ingenicoRbaWrapperError The error
     */
    @Override
    public void onRebootDeviceFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Failure of the reboot action. The RBA code is logged and the converted error goes to
        // each listener.
        commerceLogger.info("RBAProxyOperationsListener::onRebootDeviceFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onRebootDeviceFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onRebootDeviceFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // A single converted error instance is reused for every listener.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onRebootDeviceFailure(commerceError);
        }
    }

    /**
     * This callback is fired when the device reports it has been reset
     */
    @Override
    public void onResetDeviceStateSuccess() {
        // Reset success carries no data, so only the event itself is relayed.
        commerceLogger.info("RBAProxyOperationsListener::onResetDeviceStateSuccess");
        commerceLogger.debug("RBAProxyOperationsListener::onResetDeviceStateSuccess - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onResetDeviceStateSuccess - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (RBATransactionListener transactionListener : copyOfList) {
            // Each listener in the snapshot is called once, in registration order.
            transactionListener.onResetDeviceStateSuccess();
        }
    }

    /**
     *
     * @param ingenicoRbaWrapperError The reset error
     */
    @Override
    public void onResetDeviceStateFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // The RBA code of the reset failure is logged before conversion.
        commerceLogger.info("RBAProxyOperationsListener: onResetDeviceStateFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onResetDeviceStateFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onResetDeviceStateFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // The converted error is shared by every listener.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onResetDeviceStateFailure(commerceError);
        }
    }

    /**
     * This callback is fired when the device reports successful display of the predefined message
     */
    @Override
    public void onShowPredefinedMessageSuccess() {
        // Success of a predefined message display is translated into the form-shown callback.
        commerceLogger.info("RBAProxyOperationsListener: onShowPredefinedMessageSuccess");
        commerceLogger.debug("RBAProxyOperationsListener::onShowPredefinedMessageSuccess - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onShowPredefinedMessageSuccess - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (RBATransactionListener transactionListener : copyOfList) {
            // Every successful predefined message is reported as Form.APPROVED. This callback
            // receives no argument naming the message, so no other form can be chosen here.
            transactionListener.onFormShown(ECLCardReaderInterface.Form.APPROVED);
        }
    }

    /**
     *
     * @param ingenicoRbaWrapperError The show message error
     */
    @Override
    public void onShowPredefinedMessageFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Failure counterpart of onShowPredefinedMessageSuccess.
        commerceLogger.info("RBAProxyOperationsListener: onShowPredefinedMessageFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onShowPredefinedMessageFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onShowPredefinedMessageFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // Failures are also attributed to Form.APPROVED and paired with the converted error.
            transactionListener.onShowFormError(ECLCardReaderInterface.Form.APPROVED, commerceError);
        }
    }

    /**
     * Only logged
     * @param status The status
     * @param lengthWritten The length written
     */
    @Override
    public void onFileWriteStatusUpdate(final IngenicoFileWriteStatus status, final String lengthWritten) {
        // Only logged, and no listener is notified. status.name() throws a NullPointerException if
        // status is null. lengthWritten is logged exactly as the String it arrives as.
        commerceLogger.info("RBAProxyOperationsListener: onFileWriteStatusUpdate, Status - {}, Length Written - {}", status.name(), lengthWritten);
    }

    /**
     *
     * @param macValueCalculationResponse The mac response
     */
    @Override
    public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse macValueCalculationResponse) {
        // Builds the commerce MAC result before taking the lock, then delivers it to each
        // listener.
        commerceLogger.info("RBAProxyOperationsListener: onMacValueCalculationDataAvailable");
        // The MAC value and its KSN are each wrapped in ECCSensitiveData before they leave this
        // class.
        ECCSensitiveData macValue = new ECCSensitiveData(macValueCalculationResponse.getMacValue());
        ECCSensitiveData macKsn =new ECCSensitiveData(macValueCalculationResponse.getMacKsn());
        // The MAC type is fixed to CANADA here and is not read from the response, so every
        // calculated MAC reaches listeners under that type.
        ECLMacValueData macValueData = new ECLMacValueData(ECLMacValueData.MacType.CANADA, macValue, macKsn);


        commerceLogger.debug("RBAProxyOperationsListener::onMacValueCalculationDataAvailable - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onMacValueCalculationDataAvailable - lock acquired");
            // Only the list copy happens under the lock. The MAC data was built before it.
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (RBATransactionListener transactionListener : copyOfList) {
            // All listeners receive the same ECLMacValueData instance.
            transactionListener.onCalculateMacValueCompleted(macValueData);
        }
    }

    /**
     *
     * @param ingenicoRbaWrapperError The error
     */
    @Override
    public void onMacValueCalculationFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Failure of MAC calculation. The code is logged, the error is converted once and the
        // result goes to onCalculateMacValueFailure.
        commerceLogger.info("RBAProxyOperationsListener: onMacValueCalculationFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onMacValueCalculationFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onMacValueCalculationFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // One converted error is shared by all listeners.
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onCalculateMacValueFailure(commerceError);
        }
    }

    /**
     *
     * @param macValueVerificationResponse The verification response
     */
    @Override
    public void onMacValueVerificationDataAvailable(final IngenicoMacValueVerificationResponse macValueVerificationResponse) {
        //Not implemented
    }

    /**
     *
     * @param error The error
     */
    @Override
    public void onMacValueVerificationFailure(final IngenicoRbaWrapperError error) {
        //Not implemented
    }

    /**
     * On mac session key load finished
     */
    @Override
    public void onMacSessionKeyLoadSuccess() {
        // Not implemented
    }

    /**
     *
     * @param ingenicoRbaWrapperError The error
     */
    @Override
    public void onMacSessionKeyLoadFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Not implemented
    }

    /**
     * On pin session key load finished
     */
    @Override
    public void onPinSessionKeyLoadSuccess() {
        // Not implemented
    }

    /**
     *
     * @param ingenicoRbaWrapperError The error
     */
    @Override
    public void onPinSessionKeyLoadFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Not implemented
    }

    /**
     * On Session Keys Load Successfully
     */
    @Override
    public void onSessionKeysLoadSuccess() {
        // The completion of session key loading is forwarded as onLoadSessionKeysCompleted with no
        // payload.
        commerceLogger.info("RBAProxyOperationsListener: onLoadSessionKeysSuccess");
        commerceLogger.debug("RBAProxyOperationsListener::onSessionKeysLoadSuccess - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSessionKeysLoadSuccess - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (RBATransactionListener transactionListener : copyOfList) {
            // Called outside the lock for each listener in the snapshot.
            transactionListener.onLoadSessionKeysCompleted();
        }
    }

    /**
     *
     * @param ingenicoRbaWrapperError The error
     */
    @Override
    public void onSessionKeysLoadFailure(final IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Failure of session key loading. The RBA code is logged and the converted error is
        // delivered.
        commerceLogger.info("RBAProxyOperationsListener: onSessionKeysLoadFailure, RBA Error Code - {}", ingenicoRbaWrapperError.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onSessionKeysLoadFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSessionKeysLoadFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // The converted error is shared by every listener called below.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(ingenicoRbaWrapperError);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onLoadSessionKeysFailure(commerceError);
        }
    }

    /**
     * Operation succeeded in setting in daily reboot time
     * @param isRebootingNow Will reboot now or not
     */
    @Override
    public void onSetDailyRebootTimeSuccess(boolean isRebootingNow) {
        // The success of setting the daily reboot time carries one flag, which is passed through.
        commerceLogger.info("RBAProxyOperationsListener: onSetDailyRebootTimeSuccess");
        commerceLogger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeSuccess - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeSuccess - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (RBATransactionListener transactionListener : copyOfList) {
            // isRebootingNow is forwarded unchanged to onSetDailyRebootTimeCompleted.
            transactionListener.onSetDailyRebootTimeCompleted(isRebootingNow);
        }
    }

    /**
     * Operation failed to set daily reboot time
     * @param error The error
     */
    @Override
    public void onSetDailyRebootTimeFailure(final IngenicoRbaWrapperError error) {
        // The wrapper error here is named error rather than ingenicoRbaWrapperError, but it is
        // handled in the same way as the other RBA failures.
        commerceLogger.info("RBAProxyOperationsListener: onSetDailyRebootTimeFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeFailure - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeFailure - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // Converted once, and the same instance goes to each listener.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onSetDailyRebootTimeFailure(commerceError);
        }
    }

    /**
     * Callback fired when configuring the card reader has completed.
     */
    @Override
    public void onConfigureCardReaderComplete() {
        // No info entry is logged for this success, only the debug pair around the lock.
        commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderComplete - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderComplete - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onConfigureCardReaderComplete();
        }
    }

    /**
     * Callback with the device information about configuring the card reader failed.  This callback will only be
     * fired if configuring the card reader fails.
     */
    @Override
    public void onConfigureCardReaderFailed(ECLCommerceError error) {
        // This failure already arrives as an ECLCommerceError, so unlike the RBA failures it is
        // logged with error.getCode() and forwarded without conversion.
        commerceLogger.info("RBAProxyOperationsListener: onConfigureCardReaderFailed,  Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderFailed - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderFailed - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // The received error instance itself is handed to every listener.
            transactionListener.onConfigureCardReaderFailed(error);
        }
    }

    /**
     * Callback with the device information about update time zone complete.  This callback will only be
     * fired if updating the time zone has completed.
     */
    @Override
    public void onUpdateTimeZoneComplete() {
        // No info entry is logged for the time zone update success, only the lock debug pair.
        commerceLogger.debug("RBAProxyOperationsListener::onUpdateTimezoneComplete - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUpdateTimezoneComplete - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // The wrapper's onUpdateTimeZoneComplete maps to the listener's
            // onUpdateTimezoneCompleted, spelled with a lower-case z.
            transactionListener.onUpdateTimezoneCompleted();
        }
    }

    /**
     * Callback with the device information about set time zone failed.  This callback will only be
     * fired if updating the time zone has failed.
     */
    @Override
    public void onUpdateTimeZoneFailed(ECLCommerceError error) {
        // An ECLCommerceError arrives directly, so its code is logged and it is passed on without
        // conversion.
        commerceLogger.info("RBAProxyOperationsListener: onUpdateTimezoneFailed,  Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onUpdateTimezoneFailed - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUpdateTimezoneFailed - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // Forwarded as onUpdateTimezoneFailure, with the same error instance for every
            // listener.
            transactionListener.onUpdateTimezoneFailure(error);
        }
    }

    /**
     * Callback with the device information about set tms update check time window complete.  This callback will only be
     * fired if setting the tms update check time window has completed.
     */
    @Override
    public void onSetTmsUpdateCheckTimeWindowComplete() {
        // Success of setting the TMS update check window carries no data and is logged at debug
        // level only.
        commerceLogger.debug("RBAProxyOperationsListener::onSetTmsUpdateCheckTimeWindowComplete - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSetTmsUpdateCheckTimeWindowComplete - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // Each listener in the snapshot is told the window was set.
            transactionListener.onSetTmsUpdateCheckTimeWindowCompleted();
        }
    }

    /**
     * Callback with the device information about set tms update check time window failed.  This callback will only be
     * fired if setting the tms update check time window has failed.
     */
    @Override
    public void onSetTmsUpdateCheckTimeWindowFailed(ECLCommerceError error) {
        // Already a commerce error, so it is logged with its own code and passed through
        // unconverted.
        commerceLogger.info("RBAProxyOperationsListener: onSetTmsUpdateCheckTimeWindowFailed,  Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onSetTmsUpdateCheckTimeWindowFailed - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSetTmsUpdateCheckTimeWindowFailed - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // The received error is forwarded unchanged to each listener.
            transactionListener.onSetTmsUpdateCheckTimeWindowFailed(error);
        }
    }

    /**
     * Callback with the device information about update volume complete.  This callback will only be fired if updating
     * volume has completed.
     */
    @Override
    public void onUpdateVolumeComplete() {
        // Volume update success has no payload and gets no info entry.
        commerceLogger.debug("RBAProxyOperationsListener::onUpdateVolumeComplete - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUpdateVolumeComplete - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // The wrapper's Complete becomes the listener's Completed.
            transactionListener.onUpdateVolumeCompleted();
        }
    }

    /**
     * Callback with the device information about update device volume failed.  This callback will only be
     * fired if updating the device volume has failed.
     */
    @Override
    public void onUpdateVolumeFailed(ECLCommerceError error) {
        // Already an ECLCommerceError, so it is passed through without conversion.
        commerceLogger.info("RBAProxyOperationsListener: onUpdateVolumeFailed,  Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onUpdateVolumeFailed - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUpdateVolumeFailed - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // The wrapper's Failed maps to the listener's onUpdateVolumeFailure.
            transactionListener.onUpdateVolumeFailure(error);
        }
    }

    /**
     * Callback with the device information about clear fenterio configuration data complete.  This callback will only be
     * fired if clearing the configuration data has completed.
     */
    @Override
    public void onClearFenterioConfigurationCompleted() {
        // Success of clearing the configuration data, relayed without a payload.
        commerceLogger.debug("RBAProxyOperationsListener::onClearFenterioConfigurationCompleted - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onClearFenterioConfigurationCompleted - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // Called once per listener in the snapshot, outside the lock.
            transactionListener.onClearFenterioConfigurationCompleted();
        }
    }

    /**
     * Callback with the device information about clear fenterio configuration data failed.  This callback will only be
     * fired if clearing the fenterio configuration data has failed.
     */
    @Override
    public void onClearFenterioConfigurationFailed(ECLCommerceError error) {
        // Passed through without conversion to onClearFenterioConfigurationFailure.
        commerceLogger.info("RBAProxyOperationsListener: onClearFenterioConfigurationCompleted,  Error Code - {}", error.getCode());
        // The debug entries reuse the Completed label, so when tracing this failure, search for
        // the info entry that carries the error code.
        commerceLogger.debug("RBAProxyOperationsListener::onClearFenterioConfigurationCompleted - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onClearFenterioConfigurationCompleted - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // The received error instance goes to onClearFenterioConfigurationFailure on each
            // listener.
            transactionListener.onClearFenterioConfigurationFailure(error);
        }
    }

    /**
     * Forwards progress of the card reader configuration to the listeners
     */
    @Override
    public void onConfigureCardReaderProgress(ECLTransactionProgress progress) {
        // The progress object is logged at info level on every update through SLF4J's placeholder
        // formatting, which uses its string form.
        commerceLogger.info("RBAProxyOperationsListener: onConfigureCardReaderProgress, progress - {}", progress);
        commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderProgress - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderProgress - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // The same progress instance is passed to every listener without conversion.
            transactionListener.onConfigureCardReaderProgress(progress);
        }
    }

    /**
     * Callback with the input the user entered on the device.
     */
    @Override
    public void onUserInputCompleted(String input) {
        // No info entry is logged, so the user's input never reaches the log here.
        commerceLogger.debug("RBAProxyOperationsListener::onUserInputCompleted - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUserInputCompleted - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            // The entered text is forwarded unchanged, whether it is empty or null.
            transactionListener.onUserInputCompleted(input);
        }
    }

    /**
     * Callback fired when getting user input on the device has failed.
     */
    @Override
    public void onUserInputFailed(final IngenicoRbaWrapperError error) {
        // Unlike the other RBA failure callbacks, nothing logs the RBA error code here at info
        // level.
        commerceLogger.debug("RBAProxyOperationsListener::onUserInputFailed - require lock");
        List<RBATransactionListener> copyOfList;
        synchronized (lock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUserInputFailed - lock acquired");
            copyOfList = new ArrayList<>(transactionListeners);
        }
        // Converted once after the snapshot and shared by all listeners.
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> iterator = copyOfList.iterator(); iterator.hasNext(); ) {
            final RBATransactionListener transactionListener = iterator.next();
            transactionListener.onUserInputFailure(commerceError);
        }
    }
    
    /**
     * Convert Ingenico PIN entry object to commerce layer pin object
     * @param ingenicoPinEntryResponse The Ingenico RBA entry response
     * @return The commerce layer PIN result
     */
    private ECLCardReaderPin convertPinEntry(IngenicoPinEntryResponse ingenicoPinEntryResponse) {
        // Assigned on every branch of the switch below, so it is always set before the return.
        ECLEncryptionMethod encryptionMethod;
        // A null encryption method would make this switch throw a NullPointerException, as with
        // any switch over an enum.
        switch (ingenicoPinEntryResponse.getEncryptionMethod()) {
            case MASTER_SESSION:
                encryptionMethod = ECLEncryptionMethod.MASTER_SESSION;
                break;
            case DUKPT:
                encryptionMethod = ECLEncryptionMethod.DUKPT;
                break;
            // Any other encryption method maps to UNKNOWN instead of failing, so the PIN still
            // reaches listeners.
            default:
                encryptionMethod = ECLEncryptionMethod.UNKNOWN;
        }
        // The KSN and PIN data are passed through as the response returns them.
        return new ECLCardReaderPin(encryptionMethod, ingenicoPinEntryResponse.getKsn(), ingenicoPinEntryResponse.getPinData());
    }

    /**
     * Convert RBA source types to commerce layer
     * @param ingenicoCardSource The RBA card source
     * @return The commerce layer card entry type
     */
    private ECLCardEntryType convertCardSource(IngenicoCardSource ingenicoCardSource) {
        // Maps the RBA card source onto the commerce entry type. The chip sources become their EMV
        // counterparts, for example CHIP_PROXIMITY becomes EMV_PROXIMITY. A null argument throws a
        // NullPointerException from the switch.
        switch (ingenicoCardSource) {
            case MSD_PROXIMITY:
                return ECLCardEntryType.MSD_PROXIMITY;
            case CHIP_CONTACT:
                return ECLCardEntryType.EMV_CONTACT;
            case CHIP_PROXIMITY:
                return ECLCardEntryType.EMV_PROXIMITY;
            case MANUAL_ENTRY:
                return ECLCardEntryType.MANUALLY_ENTERED;
            case MOBILE:
                return ECLCardEntryType.MOBILE;
            // SWIPE shares its branch with default, so any source not listed above is reported as
            // SWIPE.
            case SWIPE:
            default:
                return ECLCardEntryType.SWIPE;
        }
    }

    /**
     * Convert RBA device status to CardReaderDeviceStatus
     * @param deviceStatusResult The RBA device status
     * @return The commerce layer device status
     */
    private CardReaderDeviceStatus convertDeviceStatus(IngenicoDeviceStatusResponse deviceStatusResult) {
        // Starts as UNSET, and the default branch does nothing, so a connection status with no
        // matching case leaves UNSET in the result.
        ECLDeviceConnectionState connectionState = ECLDeviceConnectionState.UNSET;
        // getDeviceStatusInformation() is called again for each field. A null status information
        // object or a null enum value would throw a NullPointerException.
        switch (deviceStatusResult.getDeviceStatusInformation().getConnectionStatus()) {
            case CONNECTED:
                connectionState = ECLDeviceConnectionState.CONNECTED;
                break;
            case DISCONNECTED:
                connectionState = ECLDeviceConnectionState.DISCONNECTED;
                break;
            case CONNECTING:
                connectionState = ECLDeviceConnectionState.CONNECTING;
                break;
            case UNKNOWN:
                connectionState = ECLDeviceConnectionState.UNKNOWN;
                break;
            default:
                break;
        }

        // The same UNSET fallback applies to the battery level enum, independently of the
        // connection state above.
        ECLDeviceBatteryChargeLevelState chargeLevelState = ECLDeviceBatteryChargeLevelState.UNSET;
        switch (deviceStatusResult.getDeviceStatusInformation().getBatteryLevel()) {
            case FULL:
                chargeLevelState = ECLDeviceBatteryChargeLevelState.FULL;
                break;
            case GOOD:
                chargeLevelState = ECLDeviceBatteryChargeLevelState.GOOD;
                break;
            case LOW:
                chargeLevelState = ECLDeviceBatteryChargeLevelState.LOW;
                break;
            case CRITICAL:
                chargeLevelState = ECLDeviceBatteryChargeLevelState.CRITICAL;
                break;
            case UNKNOWN:
                chargeLevelState = ECLDeviceBatteryChargeLevelState.UNKNOWN;
                break;
            default:
                break;
        }

        // The charging state follows the same pattern. Each of its five listed values maps to the
        // constant of the same name.
        ECLDeviceBatteryChargingState chargingState = ECLDeviceBatteryChargingState.UNSET;
        switch (deviceStatusResult.getDeviceStatusInformation().getBatteryChargingState()) {
            case CHARGING:
                chargingState = ECLDeviceBatteryChargingState.CHARGING;
                break;
            case CHARGING_USB:
                chargingState = ECLDeviceBatteryChargingState.CHARGING_USB;
                break;
            case CHARGING_AC:
                chargingState = ECLDeviceBatteryChargingState.CHARGING_AC;
                break;
            case DISCHARGING:
                chargingState = ECLDeviceBatteryChargingState.DISCHARGING;
                break;
            case UNKNOWN:
                chargingState = ECLDeviceBatteryChargingState.UNKNOWN;
                break;
            default:
                break;
        }

        // The numeric charge level is passed through unconverted. Only the three enum states are
        // mapped, and each one falls back to UNSET on its own.
        return new CardReaderDeviceStatus(connectionState, deviceStatusResult.getDeviceStatusInformation().getChargeLevel(), chargeLevelState, chargingState);

    }
}
