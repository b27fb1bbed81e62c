/*
 * Static native entry points whose bodies live in a native library; each takes one string and
 * returns one. In the shown callers, the HostModuleRequest and HostModuleResponse builders pass
 * JSON made by JsonUtility.toJsonWrapped and convert the returned string into an
 * ECLCommerceError.Codes value, treating ECLNone as success. The library must be loaded, for
 * instance with System.loadLibrary, before the first call, or the call throws
 * UnsatisfiedLinkError. Unless the library uses RegisterNatives, each method binds to a symbol
 * built from the package, class and method name, so renaming or moving any of them breaks the
 * link.
 */
package com.fenterio.spp.hostmodule.api;

public class HostModuleApiJniBridge
{
    /**
     * Validators for the two base types. These two are the ones the builders in HostModuleRequest
     * and HostModuleResponse call before handing out a built object.
     */
    public static native String validateHostModuleRequest(String hostModuleRequestHolder);
    public static native String validateHostModuleResponse(String hostModuleResponseHolder);

    /**
     * One validator per request kind: the fourteen names match the fourteen EnumRequestType values
     * other than UNKNOWN, for example validateRequestBatchList for BATCH_LIST. A new declaration
     * here links only if the native library exports a function with the matching name.
     */
    public static native String validateRequestAccountInformation(String requestAccountInformationHolder);
    public static native String validateRequestTransaction(String requestTransactionHolder);
    public static native String validateRequestEmvUpdateTransaction(String requestEmvUpdateTransactionHolder);
    public static native String validateRequestExtraChargeLookup(String requestExtraChargeLookupHolder);
    public static native String validateRequestCardEligibilityLookup(String requestCardEligibilityLookupHolder);
    public static native String validateRequestSubAccounts(String requestSubAccountsHolder);
    public static native String validateRequestEmailReceipt(String requestEmailReceiptHolder);
    public static native String validateRequestEmvKeys(String requestEmvKeysHolder);
    public static native String validateRequestTransactionSearch(String requestTransactionSearchHolder);
    public static native String validateRequestTerminalProvisioning(String requestTerminalProvisioningHolder);
    public static native String validateRequestEmvReversal(String requestEmvReversalHolder);
    public static native String validateRequestTransactionSignature(String requestTransactionSignatureHolder);
    public static native String validateRequestBatchList(String requestBatchListHolder);
    public static native String validateRequestManualSettlement(String requestManualSettlementHolder);

    /**
     * Response validators, named after the request kinds they answer. All of them share the same
     * string-in, string-out signature as the request validators, so the compiler cannot catch a
     * holder passed to the wrong validator.
     */
    public static native String validateResponseAccountInformation(String responseAccountInformationHolder);
    public static native String validateResponseTransaction(String responseTransactionHolder);
    public static native String validateResponseExtraChargeLookup(String responseExtraChargeLookupHolder);
    public static native String validateResponseCardEligibilityLookup(String responseCardEligibilityLookupHolder);
    public static native String validateResponseSubAccounts(String responseSubAccountsHolder);
    public static native String validateResponseEmailReceipt(String responseEmailReceiptHolder);
    public static native String validateResponseEmvKeys(String responseEmvKeysHolder);
    public static native String validateResponseTransactionSearch(String responseTransactionSearchHolder);
    public static native String validateResponseTerminalProvisioning(String responseTerminalProvisioningHolder);
    public static native String validateResponseTransactionSignature(String responseTransactionSignatureHolder);
    public static native String validateResponseBatchList(String responseBatchListHolder);
    public static native String validateResponseManualSettlement(String responseManualSettlementHolder);


    /**
     * Validators for standalone data objects such as sensitive data, account information, terminal
     * configuration and card data, rather than whole requests or responses.
     */
    public static native String validateSensitiveDataCarrier(String eclSensitiveDataCarrierHolder);
    public static native String validateECLAccountInformation(String eclAccountInformationHolder);
    public static native String validateECLTerminalConfiguration(String eclTerminalConfigurationHolder);
    public static native String validateECLEmvCardData(String eclEmvCardDataHolder);

