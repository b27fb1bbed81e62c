/*
 * Supplies the Axium-specific answers that the Ingenico transaction and configuration flows ask of
 * a DeviceOperation: where to go after a step, which messages to show, and which steps to add or
 * skip. Several hooks are empty or return fixed values, while others move a DefaultTransactionFlow
 * to another state or create, register and start a transaction state object. Configuration
 * payloads are built as in-memory streams: an EmvCapk.json composed from public-key data, plus
 * Arc.json brand lines and caller-supplied CVM limit lines rewritten one line at a time by
 * matching quoted keys. Commands whose outcome arrives as a device response first register a
 * temporary ResponseProcessor on the wrapper's eventCallbackHandler, and every path that ends the
 * operation removes it under the same tag string. The class keeps no instance state; its only
 * fields are the static loggers and the CVM tag constant.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.BmsInterface;
import com.fenterio.commerce.CurrencyFlagUtil;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLTerminalOutputCapability;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLMoney;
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
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.ConfigurationState;
import com.fenterio.terminal.ingenico.models.UpdateType;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTerminalOfflineOperationListener;
import com.fenterio.terminal.ingenico.transaction.CardReadTransactionState;
import com.fenterio.terminal.ingenico.transaction.ConfigurationCheckerFlow;
import com.fenterio.terminal.ingenico.transaction.DefaultCardReadTransactionState;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.DisplayCustomMessageState;
import com.fenterio.terminal.ingenico.transaction.EmvInitState;
import com.fenterio.terminal.ingenico.transaction.SetAmountDisplayForCardReadTransactionState;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAccountTypeSelectionListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPaymentTypeSelectionListener;
import com.fenterio.terminal.ingenico.util.CurrencyFormatter;
import com.fenterio.terminal.ingenico.util.EmvConfigAxium;
import com.fenterio.terminal.ingenico.util.KeyFileSource;
import com.fenterio.terminal.ingenico.util.StandardCurrencyFormatter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each override answers one device-specific question from the shared flows, and nothing is stored
 * between calls, so the order in which these hooks are called does not affect later results.
 */
public class DeviceOperationForAxiumDevice implements DeviceOperation {
    private static final Logger logger = LoggerFactory.getLogger(DeviceOperationForAxiumDevice.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, DeviceOperationForAxiumDevice.class.getName());

    /**
     * The tag keeps its surrounding double quotes, so indexOf matches the JSON key "DF8126" itself
     * and not the same hex digits appearing inside some value.
     */
    private static final String CVM_LIMIT_TAG = "\"DF8126\"";

    @Override
    public void actUponInvalidElementIdForAccountTypeSelection(TransactionFlowAccountTypeSelectionListener listener) {
        // We have nothing to do on Axium for account type selection failure
    }

    @Override
    public void actUponInvalidElementIdForPaymentTypeSelection(TransactionFlowPaymentTypeSelectionListener listener) {
        // We have nothing to do on Axium for payment type selection failure
    }

    @Override
    public String buildDisplayTimeForShowingPredefinedMessage(int dispTime) {
        // Builds the display-time suffix for a show-message command: a dispTime of 5 gives
        // "\034t,5", and zero or a negative value gives an empty string, so no display-time field
        // is sent at all.
        return dispTime > 0 ? ("\034t," + dispTime) : "";
    }

    @Override
    public void actUponShowPredefinedMessageSuccess(IngenicoShowPredefinedMessageRequest showPredefinedMessageRequest, DefaultTransactionFlow transactionFlow) {
        // An explicit display time on the request overrides the message type's default; for
        // example, a request time of null with a type default of 3 gives 3, and a request time of
        // 0 gives 0 even when the type has a default.
        int dispTime = showPredefinedMessageRequest.getDisplayTime() != null ? showPredefinedMessageRequest.getDisplayTime() : showPredefinedMessageRequest.getPredefinedMessageType().getDisplayTime();

        // This applies only to a message shown with no display time, the same zero-or-negative
        // values for which buildDisplayTimeForShowingPredefinedMessage produces an empty suffix; a
        // timed message gets no call here.
        if (dispTime <= 0) {
            transactionFlow.ignoreNextFormResponse();
        }
    }

    @Override
    public void cancelRetrieveCardData(final ECLGeneralOperationListener operationListener, final IngenicoRbaWrapper theWrapper) {
        // The processor is registered with a null handler before the offline command is sent, and
        // the handler is attached just below, so a reply that arrives quickly is already routed
        // here. The tag "DX8000_CancelRetrieveCardData" must match the string passed to each
        // removeProcessor call, or the processor stays registered.
        final ResponseProcessor offlineResponseProcessor = theWrapper.eventCallbackHandler.addProcessor((ResponseHandler) null, "DX8000_CancelRetrieveCardData");
        // Either an offline reply or a card-read reply counts as a successful cancel: each one
        // removes the processor and then reports completed(true) with no result or error.
        ResponseHandler tempResponseHandler = new DefaultResponseHandler() {
            @Override
            public void handleOffline(OfflineResponse response) {
                commerceLogger.debug("[INGENICO] IngenicoRbaWrapper::cancelRetrieveCardData.handleOffline sent completion back");
                theWrapper.eventCallbackHandler.removeProcessor(offlineResponseProcessor, "DX8000_CancelRetrieveCardData");
                operationListener.completed(true, null, null);
            }

            @Override
            public void handleCardRead(CardReadResponse response) {
                commerceLogger.debug("[INGENICO] IngenicoRbaWrapper::cancelRetrieveCardData.handleCardRead sent completion back");
                theWrapper.eventCallbackHandler.removeProcessor(offlineResponseProcessor, "DX8000_CancelRetrieveCardData");
                operationListener.completed(true, null, null);
            }
        };
        // Whichever comes first, the other one won't be honored
        offlineResponseProcessor.setResponseHandler(tempResponseHandler);

        // Only a failure to set the terminal offline reports an error,
        // ECLCardReaderCancelCardReadFailed, and it removes the processor first. A successful
        // start only logs, so completion is left to the response handler above.
        IngenicoSetTerminalOfflineOperationListener listenerForCancelCardReadOperation = new IngenicoSetTerminalOfflineOperationListener() {
            @Override
            public void onSetTerminalOfflineFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                commerceLogger.debug("[INGENICO] IngenicoRbaWrapper::cancelRetrieveCardData failed to set terminal offline");
                theWrapper.eventCallbackHandler.removeProcessor(offlineResponseProcessor, "DX8000_CancelRetrieveCardData");
                operationListener.completed(false, null, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCancelCardReadFailed));
            }

