package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * This class is used in conjunction with the Transaction Processing Listener {@link ECLTransactionProcessingListener}
 * and is used to identify the point the transaction is at a point in time. Sometimes you may be required to message
 * a user about the status of a transaction as the device moves from one point to another and if is the responsibility
 * of the developer of the application to do so.
 */
@SupportedSince(Version = "1.2.4")
@CsdkApiChange(version = "6.8.0", type = ECLApiChangeType.Update)
public enum ECLTransactionProgress {

    /**
     * The transaction progress is starting.
     */
    STARTING,
    /**
     * The transaction progress is at an unknown point.
     */
    UNDEFINED,
    /**
     * The transaction is currently being authorized online.
     */
    ONLINE_AUTHORISATION,
    /**
     * The card entry prompt is being shown to the user if not in PIN pad mode.
     */
    CARD_ENTRY_PROMPTED,
    /**
     * An error event occurred on the swipe, so a request to retry (or re-enter) the card.
     */
    BAD_CARD_ENTRY_PROMPTED,
    /**
     * The card has been incorrectly read.
     */
    CARD_READ_ERROR,
    /**
     * The card has been declined by the card reader.
     */
    CARD_READ_DECLINED,
    /**
     * The card cannot be read.
     */
    CARD_INSERT_ERROR,
    /**
     * The user has been prompted to remove card.
     */
    CARD_REMOVE_PROMPTED,
    /**
     * The card has been removed.
     */
    CARD_REMOVED,
    /**
     * The card floor limit has been exceeded.
     */
    CARD_FLOOR_LIMIT_EXCEEDED,
    /**
     * CONTACTLESS
     */
    CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED,
    /**
     * The smart card has been inserted.
     */
    SMARTCARD_INSERTED,
    /**
     * The user has been prompted to remove smart card.
     */
    SMARTCARD_REMOVE_PROMPTED,
    /**
     * The smart card has been removed.
     */
    SMARTCARD_REMOVED,
    /**
     * We are processing a smart card verification.
     */
    SMARTCARD_PROCESSING,
    /**
     * The smart card is now being processed online.
     */
    SMARTCARD_PROCESSING_ONLINE,
    /**
     * The smart card read is being reversed.
     */
    SMARTCARD_REVERSING,
    /**
     * The card has not been successfully read by a swipe yet the only payment type, so did not prompt.
     */
    CARD_ENTRY_BYPASSED,
    /**
     * The card entry has timed out.
     */
    CARD_ENTRY_TIMED_OUT,
    /**
     * The card entry has been aborted.
     */
    CARD_ENTRY_ABORTED,
    /**
     * A credit card has been read successfully.
     */
    CARD_SWIPED,
    /**
     * A contactless card (card tap) has been read successfully.
     * CONTACTLESS
     * */
    CARD_TAPPED,
    /**
     * A card where the details have been keyed in.
     */
    CARD_MANUALLY_ENTERED,
    /**
     * A smartcard has been successfully read.
     */
    SMARTCARD_TAPPED,
    /**
     * An error reading a card in a smart card reader.
     */
    CARD_SWIPE_SMARTCARD_REJECTED,
    /**
     * The user swiped too many times, or another error occurred... and has been prompted to manually enter card details.
     */
    CARD_SWIPE_ERROR,

    /**
     * Has no description of its own and is a separate constant from CARD_SWIPE_ERROR above. A
     * listener that handles only one of the two will not react to the other.
     */
    CARD_SWIPE_FALLBACK_PROMPTED,
    /**
     * The language has been selected manually.
     */
    LANGUAGE_SELECTED_MANUALLY,
    /**
     * The language has been automatically selected.
     */
    LANGUAGE_SELECTED_AUTOMATICALLY,
    /**
     * The app selection has started.
     */
    APPLICATION_SELECTION_STARTED,
    /**
     * The app has been selected manually, but yet to be confirmed.
     */
    APPLICATION_SELECTED_MANUALLY,
    /**
     * The app has been selected automatically, but yet to be confirmed.
     */
    APPLICATION_SELECTED_AUTOMATICALLY,
    /**
     * The app selection has been accepted.
     */
    APPLICATION_SELECTION_ACCEPTED,
    /**
     * The app selection has been rejected.
     */
    APPLICATION_SELECTION_REJECTED,
    /**
     * The app selection is complete.
     */
    APPLICATION_SELECTION_COMPLETED,
    /**
     * An external application selection has started.
     */
    EXTERNAL_APPLICATION_SELECTION_STARTED,
    /**
     * An external payment type selection started.
     */
    EXTERNAL_PAYMENT_TYPE_SELECTION_STARTED,
    /**
     * An external payment type selection is complete.
     */
    EXTERNAL_PAYMENT_TYPE_SELECTION_COMPLETED,

