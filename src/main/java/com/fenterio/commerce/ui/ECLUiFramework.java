package com.fenterio.commerce.ui;

import com.fenterio.commerce.ECLCardReaderTransactionDetails;
import com.fenterio.commerce.ECLDccEligibilityInfo;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLGeneralOperationWithReturnPayloadListener;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import nornelin.content.Activity;

/**
 *   ECLUiFramework.java
 *   Interface to let an application define how libECL interacts with the user
 */
@CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
public interface ECLUiFramework {
    /**
     * A request from libECL for the user to select an EMV application. This method will not be called if there is only
     * one suitable EMV application for this transaction.
     *
     * @param emvApplicationSelectionPayload A payload containing data relevant to this request
     * @param languageInformation            An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener       A listener to which the UI framework can reply the user's choice
     */
    public void displayEmvApplicationSelectionPrompt(ECLEmvApplicationSelectionPayload emvApplicationSelectionPayload,
                                                     ECLLanguageInformation languageInformation,
                                                     ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL to display a message to the user
     *
     * @param displayMessagePayload    A payload containing data relevant to this request
     * @param languageInformation      An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener A listener to which the UI framework can reply when the message has been
     *                                 displayed
     */
    public void displayMessage(ECLDisplayMessagePayload displayMessagePayload,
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
    public void displayGratuityCustomizedAmountPrompt(ECLNumberInputPayload numberInputPayload,
                                                      ECLLanguageInformation languageInformation,
                                                      ECLGeneralOperationWithReturnPayloadListener<String> generalOperationWithReturnPayloadListener);

    /**
     * A request from libECL for the user to select a suggested gratuity amount
     * <p/>
     * ECLGratuityQuickValue objects show up for libECL in a chronologically appropriate order, with earlier
     * element at lower indexes. This does not necessarily imply that the object in a particular should show up
     * earlier in the UI. For example, in the US, when displaying prompts in English, ECLUiFramework developers
     * would want gratuity quick values to read from left to right, but in Arabic prompts, this would go from
     * right to left
     *
     * @param gratuitySelectionPayload
     *                       A payload containing data relevant to this request
     * @param languageInformation
     *                       An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can reply the user's choice
     */
    public void displayGratuitySelectionPrompt(ECLGratuitySelectionPayload gratuitySelectionPayload,
                                               ECLLanguageInformation languageInformation,
                                               ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to confirm that they wish to proceed with a transaction for a specified
     * gratuity amount
     *
     * @param gratuityConfirmationAmount
     *                       The transaction total, including gratuity
     * @param languageInformation
     *                       An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can reply the user's choice
     */
    public void displayGratuityAmountConfirmationPrompt(ECLMoney gratuityConfirmationAmount,
                                                        ECLLanguageInformation languageInformation,
                                                        ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to enter a card using their preferred card read method
     *
     * @param cardReadPromptPayload
     *                       A payload containing data relevant to this request
     * @param languageInformation
     *                       An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can indicate when the prompt has been displayed
     */
    public void displayCardReadPrompt(ECLCardReadPromptPayload cardReadPromptPayload,
                                      ECLLanguageInformation languageInformation,
                                      ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to enter their card's PIN
     *
     * @param languageInformation
     *                     An ECLLanguageInformation payload containing language ID
     * @param activityListener
     *                     A listener to which the UI framework can reply the PIN entry activity instance
     */
    public void displayPinEntryPrompt(ECLLanguageInformation languageInformation,
                                      ECLGeneralOperationWithReturnPayloadListener<Activity> activityListener);

    /**
     * A message from libECL informing that the amount of PIN digits entered
     * by the customer has changed
     * @param languageInformation
     *                       An ECLLanguageInformation payload containing language ID
     * @param pinCharactersEntered
     *                       The current number of digits entered by the customer
     * @param pinCharactersRemaining
     *                       The amount PIN digits that remain to be entered by
     *                       the customer
     */
    public void updatePinEntryPrompt(ECLLanguageInformation languageInformation,
                                     int pinCharactersEntered,
                                     int pinCharactersRemaining);

    /**
     * A request from libECL for the user to select a payment type
     *
     * @param languageInformation
     *                       An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can reply the user's choice
     */
    public void displayPaymentTypeSelectionPrompt(ECLLanguageInformation languageInformation,
                                                  ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to confirm that they wish to proceed with a transaction, given a specified
     * surcharge, using the card they just swiped
     *
     * @param surchargeConfirmationPayload
     *                       A payload containing data relevant to this request
     * @param languageInformation
     *                       An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can reply the user's choice
     */
    public void displaySurchargeConfirmationPrompt(ECLSurchargeConfirmationPayload surchargeConfirmationPayload,
                                                   ECLLanguageInformation languageInformation,
                                                   ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to confirm acceptance of Dynamic Currency Conversion.
     *
     * @param paymentServerDccInfo
     *                       A payload containing data relevant to this request
     * @param languageInformation
     *                       An ECLLanguageInformation payload containing language ID
     * @param generalOperationListener
     *                       A listener to which the UI framework can reply the user's choice
     */
    public void displayDccConfirmation(ECLDccEligibilityInfo paymentServerDccInfo,
                                       ECLLanguageInformation languageInformation,
                                       ECLGeneralOperationListener generalOperationListener);

    /**
     * A request from libECL for the user to enter an AVS Postal Code.
     *
     * @param avsPostalCodePayload
     *                                 A payload containing data relevant to this request
     * @param languageInformation
     *                                 An ECLLanguageInformation payload containing language ID
     * @param generalOperationWithReturnPayloadListener
     *                                 A listener to which the UI framework can reply the input value
     */
    public void displayAvsPostalCodePrompted(ECLNumberInputPayload avsPostalCodePayload,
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
    public void displayManualKeyEntry(Boolean reason,
                                      ECLLanguageInformation languageInformation,
                                      ECLGeneralOperationWithReturnPayloadListener<ECLCardReaderTransactionDetails.ManualCardData> generalOperationWithReturnPayloadListener);

    /**
     * To allow SDK client to have customized uiElements per transaction.
     * These uiElements can be pictures/strings
     * @param uiElement
     *                         ECLUiElementID key
     * @param imageResourceId
     *                         Resource ID of the picture or string to use for the element
     */
    public ECLUiFramework setUiElementId(ECLUiElementID uiElement, int imageResourceId);


    /**
     * Resets the UI element customizations.
     */
    public void reset();
}
