/*
 * Maps a language and country pair to one of a few fixed Locale objects, and holds a large set of
 * public String constants grouped by topic: card schemes, transaction types, tenders, card entry
 * types, CVM types, response codes, account and card types, and UI, prompt and button entries. A
 * caller passes an ECLLanguageInformation to getLocaleForECLLanguageInformation. That method first
 * swaps the object for the result of ECLLanguageUtils.getFallbackLanguage, then picks a locale by
 * switching on its language and country codes. All state is static and final, so no instance is
 * needed and calls can come in any order.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;

import java.util.Locale;

/**
 * Every member is static, so code reaches them through the class name, and an instance would carry
 * no state.
 */
public class ECLCommerceStringManager {

    /**
     * Shared Locale instances built from a language and a country code. Of these eight, the locale
     * lookup below can return only EN_US, EN_CA and FR_CA.
     */
    static public final Locale EN_US = new Locale("en", "US");
    static public final Locale EN_CA = new Locale("en", "CA");
    static public final Locale EN_IE = new Locale("en", "IE");
    static public final Locale EN_GB = new Locale("en", "GB");
    static public final Locale FR_CA = new Locale("fr", "CA");
    static public final Locale PL_PL = new Locale("pl", "PL");
    static public final Locale ES_ES = new Locale("es", "ES");
    static public final Locale DE_DE = new Locale("de", "DE");

    //The default locale is en_US
    static private final Locale DEFAULT_LOCALE = EN_US;

    /**
     * Returns a locale for the given language information, or getDefaultLocale() for null input or
     * an unmatched pair. Traced through the switches: ENGLISH with CA gives EN_CA, and ENGLISH
     * with GB gives EN_US through the inner default. FRENCH gives FR_CA whatever the country, and
     * any other language gives EN_US. Only the codes left after the fallback step decide the
     * result.
     */
    public static Locale getLocaleForECLLanguageInformation(ECLLanguageInformation languageInfo) {
        // Both codes are checked before the fallback call, so a partly filled object never reaches
        // ECLLanguageUtils and simply yields the default locale.
        if (languageInfo == null || languageInfo.getLanguageCode() == null || languageInfo.getCountryCode() == null) {
            return ECLCommerceStringManager.getDefaultLocale();
        }
        // The parameter is reassigned, so the codes read below come from the object the fallback
        // step returns, not necessarily from the one the caller passed in.
        languageInfo = ECLLanguageUtils.getFallbackLanguage(languageInfo);

        ECLLanguageCode languageCode = languageInfo.getLanguageCode();
        ECLCountryCode countryCode = languageInfo.getCountryCode();
        switch (languageCode) {
            case ENGLISH:
                switch (countryCode) {
                    // CA is the only English country with a locale of its own here; every other
                    // English country takes the inner default and gets EN_US.
                    case CA:
                        return EN_CA;
                    default:
                        return ECLCommerceStringManager.getDefaultLocale();
                }
            // The country code is not checked for French, so a French pair with any country code
            // returns FR_CA.
            case FRENCH:
                return FR_CA;

            // Any language code other than ENGLISH and FRENCH ends up here and returns EN_US.
            default:
                return ECLCommerceStringManager.getDefaultLocale();
        }
    }

    /**
     * Returns the shared DEFAULT_LOCALE instance, EN_US. Every fallback branch above goes through
     * this method, so changing it changes all of them at once.
     */
    public static Locale getDefaultLocale() {
        return DEFAULT_LOCALE;
    }

    //cardSchemes
    public static final String UNKNOWNCARDSCHEME = "UnknownCardScheme";
    /**
     * Card scheme names. Each value matches its constant's name apart from letter case, and
     * changing a value changes every comparison or lookup made with it.
     */
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "Mastercard";
    public static final String MAESTRO = "Maestro";
    public static final String AMEX = "Amex";
    public static final String JCB = "JCB";
    public static final String DINERSCLUB = "DinersClub";
    public static final String DISCOVER = "Discover";
    public static final String CARTEBLEUE = "CarteBleue";
    public static final String CARTEBLANC = "CarteBlanc";
    public static final String VOYAGER = "Voyager";
    public static final String WEX = "Wex";
    public static final String CHINAUNIONPAY = "ChinaUnionPay";
    public static final String STYLE = "Style";
    public static final String LASER = "Laser";
    public static final String PAYPAL = "PayPal";
    public static final String RPS = "RPS";
    public static final String TORONTOPARKINGAUTH = "TorontoParkingAuth";
    public static final String CITYOFOTTOWA = "CityofOttowa";
    public static final String DK12 = "DK12";
    public static final String GIFTCARD = "GiftCard";
    public static final String MBNA = "MBNA";
    public static final String UNMAPPEDCARDSCHEME = "UnmappedCardScheme";