    /**
     * These EXTERNAL_ values are separate constants from ACCOUNT_TYPE_SELECTION_STARTED and
     * ACCOUNT_TYPE_SELECTION_COMPLETED further down, so a listener must match each set on its own.
     */
    EXTERNAL_ACCOUNT_TYPE_SELECTION_STARTED,

    /**
     * Closing half of the external account type pair; handle it together with
     * EXTERNAL_ACCOUNT_TYPE_SELECTION_STARTED.
     */
    EXTERNAL_ACCOUNT_TYPE_SELECTION_COMPLETED,
    /**
     * The prompt for a gratuity amount has been started.
     */
    GRATUITY_ENTRY_STARTED,
    /**
     * A gratuity amount has been entered.
     */
    GRATUITY_ENTRY_COMPLETED,
    /**
     * A language change has begun by the user.
     */
    CHANGE_LANGUAGE_STARTED,
    /**
     * A language change has been completed.
     */
    CHANGE_LANGUAGE_COMPLETED,
    /**
     * The prompt for a gratuity quick amount has been started.
     */
    GRATUITY_QUICK_VALUE_ENTRY_STARTED,
    /**
     * A gratuity quick amount has been selected.
     */
    GRATUITY_QUICK_VALUE_ENTRY_COMPLETED,
    /**
     * The prompt for a gratuity custom amount has been started.
     */
    GRATUITY_CUSTOM_VALUE_ENTRY_STARTED,
    /**
     * A gratuity custom amount has been completed; however has not been confirmed.
     */
    GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED,
    /**
     * A prompt for a confirm of the gratuity amount entered has been started by the user.
     */
    GRATUITY_VALUE_VERIFICATION_STARTED,
    /**
     * A gratuity value confirmation completed.
     */
    GRATUITY_VALUE_VERIFICATION_COMPLETED,
    /**
     * A prompt to confirm cancellation of the gratuity entry has started.
     */
    GRATUITY_CANCELLATION_CONFIRMATION_STARTED,
    /**
     * A cancellation of the gratuity entry has been completed.
     */
    GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED,
    /**
     * A PIN entry shown to user.
     */
    PIN_ENTRY_STARTED,
    /**
     * A PIN has been accepted offline.
     */
    PIN_ENTRY_OFFLINE_ACCEPTED,
    /**
     * A PIN has been accepted online.
     */
    PIN_ENTRY_ONLINE_ACCEPTED,
    /**
     * A PIN entry has been complete.
     */
    PIN_ENTRY_COMPLETED,
    /**
     * A PIN entry has been aborted.
     */
    PIN_ENTRY_ABORTED,
    /**
     * Skip PIN entry (Offline PIN only).
     */
    PIN_ENTRY_BYPASSED,
    /**
     * A PIN entry has timed out.
     */
    PIN_ENTRY_TIMED_OUT,
    /**
     * A PIN is incorrect, awaiting the next PIN attempt.
     */
    PIN_ENTRY_INCORRECT,
    /**
     * A PIN is incorrect on the last possible attempt.
     */
    LAST_PIN_ENTRY,
    /**
     * Amount confirmation has started.
     */
    AMOUNT_CONFIRMATION_STARTED,
    /**
     * Amount confirmation has completed.
     */
    AMOUNT_CONFIRMATION_COMPLETED,
    /**
     * Amount confirmation has been aborted.
     */
    AMOUNT_CONFIRMATION_ABORTED,
    /**
     * Amount confirmation has been bypassed.
     */
    AMOUNT_CONFIRMATION_BYPASSED,
    /**
     * Amount confirmation has timed out.
     */
    AMOUNT_CONFIRMATION_TIMED_OUT,
    /**
     * A signature verification has started.
     */
    SIGNATURE_VERIFICATION_STARTED,
    /**
     * A signature verification has completed.
     */
    SIGNATURE_VERIFICATION_COMPLETED,
    /**
     * A voice referral has been started.
     */
    VOICE_REFERRAL_STARTED,
    /**
     * A voice referral has been completed.
     */
    VOICE_REFERRAL_COMPLETED,
    /**
     * A signature processing has started due to zero floor limit.
     */
    SIGNATURE_PROCESSING_STARTED,
    /**
     * A voice referral processing has started.
     */
    VOICE_REFERRAL_PROCESSING_STARTED,
    /**
     * A device key update process has started.
     */
    DEVICE_KEYS_UPDATE_STARTED,
    /**
     * A device key update has been completed.
     */
    DEVICE_KEYS_UPDATE_COMPLETED,
    /**
     * A device key update has been aborted.
     */
    DEVICE_KEYS_UPDATE_ABORTED,
    /**
     * Calculation of Mac value has started.
     */
    MAC_VALUE_CALCULATION_STARTED,
    /**
     * Calculation of Mac value has been completed.
     */
    MAC_VALUE_CALCULATION_COMPLETED,
    /**
     * Calculation of Mac value has been aborted.
     */
    MAC_VALUE_CALCULATION_ABORTED,
    /**
     * Validation of Mac value has started.
     */
    MAC_VALUE_VALIDATION_STARTED,
    /**
     * Validation of Mac value has been completed.
     */
    MAC_VALUE_VALIDATION_COMPLETED,
    /**
     * Validation of Mac value has been aborted.
     */
    MAC_VALUE_VALIDATION_ABORTED,
    /**
     * Loading of session keys has started.
     */
    SESSION_KEY_LOADING_STARTED,
    /**
     * Loading of session keys has been completed.
     */
    SESSION_KEY_LOADING_COMPLETED,
    /**
     * Loading of session keys has been aborted.
     */
    SESSION_KEY_LOADING_ABORTED,
    /**
     * Retrieving session keys has started.
     */
    SESSION_KEY_RETRIEVAL_STARTED,
    /**
     * Retrieving session keys has been completed.
     */
    SESSION_KEY_RETRIEVAL_COMPLETED,
    /**
     * Retrieving session keys has been Aborted.
     */
    SESSION_KEY_RETRIEVAL_ABORTED,
    /**
     * Fenterio update starting.
     */
    FENTERIO_UPDATE_STARTED,
    /**
     * The CSDK application is rebooting after an Fenterio update.
     */
    FENTERIO_UPDATE_REBOOT,
    /**
     * Certificate update starting.
     */
    CERTIFICATE_UPDATE_STARTED,
    /**
     * The CSDK application is rebooting after a certificate update.
     */
    CERTIFICATE_UPDATE_REBOOT,
    /**
     * The CSDK application is rebooting after an EMV Key update.
     */
    EMV_KEY_UPDATE_REBOOT,

