/*
 * Maps each terminal prompt, form, file name and response parameter to the right value for the
 * current device type, and formats amounts and percentages for display. Most getters ask the
 * configuration helper's isAxiumDevice() on every call and return one of two constants, so each
 * answer follows whatever helper is installed at that moment. The format methods look up a prefix
 * or format string through the wrapper's commerce string interface, using the locale of the given
 * language. They fall back to the bare formatted value when the wrapper, that interface or the
 * looked-up string is missing or empty, or when the device check is false. Callers reach all of
 * this through the single shared instance.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.ECLCommerceStringInterface;
import com.fenterio.commerce.ECLCommerceStringManager;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoExtraChargeLookupOutcome;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.util.MoneyLocaleFormatter;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class DisplayPromptResolver {

    private static final String paymentPromptId = "370";
    private static final String paymentPromptLegacyId = "387";
    private static final String paymentTypeMenuKey = "menu_select_payment_type";
    private static final String paymentTypeMenuLegacyKey = "FENTERIO_PAY1.K3Z";
    private static final String accountTypeMenuKey = "24.menu_select_account_type";
    private static final String accountTypeMenuCanadaKey = "24.menu_select_account_type_ca";
    private static final String accountTypeMenuLegacyKey = "24.ELAVON_ACCT.K3Z\u001cBbtn1,S\u001cBbtn3,S";
    private static final String confirmationAmountKey = "confirmation_amount";
    private static final String confirmationAmountLegacyKey = "FENTERIO_AMTV.K3Z";
    private static final String serviceFeePercentageKey = "confirmation_service_fee_percentage";
    private static final String serviceFeeAmountKey = "confirmation_service_fee_amount";
    private static final String surchargeConfirmationKey = "confirmation_surcharge";
    private static final String dccConfirmationKey = "confirmation_dcc";
    private static final String gratuity1Key = "confirmation_gratuity_1";
    private static final String gratuity1LangKey = "confirmation_gratuity_1_lang";
    private static final String gratuity1OtherAmountKey = "confirmation_gratuity_1_other_amount";
    private static final String gratuity1OtherAmountLangKey = "confirmation_gratuity_1_other_amount_lang";
    private static final String gratuity2Key = "confirmation_gratuity_2";
    private static final String gratuity2LangKey = "confirmation_gratuity_2_lang";
    private static final String gratuity2OtherAmountKey = "confirmation_gratuity_2_other_amount";
    private static final String gratuity2OtherAmountLangKey = "confirmation_gratuity_2_other_amount_lang";
    private static final String gratuity3Key = "confirmation_gratuity_3";
    private static final String gratuity3LangKey = "confirmation_gratuity_3_lang";
    private static final String gratuity3OtherAmountKey = "confirmation_gratuity_3_other_amount";
    private static final String gratuity3OtherAmountLangKey = "confirmation_gratuity_3_other_amount_lang";
    private static final String gratuityFinalKey = "confirmation_gratuity_final";
    private static final String gratuityConfirmationLegacyKey = "E_GRAT_CNF.K3Z";
    private static final String languageSelectionKey = "language_selection";
    private static final String amountDisplayKey = "amount_display";
    private static final String baseAmountKey = "BASEAMOUNT";
    private static final String lineDisplay2Key = "line_display_2";
    private static final String exchangeRateKey = "EXCHANGERATE";
    private static final String lineDisplay3Key = "line_display_3";
    private static final String markupRateKey = "MARKUPRATE";
    private static final String localCurrencyKey = "local_currency";
    private static final String localCurrencyLegacyKey = "LOCCUR";
    private static final String localAmountKey = "local_amount";
    private static final String localAmountLegacyKey = "LOCAMT";
    private static final String localCurrencyFlagKey = "local_currency_flag";
    private static final String homeCurrencyKey = "home_currency";
    private static final String homeCurrencyLegacyKey = "HOMECUR";
    private static final String homeAmountKey = "home_amount";
    private static final String homeAmountLegacyKey = "HOMEAMT";
    private static final String homeCurrencyFlagKey = "home_currency_flag";
    /**
     * Same value as lineDisplay2Key. getGratuityAmountKey uses this one, while getExchangeRateKey
     * and getExtraChargeDisplayKey use lineDisplay2Key, so on the Axium branch all three return
     * the same key.
     */
    private static final String lineDisplay2AltKey = "line_display_2";
    private static final String gratuityAmountLegacyKey = "AMOUNTGRATUITY";
    private static final String lineDisplay3AltKey = "line_display_3";
    private static final String gratuityPercentageLegacyKey = "PERCENTAGEGRATUITY";
    private static final String lineDisplay4Key = "line_display_4";
    private static final String totalWithGratuityLegacyKey = "AMOUNTTOTALWITHGRATUITY";
    private static final String lineDisplay2ScKey = "line_display_2";
    private static final String surchargeAmountLegacyKey = "SCAMOUNT";
    private static final String surchargePercentLegacyKey = "SCPERCENT";
    private static final String numericInputKey = "input_numeric";
    private static final String alphaInputKey = "input_alpha";
    private static final String infoStatusKey = "status_title_only_info";
    private static final String warningStatusKey = "status_title_only_warning";
    private static final String titleKey = "title";
    private static final String promptLine1Key = "PROMPTLINE1";
    private static final String numericInputAltKey = "input_numeric";
    private static final String amountFormatId = "3";
    private static final String amountFormatLegacyId = "22";
    private static final String balanceInquiryConfirmationKey = "balance_inquiry_confirmation";
    private static final String amountDisplayAltKey = "amount_display";
    private static final String accountBalanceLegacyKey = "ACCOUNTBALANCE";
    private static final String fileEncodingFormat = "7";
    private static final String fileEncodingFormatLegacy = "8";
    private static final String emvConfigFileName = "EmvConfig.json";
    private static final String emvClessFileName = "EMVCLESS.XML";
    private static final String readCardsKey = "read_cards";
    private static final String readCardsLangSelectionKey = "read_cards_lang_selection";
    private static final String promptLine2Key = "PROMPTLINE2";
    private static final String signKey = "sign";
    /**
     * The private constructor makes this the only instance.
     */
    public static final DisplayPromptResolver instance = new DisplayPromptResolver();
    /**
     * Read on every getter call; setConfigurationHelper replaces it, which changes the answers of
     * all later calls on the shared instance.
     */
    private IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

    private DisplayPromptResolver() {

    }

    /**
     * On the Axium branch with a wrapper, it retrieves the string stored under id and puts it
     * before the formatted amount with one space. For example, a prefix "Total" and a formatted
     * amount "12.50" give "Total 12.50". A missing string interface or a null or empty prefix
     * yields just the formatted amount, as does a null wrapper or a device where the check is
     * false.
     */
    public String formatAmountWithPrompt(IngenicoRbaWrapper theWrapper, ECLMoney transactionBaseAmount,
                                         ECLLanguageInformation currentLanguageInfo, String id) {
        if (configurationHelper.isAxiumDevice() && theWrapper != null) {
            ECLCommerceStringInterface commerceStringInterface = theWrapper.getCommerceStringInterface();
            if (commerceStringInterface == null) {
                return MoneyLocaleFormatter.formatMoney(transactionBaseAmount);
            }
            String transactionAmountPrefix = commerceStringInterface.retrieveString(ECLCommerceStringManager.getLocaleForECLLanguageInformation(currentLanguageInfo), id);
            if (ECLStringUtil.isNullOrEmpty(transactionAmountPrefix, true)) {
                return MoneyLocaleFormatter.formatMoney(transactionBaseAmount);
            }
            return transactionAmountPrefix + " "
                    + MoneyLocaleFormatter.formatMoney(transactionBaseAmount);
        } else {
            return MoneyLocaleFormatter.formatMoney(transactionBaseAmount);
        }
    }

    /**
     * Axium devices get the named status key; all others get the fixed string returned here.
     */
    public String getWarningPromptKey() {
        return configurationHelper.isAxiumDevice() ? warningStatusKey : "MSGTHICK.K3Z";
    }

    public String getInfoPromptKey() {
        return configurationHelper.isAxiumDevice() ? infoStatusKey : "MSG.K3Z";
    }

    public String getTitlePromptKey() {
        return configurationHelper.isAxiumDevice() ? titleKey : promptLine1Key;
    }

    /**
     * The Canada variant is chosen only when the device check is true and the terminal country
     * code is CA; other devices get the single legacy key whatever the country.
     */
    public String getAccountTypeMenuKey() {
        return configurationHelper.isAxiumDevice() ?
                (configurationHelper.getTerminalCountryCode() == ECLCountryCode.CA) ?
                        accountTypeMenuCanadaKey : accountTypeMenuKey
                : accountTypeMenuLegacyKey;
    }

    /**
     * Builds the extra-charge text from a localized format pattern when one is available,
     * otherwise from the bare amount or percentage. A null outcome short-circuits the first block
     * and returns an empty string.
     */
    public String formatExtraCharge(IngenicoRbaWrapper theWrapper, IngenicoExtraChargeLookupOutcome outcome,
                                    ECLLanguageInformation currentLanguageInfo) {
        if (outcome != null && configurationHelper.isAxiumDevice() && theWrapper != null
                && theWrapper.getCommerceStringInterface() != null) {
            ECLCommerceStringInterface commerceStringInterface = theWrapper.getCommerceStringInterface();
            String assessmentFormat = null;
            String value = null;
            Locale deviceLocale = ECLCommerceStringManager.getLocaleForECLLanguageInformation(currentLanguageInfo);
            // Each charge type picks its own format string and value: a fixed fee uses the
            // formatted money amount, while the percentage fee and the credit surcharge both use
            // the percentage text.
            switch (outcome.extraChargeLookupType) {
                case SERVICE_FEE_FIXED_AMOUNT:
                    assessmentFormat = commerceStringInterface.retrieveString(deviceLocale, "ServiceFeeAmountAssessment");
                    value = MoneyLocaleFormatter.formatMoney(outcome.extraChargeAmount);
                    break;
                case SERVICE_FEE_PERCENTAGE:
                    assessmentFormat = commerceStringInterface.retrieveString(deviceLocale, "ServiceFeePercentageAssessment");
                    value = formatPercentageValue(outcome);
                    break;
                case CREDIT_SURCHARGE:
                    assessmentFormat = commerceStringInterface.retrieveString(deviceLocale, "SurchargeAssessment");
                    value = formatPercentageValue(outcome);
                    break;
                // Other types leave assessmentFormat null, so they drop through to the fallback
                // below.
                default:
                    break;
            }

            // The retrieved string is a format pattern that receives value as its one argument; a
            // null or empty pattern falls through to the fallback.
            if (!ECLStringUtil.isNullOrEmpty(assessmentFormat, true)) {
                return String.format(assessmentFormat, value);
            }
        }

        // In the fallback, a fixed-amount fee gives its formatted amount, or "" if the amount is
        // null. Every other type gives the percentage text, or "" if the percent is null.
        if (outcome == null) {
            return "";
        } else {
            return outcome.extraChargeLookupType == ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT ?
                    (outcome.extraChargeAmount != null ? MoneyLocaleFormatter.formatMoney(outcome.extraChargeAmount) : "") :
                    (outcome.extraChargePercent != null ? formatPercentageValue(outcome) : "");
        }
    }

    /**
     * On the Axium branch one display line key serves both fee types; otherwise the type chooses
     * between the amount key and the percent key.
     */
    public String getExtraChargeDisplayKey(ECLExtraChargeType extraChargeType) {
        return configurationHelper.isAxiumDevice() ? lineDisplay2Key :
                extraChargeType == ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT ?
                        surchargeAmountLegacyKey : surchargePercentLegacyKey;
    }

    public String getGratuityFinalKey() {
        return configurationHelper.isAxiumDevice() ? gratuityFinalKey : gratuityConfirmationLegacyKey;
    }

    /**
     * The gratuity summary lines reuse generic display line keys on the Axium branch; other
     * devices get dedicated keys for the amount, the percentage and the total.
     */
    public String getGratuityAmountKey() {
        return configurationHelper.isAxiumDevice() ? lineDisplay2AltKey : gratuityAmountLegacyKey;
    }

    public String getGratuityCustomKey() {
        return configurationHelper.isAxiumDevice() ? numericInputAltKey : "E_GRAT_CUS.K3Z";
    }

    public String getGratuityPercentageKey() {
        return configurationHelper.isAxiumDevice() ? lineDisplay3AltKey : gratuityPercentageLegacyKey;
    }

    public String getTotalWithGratuityKey() {
        return configurationHelper.isAxiumDevice() ? lineDisplay4Key : totalWithGratuityLegacyKey;
    }

    public String getNumericInputKey() {
        return configurationHelper.isAxiumDevice() ? numericInputKey : "INPUT.K3Z";
    }

    public String getAlphaInputKey() {
        return configurationHelper.isAxiumDevice() ? alphaInputKey : "ALPHA.K3Z";
    }

    /**
     * The percentage is formatted first in every case. The prefix lookup happens only when the
     * wrapper, language info, id and string interface are all non-null and the device check is
     * true, so unlike formatAmountWithPrompt, a null language or id also skips it. A null or empty
     * prefix leaves the bare percentage.
     */
    public String formatPercentageWithPrompt(IngenicoRbaWrapper theWrapper, BigDecimal percentage,
                                             ECLLanguageInformation currentLanguageInfo, String id) {
        String percentageStr = MoneyLocaleFormatter.formatPercentage(percentage);
        if (theWrapper != null && currentLanguageInfo != null
            && id != null && theWrapper.getCommerceStringInterface() != null && configurationHelper.isAxiumDevice()) {
            ECLCommerceStringInterface commerceStringInterface = theWrapper.getCommerceStringInterface();
            String percentagePrefix = commerceStringInterface.retrieveString(ECLCommerceStringManager.getLocaleForECLLanguageInformation(currentLanguageInfo), id);
            return !ECLStringUtil.isNullOrEmpty(percentagePrefix, true) ? percentagePrefix + " " + percentageStr : percentageStr;
        }
        return percentageStr;
    }

    /**
     * The Axium check runs before the touch check, so a device passing both takes the Axium path.
     * There, counts 1 and 2 have their own key sets, and every other count, including 0, falls to
     * the third set; within a set the two flags pick one of four keys. A touch device gets one key
     * whatever the flags, and other devices pick one of four keys from the two flags.
     */
    public String getGratuityQuickValueKey(boolean isLanguageSelectionEnabled, int quickValueCount, boolean isOtherAmountAllowed) {
        if (configurationHelper.isAxiumDevice()) {
            switch (quickValueCount) {
                case 1:
                    return isOtherAmountAllowed ?
                            isLanguageSelectionEnabled ? gratuity1OtherAmountLangKey : gratuity1OtherAmountKey :
                            isLanguageSelectionEnabled ? gratuity1LangKey : gratuity1Key;
                case 2:
                    return isOtherAmountAllowed ?
                            isLanguageSelectionEnabled ? gratuity2OtherAmountLangKey : gratuity2OtherAmountKey :
                            isLanguageSelectionEnabled ? gratuity2LangKey : gratuity2Key;
                default:
                    return isOtherAmountAllowed ?
                            isLanguageSelectionEnabled ? gratuity3OtherAmountLangKey : gratuity3OtherAmountKey :
                            isLanguageSelectionEnabled ? gratuity3LangKey : gratuity3Key;
            }
        } else if (configurationHelper.isTouchDevice()) {
            return "E_GRAT_Q.K3Z";
        } else if(isLanguageSelectionEnabled) {
            return isOtherAmountAllowed ? "E_GRAT_Q_A.K3Z" : "E_GRAT_Q_L.K3Z";
        } else {
            return isOtherAmountAllowed ? "E_GRAT_Q_O.K3Z" : "E_GRAT_Q_B.K3Z";
        }
    }

    public String getLanguageSelectionKey() {
        return configurationHelper.isAxiumDevice() ? languageSelectionKey : "E_LANG.K3Z";
    }

    public String getPaymentPromptId() {
        return configurationHelper.isAxiumDevice() ? paymentPromptId : paymentPromptLegacyId;
    }

    public String getPaymentTypeMenuKey() {
        return configurationHelper.isAxiumDevice() ? paymentTypeMenuKey : paymentTypeMenuLegacyKey;
    }

    public String getServiceFeeAmountKey() {
        return configurationHelper.isAxiumDevice() ? serviceFeeAmountKey : "E_SFA_CNF.K3Z";
    }

    public String getServiceFeePercentageKey() {
        return configurationHelper.isAxiumDevice() ? serviceFeePercentageKey : "E_SF_CNF.K3Z";
    }

    public String getDccConfirmationKey() {
        return configurationHelper.isAxiumDevice() ? dccConfirmationKey : "E_DCC_CNF.K3Z";
    }

    public String getExchangeRateKey() {
        return configurationHelper.isAxiumDevice() ? lineDisplay2Key : exchangeRateKey;
    }

    public String getMarkupRateKey() {
        return configurationHelper.isAxiumDevice() ? lineDisplay3Key : markupRateKey;
    }

    public String getLocalCurrencyKey() {
        return configurationHelper.isAxiumDevice() ? localCurrencyKey : localCurrencyLegacyKey;
    }

    public String getLocalAmountKey() {
        return configurationHelper.isAxiumDevice() ? localAmountKey : localAmountLegacyKey;
    }

    /**
     * Same key for every device type, unlike the currency and amount keys around it.
     */
    public String getLocalCurrencyFlagKey() {
        return localCurrencyFlagKey;
    }

    public String getHomeCurrencyKey() {
        return configurationHelper.isAxiumDevice() ? homeCurrencyKey : homeCurrencyLegacyKey;
    }

    public String getHomeAmountKey() {
        return configurationHelper.isAxiumDevice() ? homeAmountKey : homeAmountLegacyKey;
    }

    public String getHomeCurrencyFlagKey() {
        return homeCurrencyFlagKey;
    }

    public String getConfirmationAmountKey() {
        return configurationHelper.isAxiumDevice() ? confirmationAmountKey : confirmationAmountLegacyKey;
    }

    public String getSurchargeConfirmationKey() {
        return configurationHelper.isAxiumDevice() ? surchargeConfirmationKey : "E_SC_CNF.K3Z";
    }

    /**
     * Shorthand for formatAmountWithPrompt with the "TransactionAmount" string id.
     */
    public String formatTransactionAmount(IngenicoRbaWrapper theWrapper, ECLMoney transactionBaseAmount,
                                          ECLLanguageInformation currentLanguageInfo) {
        return formatAmountWithPrompt(theWrapper, transactionBaseAmount, currentLanguageInfo, "TransactionAmount");
    }

    public String getBaseAmountKey() {
        return configurationHelper.isAxiumDevice() ? amountDisplayKey : baseAmountKey;
    }

    public String getPromptLine2Key() {
        return configurationHelper.isAxiumDevice() ? amountDisplayAltKey : promptLine2Key;
    }

    /**
     * Returns null on the Axium branch, so callers must cope with having no first-line key.
     */
    public String getPromptLine1Key() {
        return configurationHelper.isAxiumDevice() ? null : promptLine1Key;
    }

    /**
     * Returns null for a null request, a null transaction type, or any Axium device. Otherwise
     * VOID, RETURN and VOID_RETURN each map to their own id, and every other type gets "390".
     */
    public String getVerificationPromptId(IngenicoAmountVerificationRequest ingenicoAmountVerificationRequest) {
        if (ingenicoAmountVerificationRequest == null || ingenicoAmountVerificationRequest.getTransactionType() == null) {
            return null;
        } else if (configurationHelper.isAxiumDevice()) {
            return null;
        }

        String promptId;
        switch (ingenicoAmountVerificationRequest.getTransactionType()) {
            case VOID:
                promptId = "391";
                break;
            case RETURN:
                promptId = "392";
                break;
            case VOID_RETURN:
                promptId = "393";
                break;
            default:
                promptId = "390";
                break;
        }
        return promptId;
    }

    public void setConfigurationHelper(IngenicoConfigurationHelper configurationHelper) {
        this.configurationHelper = configurationHelper;
    }

    public String getAmountFormatId() {
        return (configurationHelper.isAxiumDevice()) ? amountFormatId : amountFormatLegacyId;
    }

    public String getBalanceInquiryKey() {
        return configurationHelper.isAxiumDevice() ? balanceInquiryConfirmationKey : "E_BAL_INQ.K3Z";
    }

    public String getAccountBalanceKey() {
        return configurationHelper.isAxiumDevice() ? amountDisplayAltKey : accountBalanceLegacyKey;
    }

    /**
     * Chooses which response parameter holds the user's choice: a button id on the Axium branch, a
     * key id otherwise.
     */
    public PARAMETER_ID getSessionKeyParameterId() {
        return configurationHelper.isAxiumDevice() ? PARAMETER_ID.P24_RES_BUTTONID : PARAMETER_ID.P24_RES_KEYID;
    }

    public String getEmvConfigFileName() {
        return configurationHelper.isAxiumDevice() ? emvConfigFileName : emvClessFileName;
    }

    /**
     * The EMV contactless configuration file is unpacked on the reader on every device type, like
     * the other configuration files written to it (COMM.INI, the common debit settings file).
     */
    public Boolean getEmvClessConfigFileUnpack() {
        return Boolean.TRUE;
    }

    public String getFileEncodingFormat() {
        return (configurationHelper.isAxiumDevice()) ? fileEncodingFormat : fileEncodingFormatLegacy;
    }

    /**
     * On the Axium branch, the language-selection variant is used only when gratuity is off and
     * more than one language is supported. Elsewhere, gratuity, at most one language, or option
     * "H" returns null, while a null or unmatched interfaceOptions returns an empty string, so the
     * two results differ. Matching is exact and case-sensitive: "CMS" matches, but "SMC" or "cms"
     * gives "".
     */
    public String getCardReaderPromptKey(int supportedLanguages, String interfaceOptions, boolean isGratuityEnabled) {
        if(configurationHelper.isAxiumDevice()) {
            return (!isGratuityEnabled && supportedLanguages > 1) ? readCardsLangSelectionKey : readCardsKey;
        }

        if (isGratuityEnabled) {
            return null;
        } else if (supportedLanguages <= 1) {
            return null;
        } else if (null == interfaceOptions) {
            return "";
        } else {
            switch (interfaceOptions) {
                case "H":
                    return null;
                case "CMS":
                    return "E_CELSWIPE.K3Z";
                case "CM":
                    return "E_CLSWIPE.K3Z";
                case "MS":
                    return "E_ELSWIPE.K3Z";
                case "CS":
                    return "E_LCSCOD.K3Z";
                case "C":
                    return "E_LCCOD.K3Z";
                case "M":
                    return "E_LSWIPE.K3Z";
                case "S":
                    return "E_LSCOD.K3Z";
                default:
                    return "";
            }
        }
    }

    public String getConfigFileName() {
        return configurationHelper.isAxiumDevice() ? "Arc.json" : "RCC.INI";
    }

    public String getSignatureKey(boolean isOptional) {
        if (configurationHelper.isAxiumDevice()) {
            return signKey;
        } else {
            return isOptional ? "OPT_SIGN.K3Z" : "SIGN.K3Z";
        }
    }

    /**
     * Same error for every device type.
     */
    public IngenicoRbaWrapperError getSignatureCancelError() {
        return IngenicoRbaWrapperError.SignatureCaptureError.CancelledOnDevice;
    }

    /**
     * Treats extraChargePercent as a whole-number percentage; dividing by 100 cancels the percent
     * formatter's multiply-by-100. So 3.5 becomes 0.035 and prints as "3.5%" in a US default
     * locale, and 4 prints as "4%" because no fraction digits are required. At most two fraction
     * digits are kept, and the JVM default locale is used rather than the device locale.
     */
    private String formatPercentageValue(IngenicoExtraChargeLookupOutcome outcome) {
        NumberFormat percentageFormatter = NumberFormat.getPercentInstance();
        percentageFormatter.setMinimumFractionDigits(0);
        percentageFormatter.setMaximumFractionDigits(2);
        // A zero percentage returns an empty string, so no "0%" is ever shown.
        if (outcome.extraChargePercent.doubleValue() != 0.0) {
            return String.format("%s", percentageFormatter.format(outcome.extraChargePercent.doubleValue()/100));
        } else {
            return "";
        }
    }
}
