package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Indicates the overall status of a transaction.
 *
 */
@SupportedSince(Version = "2.4.0")
public enum ECLTransactionAuthorizationResult
{
    /**
     * Indicates the reason for authorization or decline could not be determined
     */
    UNKNOWN,

    /**
     * Indicates the result code was not set. The result code will not be set
     * for a pre-authorized/pending transaction
     */
    UNSET,

    /**
     * Indicates that the transaction was approved as a result of the authorization request
     */
    APPROVED,

    /**
     * Indicates that the transaction was approved without communicating with the
     * authorizing network
     */
    APPROVED_OFFLINE,

    /**
     * The transaction was partially approved as a result of the authorization request
     */
    PARTIALLY_APPROVED,

    /**
     * Indicates whether there was an error parsing the data encoded on the card's magnetic stripe
     */
    SWIPED_SUCCESSFULLY,

    /**
     * Indicates the CVV/CVC code securing the card was not valid
     */
    SECURITY_CODE_FAILURE,

    /**
     * Indicates the processor or issuing bank declined the transaction
     */
    DECLINED,

    /**
     * Indicates the transaction was refused by the EMV chip
     */
    DECLINED_OFFLINE,

    /**
     * Indicates the merchant must call the issuing bank for further information
     */
    VOICE_REFERRAL,

    /**
     * Indicates the processor or issuing bank rejected the transaction
     */
    REJECTED,

    /**
     * Indicates there was an error that disabled processing the authorization request
     * for the transaction
     */
    TEMPORARILY_UNAVAILABLE,

    /**
     * Indicates that the card's expiration date passed
     */
    EXPIRED_CARD,

    /**
     * Indicates that the card's effective date had not come to pass
     */
    PRE_VALID_CARD,

    /**
     * Indicates the account PAN did not pass validation
     */
    FAILED_LUHN_CHECK,

    /**
     * Indicates the issue number was required but not submitted
     */
    ISSUE_NUMBER_MISSING,

    /**
     * Indicates the supplied issue number was invalid
     */
    ISSUE_NUMBER_INVALID,

    /**
     * Indicates the merchant's account was not associated with an available acquirer
     */
    UNKNOWN_ACQUIRER,

    /**
     * Indicates the acquirer that handles the merchant's account has been disabled
     * and can not process any requests
     */
    ACQUIRER_DISABLED,

    /**
     * Indicates the processor could not find the merchant account with the MID, TID,
     * and DBA provided
     */
    UNKNOWN_MERCHANT,

    /**
     * Indicates the processor could not find the terminal associated with the
     * merchant account corresponding to the MID, TID, and DBA provided
     */
    UNKNOWN_TERMINAL,

    /**
     * Indicates the merchant account corresponding to the MID, TID, and DBA provided
     * has been disabled
     */
    MERCHANT_DISABLED,

    /**
     * Indicates the card was flagged as reported lost or stolen
     */
    PICK_UP_CARD,

    /**
     * Indicates the card was blocked by issuer
     */
    CARD_BLOCKED,

    /**
     * Indicates the limits set by issuing bank for card usage exceeded
     */
    CARD_USAGE_EXCEEDED_LIMITS,

    /**
     * Indicates the number of permitted transactions associated with the card exceeded
     */
    CARD_USAGE_EXCEEDED_COUNT,

    /**
     * Indicates the card scheme was not recognized by the processor
     */
    CARD_SCHEME_UNKNOWN,

    /**
     * Indicates the amount of the transaction was not submitted
     */
    AMOUNT_MISSING,

    /**
     * Indicates the amount associated with the transaction was not valid
     */
    AMOUNT_ERROR,

    /**
     * Indicates the amount associated with the transaction was too small to process
     */
    AMOUNT_TOO_SMALL,

    /**
     * Indicates the amount associated with the transaction was too large to process
     */
    AMOUNT_TOO_LARGE,

    /**
     * Indicates the currency being used for the transaction was not submitted
     */
    CURRENCY_CODE_MISSING,

    /**
     * Indicates the processor could not find the currency being used for the transaction
     */
    UNKNOWN_CURRENCY_CODE,

    /**
     * Indicates the currency being used for the transaction can not be used on the processor platform
     */
    UNSUPPORTED_CURRENCY_CODE,

    /**
     * Indicates the platform was unable to handle the card scheme, type, or data source.
     */
    APPL_TYPE_ERROR,

    /**
     * Indicates an unspecified system or processor error occurred
     */
    SYSTEM_ERROR,

    /**
     * Indicates the PIN entered was invalid
     */
    INCORRECT_PIN,

    /**
     * Indicates the card was invalid
     */
    INVALID_CARD,

    /**
     * Indicates the CAVV code was invalid
     */
    INVALID_CAVV,

    /**
     * Indicates a bank account could not be found for the routing number submitted
     */
    INVALID_ROUTING_NUMBER,

    /**
     * Indicates the service entitlement number submitted is invalid
     */
    INVALID_SERVICE_ENTITLEMENT_NUMBER,

    /**
     * Indicates there was a problem reading the magnetic ink on
     * the check.
     */
    MICR_READ_ERROR,

    /**
     * Indicates the open batch is too old
     */
    OPEN_BATCH_TOO_OLD,

    /**
     * Indicates the sequence number for the transaction was not valid
     */
    SEQUENCE_ERROR,

    /**
     * Indicates the number of checks accepted exceeds the merchant's account setting
     */
    EXCEEDED_NUMBER_OF_CHECKS,