    /**
     * Firmware update starting.
     */
    FIRMWARE_UPDATE_STARTED,
    /**
     * The CSDK application is rebooting after a firmware update.
     */
    FIRMWARE_UPDATE_REBOOT,
    /**
     * An update has been completed.
     */
    DEVICE_UPDATE_COMPLETED,
    /**
     * An update has been aborted.
     */
    DEVICE_UPDATE_ABORTED,
    /**
     * Slee PIN pad is used from terminal so that Pin Pad can start re-charging
     */
    PIN_PAD_WAITING_STARTED,
    /**
     * The Pin Pad is being spawned up into operation mode
     */
    PIN_PAD_WAITING,
    /**
     * Pin pad has been spawned up into operation mode from removing it from charging station
     */
    PIN_PAD_WAITING_COMPLETED,
    /**
     * Pin pad is initializing.
     */
    PIN_PAD_INITIALIZING,
    /**
     * The ATM card has been inserted which is not supported, then rejected.
     */
    ATM_CARD_REJECTED,
    /**
     * The transaction has completed.
     */
    TRANSACTION_COMPLETED,

    /**
     * Signature drawing on the PIN pad has its own pair, separate from
     * SIGNATURE_VERIFICATION_STARTED and SIGNATURE_PROCESSING_STARTED above.
     */
    PIN_PAD_SIGNATURE_DRAWING_STARTED,

