/*
 * Implements ResponseHandler by ignoring every response it receives, so a subclass that overrides
 * only some callbacks silently drops all the others. The only observable behaviour is a debug log
 * on authorization confirmation. Both loggers are created under DefaultTransactionFlow rather than
 * this class, so that log line appears under the transaction flow's logger name.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultResponseHandler implements ResponseHandler {

    /**
     * Named after DefaultTransactionFlow, so log filtering by this class's name will not catch
     * this output.
     */
    private static final Logger logger = LoggerFactory.getLogger(DefaultTransactionFlow.class);
    /**
     * Wraps the same logger so that the debug call in the confirmation handler goes through
     * CommerceLogger.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, DefaultTransactionFlow.class.getName());

    @Override
    public void handleOffline(final OfflineResponse response) {
        // do nothing
    }

    @Override
    public void handleCardRead(final CardReadResponse response) {
        // do nothing
    }

    @Override
    public void handleCardStatus(final CardStatusResponse response) {
        // do nothing
    }

    @Override
    public void handleHardReset(final HardResetResponse response) {
        // do nothing
    }

    @Override
    public void handleAmount(final AmountResponse response) {
        // do nothing
    }

    @Override
    public void handleDiscoverDevices(final DiscoverDevicesResponse response) {
        // do nothing
    }

    @Override
    public void handleSignature(final SignatureResponse response) {
        // do nothing
    }

    @Override
    public void handleAlphaNumericInput(final AlphaNumericInputResponse response) {
        // do nothing
    }

    @Override
    public void handleFormEntry(final FormEntryResponse response) {
        // do nothing
    }

    @Override
    public void handlePinEntry(final PinEntryResponse response) {
        // do nothing
    }

    @Override
    public void handleEmvInitiation(EmvInitiationResponse response) {
        // do nothing
    }

    @Override
    public void handleEmvStatus(EmvStatusResponse response) {
        // do nothing
    }

    @Override
    public void handleEmvPreparation(EmvPreparationResponse response) {
        // do nothing
    }

    @Override
    public void handleEmvAuthorizationRequest(EmvAuthorizationRequestResponse response) {
        // do nothing
    }

    @Override
    public void handleEmvAuthorization(EmvAuthorizationResponse response) {
        // do nothing
    }

    /**
     * The only callback here that leaves a trace, which makes an unhandled authorization
     * confirmation visible in debug logs.
     */
    @Override
    public void handleEmvAuthorizationConfirmation(EmvAuthorizationConfirmationResponse response) {
        // do nothing
        commerceLogger.debug("DefaultResponseHandler.handleEmvAuthorizationConfirmation - do nothing");
    }

    @Override
    public void handleEmvTerminate(EmvTerminateResponse response) {
        // do nothing
    }

    @Override
    public void handleEmvTerminalCapabilities(EmvTerminalCapabilitiesResponse response) {
        // do nothing
    }

    @Override
    public void handleEmvExtApplicationSelectionRequest(EmvExtApplicationSelectionRequestResponse response) {
        // do nothing
    }

    @Override
    public void handleAuthorization(AuthorizationResponse response) {
        // do nothing
    }

    @Override
    public void handleFileWrite(FileWriteResponse response) {
        // do nothing
    }

    /**
     * The generic entry point is a no-op as well, so a plain Response reaching this handler is
     * dropped.
     */
    @Override
    public void handle(final Response response) {
        // do nothing
    }

    @Override
    public void handleMenuResponse(MenuResponse response) {
        //do nothing
    }

    @Override
    public void handleManualCardEntry(ManualCardEntryResponse response) {
        // do nothing
    }

    @Override
    public void handleUpdateFormElement(UpdateFormElementResponse response) {
        // do nothing
    }
}
