/*
 * Implements the Ingenico flavour of DeviceOperation: it builds the text of RBA form messages,
 * rewrites the EMV XML configuration files for CA public keys and pinless-debit CVM limits, and
 * sends transaction-flow callbacks on to their next state. The class keeps no instance state of
 * its own. It works through singletons (IngenicoConfigurationHelper, IngenicoDeviceRegistry,
 * RbaOperationRouter, IngenicoRbaMessageSender) and through the wrapper and flow objects it is
 * given. Key updates take one path: composeEmvCapkUpdateStream calls the contact and contactless
 * composers, both of which go through composeEmvKeyUpdateItem and isKeyDataValid. The contactless
 * result may then pass through createFileStreamForPinlessDebitCvmLimits. Message fields are joined
 * with the 0x1C separator character.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.BmsInterface;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLTerminalOutputCapability;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoDccLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.UpdateType;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.IngenicoRbaMessageSender;
import com.fenterio.terminal.ingenico.transaction.CardReadTransactionState;
import com.fenterio.terminal.ingenico.transaction.ConfigurationCheckerFlow;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.EmvInitState;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAccountTypeSelectionListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPaymentTypeSelectionListener;
import com.fenterio.terminal.ingenico.util.CurrencyFormatter;
import com.fenterio.terminal.ingenico.util.EmvAidConstants;
import com.fenterio.terminal.ingenico.util.EmvXmlUtils;
import com.fenterio.terminal.ingenico.util.FilteredCurrencyFormatter;
import com.fenterio.terminal.ingenico.util.KeyFileSource;
import com.fenterio.terminal.ingenico.util.TdaXmlUtils;
import com.fenterio.terminal.ingenico.util.Utf8CurrencyFormatter;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The class declares no instance fields, only static tag constants and loggers, so each method's
 * behaviour depends only on its arguments and on the singletons it reads.
 */
public class IngenicoDeviceOperation implements DeviceOperation {

