package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoBeepType;
import com.fenterio.terminal.ingenico.IngenicoDeviceRegistry;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

/**
 * The purpose of this state is to make sure that the card is removed before the transaction continues.
 */
public class WaitForCardRemovedState extends BaseTransactionState {

    private final IngenicoOperation operation;
    private final Listener listener;

    /**
     * Delay in milliseconds to wait between two successive status 33.01 (CardInsertedStatus)
     */
    private static final long pollIntervalMillis = 300;

    public WaitForCardRemovedState(IngenicoRbaWrapper theWrapper, Listener listener) {
        this.operation = new IngenicoOperation(theWrapper);
        this.listener = listener;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.WAIT_FOR_CARD_REMOVED;
    }

    /**
     * Blocks the calling thread until the reader reports the card as neither inserted nor unknown,
     * then reports removal once through the listener.
     */
    @Override
    public void start() {

        // Slowdown consecutive invocations of status 33.01 message to RBA
        IngenicoDeviceInformation deviceInfo = IngenicoDeviceRegistry.getInstance().getDeviceInformation();
        // The extra pause before the first status request applies only to UPP devices or when no
        // device information is registered yet.
        if (deviceInfo == null || deviceInfo.isUppDevice()) {
            try {
                Thread.sleep(pollIntervalMillis);
            }
            catch (InterruptedException e) {
                commerceLogger.error("Could not delay 33.01 status message to RBA");
            }
        }

        boolean hasNotSendRemoveCardMessage = true;
        IngenicoEmvCardInsertedStatus status = operation.retrieveEmvStatus().getEmvCardInsertedStatus();
        // An unknown status counts as card present, so polling continues until a definite
        // non-inserted status arrives.
        while (status == IngenicoEmvCardInsertedStatus.UNKNOWN || status == IngenicoEmvCardInsertedStatus.INSERTED) {
            // status is unknown or card present
            try {
                // Beeps on every pass, roughly every 300 ms, while the remove-card prompt is
                // loaded only on the first pass.
                operation.playBeep(IngenicoBeepType.ATTENTION_REQUESTED_NON_ERROR);
                if (hasNotSendRemoveCardMessage) {
                    operation.showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.REMOVE_CARD), null); // loads the "remove card" on RBA
                    hasNotSendRemoveCardMessage = false;
                }
                Thread.sleep(pollIntervalMillis);
                status = operation.retrieveEmvStatus().getEmvCardInsertedStatus();
            }
            catch (InterruptedException e) {
                commerceLogger.error("Could not delay 33.01 status message to RBA");
                // An interrupt reports the card as present and polling keeps going; the loop never
                // exits on an interrupt.
                listener.status(true); // card is still present
            }
        }
        listener.status(false); // card removed; the transaction can continue
    }

    public interface Listener {
        void status (boolean cardPresent);
    }

}