    PIN_PAD_SIGNATURE_DRAWING_COMPLETED,
    /**
     * Pin pad is resetting now.
     */
    PIN_PAD_RESETTING,
    /**
     * Pin pad is rebooting now.
     */
    PIN_PAD_REBOOTING,
    /**
     * Card reader session has started
     * Used for not a sale card reader sessions
     */
    CARD_READER_TRANSACTION_STARTED,

    /**
     * Card reader session has completed
     * Used for not a sale card reader sessions
     */
    CARD_READER_TRANSACTION_COMPLETED,

    /**
     * Unprefixed counterparts of the EXTERNAL_PAYMENT_TYPE and EXTERNAL_ACCOUNT_TYPE values. Both
     * sets exist side by side as distinct constants, not aliases.
     */
    PAYMENT_TYPE_SELECTION_STARTED,

    PAYMENT_TYPE_SELECTION_COMPLETED,

    ACCOUNT_TYPE_SELECTION_STARTED,

    ACCOUNT_TYPE_SELECTION_COMPLETED,

    DEVICE_PAIRING_STARTED,

    DEVICE_PAIRING_COMPLETED,

    /**
     * A separate value from the per-method read values such as CARD_SWIPED, CARD_TAPPED and
     * CARD_MANUALLY_ENTERED. Handling those does not cover this one.
     */
    CARD_ENTRY_COMPLETED,

    /**
     * The prompts from here down to CARD_INSERT_OR_SWIPE_PROMPTED name the entry method being
     * asked for. They sit alongside the older CARD_ENTRY_PROMPTED and BAD_CARD_ENTRY_PROMPTED.
     */
    REINSERT_PROMPTED,

    /**
     * Distinct from BAD_CARD_ENTRY_PROMPTED, CARD_SWIPE_ERROR and CARD_RESWIPE_PROMPTED, so each
     * needs its own case in a listener.
     */
    SWIPE_CARD_ERROR_AND_CARD_ENTRY_PROMPTED,

    CARD_RESWIPE_PROMPTED,

    CARD_INSERT_PROMPTED,

    CARD_SWIPE_PROMPTED,

    CARD_INSERT_OR_SWIPE_PROMPTED,

    CHECK_CONTACTLESS_PHONE,

    /**
     * A separate group from the SESSION_KEY_LOADING and SESSION_KEY_RETRIEVAL values above.
     */
    DEVICE_CONFIGURATION_SESSION_KEYS_REQUESTED_STARTED,

    DEVICE_CONFIGURATION_SESSION_KEYS_REQUESTED_COMPLETED,

    /**
     * Ends in COMPLETE, not COMPLETED, so any suffix check on name() has to allow both spellings.
     */
    TRANSACTION_QUERY_COMPLETE,

    /**
     * A single value with no paired completion, unlike PIN_PAD_WAITING_STARTED and
     * PIN_PAD_WAITING_COMPLETED.
     */
    PIN_PAD_RECONNECT,

    /**
     * Has STARTED and COMPLETED only; there is no ABORTED value, unlike the key update and MAC
     * groups.
     */
    SET_DAILY_REBOOT_TIME_STARTED,

    SET_DAILY_REBOOT_TIME_COMPLETED,

    /**
     * BIN and service fee lookups each have a NEEDED value besides STARTED and COMPLETED. A
     * listener keyed only on STARTED and COMPLETED will skip it.
     */
    BIN_LOOKUP_NEEDED,

    BIN_LOOKUP_STARTED,

    BIN_LOOKUP_COMPLETED,

    SERVICE_FEE_LOOKUP_NEEDED,

    SERVICE_FEE_LOOKUP_STARTED,

    SERVICE_FEE_LOOKUP_COMPLETED,

