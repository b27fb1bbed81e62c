/*
 * Maps enum values from receipts to localized labels in two steps: each public getLabel overload
 * calls a private helper that picks an ECLCommerceStringManager key constant, then passes the
 * locale and that key to StringManager.getString and returns its result unchanged. The helpers
 * keep no state, so the overloads can be called in any order. Each helper tests for null before
 * its switch, because switching on a null enum reference throws NullPointerException; null thus
 * shares the key of the group's unknown value. Two overloads take a second argument that can
 * change the key: the signature flag for CVMs and the card type for transaction types.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Locale;

/**
 * Localized receipt labels for enum values. Each value is mapped to its string key in
 * ECLCommerceStringManager and looked up in the string tables for the receipt locale. A value with
 * no key of its own gets the group's "Unmapped" key (or its "Unknown" key where the group has no
 * "Unmapped" one). A key missing from the string tables gives null, so callers can fall back.
 */
public class ReceiptEnumLabels {

    /**
     * Private, so the class is used only through its static methods and has no instances.
     */
    private ReceiptEnumLabels() {
    }

    public static String getLabel(Locale locale, ECLTenderType tenderType) {
        // The locale is passed on as given; a null locale is not replaced here, so the lookup
        // alone decides what happens with it.
        return StringManager.getString(locale, tenderTypeKey(tenderType));
    }

    public static String getLabel(Locale locale, ECLCardEntryType cardEntryType) {
        // Entry type label, e.g. EMV_CONTACT looks up the EMVCONTACT key.
        return StringManager.getString(locale, cardEntryTypeKey(cardEntryType));
    }

    public static String getLabel(Locale locale, ECLCardType cardType) {
        // Card type label; this group has no Unmapped key, so any unlisted card type shares the
        // unknown label.
        return StringManager.getString(locale, cardTypeKey(cardType));
    }

    public static String getLabel(Locale locale, ECLCardTenderScheme cardScheme) {
        // Card scheme label; the locale and the scheme key go straight to the lookup.
        return StringManager.getString(locale, cardSchemeKey(cardScheme));
    }

    public static String getLabel(Locale locale, ECLTransactionAuthorizationResult result) {
        // Authorization result label, for online and offline results alike.
        return StringManager.getString(locale, authorizationResultKey(result));
    }

    /**
     * @param signatureDisabled true when the receipt carries no signature, so a signature CVM is
     *                          shown as "signature not required"
     */
    public static String getLabel(Locale locale, ECLCardholderVerificationMethod cvm, boolean signatureDisabled) {
        // The flag is used only by cvmKey and only for the SIGNATURE method; the locale is passed
        // on unchanged.
        return StringManager.getString(locale, cvmKey(cvm, signatureDisabled));
    }

    /**
     * The card type picks the EBT variants: a sale on a food stamp or cash benefit card, and a
     * refund on a food stamp card, have labels of their own.
     */
    public static String getLabel(Locale locale, ECLTransactionType transactionType, ECLCardType cardType) {
        // cardType may be null: it is only compared by identity with the two EBT constants, so
        // null simply selects the regular, non-EBT keys.
        return StringManager.getString(locale, transactionTypeKey(transactionType, cardType));
    }

    /**
     * Null and UNKNOWN both give UNKNOWN_TENDER, while a tender value not listed in the switch
     * gets UNMAPPED_TENDER, which keeps an unset tender and an unhandled one on separate keys.
     */
    private static String tenderTypeKey(ECLTenderType tenderType) {
        if (tenderType == null) {
            return ECLCommerceStringManager.UNKNOWN_TENDER;
        }
        switch (tenderType) {
            case UNKNOWN:
                return ECLCommerceStringManager.UNKNOWN_TENDER;
            case CARD:
                return ECLCommerceStringManager.CARD;
            case CASH:
                return ECLCommerceStringManager.CASH;
            case ELECTRONICCHECK:
                return ECLCommerceStringManager.ELECTRONIC_CHECK;
            default:
                return ECLCommerceStringManager.UNMAPPED_TENDER;
        }
    }