    // Supported transactions
    public static final String SALE = "Sale";
    /**
     * Transaction type names. REFUND_L, REFUND_S and REFUND are three separate values, as are
     * PREAUTH and its I, C and D variants, so a comparison against one does not match the others.
     */
    public static final String REFUND_L = "RefundL";
    public static final String REFUND_S = "RefundS";
    public static final String REFUND = "Refund";
    public static final String VOID = "Void";
    public static final String PREAUTH = "PreAuth";
    public static final String PREAUTH_I = "PreAuthI";
    public static final String PREAUTH_C = "PreAuthC";
    public static final String PREAUTH_D = "PreAuthD";
    public static final String SALEFORCED = "SaleForced";
    public static final String MONEY_TRANSFER_OCT = "MoneyTransferOCT";
    public static final String TIP_ADJUST = "TipAdjust";
    public static final String BALANCE_INQUIRY = "BalanceInquiry";
    public static final String SCHEDULE_SETTLE = "ScheduleSettle";
    public static final String CASH_ADVANCE = "CashAdvance";
    public static final String CASH_BENEFIT_PURCHASE = "CashBenefitPurchase";
    public static final String FOOD_STAMP_PURCHASE = "FoodStampPurchase";
    public static final String FOOD_STAMP_REFUND = "FoodStampRefund";
    /**
     * UNKNOWNTXN and UNMAPPEDTXN are distinct strings. The same unknown and unmapped pairing
     * repeats in the card scheme, tender, card entry, CVM and transaction result groups.
     */
    public static final String UNKNOWNTXN = "UnknownTxn";
    public static final String UNMAPPEDTXN = "UnmappedTxn";

    //tenders
    public static final String UNKNOWN_TENDER = "UnknownTender";
    /**
     * Tender names, with their own unknown and unmapped values at either end of the group.
     */
    public static final String CARD = "Card";
    public static final String CASH = "Cash";
    public static final String ELECTRONIC_CHECK = "ElectronicCheck";
    public static final String UNMAPPED_TENDER = "UnmappedTender";

    //card entry types
    public static final String ICC = "ICC";
    public static final String ICCFALLBACK = "ICCFallback";
    /**
     * The card entry group holds two unmapped values, UNMAPPEDTXNMODE and UNMAPPEDCARDENTRYTYPE,
     * and their strings differ.
     */
    public static final String UNMAPPEDTXNMODE = "UnmappedTxnMode";
    public static final String UNKNOWNCARDENTRYTYPE = "UnknownCardEntryType";
    public static final String SWIPE = "Swipe";
    public static final String MANUALENTRY = "ManualEntry";
    public static final String MSDPROXIMITY = "MSDProximity";
    public static final String EMVCONTACT = "EMVContact";
    public static final String EMVPROXIMITY = "EMVProximity";
    /**
     * The value is "Mobile", not the constant's name, so string matching must use "Mobile".
     */
    public static final String MOBILE_CARD = "Mobile";
    public static final String TOKEN = "Token";
    public static final String UNMAPPEDCARDENTRYTYPE = "UnmappedCardEntryType";

    //cvm types
    public static final String UNKNOWNCVM = "UnknownCVM";
    /**
     * CVM type names. PINANDSIG holds the longer value "PINAndSignature".
     */
    public static final String PIN = "PIN";
    public static final String SIGNATURE = "Signature";
    public static final String SIGNATURE_NOT_REQUIRED = "SignatureNotRequired";
    public static final String FAILED = "Failed";
    public static final String PINANDSIG = "PINAndSignature";
    public static final String NOCVMREQUIRED = "NoCVMRequired";
    public static final String UNMAPPEDCVM = "UnmappedCVM";

    //transaction results
    public static final String UNKNOWN_TRANSACTION_RESULT = "UnknownTransactionResult";