    /**
     * Surcharge confirmation has CHANGE_CARD, ACCEPTED and COMPLETED values after STARTED. Service
     * fee confirmation below has only STARTED and ACCEPTED.
     */
    SURCHARGE_CONFIRMATION_STARTED,

    SURCHARGE_CONFIRMATION_CHANGE_CARD,

    SURCHARGE_CONFIRMATION_ACCEPTED,

    SERVICE_FEE_CONFIRMATION_STARTED,

    SERVICE_FEE_CONFIRMATION_ACCEPTED,
    /**
     * Declaration order does not follow the version annotations. This constant is marked as added
     * in 6.7.0 yet sits among unannotated ones, so position in the list says nothing about when a
     * value appeared.
     */
    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
    SURCHARGE_CONFIRMATION_COMPLETED,

    /**
     * Zip code entry uses PROMPTED and ENTERED, while phone number entry further down uses STARTED
     * and COMPLETED. Suffix-based matching must allow for both schemes.
     */
    ZIP_CODE_ENTRY_PROMPTED,

    ZIP_CODE_ENTERED,

    APPLICATION_UPDATE_STARTED,

    CONFIGURATION_UPDATE_STARTED,

    PIN_PAD_CHECK_STARTED,

    PIN_PAD_CHECK_COMPLETED,

    PIN_PAD_UPDATE_STARTED,

    PIN_PAD_UPDATE_COMPLETED,

    LOG_UPLOAD_STARTED,

    LOG_UPLOAD_COMPLETED,

    PIN_UPDATE_STARTED,

    PIN_UPDATE_COMPLETED,

    /**
     * A single value with no STARTED partner, unlike most of the update values around it.
     */
    CONFIGURATION_UPDATE_FILE_DEPLOYED,

    /**
     * Card reader update has started.
     */
    @SupportedSince(Version = "5.2.0")
    CARD_READER_CONFIGURATION_UPDATE_STARTED,

    /**
     * Card reader configuration update has been aborted.
     */
    @SupportedSince(Version = "5.2.0")
    CARD_READER_CONFIGURATION_UPDATE_ABORTED,

    /**
     * Card reader configuration update has been completed.
     */
    @SupportedSince(Version = "5.2.0")
    CARD_READER_CONFIGURATION_UPDATE_COMPLETED,

    /**
     * Password update has started.
     */
    @SupportedSince(Version = "5.2.0")
    PASSWORD_UPDATE_STARTED,

    /**
     * Password update has been completed.
     */
    @SupportedSince(Version = "5.2.0")
    PASSWORD_UPDATE_COMPLETED,

    /**
     * Version marking here uses SupportedSince, while later constants use CsdkApiChange. A
     * reflective lookup for one annotation type will not find constants marked only with the
     * other.
     */
    @SupportedSince(Version = "5.3.0")
    CARD_READER_UPDATE_TIME_ZONE_STARTED,

    @SupportedSince(Version = "5.3.0")
    CARD_READER_UPDATE_TIME_ZONE_COMPLETED,

    @SupportedSince(Version = "5.5.0")
    PHONE_NUMBER_ENTRY_STARTED,

    @SupportedSince(Version = "5.5.0")
    PHONE_NUMBER_ENTRY_COMPLETED,

    CARD_READER_UPDATE_VOLUME_STARTED,

    @SupportedSince(Version = "5.5.0")
    CARD_READER_UPDATE_VOLUME_COMPLETED,

    /**
     * Setting the TMS check window and the TMS check itself are separate pairs with distinct
     * values.
     */
    @SupportedSince(Version = "5.5.0")
    SET_TMS_UPDATE_CHECK_TIME_WINDOW_STARTED,

    @SupportedSince(Version = "5.5.0")
    SET_TMS_UPDATE_CHECK_TIME_WINDOW_COMPLETED,

    @SupportedSince(Version = "5.5.0")
    TMS_UPDATE_CHECK_STARTED,

    @SupportedSince(Version = "5.5.0")
    TMS_UPDATE_CHECK_COMPLETED,

    /**
     * Setting the shutdown timeout has been started.
     */
    @SupportedSince(Version = "5.7.0")
    SET_SHUTDOWN_TIMEOUT_STARTED,

