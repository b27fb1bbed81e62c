/*
 * Selects a card-data processing strategy from the card source and the device information cached
 * by the wrapper, then wires it to the parent flow and wrapper. Subclasses implement
 * processCardData and override only the hooks they need. Most hooks by default do nothing or
 * return false; allowsRetry returns true. The suspended flag is plain state that callers set and
 * read. prepareToAuthorize reports readiness at once through its listener unless a subclass
 * overrides it.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.EmvAuthorizationConfirmationResponse;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

/**
 * This class represents the strategy that we follow to process card data.
 * Card data processing differs for these main card reading paths:
 * - magnetic (fallback)
 * - contact
 * - contactless
 *
 * This class is the parent class for strategies for each card reading path.
 */
public abstract class CardDataProcessingStrategy {
    protected DefaultTransactionFlow transactionFlow;
    protected IngenicoRbaWrapper rbaWrapper;

    private boolean suspended;

    /**
     * Get a strategy for the specified card source.
     * @param toCardSource the card source
     * @return CardDataProcessingStrategy
     */
    static CardDataProcessingStrategy createForCardSource(IngenicoCardSource toCardSource, DefaultTransactionFlow parentFlow, IngenicoRbaWrapper rbaWrapper) {
        CardDataProcessingStrategy newStrategy;

        // Only the cached device information is consulted. When none is cached yet, every card
        // source falls back to swipe or manual entry, so the chip strategies are picked only once
        // the device type is known.
        IngenicoDeviceInformation deviceInformation = rbaWrapper.getDeviceInformationCached();

        if (deviceInformation != null) {
            // Example: CHIP_CONTACT on a device whose isRbaDevice is true gets
            // EmvContactRbaStrategy, and a UPP device gets EmvContactUppStrategy. Any other device
            // gets the generic contact strategy. The RBA check runs first, so a device answering
            // true to both checks is treated as RBA.
            switch (toCardSource) {
                case CHIP_CONTACT:
                    if (deviceInformation.isRbaDevice()) {
                        newStrategy = new EmvContactRbaStrategy();
                    } else if (deviceInformation.isUppDevice()) {
                        newStrategy = new EmvContactUppStrategy();
                    } else {
                        newStrategy = new EmvContactProcessingStrategy();
                    }
                    break;
                // Contactless has two outcomes only: RBA devices get the RBA strategy, and every
                // other device, UPP or not, gets the UPP/Axium strategy.
                case CHIP_PROXIMITY:
                    if (deviceInformation.isRbaDevice()) {
                        newStrategy = new ContactlessRbaProcessingStrategy();
                    } else {
                        newStrategy = new ContactlessUppAxiumProcessingStrategy();
                    }
                    break;
                // Quick chip ignores the device type and always gets the same strategy.
                case QUICK_CHIP_CONTACT:
                    newStrategy = new EmvContactQuickChipStrategy();
                    break;
                // Any card source not listed above is handled as swipe or manual entry.
                default:
                    newStrategy = new SwipeOrManualEntryProcessingStrategy();
                    break;
            }
        } else {
            newStrategy = new SwipeOrManualEntryProcessingStrategy();
        }

        // These fields are assigned after construction, so subclass constructors cannot use
        // rbaWrapper or transactionFlow.
        newStrategy.rbaWrapper = rbaWrapper;
        newStrategy.transactionFlow = parentFlow;

        return newStrategy;
    }

    void setSuspended(boolean willSuspend) {
        suspended = willSuspend;
    }

    boolean isSuspended() {
        return suspended;
    }

    boolean requiresEmvAuthorization(IngenicoEmvAuthorizationRequest request) {
        return false;
    }

    boolean isDeferredPrompt() {
        return false;
    }

    void onCardRemovedHook() {
    }

    void onCardReadHook() {
    }

    boolean allowsRetry() {
        return true;
    }

    abstract void processCardData();

    void resumePrompting(Runnable populatePrompts) {
    }

    void onEligibilityLookupChanged(boolean inProcessOfCardEligibilityLookup) {
    }

    /**
     * A null callback is passed, so whether the AUTHORIZING message actually appeared is never
     * observed here.
     */
    void showAuthorizingMessage() {
        new IngenicoOperation(rbaWrapper).showPredefinedMessage(
                new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.AUTHORIZING),
                null);
    }

    void prepareToAuthorize(PrepareToAuthorizeListener listener) {
        listener.onReadyToAuthorize();
    }

    boolean isAwaitingCardRemoval() {
        return false;
    }

    void onTransactionStart() {
    }

    void onTransactionEnd() {
    }

    void onTransactionCancel() {
    }

    /**
     * Reports cancellation on the device to the parent flow as a transaction failure with the
     * CancelledOnDevice card read error.
     */
    void failCancelledOnDevice() {
        transactionFlow.onStateSetTransactionFailure(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice, false);
    }

    boolean handleEmvAuthorizationConfirmation(EmvAuthorizationConfirmationResponse response) {
        return false;
    }

    boolean handleWrapperError(IngenicoRbaWrapperError error) {
        return false;
    }

    /**
     * Callback for prepareToAuthorize: either authorization may go ahead now, or the flow must
     * first be resumed on the card reader.
     */
    public interface PrepareToAuthorizeListener {
        void onReadyToAuthorize();

        void onNeedsToResumeTransactionFlowOnCardReader();
    }
}