    /**
     * Tag of the container element that composeContactEmvKeyUpdateItem fills with CA public key
     * nodes in EMVCONTACT.XML.
     */
    private static final String CONTACT_CA_PUBLIC_KEYS_TAG = "0x1100";
    /**
     * Container tag that composeContactlessEmvKeyUpdateItem uses in EMVCLESS.XML; it differs from
     * the contact tag, so the two files are edited independently.
     */
    private static final String CONTACTLESS_CA_PUBLIC_KEYS_TAG = "0xBF918801";
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(IngenicoDeviceOperation.class);
    /**
     * Shared by every method that has no logger parameter, including the private key-update
     * helpers, which log with this one even when a caller passes its own.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(LOGGER, IngenicoDeviceOperation.class.getName());


    @Override
    public void actUponInvalidElementIdForAccountTypeSelection(
            TransactionFlowAccountTypeSelectionListener listener) {

        // An unrecognised element id from the account-type form is reported to the listener as a
        // cancellation on the device, not as a separate error.
        listener.onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
    }

    @Override
    public void actUponInvalidElementIdForPaymentTypeSelection(TransactionFlowPaymentTypeSelectionListener listener) {

        // Same mapping as for account-type selection: an unknown element id counts as a cancel on
        // the device.
        listener.onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
    }

    @Override
    public String buildDisplayTimeForShowingPredefinedMessage(int displayTime) {
        // The value -1 is sent as 0, and any other value is sent as given; for example, 5 yields
        // the separator followed by "t,5", and -1 yields the separator followed by "t,0".
        return "\u001ct," + (displayTime == -1 ? "0" : displayTime);
    }

    @Override
    public void actUponShowPredefinedMessageSuccess(
            IngenicoShowPredefinedMessageRequest predefinedMessageRequest, DefaultTransactionFlow transactionFlow) {
    }

    @Override
    public void cancelRetrieveCardData(ECLGeneralOperationListener operationListener, IngenicoRbaWrapper theWrapper) {

        // Cancelling is not supported here: the listener is told at once that the operation
        // failed, with the unsupported-feature code, and nothing is sent to the device.
        operationListener.completed(false, null, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void completeAuthResponseHandling(TransactionFlowAuthResponseListener listener,
                                             IngenicoAuthorizationResponse authorizationResponse) {

        // The authorization response is not examined here; the listener's state simply ends.
        listener.onStateFinished();
    }

    @Override
    public void composeCustomShowFormMessageForPaymentTypeSelection(
            IngenicoPaymentTypeSelectionRequest ingenicoPaymentTypeSelectionRequest, StringBuilder customShowFormMessage) {

        // The prompt field is written first, and then one field is appended for each allowed
        // payment type.
        customShowFormMessage.append('\u001c').append(String.format("TPROMPT6,%s", "6"));
        for (IngenicoPaymentType paymentType : ingenicoPaymentTypeSelectionRequest.getAllowedPaymentTypes()) {
            // Each allowed type shows a button named from its lower-cased id; an id of "CREDIT"
            // produces the field "Bbtncredit,S". Types that are not in the list get no field.
            customShowFormMessage.append('\u001c').append(String.format("Bbtn%s,S", paymentType.getId().toLowerCase()));
        }
    }

    @Override
    public List<KeyFileSource> composeEmvCapkUpdateStream(IngenicoKeysUpdateRequest keysUpdateRequest,
                                                          IngenicoConfigurationHelper ingenicoConfigurationHelper,
                                                          IngenicoRbaWrapperOperationListener ingenicoRbaWrapperOperationListener,
                                                          IngenicoRbaWrapper theWrapper) {
        // A null request, helper or wrapper makes the whole update return null before any file is
        // read.
        if (keysUpdateRequest == null) {
            return null;
        } else {

            if (ingenicoConfigurationHelper == null) {
                return null;
            } else {

                if (theWrapper == null) {
                    return null;
                } else {

                    // The contact file is built first. The contactless file is built only if the
                    // contact one succeeded, so a contact failure never touches EMVCLESS.XML.
                    KeyFileSource updateItemForContact = composeContactEmvKeyUpdateItem(keysUpdateRequest,
                            ingenicoConfigurationHelper, ingenicoRbaWrapperOperationListener, theWrapper);

                    if (updateItemForContact != null) {

                        KeyFileSource updateItemForContactless = composeContactlessEmvKeyUpdateItem(keysUpdateRequest,
                                ingenicoConfigurationHelper, ingenicoRbaWrapperOperationListener, theWrapper);

                        if (updateItemForContactless != null) {

                            // The returned list always has two entries, in order: the contact file
                            // first, then the contactless file.
                            ArrayList<KeyFileSource> updateItems = new ArrayList<>();

                            updateItems.add(updateItemForContact);
                            updateItems.add(updateItemForContactless);

                            return updateItems;
                        }
                    }

                    // Reached when either item came back null; the helpers have already done any
                    // listener notification and wrapper reset, so nothing more is done here.
                    return null;
                }
            }
        }
    }

    @Override
    public void composeGratuityQuickValueSelection(
            StringBuilder customShowFormMessage, List<ECLGratuityQuickValue> quickValues,
            IngenicoGratuityQuickValueSelectionRequest gratuityQuickValueSelectionRequest) {

        int quickValueCount = quickValues.size();
        // Read once before the loop; with one supported language or none, the language button is
        // hidden.
        boolean langChoiceSupported = IngenicoConfigurationHelper.getInstance().getSupportedLanguagesCount() > 1;

        StringBuilder quickValueDesc = new StringBuilder(32);
        StringBuilder quickValuePercentageFormatted = new StringBuilder(8);

        // set up for exactly 3 buttons; if there are less than 3 quick values -
        // just hide buttons in excess
        for (int quickValueIndex = 0; quickValueIndex < 3; quickValueIndex++) {

            // The button count is fixed at three. With two quick values, slots 1 and 2 get
            // descriptions and shown buttons, and slot 3 gets single-space text and a hidden
            // button.
            boolean quickValueAvailable = false;

            if (quickValueIndex < quickValueCount) {

                quickValueAvailable = true;

                ECLGratuityQuickValue quickValue = quickValues.get(quickValueIndex);
                // Fills both reusable buffers with this quick value's description text and its
                // formatted percentage, worked out against the request's base amount.
                IngenicoOperation.appendQuickValueDescription(quickValueDesc, quickValuePercentageFormatted,
                        gratuityQuickValueSelectionRequest.getBaseAmount(), quickValue);
            } else {

                // added so that the field is not empty
                quickValueDesc.append(" ");
                quickValuePercentageFormatted.append(" ");
            }

            customShowFormMessage.append('\u001c').append("QUICKVALUEDESC").append(quickValueIndex + 1);
            customShowFormMessage.append('\u001c').append("TQUICKVALUEDESC").append(quickValueIndex + 1)
                    .append(",").append(quickValueDesc);
            // Both buffers are reused for every slot, so each is cleared right after it is
            // appended; otherwise the next slot would carry the previous text.
            quickValueDesc.delete(0, quickValueDesc.length());

            // Override button caption with percentage of quick value
            customShowFormMessage.append('\u001c').append("Bbtn").append(quickValueIndex + 1)
                    .append(",").append(quickValueAvailable ? "S" : "H");

            // This second field for the same button sets its caption, after the field above has
            // set its visibility.
            customShowFormMessage.append('\u001c').append("Bbtn").append(quickValueIndex + 1)
                    .append(",").append(quickValuePercentageFormatted);
            quickValuePercentageFormatted.delete(0, quickValuePercentageFormatted.length());
        }

        // show/hide (Custom) button
        if (gratuityQuickValueSelectionRequest.isCustomEntryAllowed()) {
            // Nothing is appended when custom entry is not allowed, so the custom button keeps
            // whatever state the form itself defines.
            customShowFormMessage.append('\u001c').append("Bbtn4,S");
        }

        // show language change button if more than one language is supported
        customShowFormMessage.append('\u001c').append(langChoiceSupported ? "BbtnA,S" : "BbtnA,H");
    }

    /**
     * Determine which formatter to use for textual DCC amounts, depending on
     * the device type and its application version.
     *
     * @return {@link CurrencyFormatter} for the device.
     */
    @Override
    public CurrencyFormatter getDccAmountFormatter() {

        // If no device information is registered, the filtered formatter is used.
        IngenicoDeviceInformation deviceInformation = IngenicoDeviceRegistry.getInstance().getDeviceInformation();

        if (deviceInformation != null
                && deviceInformation.isUppDevice()
                && !ECLStringUtil.isNullOrEmpty(deviceInformation.getAppVersion(), true)) {
            // Versions are compared numerically, part by part. Non-UPP devices, or a missing
            // version, get the filtered formatter.
            if (IngenicoDeviceInformationFactory.compareVersionNumbers(deviceInformation.getAppVersion().trim(),
                    IngenicoDeviceInformationFactory.UPP_VERSION_7_82_01) >= 0) {
                return new Utf8CurrencyFormatter();
            }
        }

        return new FilteredCurrencyFormatter();
    }