    /**
     * Validators for individual transaction variants, from currency and balance inquiry through
     * refunds and tip adjustment to void and cash advance.
     */
    public static native String validateCurrencyTransaction(String currencyTransactionHolder);
    public static native String validateBalanceInquiryTransaction(String balanceInquiryTransactionHolder);
    public static native String validateOctMoneyTransferTransaction(String octMoneyTransferTransactionHolder);
    public static native String validateOctFundingTransaction(String octFundingTransactionHolder);
    public static native String validatePreAuthCompletionTransaction(String preAuthCompletionTransactionHolder);
    public static native String validateLinkedRefundTransaction(String linkedRefundTransactionHolder);
    public static native String validateStandaloneRefundTransaction(String standaloneRefundTransactionHolder);
    public static native String validateTipAdjustTransaction(String tipAdjustTransactionHolder);
    public static native String validateVoidTransaction(String voidTransactionHolder);
    public static native String validateCashAdvanceTransaction(String cashAdvanceTransactionHolder);

    /**
     * Card reader attributes and the two tender kinds, cash and card. The general validateTender
     * is declared further down among the supporting classes.
     */
    public static native String validateECLCardReaderAttributes(String eclCardReaderAttributesHolder);
    public static native String validateCashTender(String cashTenderHolder);
    public static native String validateCardTender(String cardTenderHolder);

    /**
     * Validators for the error objects, one per error class name.
     */
    public static native String validateECLConvergeError(String eclConvergeErrorHolder);
    public static native String validateECLCommerceError(String eclCommerceErrorHolder);
    public static native String validateECLTransportError(String eclTransportErrorHolder);
    public static native String validateECLStoreAndForwardError(String eclStoreAndForwardErrorHolder);
    /**
     * Validators for five of the six outcome classes that DeserializerForECLTransactionOutcome can
     * build. The sixth, ECLManualSettlementOutcome, is covered by
     * validateECLManualSettlementOutcome below.
     */
    public static native String validateECLTransactionOutcome(String eclTransactionOutcomeBaseHolder);
    public static native String validateECLCardTransactionOutcome(String eclCardTransactionOutcomeHolder);
    public static native String validateECLEmvCardTransactionOutcome(String eclEmvCardTransactionOutcomeHolder);
    public static native String validateECLOctFundingTransactionOutcome(String eclOctFundingTransactionOutcomeHolder);
    public static native String validateECLSettleTransactionOutcome(String eclSettleTransactionOutcomeHolder);
    public static native String validateECLExtraChargeLookupOutcomeFlatAmount(String eclExtraChargeLookupOutcomeFlatAmountHolder);
    public static native String validateECLExtraChargeLookupOutcomePercentage(String eclExtraChargeLookupOutcomePercentageHolder);

    /**
     * Lookup results for card eligibility, sub-accounts and public key data.
     */
    public static native String validateECLCardEligibilityInfo(String eclCardEligibilityInfoHolder);
    public static native String validateECLSubAccountInfo(String eclSubAccountInfoHolder);
    public static native String validateECLPublicKeyData(String eclPublicKeyDataHolder);

    /**
     * Search criteria and results, store-and-forward reports and limits, and batch information.
     */
    public static native String validateTransactionSearchCriteria(String transactionSearchCriteriaHolder);
    public static native String validateECLTransactionSearchResult(String eclTransactionSearchResultHolder);
    public static native String validateECLStoreAndForwardReport(String eclStoreAndForwardReportHolder);
    public static native String validateECLStoreAndForwardTransactionLimits(String eclStoreAndForwardTransactionLimitsHolder);
    public static native String validateECLBatchInformation(String eclBatchInformationHolder);
    public static native String validateECLSearchCriteria(String eclSearchCriteriaHolder);


