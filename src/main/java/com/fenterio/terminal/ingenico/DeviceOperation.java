package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.BmsInterface;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLTerminalOutputCapability;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoDccLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.UpdateType;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.CardReadTransactionState;
import com.fenterio.terminal.ingenico.transaction.ConfigurationCheckerFlow;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.EmvInitState;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAccountTypeSelectionListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPaymentTypeSelectionListener;
import com.fenterio.terminal.ingenico.util.CurrencyFormatter;
import com.fenterio.terminal.ingenico.util.KeyFileSource;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * All the operations that require special treatment for specific device
 */
public interface DeviceOperation {

    /**
     * Device-specific decision on whether debit preference handling applies to the current card
     * brand.
     */
    boolean shouldHandleDebitPreferenceForCardBrand(ECLCardBrand currentCardBrand);

    /**
     * Take care of the validation failed request
     * 
     * @param listener
     *            the listener of the account type selection
     */
    void actUponInvalidElementIdForAccountTypeSelection(TransactionFlowAccountTypeSelectionListener listener);

    /**
     * Take care of the validation failed request
     * 
     * @param listener
     *            the listener of the payment type selection
     */
    void actUponInvalidElementIdForPaymentTypeSelection(TransactionFlowPaymentTypeSelectionListener listener);

    /**
     * Turns the requested display time into the string this device uses when showing a predefined
     * message.
     */
    String buildDisplayTimeForShowingPredefinedMessage(int displayTime);

    /**
     * Called after a predefined message was shown successfully, so the device can move the
     * transaction flow on.
     */
    void actUponShowPredefinedMessageSuccess(IngenicoShowPredefinedMessageRequest request, DefaultTransactionFlow transactionFlow);

    /**
     * Cancels an in-progress card data read, and the outcome is reported to the given listener.
     */
    void cancelRetrieveCardData(ECLGeneralOperationListener listener, IngenicoRbaWrapper theWrapper);

    void completeAuthResponseHandling(TransactionFlowAuthResponseListener request, IngenicoAuthorizationResponse response);

    /**
     * Writes the device's custom form message into sb. The caller owns the builder and anything
     * already in it.
     */
    void composeCustomShowFormMessageForPaymentTypeSelection(IngenicoPaymentTypeSelectionRequest request, StringBuilder sb);

    /**
     * Returns the key file sources for an EMV CAPK update, built from the request and the
     * configuration helper.
     */
    List<KeyFileSource> composeEmvCapkUpdateStream(
            IngenicoKeysUpdateRequest ingenicoKeysUpdateRequest,
            IngenicoConfigurationHelper configHelper,
            IngenicoRbaWrapperOperationListener operationListener,
            IngenicoRbaWrapper theWrapper);

    /**
     * Compose the gratuity quickvalue selection for auth only and add it to the
     * listButtons
     * 
     * @param listButtons
     * @param gratuityQuickValues
     * @param request
     */
    void composeGratuityQuickValueSelection(StringBuilder listButtons, List<ECLGratuityQuickValue> gratuityQuickValues,
            IngenicoGratuityQuickValueSelectionRequest request);

    /**
     * In case there is special requirements for the DCC amount formatting
     */
    CurrencyFormatter getDccAmountFormatter();

    /**
     * For certain configurations, we need to add special currency indicator for
     * the lookup.
     *
     * @param lookupParameters
     * @param dccLookupOutcome
     */
    void addCurrencyFlagParametersForDccConfirmation(List<ParamData> lookupParameters, IngenicoDccLookupOutcome dccLookupOutcome);

    /**
     * Builds the common debit settings content as a stream from the given encryption field, ping
     * result, authentication code, location and status reason code.
     */
    InputStream createFileStreamForCommonDebitSettings(String encryptionDatafield, String janapPingResult,
            String avnAuthenticationResponseCode, String terminalLocation, String terminalStatusReasonCode,
            CommerceLogger commerceLogger);

    /**
     * Builds the pinless debit CVM limit content for cvmLimitFilePath from the amount and the
     * per-card-type limits stream.
     */
    InputStream createFileStreamForPinlessDebitCvmLimits(String cvmLimitFilePath,
            InputStream cvmLimitPerCardType, ECLMoney amount,
            boolean updateCvmPerCardType, IngenicoRbaWrapperOperationListener operationListener,
            CommerceLogger commerceLogger);

    /**
     * Returns contactless CVM limits keyed by card brand.
     */
    Map<ECLCardBrand, Long> retrieveEmvContactlessCvmLimits();

    String createLanguageSelectionMessage(IngenicoChangeLanguageRequest request);

    /**
     * Receives both the BMS file path and an open stream. Completion is reported through the
     * deploy listener.
     */
    void deployBmsFile(IngenicoRbaWrapper theWrapper,
            String bmsFilePath, InputStream bmsFileStream,
            IngenicoDeployListener listener, BmsInterface bmsManager);

    /**
     * Set this in the capabilities when building the object holding the device
     * capabilities
     */
    List<ECLTerminalOutputCapability> getTerminalOutputCapabilities();