    /**
     * @see com.fenterio.terminal.ingenico.DeviceOperation#addCurrencyFlagParametersForDccConfirmation(List
     * , IngenicoDccLookupOutcome)
     */
    @Override
    public void addCurrencyFlagParametersForDccConfirmation(List<ParamData> parameters, IngenicoDccLookupOutcome dccLookupOutcome) {
    }

    /**
     * @see com.fenterio.terminal.ingenico.DeviceOperation#createFileStreamForCommonDebitSettings(String, String, String, String, String, CommerceLogger)
     */
    @Override
    public InputStream createFileStreamForCommonDebitSettings(String visaChoice, String mastercardChoice,
                                                              String discoverChoice, String amexChoice,
                                                              String cupChoice, CommerceLogger logger) {

        // The file has one [EMV.BRAND] section. Only the Mastercard, Visa and Discover choices are
        // written, as brand.01, brand.02 and brand.05, and a null choice leaves its line out.
        StringBuilder contents = new StringBuilder();
        contents.append("[EMV.BRAND]\n");
        if (mastercardChoice != null) {
            contents.append("brand.01=").append(mastercardChoice).append("\n");
        }
        if (visaChoice != null) {
            contents.append("brand.02=").append(visaChoice).append("\n");
        }
        if (discoverChoice != null) {
            contents.append("brand.05=").append(discoverChoice).append("\n");
        }

        // Encoded as UTF-8 and held in memory; if all three choices are null, the stream holds
        // only the section header.
        return new ByteArrayInputStream(contents.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream createFileStreamForPinlessDebitCvmLimits(String filename, InputStream originalInputStream,
                                                                ECLMoney pinlessDebitAmount, boolean updateFullBundle,
                                                                final IngenicoRbaWrapperOperationListener operationListener,
                                                                CommerceLogger commerceLogger) {

        // When there is nothing to apply, a full-bundle update gets the original stream back
        // unchanged so the bundle can still be deployed, while a single-file update gets null.
        if (ECLStringUtil.isNullOrEmpty(filename, true) || pinlessDebitAmount == null) {
            if (updateFullBundle) {
                return originalInputStream;
            }
            return null;
        }
        try {
            Document emvClessPinlessDebitXmlDocument;
            InputStream emvContactlessStream = originalInputStream;
            // A single-file update ignores originalInputStream and edits the copy now on the
            // device, read from the /HOST/ directory into memory; if that read fails, the method
            // gives up and returns null.
            if (!updateFullBundle) {
                ByteArrayOutputStream xmlPlaceHolder = new ByteArrayOutputStream();
                ERROR_ID readFileStatus = RbaOperationRouter.INSTANCE.retrieveFileFromCardReader("/HOST/" + filename, xmlPlaceHolder);
                if (ERROR_ID.RESULT_SUCCESS == readFileStatus) {
                    emvContactlessStream = new ByteArrayInputStream(xmlPlaceHolder.toByteArray());
                } else {
                    if (commerceLogger != null) {
                        commerceLogger.error("createFileStreamForPinlessDebitCvmLimits: Could not get " + filename + " from device. ERROR_ID: " + readFileStatus);
                    }
                    return null;
                }
            }
            // In full-bundle mode this parse reads the caller's stream to its end, so a caller
            // that wants to reuse the stream after a null return has to rewind it.
            emvClessPinlessDebitXmlDocument = TdaXmlUtils.parseDocument(filename, emvContactlessStream, operationListener, commerceLogger);

            if (null == emvClessPinlessDebitXmlDocument) {
                return null;
            }

            // The threshold can only raise a limit, never lower it: with an amount of 5000, a
            // limit of 2500 is overwritten and a limit of 10000 is left alone.
            long pinlessDebitAmountLong = pinlessDebitAmount.getAmount();
            // Formatted once, padded to a width of 12, and reused as the new text for every AID
            // that needs raising.
            String pinlessDebitAmountString = DeviceOperationSelector.formatAmountPadded(pinlessDebitAmountLong, 12);
            for (String commonDebitAid : EmvAidConstants.COMMON_DEBIT_AIDS) {
                // Common debit AIDs with no CVM limit node in the document are skipped; no node is
                // created for them.
                Node cvmLimitNode = EmvXmlUtils.findCvmLimitNode(emvClessPinlessDebitXmlDocument, commonDebitAid);
                if (cvmLimitNode != null) {
                    long cvmLimitLong = EmvXmlUtils.parseCvmLimit(cvmLimitNode);
                    if (pinlessDebitAmountLong > cvmLimitLong) {
                        // Overwrite current cvm limit for specific AID
                        cvmLimitNode.setTextContent(pinlessDebitAmountString);
                        if (commerceLogger != null) {
                            commerceLogger.debug("cvm limit updated for " + commonDebitAid + ": " + pinlessDebitAmountString);
                        }
                    }
                }
            }
            // The whole document is serialized again, including nodes that were not changed.
            return IngenicoRbaWrapper.transformDocumentToInputStream(emvClessPinlessDebitXmlDocument);
        } catch (Exception e) {
            if (commerceLogger != null) {
                commerceLogger.debug("Unexpected problem while generating emv contactless pinless debit config file: {}", e.getMessage());
            }
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<ECLCardBrand, Long> retrieveEmvContactlessCvmLimits() {
        try {
            String filename = "EMVCLESS.XML";
            // Reads the bundled EMVCLESS.XML rather than the copy on the device, and passes no
            // listener to the parser.
            InputStream inputStream = IngenicoConfigurationHelper.getInstance().getCardReaderBundleFileInputStream(filename);
            Document emvContactlessStream = TdaXmlUtils.parseDocument(filename, inputStream, null, commerceLogger);
            return EmvXmlUtils.getCvmLimits(emvContactlessStream);
        } catch (Exception e) {
            commerceLogger.debug("Unexpected problem while retrieving emv contactless cvm limits: {}", e.getMessage());
            // Any failure yields an empty, modifiable map, so callers see "no limits" instead of
            // an exception.
            return new HashMap<>();
        }
    }

    /**
     * @see DeviceOperation#createLanguageSelectionMessage
     */
    @Override
    public String createLanguageSelectionMessage(IngenicoChangeLanguageRequest request) {

        // A null request shows both language buttons; otherwise each button appears only if its
        // language is supported.
        boolean displayEnglishButton = request == null || request.isLanguageSupported(ECLLanguageCode.ENGLISH);
        boolean displayFrenchButton = request == null || request.isLanguageSupported(ECLLanguageCode.FRENCH);

        // Button 2 is always hidden, so only the English button (1) and the French button (3) can
        // be shown.
        return new StringBuilder()
                .append("24.").append(DisplayPromptResolver.instance.getLanguageSelectionKey()).append('\u001c')
                .append(displayEnglishButton ? "Bbtn1,S" : "Bbtn1,H").append('\u001c')
                .append("Bbtn2,H").append('\u001c')
                .append(displayFrenchButton ? "Bbtn3,S" : "Bbtn3,H")
                .toString();
    }

    /**
     * {@inheritDoc}
     *
     * @see com.fenterio.terminal.ingenico.DeviceOperation#deployBmsFile
     */
    @Override
    public void deployBmsFile(IngenicoRbaWrapper theWrapper, String filename, InputStream fileStream,
                              IngenicoDeployListener deployListener, BmsInterface bmsInterface) {

        commerceLogger.debug("Deploying - file {}", filename);
        // Only the base name, as given by the BMS interface, is passed on to the deploy call; the
        // wrapper argument is not used.
        filename = bmsInterface.getBaseFilename(filename);
        IngenicoConfigurationHelper.getInstance().deployInputStream(filename, fileStream,
                "8", deployListener);
    }

    /**
     * @see DeviceOperation#getTerminalOutputCapabilities
     */
    @Override
    public List<ECLTerminalOutputCapability> getTerminalOutputCapabilities() {

        // Reports display output only, as a one-element list that cannot be modified.
        return Collections.singletonList(ECLTerminalOutputCapability.DISPLAY);
    }

    @Override
    public void goToNextStateAfterCheckingUsCommonDebit(ConfigurationCheckerFlow configurationCheckerFlow,
                                                        DefaultTransactionFlow theTransactionFLow) {

        // No common-debit step is run here; the configuration check just finishes.
        configurationCheckerFlow.finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isJcbTransaction(ECLEmvApplicationProviderRid rid) {
        // Matches by identity on the enum constant, so a null rid gives false.
        return ECLEmvApplicationProviderRid.JCB == rid;
    }

    @Override
    public boolean isToUpdateCommonDebitSettingsViaFileWrite(IngenicoDeviceInformation deviceInformation) {
        // Needs non-null device information. Only a UPP device whose app version is exactly
        // "7.82.01-0053" matches, so a neighbouring build string such as "7.82.01-0054" gives
        // false.
        return deviceInformation.isUppDevice()
                && "7.82.01-0053".equals(deviceInformation.getAppVersion());
    }

    @Override
    public void onCardReadRetryRequested(IngenicoCardSource previousCardSource,
                                         DefaultTransactionFlow theTransactionFlow) {

        // A retry restarts from the amount-setting state; the previous card source is not looked
        // at.
        theTransactionFlow.onStateSetTransactionAmount();
    }

    @Override
    public void onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError,
                                                         DefaultTransactionFlow theTransactionFlow) {
        // Account-type and payment-type failures both end the transaction with the given error and
        // pass false as the second argument.
        theTransactionFlow.onStateSetTransactionFailure(ingenicoRbaWrapperError, false);
    }

    @Override
    public void onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError,
                                                         DefaultTransactionFlow theTransactionFlow) {
        theTransactionFlow.onStateSetTransactionFailure(ingenicoRbaWrapperError, false);
    }

    @Override
    public void operateUponCardReadInTransactionFlow(Map<String, Object> resumeAttributes,
                                                     IngenicoRbaWrapper theWrapper, DefaultTransactionFlow theTransactionFlow) {

        theTransactionFlow.onStateCardRead(resumeAttributes);
    }

    @Override
    public void operateUponCardReadInTransactionFlowAfterLanguageChange(Map<String, Object> resumeAttributes,
                                                                        IngenicoRbaWrapper aWrapper, DefaultTransactionFlow aTransactionFlow) {

        // After a language change, the card read carries on exactly as it would without one.
        this.operateUponCardReadInTransactionFlow(resumeAttributes, aWrapper, aTransactionFlow);
    }

    @Override
    public void operateUponEmvKeyUpdateSuccessful(
            IngenicoRbaWrapper theWrapper, CommerceLogger commerceLogger) {

        // The device is told about the reboot before the reboot is started, so the notification
        // goes out while the device is still connected.
        theWrapper.notifyDeviceUpdateRebootAfterEmvKeysUpdate();
        theWrapper.rebootDevice();
    }

    @Override
    public void operateUponAdditionalPromptCancel(DefaultTransactionFlow transactionFlow) {

    }

    @Override
    public void rebootForUpdate(UpdateType updateType, IngenicoRbaWrapper theWrapper, CommerceLogger commerceLogger) {

        // The rebooting flag is raised before the reboot message is sent. It is lowered again only
        // if sending fails, and in that case the update is also marked failed.
        theWrapper.setRebooting(true);
        ERROR_ID result = IngenicoRbaMessageSender.INSTANCE.sendMessage(theWrapper, MESSAGE_ID.M97_REBOOT, null, null);

        if (result == ERROR_ID.RESULT_SUCCESS) {

            // Success only means the message was sent; the wrapper then gets ready to reconnect to
            // the restarting device.
            theWrapper.prepareForReconnect();
        } else {

            commerceLogger.error("Failed to send reboot to device after update");
            theWrapper.setRebooting(false);
            theWrapper.failUpdate();
        }
    }

    @Override
    public void restartCardRead(CardReadTransactionState cardReadTransactionState,
                                DefaultTransactionFlow transactionFlow) {

        cardReadTransactionState.retryCardRead();
    }

    @Override
    public void restartCardReadForEmvFallback(CardReadTransactionState cardReadTransactionState,
                                              DefaultTransactionFlow transactionFlow) {

        // Fallback asks for a fresh card read with the first flag set and the other four cleared.
        cardReadTransactionState.requestCardRead(true, false, false, false, false);
    }

    @Override
    public boolean shouldHandleDebitPreferenceForCardBrand(ECLCardBrand cardBrand) {
        // A null brand counts as eligible, because only American Express and CUP are excluded.
        return cardBrand != ECLCardBrand.AMERICAN_EXPRESS && cardBrand != ECLCardBrand.CUP;
    }

    @Override
    public void startCardReadInternal(IngenicoCardReadRequest cardReadRequest, IngenicoRbaWrapper theWrapper,
                                      CommerceLogger theCommerceLogger) {

        theWrapper.startCardReadInternal(cardReadRequest);
    }

    @Override
    public boolean supportsSignatureCaptureForNonRbaDevice() {

        // Signature capture is offered for non-RBA devices only when the configuration helper
        // reports a touch UPP device.
        return IngenicoConfigurationHelper.getInstance().isTouchUppDevice();
    }

    @Override
    public void startCardholderVerificationWithSignature(IngenicoOperation ingenicoOperation,
                                                         IngenicoCardSource cardSource, boolean isSignatureOptional) {

        ingenicoOperation.startSignatureCapture(isSignatureOptional);
    }

    @Override
    public void updateCachedDeviceInfo(IngenicoRbaWrapper theWrapper, String pinlessDebitAmountString,
                                       CommerceLogger theCommerceLogger) {
    }

    @Override
    public void updateEmvInitTransactionStateBeforeStart(final EmvInitState emvInitTransactionState,
                                                         IngenicoCardSource cardReadSource) {

        // The online-authorization step is always added before the EMV init state starts, whatever
        // the card source.
        emvInitTransactionState.addStep(IngenicoEmvTransactionStep.ONLINE_AUTHORIZATION_IN_PROGRESS);
    }

    @Override
    public CardReadTransactionState createCardReadTransactionState() {
        return new CardReadTransactionState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uponStartTransaction(IngenicoRbaWrapper theWrapper,
                                     DefaultTransactionFlow transactionFlow) {
        // Every transaction begins with the configuration check state.
        transactionFlow.onStateConfigurationCheck();
    }

    @Override
    public void handleOnDemandCardRead(IngenicoRbaWrapper theWrapper,
                                       CardReadResponse cardReadResponse,
                                       IngenicoRbaWrapperOperationListener ingenicoRbaWrapperOperationListener) {
        // On success the card data is fetched from the wrapper even when there is no listener. On
        // any other exit status, nothing happens without a listener; with one, the status is
        // mapped to a wrapper error and reported.
        IngenicoCardReadExitStatus exitStatus = cardReadResponse.getExitStatus();
        if (exitStatus == IngenicoCardReadExitStatus.SUCCESS) {

            IngenicoCardReadResponse response = new IngenicoCardReadResponse();

            IngenicoCardData cardData = cardReadResponse.getCardData(theWrapper);
            response.setCardData(cardData);

            if (ingenicoRbaWrapperOperationListener != null) {

                ingenicoRbaWrapperOperationListener.onCardReadDataAvailable(response);
            }

        } else if (ingenicoRbaWrapperOperationListener != null) {

            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertCardReadErrorToWrapperError(exitStatus);
            ingenicoRbaWrapperOperationListener.onCardReadFailure(error);
        }
    }

    @Override
    public void proceedUponEmvTransactionCompleteWhenCheckCardRemovalIsNeeded(DefaultTransactionFlow theTransactionFlow) {
        theTransactionFlow.startEmvTransactionCompleteTransactionState();
    }

    @Override
    public void setUserRuntimeVariableCardReadTotalAmount(
            IngenicoRbaWrapper theWrapper, String formattedAmount) {

        // The label comes from the wrapper's string lookup with "Total:" given as the second
        // argument, and the amount follows after a space; for example, "Total: 12.34".
        String totalAmountText = String.format(
                theWrapper.retrieveString("Total", "Total:") + " %s", formattedAmount);

        IngenicoTerminalVariables.setVariable(theWrapper, IngenicoTerminalVariables.IngenicoVariable.USER_RUNTIME_25, totalAmountText);
    }

    @Override
    public void clearUserRuntimeVariables(IngenicoRbaWrapper theWrapper) {
        commerceLogger.debug("clearing user runtime variable");
        // The variable is set to a single space, not emptied, which matches the single-space
        // filler the gratuity form uses for empty fields.
        IngenicoTerminalVariables.setVariable(theWrapper, IngenicoTerminalVariables.IngenicoVariable.USER_RUNTIME_25, " ");
    }

    /**
     * @see com.fenterio.terminal.ingenico.DeviceOperation#handleContactlessEmvAuthorizationRequest
     */
    @Override
    public boolean handleContactlessEmvAuthorizationRequest(DefaultTransactionFlow transactionFlow,
                                                            IngenicoEmvAuthorizationRequest emvAuthorizationRequest, CommerceLogger commerceLogger) {

        // Always returns false for contactless EMV authorization requests on this device.
        return false;
    }

    private KeyFileSource composeContactEmvKeyUpdateItem(IngenicoKeysUpdateRequest keysUpdateRequest,
                                                         IngenicoConfigurationHelper ingenicoConfigurationHelper,
                                                         IngenicoRbaWrapperOperationListener ingenicoRbaWrapperOperationListener,
                                                         IngenicoRbaWrapper theWrapper) {

        // The contact setup sets no root tag, so composeEmvKeyUpdateItem numbers each key node's
        // tag itself.
        EmvKeyUpdateInfo emvKeyUpdateInfo = new EmvKeyUpdateInfo()
                .setCaPublicKeysTag(CONTACT_CA_PUBLIC_KEYS_TAG)
                .setPublicKeyTag("0x9F8123").setExponentTag("0x9F8122")
                .setCheckSumTag("0x9F8121").setLogPrefix("composeEmvCapkUpdateStreamForContact: ");

        return composeEmvKeyUpdateItem(keysUpdateRequest, ingenicoRbaWrapperOperationListener, theWrapper,
                "EMVCONTACT.XML", emvKeyUpdateInfo);
    }

    private KeyFileSource composeContactlessEmvKeyUpdateItem(IngenicoKeysUpdateRequest keysUpdateRequest,
                                                             IngenicoConfigurationHelper ingenicoConfigurationHelper,
                                                             IngenicoRbaWrapperOperationListener ingenicoRbaWrapperOperationListener,
                                                             IngenicoRbaWrapper theWrapper) {

        // The contactless setup sets the root tag "0x1000", so every key node in EMVCLESS.XML gets
        // that same tag instead of a numbered one.
        EmvKeyUpdateInfo emvKeyUpdateInfo = new EmvKeyUpdateInfo()
                .setCaPublicKeysTag(CONTACTLESS_CA_PUBLIC_KEYS_TAG)
                .setRootTag("0x1000").setPublicKeyTag("0x9F918704")
                .setExponentTag("0x9F918703").setCheckSumTag("0x9F918702")
                .setLogPrefix("composeEmvCapkUpdateStreamForContactless: ");

        KeyFileSource emvKeyUpdateItem = composeEmvKeyUpdateItem(keysUpdateRequest,
                ingenicoRbaWrapperOperationListener, theWrapper,
                "EMVCLESS.XML", emvKeyUpdateInfo);

        // The CVM-limit rewrite is tried only when the key file was built and an enabled, non-zero
        // pinless-debit threshold is configured; otherwise the plain key file is returned.
        if (emvKeyUpdateItem != null) {

            // if there is a threshold, also need to update the file
            IngenicoTerminalConfiguration terminalConfiguration = ingenicoConfigurationHelper.getServerTerminalConfiguration();

            if (terminalConfiguration != null) {

                ECLPinlessDebitPreference pinlessDebitPreference = terminalConfiguration.getPinlessDebitPreference();

                if (pinlessDebitPreference != null) {

                    if (pinlessDebitPreference.isPinlessDebitEnabled()) {

                        ECLMoney pinlessDebitAmount = pinlessDebitPreference.getPinlessDebitThresholdAmount();

                        if (pinlessDebitAmount != null) {

                            if (pinlessDebitAmount.getAmount() != 0) {

                                // Full-bundle mode is passed so that the in-memory key stream just
                                // built is edited, rather than the file currently on the device.
                                InputStream inputStreamAfterPinlessDebitUpdate = createFileStreamForPinlessDebitCvmLimits("EMVCLESS.XML",
                                        emvKeyUpdateItem.keyStream, pinlessDebitAmount, true, ingenicoRbaWrapperOperationListener,
                                        commerceLogger);

                                if (inputStreamAfterPinlessDebitUpdate != null) {
                                    return new KeyFileSource(emvKeyUpdateItem.keyFile, inputStreamAfterPinlessDebitUpdate);
                                }
                                // The failed rewrite has read the key stream, which
                                // composeEmvKeyUpdateItem builds in memory: rewind it to its start.
                                ((ByteArrayInputStream) emvKeyUpdateItem.keyStream).reset();
                            }
                        }
                    }
                }
            }
        }

        return emvKeyUpdateItem;
    }

    private KeyFileSource composeEmvKeyUpdateItem(IngenicoKeysUpdateRequest keysUpdateRequest,
                                                  IngenicoRbaWrapperOperationListener ingenicoRbaWrapperOperationListener,
                                                  IngenicoRbaWrapper theWrapper, String filename,
                                                  EmvKeyUpdateInfo emvKeyUpdateInfo) {

        // Try-with-resources closes the bundled source stream; the returned stream is a new one
        // serialized from the edited document.
        try (InputStream inputStream = IngenicoConfigurationHelper.getInstance().getCardReaderBundleFileInputStream(filename)) {

            Document doc = TdaXmlUtils.parseDocument(filename, inputStream, ingenicoRbaWrapperOperationListener, commerceLogger);

            // A parse failure resets the wrapper's configuration state and gives null; no listener
            // call is made here.
            if (doc == null) {
                theWrapper.resetConfigurationState();
                return null;
            }

            // The container element is found, or created when missing, and handed to
            // removeTrailingChildren before any new key node is added.
            Element caPublicKeysElement = EmvXmlUtils.getOrCreateNode(doc, emvKeyUpdateInfo.getCaPublicKeysTag(), true);
            EmvXmlUtils.removeTrailingChildren(caPublicKeysElement);

            // The counter is increased before each use, so the first key gets the tag "0x1101" and
            // the second "0x1102". toHexString writes lower case, so the tenth key gets "0x110a".
            int keyTagIndexValue = 0x1100;
            String keyTag = emvKeyUpdateInfo.getRootTag();

            // A null key list throws here and ends in the catch block's failure path. An empty
            // list gives a file whose container holds no key nodes.
            for (IngenicoPublicKeyData key : keysUpdateRequest.getKeys()) {

                // The first invalid key stops the whole file; isKeyDataValid has already notified
                // the listener and reset the state, so null is returned without adding anything.
                if (!isKeyDataValid(key, ingenicoRbaWrapperOperationListener, theWrapper)) {
                    return null;
                }

                keyTagIndexValue += 1;

                commerceLogger.debug(emvKeyUpdateInfo.getLogPrefix() + "key node added [rid: " + key.getRid()
                        + ", index: " + key.getCaPublicKeyIndex() + "]");

                caPublicKeysElement.appendChild(EmvXmlUtils.buildCaPublicKeyNode(doc,
                        ECLStringUtil.isNullOrEmpty(keyTag, false) ? "0x" + Integer.toHexString(keyTagIndexValue) : keyTag,
                        emvKeyUpdateInfo.getPublicKeyTag(), emvKeyUpdateInfo.getExponentTag(),
                        emvKeyUpdateInfo.getCheckSumTag(), key));
            }

            return new KeyFileSource(filename, IngenicoRbaWrapper.transformDocumentToInputStream(doc));
        } catch (Exception e) {

            // Every unexpected failure is logged, reported to the listener (if any) as a failed
            // key-file write, and followed by a reset of the wrapper's configuration state.
            commerceLogger.error(emvKeyUpdateInfo.getLogPrefix() + "unexpected problem during key update: {}", e);

            if (ingenicoRbaWrapperOperationListener != null) {

                ingenicoRbaWrapperOperationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
            }

            theWrapper.resetConfigurationState();
            return null;
        }
    }

    /**
     * On failure, this method itself notifies the listener and resets the configuration state, so
     * callers only need to return null.
     */
    private boolean isKeyDataValid(IngenicoPublicKeyData key,
                                   IngenicoRbaWrapperOperationListener ingenicoRbaWrapperOperationListener,
                                   IngenicoRbaWrapper theWrapper) {

        // Both rid and ca public key index are mandatory (can't be null or empty)
        if (ECLStringUtil.isNullOrEmpty(key.getRid(), true) || ECLStringUtil.isNullOrEmpty(key.getCaPublicKeyIndex(), true)) {

            commerceLogger.info("rid or caPublicKeyIndex not presented in key object");

            if (ingenicoRbaWrapperOperationListener != null) {

                ingenicoRbaWrapperOperationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
            }

            theWrapper.resetConfigurationState();
            return false;
        }

        return true;
    }

    /**
     * A fluent holder for the tag names and log prefix that separate a contact key file from a
     * contactless one; each setter returns the same instance so calls can be chained.
     */
    private static class EmvKeyUpdateInfo {

        private String caPublicKeysTag;
        /**
         * Left null for contact files, and that null is what makes composeEmvKeyUpdateItem
         * generate a numbered tag for each key.
         */
        private String rootTag;
        private String publicKeyTag;
        private String exponentTag;
        private String checkSumTag;
        /**
         * Added to the front of every debug and error message composeEmvKeyUpdateItem writes, so
         * log lines show which file was being built.
         */
        private String logPrefix;

        EmvKeyUpdateInfo() {
        }

        public EmvKeyUpdateInfo setCaPublicKeysTag(String caPublicKeysTagValue) {
            caPublicKeysTag = caPublicKeysTagValue;
            return this;
        }

        public String getCaPublicKeysTag() {
            return caPublicKeysTag;
        }

        public EmvKeyUpdateInfo setRootTag(String rootTag) {
            this.rootTag = rootTag;
            return this;
        }

        public String getRootTag() {
            return rootTag;
        }

        public EmvKeyUpdateInfo setPublicKeyTag(String publicKeyTagValue) {
            publicKeyTag = publicKeyTagValue;
            return this;
        }

        public String getPublicKeyTag() {
            return publicKeyTag;
        }

        public EmvKeyUpdateInfo setExponentTag(String exponentTagValue) {
            exponentTag = exponentTagValue;
            return this;
        }

        public String getExponentTag() {
            return exponentTag;
        }

        public EmvKeyUpdateInfo setCheckSumTag(String checkSumTagValue) {
            checkSumTag = checkSumTagValue;
            return this;
        }

        public String getCheckSumTag() {
            return checkSumTag;
        }

        public EmvKeyUpdateInfo setLogPrefix(String logPrefix) {
            this.logPrefix = logPrefix;
            return this;
        }

        public String getLogPrefix() {
            return logPrefix;
        }
    }

}