    /**
     * UNSET, UNKNOWN and null all give UNKNOWNCARDENTRYTYPE; only an entry type missing from the
     * switch falls through to UNMAPPEDCARDENTRYTYPE.
     */
    private static String cardEntryTypeKey(ECLCardEntryType cardEntryType) {
        if (cardEntryType == null) {
            return ECLCommerceStringManager.UNKNOWNCARDENTRYTYPE;
        }
        switch (cardEntryType) {
            case UNSET:
            case UNKNOWN:
                return ECLCommerceStringManager.UNKNOWNCARDENTRYTYPE;
            case SWIPE:
                return ECLCommerceStringManager.SWIPE;
            case MSD_PROXIMITY:
                return ECLCommerceStringManager.MSDPROXIMITY;
            // Key names do not always follow the enum names, e.g. MANUALLY_ENTERED uses
            // MANUALENTRY and MOBILE uses MOBILE_CARD; a new case must name the constant exactly
            // as ECLCommerceStringManager declares it.
            case MANUALLY_ENTERED:
                return ECLCommerceStringManager.MANUALENTRY;
            case EMV_CONTACT:
                return ECLCommerceStringManager.EMVCONTACT;
            case EMV_PROXIMITY:
                return ECLCommerceStringManager.EMVPROXIMITY;
            case MOBILE:
                return ECLCommerceStringManager.MOBILE_CARD;
            case TOKEN:
                return ECLCommerceStringManager.TOKEN;
            default:
                return ECLCommerceStringManager.UNMAPPEDCARDENTRYTYPE;
        }
    }

    /**
     * Only four card types have keys; null and every other value, including ones added to the enum
     * later, give UNKNOWNCARDTYPE rather than an Unmapped key.
     */
    private static String cardTypeKey(ECLCardType cardType) {
        if (cardType == null) {
            return ECLCommerceStringManager.UNKNOWNCARDTYPE;
        }
        switch (cardType) {
            case CREDIT:
                return ECLCommerceStringManager.CREDIT;
            case DEBIT:
                return ECLCommerceStringManager.DEBIT;
            case EBT_FOOD_STAMP:
                return ECLCommerceStringManager.FOOD_STAMP;
            case EBT_CASH_BENEFIT:
                return ECLCommerceStringManager.CASH_BENEFIT;
            default:
                return ECLCommerceStringManager.UNKNOWNCARDTYPE;
        }
    }

    /**
     * Null and UNKNOWN give UNKNOWNCARDSCHEME, each listed scheme has a key of its own, and a
     * scheme missing from the list gives UNMAPPEDCARDSCHEME.
     */
    private static String cardSchemeKey(ECLCardTenderScheme cardScheme) {
        if (cardScheme == null) {
            return ECLCommerceStringManager.UNKNOWNCARDSCHEME;
        }
        switch (cardScheme) {
            case UNKNOWN:
                return ECLCommerceStringManager.UNKNOWNCARDSCHEME;
            case VISA:
                return ECLCommerceStringManager.VISA;
            case MASTERCARD:
                return ECLCommerceStringManager.MASTERCARD;
            case MAESTRO:
                return ECLCommerceStringManager.MAESTRO;
            case AMEX:
                return ECLCommerceStringManager.AMEX;
            case JCB:
                return ECLCommerceStringManager.JCB;
            // DINERS maps to DINERSCLUB and CHINA_UNION_PAY below to CHINAUNIONPAY, so the key
            // cannot be derived from the enum name.
            case DINERS:
                return ECLCommerceStringManager.DINERSCLUB;
            case DISCOVER:
                return ECLCommerceStringManager.DISCOVER;
            case CARTE_BLEUE:
                return ECLCommerceStringManager.CARTEBLEUE;
            case CARTE_BLANC:
                return ECLCommerceStringManager.CARTEBLANC;
            case VOYAGER:
                return ECLCommerceStringManager.VOYAGER;
            case WEX:
                return ECLCommerceStringManager.WEX;
            case CHINA_UNION_PAY:
                return ECLCommerceStringManager.CHINAUNIONPAY;
            case STYLE:
                return ECLCommerceStringManager.STYLE;
            case LASER:
                return ECLCommerceStringManager.LASER;
            case PAYPAL:
                return ECLCommerceStringManager.PAYPAL;
            case RPS:
                return ECLCommerceStringManager.RPS;
            case TORONTO_PARKING_AUTHORITY:
                return ECLCommerceStringManager.TORONTOPARKINGAUTH;
            case CITY_OF_OTTOWA:
                return ECLCommerceStringManager.CITYOFOTTOWA;
            case DK12:
                return ECLCommerceStringManager.DK12;
            case GIFT_CARD:
                return ECLCommerceStringManager.GIFTCARD;
            case MBNA:
                return ECLCommerceStringManager.MBNA;
            default:
                return ECLCommerceStringManager.UNMAPPEDCARDSCHEME;
        }
    }

