/*
 * Transaction state that waits for the EMV card to leave the reader and tells its listener when it
 * has. On start it may pause briefly, then checks whether a card is inserted. It calls removed()
 * at once if no card is inserted; otherwise it waits for a REMOVED card status update. The
 * REMOVE_CARD message is shown only when the state was built with initial set to true; the public
 * constructor always passes false.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.CardStatusResponse;
import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoDeviceRegistry;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

public class EmvTransactionRemoveCardState extends BaseTransactionState {
    /**
     * Pause in milliseconds before querying card status, applied only when device information is
     * missing or the device is UPP.
     */
    private static final long REMOVE_CARD_DELAY_MS = 300;

    private final IngenicoOperation operation;
    private final Listener listener;
    protected final boolean initial;

    /**
     * When true, a card is assumed inserted and no EMV status query is made, so removal is known
     * only from a later status update.
     */
    private final boolean shouldSkipCardInsertedCheck;

    public EmvTransactionRemoveCardState(IngenicoOperation operation, Listener listener, boolean shouldSkipCardInsertedCheck) {
        this(operation, false, listener, shouldSkipCardInsertedCheck);
    }

    protected EmvTransactionRemoveCardState(IngenicoOperation ingenicoOperation, boolean initial, Listener listener, boolean shouldSkipCardInsertedCheck) {
        operation = ingenicoOperation;
        this.initial = initial;
        this.listener = listener;

        this.shouldSkipCardInsertedCheck = shouldSkipCardInsertedCheck;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.EMV_TXN_REMOVE_CARD;
    }

    @Override
    public void start() {
        IngenicoDeviceInformation deviceInformation = IngenicoDeviceRegistry.getInstance().getDeviceInformation();
        if (deviceInformation == null || deviceInformation.isUppDevice()) {
            try {
                // If the sleep is interrupted, the error is logged and start carries on without
                // the full delay.
                Thread.sleep(REMOVE_CARD_DELAY_MS);
            } catch (InterruptedException exception) {
                commerceLogger.error("Could not delay 33.01 status message to RBA");
            }
        }

        // Example: with the skip flag false and a status other than INSERTED, isCardInserted is
        // false and removed() fires at once without showing any message.
        boolean isCardInserted = shouldSkipCardInsertedCheck || operation.retrieveEmvStatus().getEmvCardInsertedStatus() == IngenicoEmvCardInsertedStatus.INSERTED;
        if (isCardInserted) {
            if (initial) {
                operation.showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.REMOVE_CARD), null);
            }
        } else {
            listener.removed();
        }
    }

    @Override
    public void handleStatusUpdate(CardStatusResponse cardStatus) {
        // Only a REMOVED status completes this state; every other card status is ignored.
        if (cardStatus.getCardStatus() == IngenicoCardStatus.REMOVED) {
            listener.removed();
        }
    }

    public interface Listener {
        void removed();
    }
}