    /**
     * Setting the shutdown timeout is complete.
     */
    @SupportedSince(Version = "5.7.0")
    SET_SHUTDOWN_TIMEOUT_COMPLETED,

    /**
     * Clear Fenterio Configuration has been started.
     */
    @SupportedSince(Version = "6.3.0")
    CLEAR_FENTERIO_CONFIGURATION_STARTED,

    /**
     * Clear Fenterio Configuration has been completed.
     */
    @SupportedSince(Version = "6.3.0")
    CLEAR_FENTERIO_CONFIGURATION_COMPLETED,

    /**
     * Firmware patch has been started.
     */
    @SupportedSince(Version = "6.3.1")
    FIRMWARE_PATCH_STARTED,

    /**
     * A firmware patch requires a reboot.
     */
    @SupportedSince(Version = "6.3.1")
    FIRMWARE_PATCH_REBOOT,

    /**
     * Card eligibility lookup is started.
     *
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    CARD_ELIGIBILITY_LOOKUP_STARTED,

    /**
     * Card eligibility lookup is completed.
     */
    CARD_ELIGIBILITY_LOOKUP_COMPLETED,


    /**
     * DCC Confirmation Started.
     * Note: This API is only supported if the device is PIN pad device and DCC is set in ECLPaymentTypes enum while creating ECLCardTender object.
     */
    DCC_CONFIRMATION_STARTED,

    /**
     * DCC is Accepted.
     * Note: This API is only supported if the device is PIN pad device and DCC is set in ECLPaymentTypes enum while creating ECLCardTender object.
     */
    DCC_CONFIRMATION_ACCEPTED,

    /**
     * DCC is Rejected.
     * Note: This API is only supported if the device is PIN pad device and DCC is set in ECLPaymentTypes enum while creating ECLCardTender object.
     */
    DCC_CONFIRMATION_REJECTED,

    /**
     * Payment Gateway Error is received from payment Gateway during Transaction processing
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    RESPONSE_RECEIVED_FROM_PAYMENT_GATEWAY,

    /**
     * Terminal provisioning process has started.
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    TERMINAL_PROVISIONING_STARTED,

    /**
     * Terminal provisioning process is completed.
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    TERMINAL_PROVISIONING_COMPLETED,

    /**
     * Sub-account retrieval process has started.
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    SUB_ACCOUNT_RETRIEVAL_STARTED,

    /**
     * Sub-account retrieval process is completed.
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    SUB_ACCOUNT_RETRIEVAL_COMPLETED,

    /**
     * Account retrieval process is completed.
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    ACCOUNT_RETRIEVAL_COMPLETED,

    /**
     * Account validation process is completed.
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    ACCOUNT_VALIDATION_COMPLETED,

    /**
     * Email Receipt process is completed.
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    EMAIL_RECEIPT_COMPLETED,

    /**
     * Card reader configuration read started
     */
    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
    READ_CARD_READER_CONFIGURATION_STARTED,

    /**
     * Card reader configuration read completed
     */
    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
    READ_CARD_READER_CONFIGURATION_COMPLETED,

    /**
     * More than 1 Gen2 NFC or Mifare Classic card
     */
    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
    MULTIPLE_CARDS_TAPPED,

    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
    CUSTOM_BIN_WHITELIST_UPDATE_STARTED,

    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
    CUSTOM_BIN_WHITELIST_UPDATE_COMPLETED,