    /**
     * FAILED has a key of its own, apart from UNKNOWNCVM, so a failed verification gets a
     * different label from a missing one.
     */
    private static String cvmKey(ECLCardholderVerificationMethod cvm, boolean signatureDisabled) {
        if (cvm == null) {
            return ECLCommerceStringManager.UNKNOWNCVM;
        }
        switch (cvm) {
            case UNKNOWN:
                return ECLCommerceStringManager.UNKNOWNCVM;
            case FAILED:
                return ECLCommerceStringManager.FAILED;
            case PIN:
                return ECLCommerceStringManager.PIN;
            case SIGNATURE:
                // Example: SIGNATURE with signatureDisabled true looks up SIGNATURE_NOT_REQUIRED,
                // with false it looks up SIGNATURE. PIN_AND_SIGNATURE below ignores the flag and
                // always gives PINANDSIG.
                return signatureDisabled ? ECLCommerceStringManager.SIGNATURE_NOT_REQUIRED : ECLCommerceStringManager.SIGNATURE;
            case PIN_AND_SIGNATURE:
                return ECLCommerceStringManager.PINANDSIG;
            case NO_CVM_REQUIRED:
                return ECLCommerceStringManager.NOCVMREQUIRED;
            default:
                return ECLCommerceStringManager.UNMAPPEDCVM;
        }
    }

    /**
     * The card type matters only for the sale and refund cases; every other transaction type
     * returns the same key whatever card was used.
     */
    private static String transactionTypeKey(ECLTransactionType transactionType, ECLCardType cardType) {
        if (transactionType == null) {
            return ECLCommerceStringManager.UNKNOWNTXN;
        }
        switch (transactionType) {
            case UNKNOWN:
                return ECLCommerceStringManager.UNKNOWNTXN;
            // SALE and SALE_LEVEL3 share one key. Example: a SALE on EBT_FOOD_STAMP gives
            // FOOD_STAMP_PURCHASE, on EBT_CASH_BENEFIT gives CASH_BENEFIT_PURCHASE, and on CREDIT,
            // DEBIT or a null card type gives SALE.
            case SALE:
            case SALE_LEVEL3:
                if (cardType == ECLCardType.EBT_FOOD_STAMP) {
                    return ECLCommerceStringManager.FOOD_STAMP_PURCHASE;
                } else if (cardType == ECLCardType.EBT_CASH_BENEFIT) {
                    return ECLCommerceStringManager.CASH_BENEFIT_PURCHASE;
                }
                return ECLCommerceStringManager.SALE;
            // All three refund types collapse to FOOD_STAMP_REFUND on a food stamp card, so the
            // linked, standalone and plain refunds then share one label. A cash benefit card has
            // no refund key of its own: LINKED_REFUND with EBT_CASH_BENEFIT gives REFUND_L.
            case LINKED_REFUND:
                return cardType == ECLCardType.EBT_FOOD_STAMP ? ECLCommerceStringManager.FOOD_STAMP_REFUND : ECLCommerceStringManager.REFUND_L;
            case STANDALONE_REFUND:
                return cardType == ECLCardType.EBT_FOOD_STAMP ? ECLCommerceStringManager.FOOD_STAMP_REFUND : ECLCommerceStringManager.REFUND_S;
            case REFUND:
                return cardType == ECLCardType.EBT_FOOD_STAMP ? ECLCommerceStringManager.FOOD_STAMP_REFUND : ECLCommerceStringManager.REFUND;
            case VOID:
                return ECLCommerceStringManager.VOID;
            // PRE_AUTH and PRE_AUTH_LEVEL3 share PREAUTH, while the increment, complete and delete
            // steps each have their own key.
            case PRE_AUTH:
            case PRE_AUTH_LEVEL3:
                return ECLCommerceStringManager.PREAUTH;
            case PRE_AUTH_INCREMENT:
                return ECLCommerceStringManager.PREAUTH_I;
            case PRE_AUTH_COMPLETE:
                return ECLCommerceStringManager.PREAUTH_C;
            case PRE_AUTH_DELETE:
                return ECLCommerceStringManager.PREAUTH_D;
            // FORCED_SALE gets SALEFORCED, a key apart from SALE, and ignores the card type, so an
            // EBT forced sale is not labelled as a purchase.
            case FORCED_SALE:
                return ECLCommerceStringManager.SALEFORCED;
            case MONEY_TRANSFER_OCT:
                return ECLCommerceStringManager.MONEY_TRANSFER_OCT;
            case TIP_ADJUST:
                return ECLCommerceStringManager.TIP_ADJUST;
            case BALANCE_INQUIRY:
                return ECLCommerceStringManager.BALANCE_INQUIRY;
            case CASH_ADVANCE:
                return ECLCommerceStringManager.CASH_ADVANCE;
            case MANUAL_SETTLEMENT:
                // A manual settlement schedules the open batch for settlement.
                return ECLCommerceStringManager.SCHEDULE_SETTLE;
            default:
                return ECLCommerceStringManager.UNMAPPEDTXN;
        }
    }