    // Issue response codes
    public static final String APPROVED = "Approved";
    /**
     * Response code names. They sit between UNKNOWN_TRANSACTION_RESULT above and
     * UNMAPPED_TRANSACTION_RESULT at the end of this list.
     */
    public static final String PARTIALLY_APPROVED = "PartiallyApproved";
    public static final String SWIPED_SUCCESSFULLY = "SwipedSuccessfully";
    public static final String SECURITY_CODE_FAILURE = "SecurityCodeFailure";
    public static final String DECLINED = "Declined";
    public static final String VOICE_REFERRAL = "VoiceReferral";
    public static final String REJECTED = "Rejected";
    public static final String TEMPORARILY_UNAVAILABLE = "TemporarilyUnavailable";
    public static final String EXPIRED_CARD = "ExpiredCard";
    public static final String PRE_VALID_CARD = "PreValidCard";
    public static final String FAILED_LUHN_CHECK = "FailedLuhnCheck";
    public static final String ISSUE_NUMBER_MISSING = "IssueNumberMissing";
    public static final String ISSUE_NUMBER_INVALID = "IssueNumberInvalid";
    public static final String UNKNOWN_ACQUIRER = "UnknownAcquirer";
    public static final String ACQUIRER_DISABLED = "AcquirerDisabled";
    public static final String UNKNOWN_MERCHANT = "UnknownMerchant";
    public static final String UNKNOWN_TERMINAL = "UnknownTerminal";
    public static final String MERCHANT_DISABLED = "MerchantDisabled";
    /**
     * The constant is named PICK_UP_CARD, but its value is "CardBlacklisted"; code matching on the
     * string must use that value.
     */
    public static final String PICK_UP_CARD = "CardBlacklisted";
    public static final String CARD_BLOCKED = "CardBlocked";
    public static final String CARD_USAGE_EXCEEDED_LIMITS = "CardUsageExceededLimits";
    public static final String CARD_USAGE_EXCEEDED_COUNT = "CardUsageExceededCount";
    public static final String CARD_SCHEME_UNKNOWN = "CardSchemeUnknown";
    public static final String AMOUNT_MISSING = "AmountMissing";
    public static final String AMOUNT_ERROR = "AmountError";
    public static final String AMOUNT_TOO_SMALL = "AmountTooSmall";
    public static final String AMOUNT_TOO_LARGE = "AmountTooLarge";
    public static final String CURRENCY_CODE_MISSING = "CurrencyCodeMissing";
    public static final String UNKNOWN_CURRENCY_CODE = "UnknownCurrencyCode";
    public static final String UNSUPPORTED_CURRENCY_CODE = "UnsupportedCurrencyCode";
    public static final String APPL_TYPE_ERROR = "ApplTypeError";
    public static final String SYSTEM_ERROR = "SystemError";
    public static final String INCORRECT_PIN = "IncorrectPin";
    public static final String INVALID_CARD = "InvalidCard";
    public static final String INVALID_CAVV = "InvalidCAVV";
    public static final String INVALID_ROUTING_NUMBER = "InvalidRoutingNumber";
    public static final String INVALID_SERVICE_ENTITLEMENT_NUMBER = "InvalidServiceEntitlementNumber";
    public static final String MICR_READ_ERROR = "MicrReadError";
    public static final String OPEN_BATCH_TOO_OLD = "OpenBatchTooOld";
    public static final String SEQUENCE_ERROR = "SequenceError";
    public static final String EXCEEDED_NUMBER_OF_CHECKS = "ExceededNumberOfChecks";
    public static final String MAXIMUM_AMOUNT_LOADED_ON_CARD = "MaximumAmountLoadedOnCard";
    public static final String CARD_NOT_RELOADABLE = "CardNotReloadable";
    public static final String TRANSACTION_NOT_ALLOWED = "TransactionNotAllowed";
    public static final String INVALID_TRANSACTION_TYPE = "InvalidTransactionType";
    public static final String CARD_ALREADY_ACTIVE = "CardAlreadyActive";
    public static final String CARD_NOT_ACTIVE = "CardNotActive";
    public static final String DUPLICATE_TRANSACTION = "DuplicateTransaction";
    public static final String INVALID_BATCH_ID = "InvalidBatchID";
    public static final String INVALID_TENDER = "InvalidTender";
    public static final String INVALID_DATA = "InvalidData";
    public static final String DUPLICATE_CHECK_NUMBER = "DuplicateCheckNumber";
    public static final String MAXIMUM_VOLUME_REACHED = "MaximumVolumeReached";
    public static final String INVALID_SERVICE = "InvalidService";
    public static final String ISSUER_NEEDS_TO_BE_CONTACTED = "IssuerNeedsToBeContacted";
    public static final String ISSUER_UNAVAILABLE = "IssuerUnavailable";
    public static final String ENGINEERS_TEST = "EngineersTest";
    public static final String OFFLINE_NOT_ALLOWED = "OfflineNotAllowed";
    public static final String DECLINED_CONTACT_SUPPORT_CENTER = "DeclinedContactSupportCenter";
    public static final String DECLINED_BY_CARD = "DeclinedByCard";
    public static final String EMV_POST_AUTH_ERROR = "EMVPostAuthError";
    public static final String DECLINED_DUE_TO_COMMUNICATION_ERROR = "DeclinedDueToCommunicationError";
    public static final String AVS_MISMATCH = "AVSMismatch";
    public static final String CASHBACK_UNAVAILABLE = "CashbackUnavailable";
    /**
     * Several values keep abbreviated words such as Amt and Lmt, and the stored strings use those
     * short forms too.
     */
    public static final String CASHBACK_AMT_LMT_EXCEEDED = "CashbackAmtLmtExceeded";
    public static final String PIN_ENTRY_LMT_EXCEEDED = "PinEntryLmtExceeded";
    public static final String INVALID_TRANSACTION = "InvalidTransaction";
    public static final String INVALID_SURCHARGE = "InvalidSurcharge";
    public static final String WITHDRAWAL_LMT_EXCEEDED = "WithdrawalLmtExceeded";
    public static final String RESTRICTED_CARD = "RestrictedCard";
    public static final String DECLINED_BLOCKED = "DeclinedBlocked";
    public static final String DECLINED_NSF = "DeclinedNsf";
    public static final String STOP_PAYMENT = "StopPayment";
    public static final String STOP_ORDER = "StopOrder";
    public static final String STOP_ALL_ORDERS = "StopAllOrders";
    public static final String UNMAPPED_TRANSACTION_RESULT = "UnmappedTransactionResult";