    // ----------------------------
    // UiFramework Config Manager
    // ----------------------------
    /**
     * The whole ui framework activity has completed and is closing
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    UI_FRAMEWORK_ACTIVITY_COMPLETED,
    /**
     * The message display action is Completed
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    MESSAGE_DISPLAY_COMPLETED,
    /**
     * The Payment Type Selection Credit is selected
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    PAYMENT_TYPE_SELECTION_CREDIT_SELECTED,
    /**
     * The Payment Type Selection Debit is selected
     */
    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Add)
    PAYMENT_TYPE_SELECTION_CREDIT_DEBIT_SELECTED,
    /**
     * The Gratuity Selection 1 is selected
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    GRATUITY_SELECTION_1_SELECTED,
    /**
     * The Gratuity Selection 2 is selected
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    GRATUITY_SELECTION_2_SELECTED,
    /**
     * The Gratuity Selection 3 is selected
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    GRATUITY_SELECTION_3_SELECTED,
    /**
     * The Gratuity Selection Other Amount is selected
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    GRATUITY_SELECTION_OTHER_AMOUNT_SELECTED,
    /**
     * The Gratuity Selection Skip Gratuity is selected
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    GRATUITY_SELECTION_SKIP_GRATUITY_SELECTED,
    /**
     * The Gratuity Selection Change Language is selected
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    GRATUITY_SELECTION_CHANGE_LANGUAGE_SELECTED,
    /**
     * Process completed with accept.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    NUMBER_INPUT_ACCEPT,
    /**
     * Process completed with cancel.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    NUMBER_INPUT_CANCEL,
    /**
     * Process completed with accept.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    GRATUITY_AMOUNT_CONFIRMATION_ACCEPT,
    /**
     * Process completed with cancel.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    GRATUITY_AMOUNT_CONFIRMATION_CANCEL,
    /**
     * App selection one of 5 items has been selected.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    EMV_APPLICATION_SELECTION_ACCEPT_1,
    /**
     * App selection one of 5 items has been selected.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    EMV_APPLICATION_SELECTION_ACCEPT_2,
    /**
     * App selection one of 5 items has been selected.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    EMV_APPLICATION_SELECTION_ACCEPT_3,
    /**
     * App selection one of 5 items has been selected.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    EMV_APPLICATION_SELECTION_ACCEPT_4,
    /**
     * App selection one of 5 items has been selected.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    EMV_APPLICATION_SELECTION_ACCEPT_5,
    /**
     * Application Selection process completed with cancel.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    EMV_APPLICATION_SELECTION_CANCEL,
    /**
     * Pin Entry Activity is shown.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    PIN_ENTRY_ACTIVITY_LOADED,
    /**
     * Fetching the batch list is started.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    BATCH_LIST_RETRIEVAL_STARTED,
    /**
     * Fetching the batch list is completed.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    BATCH_LIST_RETRIEVAL_COMPLETED,
    /**
     * Settle Transaction is started.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    MANUAL_SETTLEMENT_STARTED,
    /**
     * Settle Transaction is completed
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    MANUAL_SETTLEMENT_COMPLETED,


    /**
     * Offline/Dial authorisation process has started.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    OFFLINE_AUTHORISATION,
    /**
     * Smart Card Offline Authentication.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    SMARTCARD_PROCESSING_OFFLINE,

    /**
     * A manual card entry is considered as a transaction progress status.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    MANUAL_CARD_ENTRY,
    
    /**
     * SBI Library Initialization
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_INITIALIZATION_STARTED,

    /**
     * The CPI pairs end in COMPLETE rather than COMPLETED. Code that matches name() against a
     * COMPLETED suffix will miss all of them.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_INITIALIZATION_COMPLETE,

    /**
     * Device Registration Process
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_REGISTRATION_STARTED,

    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_REGISTRATION_COMPLETE,

    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_CHECK_PAIRED_STATUS_STARTED,

    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_CHECK_PAIRED_STATUS_COMPLETE,

    /**
     * Establish Connection to the Device
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_ESTABLISH_CONNECTION_STARTED,

    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_ESTABLISH_CONNECTION_COMPLETE,

    /**
     * Keep Alive to ping the device for health check
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_HEART_BEAT_STARTED,

    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_HEART_BEAT_COMPLETE,

    /**
     * Remove Device Registration End of Day or Start of Day
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_DEREGISTER_STARTED,

    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_DEREGISTER_COMPLETE,

    /**
     * Send Transaction Result to Device
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_SEND_TRANSACTION_RESULT_STARTED,

    /**
     * Constants are appended at the end of the list. Inserting one earlier shifts ordinal() for
     * every later constant and changes the order of values(), which breaks anything that stores or
     * compares either. New values keep arriving across versions, so a switch over this enum needs
     * a default branch for values it does not list.
     */
    @CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
    CPI_SEND_TRANSACTION_RESULT_COMPLETE

}