    /**
     * UNKNOWN, UNSET and null give UNKNOWN_TRANSACTION_RESULT; each other listed result maps to
     * one key, and only a result missing from the switch reaches UNMAPPED_TRANSACTION_RESULT.
     */
    private static String authorizationResultKey(ECLTransactionAuthorizationResult result) {
        if (result == null) {
            return ECLCommerceStringManager.UNKNOWN_TRANSACTION_RESULT;
        }
        switch (result) {
            case UNKNOWN:
            case UNSET:
                return ECLCommerceStringManager.UNKNOWN_TRANSACTION_RESULT;
            // The offline results share the online labels; the receipt marks an offline
            // transaction next to its type.
            case APPROVED:
            case APPROVED_OFFLINE:
                return ECLCommerceStringManager.APPROVED;
            case DECLINED:
            case DECLINED_OFFLINE:
                return ECLCommerceStringManager.DECLINED;
            // A partial approval keeps its own key instead of sharing APPROVED, so the receipt can
            // show that less than the requested amount was approved.
            case PARTIALLY_APPROVED:
                return ECLCommerceStringManager.PARTIALLY_APPROVED;
            case SWIPED_SUCCESSFULLY:
                return ECLCommerceStringManager.SWIPED_SUCCESSFULLY;
            case SECURITY_CODE_FAILURE:
                return ECLCommerceStringManager.SECURITY_CODE_FAILURE;
            case VOICE_REFERRAL:
                return ECLCommerceStringManager.VOICE_REFERRAL;
            case REJECTED:
                return ECLCommerceStringManager.REJECTED;
            case TEMPORARILY_UNAVAILABLE:
                return ECLCommerceStringManager.TEMPORARILY_UNAVAILABLE;
            case EXPIRED_CARD:
                return ECLCommerceStringManager.EXPIRED_CARD;
            case PRE_VALID_CARD:
                return ECLCommerceStringManager.PRE_VALID_CARD;
            case FAILED_LUHN_CHECK:
                return ECLCommerceStringManager.FAILED_LUHN_CHECK;
            case ISSUE_NUMBER_MISSING:
                return ECLCommerceStringManager.ISSUE_NUMBER_MISSING;
            case ISSUE_NUMBER_INVALID:
                return ECLCommerceStringManager.ISSUE_NUMBER_INVALID;
            case UNKNOWN_ACQUIRER:
                return ECLCommerceStringManager.UNKNOWN_ACQUIRER;
            case ACQUIRER_DISABLED:
                return ECLCommerceStringManager.ACQUIRER_DISABLED;
            case UNKNOWN_MERCHANT:
                return ECLCommerceStringManager.UNKNOWN_MERCHANT;
            case UNKNOWN_TERMINAL:
                return ECLCommerceStringManager.UNKNOWN_TERMINAL;
            case MERCHANT_DISABLED:
                return ECLCommerceStringManager.MERCHANT_DISABLED;
            case PICK_UP_CARD:
                return ECLCommerceStringManager.PICK_UP_CARD;
            case CARD_BLOCKED:
                return ECLCommerceStringManager.CARD_BLOCKED;
            case CARD_USAGE_EXCEEDED_LIMITS:
                return ECLCommerceStringManager.CARD_USAGE_EXCEEDED_LIMITS;
            case CARD_USAGE_EXCEEDED_COUNT:
                return ECLCommerceStringManager.CARD_USAGE_EXCEEDED_COUNT;
            case CARD_SCHEME_UNKNOWN:
                return ECLCommerceStringManager.CARD_SCHEME_UNKNOWN;
            case AMOUNT_MISSING:
                return ECLCommerceStringManager.AMOUNT_MISSING;
            case AMOUNT_ERROR:
                return ECLCommerceStringManager.AMOUNT_ERROR;
            case AMOUNT_TOO_SMALL:
                return ECLCommerceStringManager.AMOUNT_TOO_SMALL;
            case AMOUNT_TOO_LARGE:
                return ECLCommerceStringManager.AMOUNT_TOO_LARGE;
            case CURRENCY_CODE_MISSING:
                return ECLCommerceStringManager.CURRENCY_CODE_MISSING;
            case UNKNOWN_CURRENCY_CODE:
                return ECLCommerceStringManager.UNKNOWN_CURRENCY_CODE;
            case UNSUPPORTED_CURRENCY_CODE:
                return ECLCommerceStringManager.UNSUPPORTED_CURRENCY_CODE;
            case APPL_TYPE_ERROR:
                return ECLCommerceStringManager.APPL_TYPE_ERROR;
            case SYSTEM_ERROR:
                return ECLCommerceStringManager.SYSTEM_ERROR;
            case INCORRECT_PIN:
                return ECLCommerceStringManager.INCORRECT_PIN;
            case INVALID_CARD:
                return ECLCommerceStringManager.INVALID_CARD;
            case INVALID_CAVV:
                return ECLCommerceStringManager.INVALID_CAVV;
            case INVALID_ROUTING_NUMBER:
                return ECLCommerceStringManager.INVALID_ROUTING_NUMBER;
            case INVALID_SERVICE_ENTITLEMENT_NUMBER:
                return ECLCommerceStringManager.INVALID_SERVICE_ENTITLEMENT_NUMBER;
            case MICR_READ_ERROR:
                return ECLCommerceStringManager.MICR_READ_ERROR;
            case OPEN_BATCH_TOO_OLD:
                return ECLCommerceStringManager.OPEN_BATCH_TOO_OLD;
            case SEQUENCE_ERROR:
                return ECLCommerceStringManager.SEQUENCE_ERROR;
            case EXCEEDED_NUMBER_OF_CHECKS:
                return ECLCommerceStringManager.EXCEEDED_NUMBER_OF_CHECKS;
            case MAXIMUM_AMOUNT_LOADED_ON_CARD:
                return ECLCommerceStringManager.MAXIMUM_AMOUNT_LOADED_ON_CARD;
            case CARD_NOT_RELOADABLE:
                return ECLCommerceStringManager.CARD_NOT_RELOADABLE;
            case TRANSACTION_NOT_ALLOWED:
                return ECLCommerceStringManager.TRANSACTION_NOT_ALLOWED;
            case INVALID_TRANSACTION_TYPE:
                return ECLCommerceStringManager.INVALID_TRANSACTION_TYPE;
            case CARD_ALREADY_ACTIVE:
                return ECLCommerceStringManager.CARD_ALREADY_ACTIVE;
            case CARD_NOT_ACTIVE:
                return ECLCommerceStringManager.CARD_NOT_ACTIVE;
            case DUPLICATE_TRANSACTION:
                return ECLCommerceStringManager.DUPLICATE_TRANSACTION;
            case INVALID_BATCH_ID:
                return ECLCommerceStringManager.INVALID_BATCH_ID;
            case INVALID_TENDER:
                return ECLCommerceStringManager.INVALID_TENDER;
            case INVALID_DATA:
                return ECLCommerceStringManager.INVALID_DATA;
            case DUPLICATE_CHECK_NUMBER:
                return ECLCommerceStringManager.DUPLICATE_CHECK_NUMBER;
            case MAXIMUM_VOLUME_REACHED:
                return ECLCommerceStringManager.MAXIMUM_VOLUME_REACHED;
            case INVALID_SERVICE:
                return ECLCommerceStringManager.INVALID_SERVICE;
            case ISSUER_NEEDS_TO_BE_CONTACTED:
                return ECLCommerceStringManager.ISSUER_NEEDS_TO_BE_CONTACTED;
            case ISSUER_UNAVAILABLE:
                return ECLCommerceStringManager.ISSUER_UNAVAILABLE;
            case ENGINEERS_TEST:
                return ECLCommerceStringManager.ENGINEERS_TEST;
            case OFFLINE_NOT_ALLOWED:
                return ECLCommerceStringManager.OFFLINE_NOT_ALLOWED;
            case DECLINED_CONTACT_SUPPORT_CENTER:
                return ECLCommerceStringManager.DECLINED_CONTACT_SUPPORT_CENTER;
            case DECLINED_BY_CARD:
                return ECLCommerceStringManager.DECLINED_BY_CARD;
            case EMV_POST_AUTH_ERROR:
                return ECLCommerceStringManager.EMV_POST_AUTH_ERROR;
            case DECLINED_DUE_TO_COMMUNICATION_ERROR:
                return ECLCommerceStringManager.DECLINED_DUE_TO_COMMUNICATION_ERROR;
            case AVS_MISMATCH:
                return ECLCommerceStringManager.AVS_MISMATCH;
            case CASHBACK_UNAVAILABLE:
                return ECLCommerceStringManager.CASHBACK_UNAVAILABLE;
            // Several keys shorten the enum name, e.g. CASHBACK_AMOUNT_LIMIT_EXCEEDED uses
            // CASHBACK_AMT_LMT_EXCEEDED and DECLINED_NON_SUFFICIENT_FUNDS uses DECLINED_NSF; copy
            // the constant name when adding a case.
            case CASHBACK_AMOUNT_LIMIT_EXCEEDED:
                return ECLCommerceStringManager.CASHBACK_AMT_LMT_EXCEEDED;
            case PIN_ENTRY_LIMIT_EXCEEDED:
                return ECLCommerceStringManager.PIN_ENTRY_LMT_EXCEEDED;
            case INVALID_TRANSACTION:
                return ECLCommerceStringManager.INVALID_TRANSACTION;
            case INVALID_SURCHARGE:
                return ECLCommerceStringManager.INVALID_SURCHARGE;
            case WITHDRAWAL_LIMIT_EXCEEDED:
                return ECLCommerceStringManager.WITHDRAWAL_LMT_EXCEEDED;
            case RESTRICTED_CARD:
                return ECLCommerceStringManager.RESTRICTED_CARD;
            case DECLINED_BLOCKED:
                return ECLCommerceStringManager.DECLINED_BLOCKED;
            case DECLINED_NON_SUFFICIENT_FUNDS:
                return ECLCommerceStringManager.DECLINED_NSF;
            case STOP_PAYMENT:
                return ECLCommerceStringManager.STOP_PAYMENT;
            case STOP_ORDER:
                return ECLCommerceStringManager.STOP_ORDER;
            case STOP_ALL_ORDERS:
                return ECLCommerceStringManager.STOP_ALL_ORDERS;
            // Any authorization result not listed above lands here; adding a case with its key
            // gives it a label of its own.
            default:
                return ECLCommerceStringManager.UNMAPPED_TRANSACTION_RESULT;
        }
    }
}