    // Account types
    public static final String CREDIT = "Credit";
    public static final String DEBIT = "Debit";

    // Card types
    public static final String CASH_BENEFIT = "CashBenefit";
    /**
     * Card type names. CASH_BENEFIT and FOOD_STAMP are different strings from
     * CASH_BENEFIT_PURCHASE and FOOD_STAMP_PURCHASE in the transaction group.
     */
    public static final String FOOD_STAMP = "FoodStamp";

    //Surcharge Gratuity Mode types
    public static final String GRATUITY = "Gratuity";

    // Unknown card type
    public static final String UNKNOWNCARDTYPE = "UnknownCardType";

    /**
     * PERCENTAGE falls under none of the group comments; its value is "Percentage".
     */
    public static final String PERCENTAGE = "Percentage";

    //Names for localizable UI entries
    public static final String Total = "Total";
    /**
     * Several constants here have mixed-case names such as Total and TransactionAmount, yet each
     * value still equals its constant's name.
     */
    public static final String TransactionAmount = "TransactionAmount";
    public static final String ServiceFeeAmountAssessment = "ServiceFeeAmountAssessment";
    public static final String ServiceFeePercentageAssessment = "ServiceFeePercentageAssessment";
    public static final String SurchargeAssessment = "SurchargeAssessment";
    public static final String UpdateInProgressDoNotDisconnect = "UpdateInProgressDoNotDisconnect";
    public static final String DebitAccountType = "DebitAccountType";
    public static final String CHECKING = "Checking";
    public static final String SAVINGS = "Savings";
    public static final String AUTHORIZING = "Authorizing";
    public static final String PROCESSING_PLEASE_WAIT = "ProcessingPleaseWait";
    public static final String AUTHORIZING_PLEASE_WAIT = "AuthorizingPleaseWait";

    //Prompt and button strings
    public static final String PAYMENT_TYPE_SELECTION = "PaymentTypeSelection";
    /**
     * OK and AMOUNT_OK are separate entries with the values "Ok" and "AmountOk".
     */
    public static final String TRANSACTION_CANCELED = "TransactionCanceled";
    public static final String SURCHARGE_FORM_TITLE = "SurchargeFormTitle";
    public static final String DCC_FORM_TITLE = "DccFormTitle";
    public static final String ACCEPT = "Accept";
    public static final String CHANGE_CARD = "ChangeCard";
    public static final String MANUAL_ENTER_CARD_NUMBER = "ManualEnterCardNumber";
    public static final String CANCEL = "Cancel";
    public static final String ADD_GRATUITY = "AddGratuity";
    public static final String OTHER_AMOUNT = "OtherAmount";
    public static final String CHANGE_LANGUAGE = "ChangeLanguage";
    public static final String SKIP_GRATUITY = "SkipGratuity";
    public static final String PLEASE_ENTER_NEW_AMOUNT = "PleaseEnterNewAmount";
    public static final String NUMBER_OF_CHARACTERS_OUT_OF_RANGE = "NumberOfCharactersOutOfRange";
    public static final String OK = "Ok";
    public static final String AMOUNT_OK = "AmountOk";
    public static final String PLEASE_ENTER_ZIP_CODE = "PleaseEnterZipCode";
    public static final String SELECT_EMV_APPLICATION = "SelectEmvApplication";
    public static final String ENTER_PIN = "EnterPin";
    public static final String CARD_READ_FAILED = "CardReadFailed";
    public static final String INVALID_CARD_NUMBER = "InvalidCardNumber";
    public static final String INVALID_EXPIRY_DATE = "InvalidExpiryDate";
    public static final String INVALID_SECURITY_CODE = "InvalidSecurityCode";
    public static final String RECEIPT_AUTO_DISCLOSURE = "ReceiptAutoDisclosure";

}
