/*
 * Moves each UI framework callback of a card reader transaction onto the ECLDispatcher. Every
 * ECLUiFrameworkListener method captures its arguments in a lambda, hands it to
 * dispatcher.postRunnable and returns. The runnable later calls the same method on the wrapped
 * listener with the same arguments. The class holds no state besides its two final references, so
 * callers on different threads share only the dispatcher, and the order in which the posted calls
 * run is left to it. Reply listeners travel inside the runnable, so whoever answers a prompt does
 * so from wherever the wrapped listener calls them.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.ui.ECLCardReadPromptPayload;
import com.fenterio.commerce.ui.ECLDisplayMessagePayload;
import com.fenterio.commerce.ui.ECLEmvApplicationSelectionPayload;
import com.fenterio.commerce.ui.ECLGratuitySelectionPayload;
import com.fenterio.commerce.ui.ECLNumberInputPayload;
import com.fenterio.commerce.ui.ECLSurchargeConfirmationPayload;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

/**
 * Wraps the UI framework listener handed to a card reader transaction. Every prompt and update is
 * posted to the dispatcher; the reply listeners are passed on unchanged, so the UI answers the
 * reader directly.
 */
public class UiFrameworkListenerDispatcher implements ECLUiFrameworkListener {
    /**
     * Read only inside the posted runnables, so a null listener is not noticed when the object is
     * built but only when one of the runnables runs.
     */
    private final ECLUiFrameworkListener listener;
    /**
     * Takes every callback as a Runnable; a null dispatcher fails on the first callback, in the
     * calling thread rather than on the dispatcher.
     */
    private final ECLDispatcher dispatcher;