    /**
     * Called once the US common debit check is done, to choose the next state of the checker or
     * the transaction flow.
     */
    void goToNextStateAfterCheckingUsCommonDebit(ConfigurationCheckerFlow configurationChecker,
            DefaultTransactionFlow transactionFlow);

    /**
     * The JCB decision is made from the application provider RID alone.
     */
    boolean isJcbTransaction(ECLEmvApplicationProviderRid applicationProviderRid);

    /**
     * Whether the common debit settings are updated by writing a file, which
     * depends on the device type.
     * 
     * @param ingenicoDeviceInformation
     */
    boolean isToUpdateCommonDebitSettingsViaFileWrite(
            IngenicoDeviceInformation ingenicoDeviceInformation);

    void onCardReadRetryRequested(IngenicoCardSource inputSource, DefaultTransactionFlow transactionFlow);

    void onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError error,
            DefaultTransactionFlow transactionFlow);

    void onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError error,
            DefaultTransactionFlow transactionFlow);

    /**
     * accountData holds the card read result keyed by field name.
     */
    void operateUponCardReadInTransactionFlow(Map<String, Object> accountData,
            IngenicoRbaWrapper theWrapper, DefaultTransactionFlow transactionFlow);

    /**
     * Variant of operateUponCardReadInTransactionFlow, used when the card read follows a language
     * change.
     */
    void operateUponCardReadInTransactionFlowAfterLanguageChange(
            Map<String, Object> accountData,
            IngenicoRbaWrapper theWrapper,
            DefaultTransactionFlow transactionFlow);

    void operateUponEmvKeyUpdateSuccessful(IngenicoRbaWrapper theWrapper,
            CommerceLogger commerceLogger);

    void operateUponAdditionalPromptCancel(DefaultTransactionFlow transactionFlow);

    /**
     * Reboots the device so that an update of the given type takes effect.
     */
    void rebootForUpdate(UpdateType updateType, IngenicoRbaWrapper ingenicoRbaWrapper, CommerceLogger commerceLogger);

    void restartCardRead(CardReadTransactionState cardReadTransactionState, DefaultTransactionFlow transactionFlow);

    /**
     * Kept separate from restartCardRead so EMV fallback can restart the read differently on each
     * device.
     */
    void restartCardReadForEmvFallback(CardReadTransactionState cardReadTransactionState, DefaultTransactionFlow transactionFlow);

    boolean supportsSignatureCaptureForNonRbaDevice();

    /**
     * isAlreadySigned tells the implementation that a signature was already captured for this
     * operation.
     */
    void startCardholderVerificationWithSignature(IngenicoOperation operation, IngenicoCardSource cardSource, boolean isAlreadySigned);

    void startCardReadInternal(IngenicoCardReadRequest request,
            IngenicoRbaWrapper theWrapper,
            CommerceLogger commerceLogger);

    /**
     * Refreshes the cached device information for the given instanceId.
     */
    void updateCachedDeviceInfo(
            IngenicoRbaWrapper theWrapper, String instanceId,
            CommerceLogger commerceLogger);

    /**
     * Must run before the EMV init state starts, so that the state reflects the input source.
     */
    void updateEmvInitTransactionStateBeforeStart(
            EmvInitState emvInitTransactionState,
            IngenicoCardSource inputSource);

    /**
     * @return created card read transaction state
     */
    CardReadTransactionState createCardReadTransactionState();

    void uponStartTransaction(
            IngenicoRbaWrapper theWrapper,
            DefaultTransactionFlow transactionFlow);

    void handleOnDemandCardRead(
            IngenicoRbaWrapper theWrapper,
            CardReadResponse response,
            IngenicoRbaWrapperOperationListener readRequestListener);

    void proceedUponEmvTransactionCompleteWhenCheckCardRemovalIsNeeded(
            DefaultTransactionFlow transactionFlow);

    /**
     * The limit arrives as a string, already formatted by the caller.
     */
    void setUserRuntimeVariableCardReadTotalAmount(
            IngenicoRbaWrapper ingenicoRbaWrapper, String cardReadTotalAmountLimit);

    /**
     * RBA won't necessarily reset user runtime variable, so if you want them to
     * be reset, do it manually in this function
     * 
     * @param ingenicoRbaWrapper
     */
    void clearUserRuntimeVariables(IngenicoRbaWrapper ingenicoRbaWrapper);

    /**
     * Contactless EMV transactions are almost identical to contact EMV
     * transactions in their flow through the transaction. However, there are
     * specific edge cases that need to be handled on some devices. In that
     * case, this method will return <code>true</code> so that the normal flow
     * doesn't continue; in all other cases it'll return <code>false</code>.
     * Because of this it's <i>important</i> to check for this condition first.
     * 
     * @param transactionFlow
     * @param emvAuthorizationRequest
     * @param commerceLogger
     */
    boolean handleContactlessEmvAuthorizationRequest(
            DefaultTransactionFlow transactionFlow,
            IngenicoEmvAuthorizationRequest emvAuthorizationRequest,
            CommerceLogger commerceLogger);
}