    /**
     * Indicates the maximum amount that can be loaded on the card has been reached
     */
    MAXIMUM_AMOUNT_LOADED_ON_CARD,

    /**
     * Indicates the card is not reloadable per the issuing bank
     */
    CARD_NOT_RELOADABLE,

    /**
     * Indicates the transaction was not allowed by the processor.
     */
    TRANSACTION_NOT_ALLOWED,

    /**
     * Indicates the processor does not recognize the transaction type.
     */
    INVALID_TRANSACTION_TYPE,

    /**
     * Indicates card already has a balance on it
     */
    CARD_ALREADY_ACTIVE,

    /**
     * Indicates the gift card or prepaid card has not yet had a balance put on it
     */
    CARD_NOT_ACTIVE,

    /**
     * Indicates the transaction was sent as a duplicate transaction to the processor
     */
    DUPLICATE_TRANSACTION,

    /**
     * Indicates the processor could not locate a batch with an ID matching the ID specified
     * in the request
     */
    INVALID_BATCH_ID,

    /**
     * Indicates the processor could not validate the format of the encoded tender data
     */
    INVALID_TENDER,

    /**
     * Indicates that the data other than the encoded tender data was invalid
     */
    INVALID_DATA,

    /**
     * Indicates the eCheck check number is not unique
     */
    DUPLICATE_CHECK_NUMBER,

    /**
     * Indicates the daily maximum transaction volume was exceeded
     */
    MAXIMUM_VOLUME_REACHED,

    /**
     * Indicates the supplied service identifier was invalid.
     */
    INVALID_SERVICE,

    /**
     * Indicates issuing bank requires the merchant contacts them before processing the transaction.
     */
    ISSUER_NEEDS_TO_BE_CONTACTED,

    /**
     * Indicates issuing bank was not available to process the transaction request.
     */
    ISSUER_UNAVAILABLE,

    /**
     * Indicates the card was configured by the issuing bank for testing
     */
    ENGINEERS_TEST,

    /**
     * Indicates the card does not support processing while offline
     */
    OFFLINE_NOT_ALLOWED,

    /**
     * Indicates the customer should contact the support center after a rejected transaction
     */
    DECLINED_CONTACT_SUPPORT_CENTER,

    /**
     * Indicates the card was refused the transaction
     */
    DECLINED_BY_CARD,

    /**
     * Indicates the terminal had an internal EMV error for the transaction
     */
    EMV_POST_AUTH_ERROR,

    /**
     * Indicates the terminal could not establish connection to authorizing network
     * and working key data could not be decrypted
     */
    DECLINED_DUE_TO_COMMUNICATION_ERROR,

    /**
     * Indicates the AVS check failed for the street address and / or AVS check failed for the zip code
     */
    AVS_MISMATCH,

    /**
     * The transaction was scheduled to be transferred to the merchant's account during the next batch
     * settlement
     */
    SCHEDULED_FOR_SETTLEMENT,

    /**
     * Indicates the request tried to close a batch that contained no transactions
     */
    EMPTY_BATCH,

    /**
     * Indicates the transaction encountered an error trying to process the cash back amount
     */
    CASHBACK_UNAVAILABLE,

    /**
     * Indicates the customer attempted to make a purchase with a purchase amount that exceeded
     * the maximum purchase amount allowed by the entity within the card payment network associated
     * with the bank account
     */
    CASHBACK_AMOUNT_LIMIT_EXCEEDED,

    /**
     * Indicates the debit card reader reached its PIN entry threshold
     */
    PIN_ENTRY_LIMIT_EXCEEDED,

    /**
     * Indicates the request did not match one of the pre-defined types
     */
    INVALID_TRANSACTION,

    /**
     * Indicates the surcharge amount is invalid
     */
    INVALID_SURCHARGE,

    /**
     * Indicates that the transaction could not be completed because the user exceeded
     * their cash withdrawal limits for the week
     */
    WITHDRAWAL_LIMIT_EXCEEDED,

    /**
     * Indicates the card can only be used inside the country where it was issued and the
     * card holder is not currently within their home country
     */
    RESTRICTED_CARD,

    /**
     * Indicates the transaction request was forcefully rejected by the issuing authority
     */
    DECLINED_BLOCKED,

    /**
     * Indicates the card does not have enough funds to spend on the transaction
     */
    DECLINED_NON_SUFFICIENT_FUNDS,

    /**
     * Indicates the transactions was rejected due to a stop payment order
     */
    STOP_PAYMENT,

    /**
     * Indicates the transactions was rejected due to a stop order
     */
    STOP_ORDER,

    /**
     * Indicates all card transaction requests are forcefully rejected by the issuing authority
     */
    STOP_ALL_ORDERS,

    /**
     * Indicates the user needs to re-enter the PIN
     */
    REENTER_PIN;

    /**
     * Only APPROVED, PARTIALLY_APPROVED and APPROVED_OFFLINE count as approved. Every other
     * constant counts as not approved, including UNKNOWN, UNSET, SWIPED_SUCCESSFULLY and
     * SCHEDULED_FOR_SETTLEMENT. A new constant that means approval must be added here too, or
     * callers will treat it as a failure.
     */
    public static boolean isApproved(ECLTransactionAuthorizationResult authorizationResult)
    {
        // Comparing enum references is exact, and a null argument simply returns false rather than
        // throwing.
        return authorizationResult == APPROVED ||
               authorizationResult == PARTIALLY_APPROVED ||
               authorizationResult == APPROVED_OFFLINE;
    }
}