    /**
     * Package-private, so only code in this package wraps a listener; neither argument is checked.
     */
    UiFrameworkListenerDispatcher(ECLUiFrameworkListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void transactionStatusUpdateBeingAuthorized(final ECLLanguageInformation languageInformation,
                                                       final ECLGeneralOperationListener generalOperationListener) {
        // The lambda captures the parameter references as they are at call time; the objects
        // themselves are shared with the runnable, so the wrapped listener sees them in whatever
        // state they are in when the runnable runs.
        dispatcher.postRunnable(() -> listener.transactionStatusUpdateBeingAuthorized(languageInformation, generalOperationListener));
    }

    @Override
    public void transactionAuthorizationResponseReceived(final ECLTransactionAuthorizationResult transactionAuthorizationResult,
                                                         final ECLLanguageInformation languageInformation,
                                                         final ECLGeneralOperationListener generalOperationListener) {
        // The authorization result is handed over by reference, so any change made to it between
        // posting and running is what the UI receives.
        dispatcher.postRunnable(() -> listener.transactionAuthorizationResponseReceived(transactionAuthorizationResult, languageInformation, generalOperationListener));
    }

    @Override
    public void transactionEmvApplicationSelectionPrompted(final ECLEmvApplicationSelectionPayload emvApplicationSelectionPayload,
                                                           final ECLLanguageInformation languageInformation,
                                                           final ECLGeneralOperationListener generalOperationListener) {
        dispatcher.postRunnable(() -> listener.transactionEmvApplicationSelectionPrompted(emvApplicationSelectionPayload, languageInformation, generalOperationListener));
    }

    @Override
    public void transactionDisplayMessage(final ECLDisplayMessagePayload displayMessagePayload,
                                          final ECLLanguageInformation languageInformation,
                                          final ECLGeneralOperationListener generalOperationListener) {
        dispatcher.postRunnable(() -> listener.transactionDisplayMessage(displayMessagePayload, languageInformation, generalOperationListener));
    }

    @Override
    public void transactionGratuityCustomizedAmountPrompted(final ECLNumberInputPayload numberInputPayload,
                                                            final ECLLanguageInformation languageInformation,
                                                            final ECLGeneralOperationWithReturnPayloadListener<String> generalOperationWithReturnPayloadListener) {
        // The reply listener keeps its String payload type unchanged, so the amount the UI enters
        // comes back on the same listener the caller passed in.
        dispatcher.postRunnable(() -> listener.transactionGratuityCustomizedAmountPrompted(numberInputPayload, languageInformation, generalOperationWithReturnPayloadListener));
    }

    @Override
    public void transactionGratuitySelectionPrompted(final ECLGratuitySelectionPayload gratuitySelectionPayload,
                                                     final ECLLanguageInformation languageInformation,
                                                     final ECLGeneralOperationListener generalOperationListener) {
        dispatcher.postRunnable(() -> listener.transactionGratuitySelectionPrompted(gratuitySelectionPayload, languageInformation, generalOperationListener));
    }

    @Override
    public void transactionGratuityConfirmationPrompted(final ECLMoney gratuityConfirmationAmount,
                                                        final ECLLanguageInformation languageInformation,
                                                        final ECLGeneralOperationListener generalOperationListener) {
        dispatcher.postRunnable(() -> listener.transactionGratuityConfirmationPrompted(gratuityConfirmationAmount, languageInformation, generalOperationListener));
    }

    @Override
    public void transactionCardReadPrompted(final ECLCardReadPromptPayload cardReadPromptPayload,
                                            final ECLLanguageInformation languageInformation,
                                            final ECLGeneralOperationListener generalOperationListener) {
        // This call does not wait on the wrapped listener; when the card read prompt actually
        // appears depends on when the dispatcher runs the runnable.
        dispatcher.postRunnable(() -> listener.transactionCardReadPrompted(cardReadPromptPayload, languageInformation, generalOperationListener));
    }

    @Override
    public void transactionEmvContactlessReadLedUpdate(final ECLLanguageInformation languageInformation,
                                                       final int ledIndex,
                                                       final boolean ledState) {
        // ledIndex and ledState are primitives copied into the lambda, so each posted runnable
        // carries the values of its own call. A burst of LED updates therefore posts one runnable
        // per update, and none is merged or dropped here.
        dispatcher.postRunnable(() -> listener.transactionEmvContactlessReadLedUpdate(languageInformation, ledIndex, ledState));
    }

    @Override
    public void transactionEmvContactlessReadResultUpdate(final ECLLanguageInformation languageInformation,
                                                          final EmvContactlessReadResult emvContactlessReadResult) {
        dispatcher.postRunnable(() -> listener.transactionEmvContactlessReadResultUpdate(languageInformation, emvContactlessReadResult));
    }

    @Override
    public void transactionPinEntryPrompted(final ECLLanguageInformation languageInformation) {
        // Only the language information is passed on; the prompt carries no reply listener.
        dispatcher.postRunnable(() -> listener.transactionPinEntryPrompted(languageInformation));
    }

    @Override
    public void transactionPinEntryPromptUpdate(final ECLLanguageInformation languageInformation,
                                                final int charactersEntered,
                                                final int charactersRemaining) {
        // Both counts are copied when this call is made, so each posted update shows the counts of
        // its own keypress even if later updates are posted before it runs.
        dispatcher.postRunnable(() -> listener.transactionPinEntryPromptUpdate(languageInformation, charactersEntered, charactersRemaining));
    }

    @Override
    public void transactionPinEntrySucceeded(final ECLLanguageInformation languageInformation) {
        dispatcher.postRunnable(() -> listener.transactionPinEntrySucceeded(languageInformation));
    }

    @Override
    public void transactionPaymentTypeSelectionPrompted(final ECLLanguageInformation languageInformation,
                                                        final ECLGeneralOperationListener generalOperationListener) {
        dispatcher.postRunnable(() -> listener.transactionPaymentTypeSelectionPrompted(languageInformation, generalOperationListener));
    }

    @Override
    public void transactionSurchargeConfirmationPrompted(final ECLSurchargeConfirmationPayload surchargeConfirmationPayload,
                                                         final ECLLanguageInformation languageInformation,
                                                         final ECLGeneralOperationListener generalOperationListener) {
        // The surcharge payload goes to the wrapped listener as is; this class neither inspects
        // nor changes it.
        dispatcher.postRunnable(() -> listener.transactionSurchargeConfirmationPrompted(surchargeConfirmationPayload, languageInformation, generalOperationListener));
    }

    @Override
    public void transactionAvsPostalCodePrompted(final ECLNumberInputPayload avsPostalCodePayload,
                                                 final ECLLanguageInformation languageInformation,
                                                 final ECLGeneralOperationWithReturnPayloadListener<String> generalOperationWithReturnPayloadListener) {
        dispatcher.postRunnable(() -> listener.transactionAvsPostalCodePrompted(avsPostalCodePayload, languageInformation, generalOperationWithReturnPayloadListener));
    }

    @Override
    public void transactionRequireManualKeyEntry(final Boolean reason,
                                                 final ECLLanguageInformation languageInformation,
                                                 final ECLGeneralOperationWithReturnPayloadListener<ECLCardReaderTransactionDetails.ManualCardData> generalOperationWithReturnPayloadListener) {
        // reason is a boxed Boolean and is passed on as it is, null included, without being turned
        // into true or false.
        dispatcher.postRunnable(() -> listener.transactionRequireManualKeyEntry(reason, languageInformation, generalOperationWithReturnPayloadListener));
    }
}