            @Override
            public void onSetTerminalOfflineStarted() {
                commerceLogger.debug("[INGENICO] IngenicoRbaWrapper::cancelRetrieveCardData successfully set terminal offline");
            }
        };

        // Sends the offline command that ends the pending card read; its outcome comes back
        // through the listener above or through the registered processor.
        new IngenicoOperation(theWrapper).setTerminalOffline(listenerForCancelCardReadOperation);
    }

    @Override
    public void completeAuthResponseHandling(TransactionFlowAuthResponseListener listener, IngenicoAuthorizationResponse authorizationResponse) {
        // Don't have anything else to do on Axium here
    }

    @Override
    public void composeCustomShowFormMessageForPaymentTypeSelection(IngenicoPaymentTypeSelectionRequest ingenicoPaymentTypeSelectionRequest, StringBuilder customShowFormMessage) {
    }

    /**
     * Returns null when the request, the helper, the wrapper or the key list is null, or when the
     * key list is empty. It also returns null as soon as any key lacks a rid or a CA public key
     * index, after reporting WriteKeysFileFailed to the listener if there is one, so no partial
     * file is produced. The helper is only null-checked and is not used after that.
     */
    @Override
    public List<KeyFileSource> composeEmvCapkUpdateStream(IngenicoKeysUpdateRequest keysUpdateRequest, IngenicoConfigurationHelper ingenicoConfigurationHelper, IngenicoRbaWrapperOperationListener ingenicoRbaWrapperOperationListener, IngenicoRbaWrapper theWrapper) {
        if(keysUpdateRequest == null || ingenicoConfigurationHelper == null || theWrapper == null) {
            return null;
        }
        List<IngenicoPublicKeyData> keys = keysUpdateRequest.getKeys();
        if(keys == null || keys.isEmpty()) {
            return null;
        }

        // Create a map of rid to publicKey
        HashMap<String, List<IngenicoPublicKeyData>> ridToIngenicoPublicKeyDataMap = new HashMap<>();
        // Groups the keys by rid while keeping each rid's keys in request order; a repeated index
        // under one rid is kept and written twice.
        for(IngenicoPublicKeyData key : keys) {
            // Apply basic filtering
            if(ECLStringUtil.isNullOrEmpty(key.getRid(), true) || ECLStringUtil.isNullOrEmpty(key.getCaPublicKeyIndex(), true)) {
                commerceLogger.error("AXIUM composeEmvCapkUpdateStream: rid or getCaPublicKeyIndex not presented");
                if(ingenicoRbaWrapperOperationListener != null) {
                    ingenicoRbaWrapperOperationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                }
                return null;
            }
            List<IngenicoPublicKeyData> keysForRid = ridToIngenicoPublicKeyDataMap.get(key.getRid());
            if(keysForRid == null) {
                keysForRid = new ArrayList<>();
                ridToIngenicoPublicKeyDataMap.put(key.getRid(), keysForRid);
            }
            keysForRid.add(key);
        }

        // Compose EMV capk json obj like
        //{
        //  "A000000003" : [
        //      {
        //          "index": "B5",
        //          "modulus": "",
        //          "exponent": "03",
        //          "sha1": "AE509A9BCE8FB9ECCDE442CC8724EFBC8D"
        //      },
        // ]
        // }
        StringBuilder capkInfoBuilder = new StringBuilder();
        // A separator is written before every entry except the first, at both the rid level and
        // the key level, so the JSON has no trailing commas. Each rid's array is closed on its own
        // line.
        capkInfoBuilder.append("{\n");
        // Add rid
        boolean firstRid = true;
        // Iteration follows HashMap order, so the rids appear in the file in no fixed order; only
        // the order of keys within each rid is preserved.
        for(Map.Entry<String, List<IngenicoPublicKeyData>> entries : ridToIngenicoPublicKeyDataMap.entrySet()) {
            if (!firstRid) capkInfoBuilder.append(",\n");
            capkInfoBuilder.append("  \"").append(entries.getKey()).append("\" : [\n");
            // Add key
            boolean firstPublicKeyData = true;
            for(IngenicoPublicKeyData keyData : entries.getValue()) {
                if (!firstPublicKeyData) capkInfoBuilder.append(",\n");
                commerceLogger.debug("AXIUM composeEmvCapkUpdateStream: key node added [rid: " + entries.getKey() + ", index: " + keyData.getCaPublicKeyIndex() + "]");
                capkInfoBuilder.append("    {\n");
                capkInfoBuilder.append("      \"index\": \"").append(keyData.getCaPublicKeyIndex()).append("\",\n");
                // The modulus, exponent and checksum pass through formatHexWithSpaces while the
                // index is written unchanged; an exponent "03" stays "03" because it is shorter
                // than four characters, while "010001" becomes "01 00 01".
                capkInfoBuilder.append("      \"modulus\": \"").append(formatHexWithSpaces(keyData.getCaPublicKey())).append("\",\n");
                capkInfoBuilder.append("      \"exponent\": \"").append(formatHexWithSpaces(keyData.getExponent())).append("\",\n");
                capkInfoBuilder.append("      \"sha1\": \"").append(formatHexWithSpaces(keyData.getCheckSum())).append("\"\n");
                capkInfoBuilder.append("    }");
                firstPublicKeyData = false;
            }
            capkInfoBuilder.append("\n  ]");
            firstRid = false;
        }
        capkInfoBuilder.append("\n}");
        String capKeyInfo = capkInfoBuilder.toString();
        commerceLogger.debug("EmvKey update Info: " + capKeyInfo);

        // The JSON is wrapped as a single in-memory file named EmvCapk.json; getBytes() with no
        // argument encodes it in the platform default charset.
        return Collections.singletonList(new KeyFileSource("EmvCapk.json", new ByteArrayInputStream(capkInfoBuilder.toString().getBytes())));
    }

    @Override
    public void composeGratuityQuickValueSelection(StringBuilder customShowFormMessage, List<ECLGratuityQuickValue> quickValues, IngenicoGratuityQuickValueSelectionRequest gratuityQuickValueSelectionRequest) {
        // Only the first three quick values become buttons; any further values are ignored, and
        // with fewer than three only that many buttons are added. quickValues and the request must
        // not be null.
        int quickValueCount = quickValues.size();

        for (int idx = 0; idx < Math.min(3, quickValueCount); idx += 1) {
            StringBuilder quickValueDesc = new StringBuilder();
            StringBuilder quickValuePercentageFormatted = new StringBuilder(8);
            ECLGratuityQuickValue quickValue = quickValues.get(idx);

            // appendQuickValueDescription fills quickValueDesc from the request's base amount and
            // this quick value; the description text is created there, not here.
            IngenicoOperation.appendQuickValueDescription(quickValueDesc, quickValuePercentageFormatted, gratuityQuickValueSelectionRequest.getBaseAmount(), quickValue);

            // The loop index selects the element name: 0 gives L_btn_low, 1 gives M_btn_medium and
            // 2 gives H_btn_high.
            String buttonName = (idx == 0) ? "L_btn_low" : ((idx == 1) ? "M_btn_medium" : "H_btn_high");

            // Format a new line with button name and quickValue desc
            customShowFormMessage.append('\034');
            // Each button becomes a field of the form "\034T<button name>,<description>", so the
            // first value adds "\034TL_btn_low," followed by its description.
            customShowFormMessage.append("T").append(buttonName).append(",").append(quickValueDesc);
        }
    }

    @Override
    public CurrencyFormatter getDccAmountFormatter() {
        // A new formatter is returned on every call; no formatter is cached.
        return new StandardCurrencyFormatter();
    }

    @Override
    public void addCurrencyFlagParametersForDccConfirmation(List<ParamData> paramDataList, IngenicoDccLookupOutcome dccLookupOutcome) {
        // If either currency has no flag, both are blanked, so the confirmation never shows a flag
        // for one currency and not the other.
        String srcCurrencyFlag =
                CurrencyFlagUtil.getUnicodeFlagForCurrency(dccLookupOutcome.getDccMerchantCurrency());
        String cardholderCurrencyFlag =
                CurrencyFlagUtil.getUnicodeFlagForCurrency(dccLookupOutcome.getDccCardholderCurrency());
        if (srcCurrencyFlag == null || cardholderCurrencyFlag == null) {
            // fall back to not use a flag
            srcCurrencyFlag = "";
            cardholderCurrencyFlag = "";
        }

        // Each flag goes in as a pair: a text element id from DisplayPromptResolver followed by
        // the flag text. The local (merchant) currency flag is added first, then the cardholder's
        // home currency flag. An empty flag string is still added as a parameter.
        paramDataList.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getLocalCurrencyFlagKey(), 2));
        paramDataList.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, srcCurrencyFlag, 2));

        paramDataList.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayPromptResolver.instance.getHomeCurrencyFlagKey(), 2));
        paramDataList.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, cardholderCurrencyFlag, 2));
    }

    @Override
    public InputStream createFileStreamForCommonDebitSettings(String visaChoice, String mastercardChoice, String discoverChoice, String amexChoice, String cupChoice, CommerceLogger logger) {
        // Opens the bundled Arc.json and passes it to createCommonDebitConfigStream, which does
        // the line-by-line rewrite and takes the stream as a parameter.
        InputStream originalInputStream = IngenicoConfigurationHelper.getInstance().getCardReaderBundleFileInputStream("Arc.json");

        return createCommonDebitConfigStream(visaChoice, mastercardChoice, discoverChoice, amexChoice, cupChoice, logger, originalInputStream);
    }

    /**
     * Only lines holding the DF8126 key are rewritten, and only when the pinless debit amount is
     * greater than the limit already there, so a limit can be raised but never lowered. On any
     * exception the caller gets null, as originalInputStream has been read and closed by then.
     */
    @Override
    public InputStream createFileStreamForPinlessDebitCvmLimits(String filename, InputStream originalInputStream, ECLMoney pinlessDebitAmount, boolean updateFullBundle, IngenicoRbaWrapperOperationListener operationListener, CommerceLogger logger) {
        try (BufferedReader readerForOriginalInputStream = new BufferedReader(new InputStreamReader(originalInputStream));
             ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream()) {
            // The amount is padded to width 12 by DeviceOperationSelector.formatAmountPadded once,
            // before the loop, and the same string is used for every matching line.
            long pinlessDebitAmountLong = pinlessDebitAmount.getAmount();
            String pinlessDebitAmountString = DeviceOperationSelector.formatAmountPadded(pinlessDebitAmountLong, 12);
            // Reading continues while ready() reports buffered data. Each line is written back
            // with "\n", so "\r\n" endings become "\n" and a final line without a newline gains
            // one.
            while (readerForOriginalInputStream.ready()) {
                String line = readerForOriginalInputStream.readLine();
                int idx = line.indexOf(CVM_LIMIT_TAG);
                if (idx != -1) {
                    // The limit on the line is compared with the raw amount value; with a current
                    // limit of 10000, an amount of 15000 rewrites the line and an amount of 5000
                    // leaves it unchanged. A line whose value can't be located (parseCvmLimit
                    // returns null) is copied as it is.
                    Long cvmLimitLong = parseCvmLimit(line);
                    if (cvmLimitLong != null && pinlessDebitAmountLong > cvmLimitLong) {
                        // The rewritten line keeps the text before the tag, such as its
                        // indentation, then writes the tag, the padded amount in quotes and a
                        // comma; anything that followed the old value on that line is replaced, so
                        // the line always ends with a comma.
                        tempOutputStream.write(line.substring(0, idx).getBytes(StandardCharsets.UTF_8));
                        tempOutputStream.write((CVM_LIMIT_TAG + ": \"").getBytes(StandardCharsets.UTF_8));
                        tempOutputStream.write(pinlessDebitAmountString.getBytes(StandardCharsets.UTF_8));
                        tempOutputStream.write("\",".getBytes(StandardCharsets.UTF_8));
                    } else {
                        // if there is enough range, just write original value
                        tempOutputStream.write(line.getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    tempOutputStream.write(line.getBytes(StandardCharsets.UTF_8));
                }
                tempOutputStream.write("\n".getBytes(StandardCharsets.UTF_8));
            }

            // The whole rewritten file is held in memory and returned as a new stream.
            return new ByteArrayInputStream(tempOutputStream.toByteArray());
        } catch (Exception e) {
            logger.debug("Unexpected problem while generating emv contactless pinless debit config file: {}", e.getMessage());
            return null;
        }
    }

    @Override
    public Map<ECLCardBrand, Long> retrieveEmvContactlessCvmLimits() {
        // Any failure, including the IngenicoRbaWrapperException that loadEmvConfig throws for a
        // read error, gives an empty map instead of an exception, so callers then see no limit for
        // any brand.
        try {
            EmvConfigAxium emvConfig = loadEmvConfig();
            return emvConfig.getEmvContactlessCvmLimits();
        } catch (Exception e) {
            commerceLogger.debug("Unexpected problem retrieving emv contactless cvm limits: {}", e.getMessage());
            return new HashMap<>();
        }
    }

    @Override
    public String createLanguageSelectionMessage(IngenicoChangeLanguageRequest languageChangeRequest) {
        // The request is not read; the message is always the prefix "24." followed by the
        // resolver's language selection key.
        return "24." + DisplayPromptResolver.instance.getLanguageSelectionKey();
    }

    @Override
    public void deployBmsFile(IngenicoRbaWrapper theWrapper, String fileName, InputStream bmsBundleInputStream, final IngenicoDeployListener deployListener, BmsInterface bmsInterface) {
        // No file is sent. The wrapper is marked up to date and the listener is told of success at
        // once, so neither the bundle stream nor bmsInterface is read.
        commerceLogger.debug("Axium Device: no need to deploy file to ARC");
        theWrapper.setUpToDate();
        deployListener.finishedSuccessfully();
    }

    @Override
    public List<ECLTerminalOutputCapability> getTerminalOutputCapabilities() {
        // A new fixed list containing the display and printer capabilities is returned.
        return Arrays.asList(ECLTerminalOutputCapability.DISPLAY, ECLTerminalOutputCapability.PRINTER);
    }

    @Override
    public void goToNextStateAfterCheckingUsCommonDebit(ConfigurationCheckerFlow configurationCheckerFlow, DefaultTransactionFlow theTransactionFLow) {
        // The configuration check finishes right away; there is no further US common debit step on
        // this device.
        configurationCheckerFlow.finish();
    }

    @Override
    public boolean isJcbTransaction(ECLEmvApplicationProviderRid rid) {
        // True only for the JCB rid; null or any other rid gives false.
        return ECLEmvApplicationProviderRid.JCB == rid;
    }

    @Override
    public boolean isToUpdateCommonDebitSettingsViaFileWrite(IngenicoDeviceInformation deviceInformation) {
        return false;
    }

    @Override
    public void onCardReadRetryRequested(IngenicoCardSource previousCardSource, DefaultTransactionFlow theTransactionFlow) {
        // A retry after a contactless read goes back to setting the transaction type; any other
        // card source goes back to setting the transaction amount.
        if (IngenicoCardSource.isContactless(previousCardSource)) {
            theTransactionFlow.onStateSetTransactionType();
        } else {
            theTransactionFlow.onStateSetTransactionAmount();
        }
    }

    @Override
    public void onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError, DefaultTransactionFlow theTransactionFlow) {
        // Any code other than InvalidForm moves the flow to the failure state through
        // onStateSetTransactionFailure with false as its second argument; InvalidForm leaves the
        // flow where it is.
        if (ingenicoRbaWrapperError.getCode() != IngenicoRbaWrapperError.Code.InvalidForm) { // If invalid form, do nothing
            theTransactionFlow.onStateSetTransactionFailure(ingenicoRbaWrapperError, false);
        }
    }

    @Override
    public void onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError, DefaultTransactionFlow theTransactionFlow) {
        // Uses the same rule as account type selection: only a non-InvalidForm error ends the
        // transaction as failed.
        if (ingenicoRbaWrapperError.getCode() != IngenicoRbaWrapperError.Code.InvalidForm) { // If invalid form, do nothing
            theTransactionFlow.onStateSetTransactionFailure(ingenicoRbaWrapperError, false);
        }
    }

    @Override
    public void operateUponCardReadInTransactionFlow(Map<String, Object> resumeAttributes, final IngenicoRbaWrapper theWrapper, final DefaultTransactionFlow theTransactionFlow) {
        // The resume attributes are stored on the flow before the amount-display state is created
        // and started.
        theTransactionFlow.cardReadResumeAttributes = resumeAttributes;
        SetAmountDisplayForCardReadTransactionState setAmountDisplayForCardReadTransactionState = new SetAmountDisplayForCardReadTransactionState();
        // The state is initialized with the flow's transaction type and auth amount. Status
        // updates from it are dropped, and only its finish advances the flow through
        // gotoNextState.
        setAmountDisplayForCardReadTransactionState.initialize(theWrapper, theTransactionFlow.transactionFlowProperties.getTransactionType(), theTransactionFlow.getTransactionAuthAmount(), new TransactionFlowListener() {
            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus statusUpdate) {

            }

            @Override
            public void onStateFinished() {
                theTransactionFlow.gotoNextState();
            }
        });
        // The state is set as the flow's current state before start() is called, so the flow
        // already points at it when it begins work.
        theTransactionFlow.setTransactionState(setAmountDisplayForCardReadTransactionState);
        setAmountDisplayForCardReadTransactionState.start();
    }

    @Override
    public void operateUponCardReadInTransactionFlowAfterLanguageChange(Map<String, Object> resumeAttributes, IngenicoRbaWrapper theWrapper, DefaultTransactionFlow theTransactionFlow) {
        theTransactionFlow.cardReadResumeAttributes = resumeAttributes;
        // After a language change no amount-display state runs; the flow goes straight to setting
        // the transaction type.
        theTransactionFlow.onStateSetTransactionType();
 }

    @Override
    public void operateUponEmvKeyUpdateSuccessful(IngenicoRbaWrapper theWrapper, CommerceLogger logger) {
        logger.info("No reboot when running on Axium after EMV key update");
        // The key update is reported as complete with UP_TO_DATE immediately, with no restart and
        // no waiting.
        theWrapper.notifyDeviceKeyUpdateSuccess(ConfigurationState.UP_TO_DATE);
    }

    @Override
    public void operateUponAdditionalPromptCancel(DefaultTransactionFlow transactionFlow) {
        // On this device, cancelling an additional prompt only shows the TXN_CANCELLED message on
        // the card reader.
        transactionFlow.displayCustomizedMessageOnCardReader(IngenicoPredefinedMessageType.TXN_CANCELLED);
    }

    @Override
    public void rebootForUpdate(UpdateType updateType, IngenicoRbaWrapper theWrapper, CommerceLogger logger) {
        // we don't need to reboot for axium
        logger.info("No reboot when running on Axium");
        // There is no reboot. An FENTERIO update refreshes the device information before completion
        // is reported.
        if (updateType == UpdateType.FENTERIO) {
            theWrapper.getDeviceInformationInternal(true, true, false);
        }
        // completeUpdateSuccess is called for every update type, after the device-information
        // refresh when there is one.
        theWrapper.completeUpdateSuccess();
    }

    @Override
    public void restartCardRead(CardReadTransactionState cardReadTransactionState, DefaultTransactionFlow transactionFlow) {
        // Resume attributes are taken from the current card-read state with false and stored on
        // the flow before the reader is returned to ready-to-start mode and the transaction type
        // is set again.
        transactionFlow.setCardReadResumeAttributes(cardReadTransactionState.getResumeAttributes(false));
        transactionFlow.putCardReaderInReadyToStartModeAndThenSetTransactionTypeForRightCardReadMode(false);
    }

    @Override
    public void restartCardReadForEmvFallback(CardReadTransactionState cardReadTransactionState, DefaultTransactionFlow transactionFlow) {
        // An EMV fallback restarts the card read exactly as an ordinary restart does.
        restartCardRead(cardReadTransactionState, transactionFlow);
    }

    @Override
    public boolean shouldHandleDebitPreferenceForCardBrand(ECLCardBrand cardBrand) {
        // True for any card brand, including null.
        return true;
    }

    @Override
    public void startCardReadInternal(final IngenicoCardReadRequest cardReadRequest, final IngenicoRbaWrapper theWrapper, final CommerceLogger logger) {
        // only clear any previous amount if they don't want to use manual entry but are expecting a
        // card
        if (cardReadRequest.isManualEntryEnabled()) {
            // With manual entry enabled, the read starts at once and the amount line is left as it
            // is.
            theWrapper.startCardReadInternal(cardReadRequest);
        } else {
            // blank out the amount line first, then start the card read once the form update has been answered
            final ResponseProcessor requestAndResponseProcessor = theWrapper.eventCallbackHandler.addProcessor((ResponseHandler) null, "DX8000_StartCardRead");
            // The card read starts exactly once on either path: from the form-element reply after
            // the processor is removed, or from onOperationFailed when the update can't be sent.
            // The tag "DX8000_StartCardRead" must match in every removeProcessor call.
            ResponseHandler tempResponseHandler = new DefaultResponseHandler() {
                @Override
                public void handleUpdateFormElement(UpdateFormElementResponse response) {
                    theWrapper.eventCallbackHandler.removeProcessor(requestAndResponseProcessor, "DX8000_StartCardRead");
                    theWrapper.startCardReadInternal(cardReadRequest);
                }
            };
            requestAndResponseProcessor.setResponseHandler(tempResponseHandler);

            // The amount element is set to a single space, not an empty string, to blank it.
            new IngenicoOperation(theWrapper).updateFormElement("line_display_amount", " ", new IngenicoOperationListener() {
                @Override
                public void onOperationFailed(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
                    logger.warn("SetAmountDisplayForCardReadTransactionState::start::onOperationFailed() {}", ingenicoRbaWrapperError);
                    theWrapper.eventCallbackHandler.removeProcessor(requestAndResponseProcessor, "DX8000_StartCardRead");
                    theWrapper.startCardReadInternal(cardReadRequest);
                }

                @Override
                public void onOperationStarted() {
                    // A successful start only logs; the read itself begins in the response handler
                    // above.
                    logger.info("SetAmountDisplayForCardReadTransactionState::start started}");
                }
            });
        }
    }

    @Override
    public boolean supportsSignatureCaptureForNonRbaDevice() {
        return true;
    }

    @Override
    public void startCardholderVerificationWithSignature(IngenicoOperation ingenicoOperation, IngenicoCardSource cardSource, boolean optional) {
        // Only a contact chip read gets a 300 ms pause before signature capture, and it blocks the
        // calling thread. An interruption logs an error, and capture still starts.
        if (cardSource == IngenicoCardSource.CHIP_CONTACT) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                commerceLogger.error("Could not delay cardholder verification with signature to ARC");
            }
        }

        ingenicoOperation.startSignatureCapture(optional);
    }

    @Override
    public void updateCachedDeviceInfo(IngenicoRbaWrapper theWrapper, String emvContactlessPinlessDebitAmount, CommerceLogger logger) {
        // Only the cached device information is changed. If nothing is cached, the value is
        // dropped and nothing is logged. A null or blank value is stored as null, and anything
        // else is trimmed, so " 5000 " is stored as "5000".
        IngenicoDeviceInformation deviceInformation = theWrapper.getDeviceInformationCached();
        if (deviceInformation != null) {
            logger.debug("Updated emv contactless pinless debit amount to {}", emvContactlessPinlessDebitAmount);
            deviceInformation.setEmvClessPinlessDebitAmount(
                    ECLStringUtil.isNullOrEmpty(emvContactlessPinlessDebitAmount, true)? null : emvContactlessPinlessDebitAmount.trim());
        }
    }

    @Override
    public void updateEmvInitTransactionStateBeforeStart(EmvInitState emvInitTransactionState, IngenicoCardSource cardReadSource) {
        // Only a contact chip read adds the ONLINE_AUTHORIZATION_IN_PROGRESS step, and it must be
        // added before the state starts; other sources keep the state's default steps.
        if (cardReadSource == IngenicoCardSource.CHIP_CONTACT) {
            emvInitTransactionState.addStep(IngenicoEmvTransactionStep.ONLINE_AUTHORIZATION_IN_PROGRESS);
        }
    }

    @Override
    public CardReadTransactionState createCardReadTransactionState() {
        // A new card-read state is created for each call, so no state object is shared between
        // reads.
        return new DefaultCardReadTransactionState();
    }

    @Override
    public void uponStartTransaction(IngenicoRbaWrapper theWrapper, DefaultTransactionFlow theTransactionFlow) {
        // On Android, a WAIT_PLEASE message state built from the flow's current state is made
        // current and started first. On other platforms the flow goes straight to the
        // configuration check.
        if (IngenicoRbaWrapper.isPlatformAndroid()) {
            DisplayCustomMessageState displayPleaseWait = new DisplayCustomMessageState(theTransactionFlow.getCurrentTransactionFlowState());
            displayPleaseWait.setDisplayParameters(theWrapper, theTransactionFlow, IngenicoPredefinedMessageType.WAIT_PLEASE, 1);
            theTransactionFlow.setTransactionState(displayPleaseWait);
            displayPleaseWait.start();
        } else {
            theTransactionFlow.onStateConfigurationCheck();
        }
    }

    @Override
    public void handleOnDemandCardRead(IngenicoRbaWrapper theWrapper, CardReadResponse cardReadResponse, IngenicoRbaWrapperOperationListener ingenicoRbaWrapperOperationListener) {
        // Any exit status other than SUCCESS or SUCCESS_AXIUM is treated as a failure and mapped
        // to a wrapper error before any message is shown.
        IngenicoCardSource cardSource = cardReadResponse.getCardSource();
        IngenicoCardReadExitStatus exitStatus = cardReadResponse.getExitStatus();

        if (exitStatus != IngenicoCardReadExitStatus.SUCCESS && exitStatus != IngenicoCardReadExitStatus.SUCCESS_AXIUM) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertCardReadErrorToWrapperError(exitStatus);

            // A manual-entry read cancelled on the device shows CARD_READ_CANCELLED; the message
            // is sent with a null listener, so its outcome is not followed.
            if (cardSource == IngenicoCardSource.MANUAL_ENTRY &&
                    error == IngenicoRbaWrapperError.CardReadError.CancelledOnDevice) {
                // was cancelled while waiting for manual entry
                new IngenicoOperation(theWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.CARD_READ_CANCELLED), null);
            }

            // Separately, any CANCELLED_ON_DEVICE exit, whatever the card source, returns the
            // reader to ready-to-start mode. The failure is reported to the listener only after
            // these commands are sent.
            if (exitStatus == IngenicoCardReadExitStatus.CANCELLED_ON_DEVICE) {
                new IngenicoOperation(theWrapper).putCardReaderInReadyToStartMode(true);
            }

            if (ingenicoRbaWrapperOperationListener != null) {
                ingenicoRbaWrapperOperationListener.onCardReadFailure(error);
            }
        } else {
            // A successful manual entry shows INPUT_ACCEPTED before the card data is handed on.
            if (cardSource == IngenicoCardSource.MANUAL_ENTRY) {
                // was a successful manual entry
                new IngenicoOperation(theWrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.INPUT_ACCEPTED), null);
            }

            IngenicoCardReadResponse response = new IngenicoCardReadResponse();

            // The card data is extracted through the wrapper even when there is no listener; the
            // result is then discarded.
            IngenicoCardData cardData = cardReadResponse.getCardData(theWrapper);
            response.setCardData(cardData);
            if (ingenicoRbaWrapperOperationListener != null) {
                ingenicoRbaWrapperOperationListener.onCardReadDataAvailable(response);
            }
        }
    }

    @Override
    public void proceedUponEmvTransactionCompleteWhenCheckCardRemovalIsNeeded(DefaultTransactionFlow theTransactionFlow) {
        // After EMV completion the flow moves to waiting for card removal, passing false.
        theTransactionFlow.onStateWaitForCardRemoval(false);
    }

    @Override
    public void setUserRuntimeVariableCardReadTotalAmount(IngenicoRbaWrapper theWrapper, String amountWithCurrencyPrefix) {
    }

    @Override
    public void clearUserRuntimeVariables(IngenicoRbaWrapper theWrapper) {
    }

    @Override
    public boolean handleContactlessEmvAuthorizationRequest(DefaultTransactionFlow transactionFlow, IngenicoEmvAuthorizationRequest emvAuthorizationRequest, CommerceLogger logger){
        // The flow takes over only when TLV data is present, the first GENERATE AC was declined,
        // and the transaction is not a RETURN. It then shows TXN_DECLINED, resumes with
        // RESUME_AND_SKIP_BUILTIN_SCREEN and returns true; in every other case it returns false
        // and does nothing.
        if(emvAuthorizationRequest.getTlvData() != null && emvAuthorizationRequest.getTlvData().isFirstGenAcDeclined() && (IngenicoTransactionType.RETURN != emvAuthorizationRequest.getTransactionType())){
            logger.debug("[INGENICO] - DeviceOperationForAxiumDevice::handleContactlessEmvAuthorizationRequest - first gen AC declined");
            transactionFlow.displayCustomizedMessageOnCardReader(IngenicoPredefinedMessageType.TXN_DECLINED);
            transactionFlow.sendSetEmvTagData(IngenicoSetEmvTagDataCommandType.RESUME_AND_SKIP_BUILTIN_SCREEN);
            return true;
        }
        return false;
    }

    /**
     * Keys are tried in a fixed order on each line: brand.01 with mastercardChoice, brand.02 with
     * visaChoice, brand.04 with amexChoice, brand.05 with discoverChoice, brand.07 with cupChoice.
     * The first key that matches rewrites the line, so a line is changed at most once.
     */
    InputStream createCommonDebitConfigStream(String visaChoice, String mastercardChoice, String discoverChoice, String amexChoice, String cupChoice, CommerceLogger logger, InputStream originalInputStream) {
        try (BufferedReader readerForOriginalInputStream = new BufferedReader(new InputStreamReader(originalInputStream));
             ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream()) {

            // A brand whose choice is null or blank is not searched for, so its line is copied
            // from the file unchanged.
            boolean masterCardUpdated = !ECLStringUtil.isNullOrEmpty(mastercardChoice, true);
            boolean visaUpdated = !ECLStringUtil.isNullOrEmpty(visaChoice, true);
            boolean discoverUpdated = !ECLStringUtil.isNullOrEmpty(discoverChoice, true);
            boolean amxUpdated = !ECLStringUtil.isNullOrEmpty(amexChoice, true);
            boolean cupUpdated = !ECLStringUtil.isNullOrEmpty(cupChoice, true);

            while (readerForOriginalInputStream.ready()) {
                boolean lineHandled = false;
                String line = readerForOriginalInputStream.readLine();
                if (masterCardUpdated) {
                    // For example, with mastercardChoice "1" the line "    \"brand.01\": \"0\","
                    // becomes "    \"brand.01\": \"1\",".
                    lineHandled = replaceLineValue(line, "\"brand.01\": ", mastercardChoice, tempOutputStream);
                }
                if (!lineHandled && visaUpdated) {
                    lineHandled = replaceLineValue(line, "\"brand.02\": ", visaChoice, tempOutputStream);
                }
                if (!lineHandled && amxUpdated) {
                    lineHandled = replaceLineValue(line, "\"brand.04\": ", amexChoice, tempOutputStream);
                }
                if (!lineHandled && discoverUpdated) {
                    lineHandled = replaceLineValue(line, "\"brand.05\": ", discoverChoice, tempOutputStream);
                }
                if (!lineHandled && cupUpdated) {
                    lineHandled = replaceLineValue(line, "\"brand.07\": ", cupChoice, tempOutputStream);
                }

                // A line that matches no updated brand is copied as it is; each line, rewritten or
                // not, is followed by "\n".
                if (!lineHandled) {
                    tempOutputStream.write(line.getBytes(StandardCharsets.UTF_8));
                }
                tempOutputStream.write("\n".getBytes(StandardCharsets.UTF_8));
            }

            return new ByteArrayInputStream(tempOutputStream.toByteArray());
        } catch (Exception e) {
            logger.debug("Unexpected problem while generating common debit config file: {}", e.getMessage());
            return originalInputStream;
        }
    }

    /**
     * Returns null when the tag or either quote of the value is missing. Long.valueOf throws
     * NumberFormatException for empty or non-numeric text, which ends in the caller's catch. For
     * example, "\"DF8126\": \"00 00 00 01 00 00\"," gives "000000010000" after spaces are removed,
     * and so 10000.
     */
    private Long parseCvmLimit(String cvmLimitLine) {
        int startIdx = cvmLimitLine.indexOf(CVM_LIMIT_TAG);
        if (startIdx != -1) {
            // The search for the opening quote starts just past the tag's own closing quote, so it
            // finds the quote that opens the value, not one belonging to the key.
            startIdx = cvmLimitLine.indexOf("\"", startIdx + CVM_LIMIT_TAG.length());
            if (startIdx != -1) {
                int endIdx = cvmLimitLine.indexOf("\"", startIdx + 1);
                if (endIdx != -1) {
                    String cvmLimitText = cvmLimitLine.substring(startIdx + 1, endIdx);
                    cvmLimitText = cvmLimitText.replaceAll(" ", "");
                    return Long.valueOf(cvmLimitText);
                }
            }
        }
        return null;
    }

    // Convert HEX string to use space as separator. Leaving original content if any error
    //Eg. A000000003 to A0 00 00 00 03
    private String formatHexWithSpaces(String hexString) {
        // Strings shorter than four characters or of odd length are returned unchanged, so "03"
        // and "ABC" stay as they are, and null returns null.
        if (hexString == null || hexString.length() < 4 || hexString.length() % 2 != 0) {
            return hexString;
        }
        StringBuilder hexStringWithSpace = new StringBuilder();
        for (int idx = 0; idx < hexString.length(); idx += 2) {
            if(hexStringWithSpace.length() != 0) {
                hexStringWithSpace.append(" ");
            }
            // append(CharSequence, start, end) copies exactly two characters for each pair, and a
            // space is added before every pair except the first.
            hexStringWithSpace.append(hexString, idx, idx +2);
        }

        return hexStringWithSpace.toString();
    }

    private static boolean replaceLineValue(String line, String searchPattern, String commonDebitChoice, ByteArrayOutputStream tempOutputStream) throws IOException {
        boolean lineHandled;

        // Only the first occurrence of the key counts. The text before it is kept, and everything
        // after it is replaced by the quoted choice and a comma, so the line always ends with a
        // comma.
        int idx = line.indexOf(searchPattern);
        if (idx != -1) {
            tempOutputStream.write(line.substring(0, idx).getBytes(StandardCharsets.UTF_8));
            tempOutputStream.write(searchPattern.getBytes(StandardCharsets.UTF_8));
            tempOutputStream.write("\"".getBytes(StandardCharsets.UTF_8));
            tempOutputStream.write(commonDebitChoice.getBytes(StandardCharsets.UTF_8));
            tempOutputStream.write("\",".getBytes(StandardCharsets.UTF_8));
            lineHandled = true;
        } else {
            lineHandled = false;
        }

        return lineHandled;
    }

    private EmvConfigAxium loadEmvConfig() {
        // The mapper ignores fields that EmvConfigAxium doesn't declare and accepts Java-style
        // comments, so the bundled file may carry extra keys and commented lines.
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .enable(JsonParser.Feature.ALLOW_COMMENTS);
        // The stream is closed by try-with-resources. An IOException is rethrown as
        // IngenicoRbaWrapperException with GeneralError, which retrieveEmvContactlessCvmLimits
        // catches and turns into an empty map.
        try (InputStream emvConfigResourceStream = IngenicoConfigurationHelper.getInstance().getCardReaderBundleFileInputStream("EmvConfig.json")) {
            return mapper.readValue(emvConfigResourceStream, EmvConfigAxium.class);
        } catch (IOException e) {
            throw new IngenicoRbaWrapperException("problem reading Axium EMV config: " + e, IngenicoRbaWrapperError.GeneralError.GeneralError);
        }
    }
}
