package com.fenterio.commerce.ui;

import com.fenterio.commerce.ECLCardReaderTransactionDetails;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLGeneralOperationWithReturnPayloadListener;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 *   ECLUiFrameworkListener.java
 *   Interface to let applications respond to the status of the current transaction in whatever way the application
 *   developer sees fit
 */
@CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
public interface ECLUiFrameworkListener {
    /**
     * A notification from libECL that a transaction is being authorized
     *
     * @param languageInformation      An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener A listener to which the UI framework can let libECL know it has finished any UI processing
     */
    public void transactionStatusUpdateBeingAuthorized(ECLLanguageInformation languageInformation,
                                                       ECLGeneralOperationListener generalOperationListener);

    /**
     * A notification from libECL that a transaction has been completed
     * @param transactionAuthorizationResult A payload containing relevant data for this notification
     * @param languageInformation            An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener       A listener to which the UI framework can let libECL know it has finished any UI processing
     */
    public void transactionAuthorizationResponseReceived(ECLTransactionAuthorizationResult transactionAuthorizationResult,
                                                         ECLLanguageInformation languageInformation,
                                                         ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to select an EMV application. This method will not be called if there is only
     * one suitable EMV application for this transaction.
     *
     * @param emvApplicationSelectionPayload A payload containing data relevant to this request
     * @param languageInformation            An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener       A listener to which the UI framework can reply the user's choice
     */
    public void transactionEmvApplicationSelectionPrompted(ECLEmvApplicationSelectionPayload emvApplicationSelectionPayload,
                                                           ECLLanguageInformation languageInformation,
                                                           ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL to display a message to the user
     *
     * @param displayMessagePayload    A payload containing data relevant to this request
     * @param languageInformation      An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener A listener to which the UI framework can reply when the message has been displayed
     */
    public void transactionDisplayMessage(ECLDisplayMessagePayload displayMessagePayload,
                                          ECLLanguageInformation languageInformation,
                                          ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to enter a number
     *
     * @param numberInputPayload             A payload containing data relevant to this request
     * @param languageInformation            An ECLLanguageInformation payload containing language ID
     * @param generalOperationWithReturnPayloadListener
     *                                       A listener to which the UI framework can reply the input value
     */
    public void transactionGratuityCustomizedAmountPrompted(ECLNumberInputPayload numberInputPayload,
                                                            ECLLanguageInformation languageInformation,
                                                            ECLGeneralOperationWithReturnPayloadListener<String> generalOperationWithReturnPayloadListener);

    /**
     * A request from libECL for the user to select a suggested gratuity amount
     *
     * ECLGratuityQuickValue objects show up for libECL in a chronologically appropriate order, with earlier
     * element at lower indexes. This does not necessarily imply that the object in a particular should show up
     * earlier in the UI. For example, in the US, when displaying prompts in English, ECLUiFramework developers
     * would want gratuity quick values to read from left to right, but in Arabic prompts, this would go from
     * right to left
     *
     * @param gratuitySelectionPayload A payload containing data relevant to this request
     * @param languageInformation            An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can reply the user's choice
     */
    public void transactionGratuitySelectionPrompted(ECLGratuitySelectionPayload gratuitySelectionPayload,
                                                     ECLLanguageInformation languageInformation,
                                                     ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to confirm that they wish to proceed with a transaction for a specified
     * gratuity amount
     *
     * @param gratuityConfirmationAmount
     *                       The transaction total, including gratuity
     * @param languageInformation            An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can reply the user's choice
     */
    public void transactionGratuityConfirmationPrompted(ECLMoney gratuityConfirmationAmount,
                                                        ECLLanguageInformation languageInformation,
                                                        ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to enter a card using their preferred card read method
     *
     * @param cardReadPromptPayload
     *                       A payload containing data relevant to this request
     * @param languageInformation            An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can indicate when the prompt has been displayed
     */
    public void transactionCardReadPrompted(ECLCardReadPromptPayload cardReadPromptPayload,
                                            ECLLanguageInformation languageInformation,
                                            ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL to update the state of the contactless read LED
     *
     * @param languageInformation     An ECLLanguageInformation payload containing language ID
     * @param ledIndex                The number of the LED being addressed
     * @param ledState                The state to set the LED to
     */
    public void transactionEmvContactlessReadLedUpdate(ECLLanguageInformation languageInformation,
                                                       int ledIndex,
                                                       boolean ledState);

    /**
     * A notification from libECL for the user that the outcome of a contactless read has occurred
     *
     * @param languageInformation        An ECLLanguageInformation payload containing language ID
     * @param emvContactlessReadResult   The result of the contactless read
     */
    public void transactionEmvContactlessReadResultUpdate(ECLLanguageInformation languageInformation,
                                                          EmvContactlessReadResult emvContactlessReadResult);

    /**
     * A notification from libECL to suggest that the PIN now be entered.
     *
     * @param languageInformation        An ECLLanguageInformation payload containing language ID
     */
    public void transactionPinEntryPrompted(ECLLanguageInformation languageInformation);

    /**
     * An update from libECL informing of the amount of characters
     * entered for the PIN on the current transaction.
     *
     * @param languageInformation
     *                              An ECLLanguageInformation payload containing language ID
     * @param charactersEntered
     *                              The current number of characters the merchant
     *                              has entered
     * @param charactersRemaining
     *                              The amount of digits that are yet to be
     *                              entered by the merchant
     */
    public void transactionPinEntryPromptUpdate(ECLLanguageInformation languageInformation,
                                                int charactersEntered,
                                                int charactersRemaining);

    /**
     * A notification from libECL that the PIN has been entered.
     *
     * @param languageInformation        An ECLLanguageInformation payload containing language ID
     */
    public void transactionPinEntrySucceeded(ECLLanguageInformation languageInformation);

    /**
     * A request from libECL for the user to select a payment type
     *
     * @param languageInformation            An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can reply the user's choice
     */
    public void transactionPaymentTypeSelectionPrompted(ECLLanguageInformation languageInformation,
                                                        ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to confirm that they wish to proceed with a transaction, given a specified
     * surcharge, using the card they just swiped
     *
     * @param surchargeConfirmationPayload
     *                       A payload containing data relevant to this request
     * @param languageInformation            An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can reply the user's choice
     */
    public void transactionSurchargeConfirmationPrompted(ECLSurchargeConfirmationPayload surchargeConfirmationPayload,
                                                         ECLLanguageInformation languageInformation,
                                                         ECLGeneralOperationListener generalOperationListener);
    /**
     * A request from libECL for the user to enter Postal Code for AVS.
     *
     * @param avsPostalCodePayload
     *                               A payload containing data relevant to this request
     * @param languageInformation            An ECLLanguageInformation payload containing language ID
     * @param generalOperationWithReturnPayloadListener
     *                               A listener to which the UI framework can reply the user's choice
     */
    public void transactionAvsPostalCodePrompted(ECLNumberInputPayload avsPostalCodePayload,
                                                 ECLLanguageInformation languageInformation,
                                                 ECLGeneralOperationWithReturnPayloadListener<String> generalOperationWithReturnPayloadListener);
    /**
     * This will allow the merchant to manually enter card details.
     *
     * @param reason
     *                                 Reason why the merchant needs to enter manual details. This value may be helpful to communicate the cause to merchant.
     * @param languageInformation
     *                                 An LanguageInformation payload containing language ID
     * @param generalOperationWithReturnPayloadListener
     *                                 A listener to which the UI framework can reply the merchant's card entry details
     */
    public void transactionRequireManualKeyEntry(Boolean reason,
                                                 ECLLanguageInformation languageInformation,
                                                 ECLGeneralOperationWithReturnPayloadListener<ECLCardReaderTransactionDetails.ManualCardData> generalOperationWithReturnPayloadListener);

    /**
     * This is the outcome passed to transactionEmvContactlessReadResultUpdate. Only SUCCESS
     * reports a successful read; every other constant is some other outcome, and a few name a
     * different interface to move to. A switch over this enum should keep a default branch,
     * because a constant added later would otherwise go unhandled. Ordinals follow declaration
     * order, so adding a value in the middle renumbers every value after it.
     */
    public enum EmvContactlessReadResult {
        /**
         * This reports an unsuccessful read without naming another interface to try.
         */
        FAILED,
        SUCCESS,
        /**
         * This differs from SWITCH_INTERFACE_CHIP below by also naming swipe, so the prompt should
         * offer both methods only for this value.
         */
        SWITCH_INTERFACE_CHIP_SWIPE,
        /**
         * This names the chip interface alone.
         */
        SWITCH_INTERFACE_CHIP,
        CONSUMER_INTERACTION,
        ABORT,
        /**
         * This is a distinct outcome for two cards being presented together, separate from a plain
         * failure.
         */
        TWO_CARDS,
        /**
         * This names a repeat tap with the same card, rather than a switch to another interface.
         */
        RE_TAP_SAME,
        /**
         * This names a card without contactless support.
         */
        CONTACTLESS_NOT_SUPPORTED
    }
}
