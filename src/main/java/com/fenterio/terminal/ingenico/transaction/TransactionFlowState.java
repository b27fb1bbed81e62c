/*
 * Names the sub-states a transaction flow can be in. They cover configuration checks, card
 * reading, cardholder prompts, eligibility lookup, authorization, the EMV exchange, card removal,
 * failure and FINALIZED. Each state object reports its own value through getState; for example,
 * the remove-card state returns EMV_TXN_REMOVE_CARD.
 */
package com.fenterio.terminal.ingenico.transaction;

/**
 * Represents sub-states of a Transaction Flow.
 */
public enum TransactionFlowState {
    UNKNOWN,
    NOT_STARTED,
    DISPLAY_CUSTOM_MESSAGE,
    CONFIGURATION_CHECKER,
    CHANGE_LANGUAGE,
    SET_AMOUNT_DISPLAY_PRIOR_TO_CARD_READ,
    CARD_READ,
    AVS_FIELD_RETRIEVAL,
    SET_TXN_AMOUNT,
    SET_TXN_TYPE,
    PAYMENT_TYPE_SELECTION,
    ACCOUNT_TYPE_SELECTION,
    PIN_ENTRY,
    GRATUITY_INPUT,
    CHECKING_CARD_ELIGIBILITY,
    CARD_ELIGIBILITY_LOOKUP_OUTCOME,
    PROMPTING_CARDHOLDER,
    TXN_AUTH_REQUEST,
    TXN_AUTH_RESPONSE,
    TXN_AUTH_WAITING_RESPONSE,
    WAIT_FOR_CARD_REMOVED,
    EMV_INIT,
    EMV_TXN_TERMINAL_CAPABILITIES,
    EMV_TXN_EXT_APPLICATION_SELECTION_REQUEST,
    EMV_TXN_EXT_APPLICATION_SELECTION_RESPONSE,
    EMV_TXN_PREP_RESPONSE,
    EMV_TXN_PREPARING_AUTH_REQUEST,
    EMV_TXN_AUTH_REQUEST,
    EMV_TXN_AUTH_RESPONSE,
    EMV_TXN_AUTH_WAITING_RESPONSE,
    EMV_TXN_AUTH_WAITING_RESPONSE_QUICKCHIP,
    EMV_TXN_WAITING_CONFIRMATION,
    EMV_TXN_AUTH_CONFIRMATION,
    SET_TXN_PAYMENT_TYPE,
    SET_TXN_FINAL_AMOUNT,
    EMV_TXN_REMOVE_CARD,
    EMV_TXN_REMOVE_CARD_INITIALLY,
    CARDHOLDER_VERIFICATION,
    EMV_TXN_COMPLETE,
    EMV_TXN_FAILED,
    TXN_FAIL_WITH_DISPLAY,
    CANCEL_TXN_ON_CARD_READ_SCREEN_WITH_DISPLAY,
    FINALIZED
}
