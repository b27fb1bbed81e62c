/*
 * Supplies the defaults that every transaction-flow state inherits: a logger named after the
 * concrete subclass, access to the shared configuration helper, and fixed or no-op answers for
 * each flow hook. Subclasses must supply getState and start, and override only the callbacks and
 * queries they need. Unhandled terminal messages, ext responses, card reads and manual entries are
 * written to the debug log, while status updates are dropped silently.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.CardReadResponse;
import com.fenterio.terminal.ingenico.CardStatusResponse;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.ManualCardEntryResponse;
import com.fenterio.terminal.ingenico.Response;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTransactionState {

    /**
     * Uses getClass, so log output carries the concrete state's name rather than this base class.
     */
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, this.getClass().getName());
    /**
     * Fetched once per state object at construction and exposed to the package through
     * getConfigHelper.
     */
    private final IngenicoConfigurationHelper configHelper = IngenicoConfigurationHelper.getInstance();

    public abstract TransactionFlowState getState();

    public abstract void start();

    public void handleRbaMessage(MESSAGE_ID messageId) { logUnhandledMessage(messageId); }

    public void handleExtResponse(IngenicoExtResponse extResponse) { logUnhandledExtResponse(extResponse); }

    /**
     * Unlike the other handlers, status updates are ignored without logging.
     */
    public void handleStatusUpdate(CardStatusResponse status) { }

    public void handleCardRead(CardReadResponse cardRead) { logUnhandledResponse(cardRead); }

    public void handleManualCardEntry(ManualCardEntryResponse manualCardEntry) { logUnhandledResponse(manualCardEntry); }

    private void logUnhandledResponse(Response response) {
        commerceLogger.debug("RBA Response not handled by state ({})", response);
    }

    protected void logUnhandledMessage(MESSAGE_ID messageId) {
        commerceLogger.debug(String.format("RBA Callback Message not handled by state (%s)", messageId));
    }

    protected void logUnhandledExtResponse(IngenicoExtResponse extResponse) {
        commerceLogger.debug(String.format("Ext Callback Response not handled by state (%s)", extResponse));
    }

    public boolean isRetryableError(IngenicoRbaWrapperError error) {
        return false;
    }

    public boolean onTransactionCancel() {
        return false;
    }

    public boolean isAwaitingPin()
    {
        return false;
    }

    public boolean failCancelledOnDevice() {
        return false;
    }

    public boolean onCardRemovedHook() {
        return false;
    }

    public boolean isCardInsertionRequired() { return false; }

    public boolean isSignatureRequired() { return false; }

    public boolean isAuthorizationPending() { return false; }

    public boolean onTransactionEnd() {
        return false;
    }

    public boolean isEmvAuthorizationAccepted(IngenicoEmvAuthorizationResponse emvAuthorizationResponse) {
        return false;
    }

    /**
     * Defaults to true, as does isAwaitingCardRemoval; every other boolean query and hook here
     * defaults to false, so a state has to override each one it wants to answer differently.
     */
    public boolean isCancellableState() {
        return true;
    }

    /**
     * The three factory methods return null by default, so a state offers no error, recovery or
     * card-read successor unless it overrides them.
     */
    public BaseTransactionState createErrorState(IngenicoRbaWrapperError error, boolean isExternalError) {
        return null;
    }

    public BaseTransactionState createRecoveryState(IngenicoRbaWrapperError error, boolean isExternalError) {
        return null;
    }

    public BaseTransactionState createCardReadState(TransactionFlowCardReadListener transactionFlowCardReadListener,
                                                    IngenicoShowPredefinedMessageRequest messageToDisplayRequest) {
        return null;
    }

    public boolean isAwaitingCardRemoval() {
        return true;
    }

    public boolean onTransactionStart() {
        return false;
    }

    public boolean isValidForFlow(DefaultTransactionFlow transactionFlow) {
        return false;
    }

    IngenicoConfigurationHelper getConfigHelper() {
        return configHelper;
    }

    /**
     * Null by default; the matching restoreAttributes default ignores whatever map it is given.
     */
    public Map<String, Object> getResumeAttributes(boolean willResumeFromLanguageState) {
        return null;
    }

    public void restoreAttributes(Map<String, Object> attributes) {
    }

    public void onExit() {
    }
}