    /**
     * The manual settlement transaction and its outcome. They pair with the MANUAL_SETTLEMENT
     * request kind and with the ECLManualSettlementOutcome case in
     * DeserializerForECLTransactionOutcome.
     */
    public static native String validateECLManualSettlementTransaction(String eclManualSettlementTransactionHolder);
    public static native String validateECLManualSettlementOutcome(String eclManualSettlementOutcomeHolder);

    /**
     * Terminal preference, language and device configuration objects.
     */
    public static native String validateECLPinlessDebitPreference(String eclPinlessDebitPreferenceHolder);
    public static native String validateECLSurchargePreference(String eclSurchargePreferenceHolder);
    public static native String validateECLServiceFeePreference(String eclServiceFeePreferenceHolder);
    public static native String validateECLLanguageInformation(String eclLanguageInformationHolder);
    public static native String validateECLDebitNetworkPreferences(String eclDebitNetworkPreferencesHolder);
    public static native String validateECLTerminalDeviceConfiguration(String eclTerminalDeviceConfigurationHolder);




    // Supporting classes
    public static native String validateECLCardData(String eclCardDataHolder);

    public static native String validateECLMoney(String eclMoneyHolder);

    public static native String validateECLTax(String eclTaxHolder);
    public static native String validateECLTransactionLineItem(String eclTransactionLineItemHolder);
    public static native String validateECLGratuityQuickValue(String eclGratuityQuickValueHolder);
    public static native String validateECLHealthcareAmount(String eclHealthcareAmountHolder);
    public static native String validateECLTransactionLevel3Info(String eclTransactionLevel3InfoHolder);

    /**
     * Validators named for the general Transaction and RefundTransaction shapes, kept apart from
     * the per-variant validators above.
     */
    public static native String validateTransaction(String transactionHolder);
    public static native String validateRefundTransaction(String refundTransactionHolder);

    public static native String validateECLEmvKernelVersion(String eclEmvKernelVersionHolder);
    public static native String validateTender(String tenderHolder);
    public static native String validateECLDimension(String eclDimensionHolder);
    public static native String validateECLSignatureData(String eclSignatureDataHolder);
    public static native String validateECCError(String eclECCErrorHolder);
    public static native String validateECLMagStripeCardData(String eclMagStripeCardDataHolder);
    public static native String validateECLEmvApplication(String eclEmvApplicationHolder);
    public static native String validateECLBinLookupResult(String eclBinLookupResultHolder);
    /**
     * From here on, most parameters are simply named Holder. JNI binds by method name and type
     * descriptor, not by parameter name, so these names can change freely while the method names
     * cannot.
     */
    public static native String validateECLDccEligibilityInfo(String Holder);
    public static native String validateECLPanToken(String Holder);
    public static native String validateECLResponseCode(String Holder);
    public static native String validateECLDccAmount(String Holder);
    public static native String validateECLIssuerScript(String Holder);
    public static native String validateECLMoneySupportingNegativeMoney(String Holder);
    public static native String validateECLExtraChargeLookupOutcome(String Holder);
    public static native String validateECLStoreAndForwardTransactionSummaries(String Holder);
    public static native String validateECLStoreAndForwardUnsuccessfulTransactionSummaries(String Holder);

    public static native String validateECLBatchItem(String Holder);

    public static native String validateECLCardReaderPin(String Holder);
    public static native String validateECLCardEligibilityLookupData(String Holder);
    public static native String validateECLExtraChargeInfo(String Holder);

    public static native String validateHostRequestCredentials(String Holder);

    public static native String validateECLEmvContactlessKernelVersion(String Holder);
    public static native String validateECLMagStripeOnlyData(String Holder);
    public static native String validateECLStoreAndForwardTransactionSummary(String Holder);

    public static native String validateECLCardLookupData(String cardLookupDataHolder);

}
