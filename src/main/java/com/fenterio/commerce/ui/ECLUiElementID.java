package com.fenterio.commerce.ui;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 *   ECLUiElementID.java
 * <p/>
 *   ECLUiElementID describes elements in the libECL UI that CSDK applications can apply resource file IDs to.
 *   Examples of suitable resources are text and graphics
 */
@CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
public enum ECLUiElementID {
    // Customer Facing Display elements
    // --------------------------------
    // Card Read Prompt form
    /*TXT*/CARD_READ_FORM,
    /*BTN*/CARD_READ_MANUAL_READ_BUTTON,
    /*BTN*/CARD_READ_CANCEL_BUTTON,
    /*TXT*/CARD_READ_REMINDER,
    /*TXT*/CARD_READ_AMOUNT,

    // Display Message form
    /*TXT*/DISPLAY_MESSAGE_FORM,
    /*TXT*/DISPLAY_MESSAGE_FORM_MESSAGE,

    // EMV Application Selection form
    /*TXT*/EMV_APPLICATION_SELECTION_FORM,
    /*TXT*/EMV_APPLICATION_SELECTION_TITLE,
    /**
     * This entry has no TXT, BTN or IMG tag, unlike the rest of its form. The form defines exactly
     * five option IDs, so only five EMV applications can get their own resource here.
     */
    EMV_APPLICATION_SELECTION_GROUP,
    /*BTN*/EMV_APPLICATION_SELECTION_OPTION_1,
    /*BTN*/EMV_APPLICATION_SELECTION_OPTION_2,
    /*BTN*/EMV_APPLICATION_SELECTION_OPTION_3,
    /*BTN*/EMV_APPLICATION_SELECTION_OPTION_4,
    /*BTN*/EMV_APPLICATION_SELECTION_OPTION_5,
    /*BTN*/EMV_APPLICATION_SELECTION_ACCEPT_BUTTON,
    /*BTN*/EMV_APPLICATION_SELECTION_CANCEL_BUTTON,

    // Gratuity Confirmation Amount form
    /*TXT*/GRATUITY_CONFIRMATION_AMOUNT_FORM,
    /*TXT*/GRATUITY_CONFIRMATION_AMOUNT_TITLE,
    /*TXT*/GRATUITY_CONFIRMATION_AMOUNT,
    /*BTN*/GRATUITY_CONFIRMATION_AMOUNT_ACCEPT_BUTTON,
    /*BTN*/GRATUITY_CONFIRMATION_AMOUNT_CANCEL_BUTTON,

    // Gratuity Selection form
    /*TXT*/GRATUITY_SELECTION_FORM,
    /*TXT*/GRATUITY_SELECTION_TITLE,
    /*TXT*/GRATUITY_SELECTION_AMOUNT_DISPLAY,
    /*BTN*/GRATUITY_SELECTION_OPTION_1_BUTTON,
    /*BTN*/GRATUITY_SELECTION_OPTION_2_BUTTON,
    /*BTN*/GRATUITY_SELECTION_OPTION_3_BUTTON,
    /*BTN*/GRATUITY_SELECTION_OTHER_AMOUNT_BUTTON,
    /*BTN*/GRATUITY_SELECTION_SKIP_BUTTON,
    /*BTN*/GRATUITY_SELECTION_CHANGE_LANGUAGE_BUTTON,

    // Number Input form
    /*TXT*/NUMBER_INPUT_FORM,
    /*TXT*/NUMBER_INPUT_TITLE,
    /*TXT*/NUMBER_INPUT_ERROR_INDICATOR,
    /**
     * This entry is also untagged, unlike its TXT and BTN neighbours. Inserting or reordering
     * constants shifts the ordinals of those after it, which would move any element stored or
     * mapped by ordinal.
     */
    NUMBER_INPUT_FIELD,
    /*BTN*/NUMBER_INPUT_ACCEPT_BUTTON,
    /*BTN*/NUMBER_INPUT_CANCEL_BUTTON,

    // Payment Type Selection form
    /*TXT*/PAYMENT_TYPE_SELECTION_FORM,
    /*TXT*/PAYMENT_TYPE_SELECTION_TITLE,
    /*BTN*/PAYMENT_TYPE_SELECTION_CREDIT_BUTTON,
    /*BTN*/PAYMENT_TYPE_SELECTION_DEBIT_BUTTON,

    // Surcharge Confirmation form
    /*TXT*/SURCHARGE_CONFIRMATION_FORM,
    /*TXT*/SURCHARGE_CONFIRMATION_TITLE,
    /*TXT*/SURCHARGE_CONFIRMATION_AMOUNT_DISPLAY,
    /*TXT*/SURCHARGE_CONFIRMATION_EXPLANATION,
    /*BTN*/SURCHARGE_CONFIRMATION_ACCEPT_BUTTON,
    /*BTN*/SURCHARGE_CONFIRMATION_CANCEL_BUTTON,
    /*BTN*/SURCHARGE_CONFIRMATION_CHANGE_CARD_BUTTON,

    // Dcc Confirmation form
    /*TXT*/DCC_CONFIRMATION_FORM,
    /*TXT*/DCC_CONFIRMATION_TITLE,
    /*TXT*/DCC_CONFIRMATION_AMOUNT_DISPLAY,
    /*TXT*/DCC_CONFIRMATION_EXCHANGE_RATE,
    /*TXT*/DCC_CONFIRMATION_MARKUP_PERCENT,
    /*TXT*/DCC_CONFIRMATION_LOCAL_CURRENCY, // e.g. CAD (currency code)
    /*TXT*/DCC_CONFIRMATION_LOCAL_AMOUNT,
    /*IMG*/DCC_CONFIRMATION_LOCAL_CURRENCY_FLAG,
    /*TXT*/DCC_CONFIRMATION_HOME_CURRENCY, // e.g. USD (currency code)
    /*TXT*/DCC_CONFIRMATION_HOME_AMOUNT,
    /*IMG*/DCC_CONFIRMATION_HOME_CURRENCY_FLAG,
    /*BTN*/DCC_CONFIRMATION_ACCEPT_BUTTON,
    /*BTN*/DCC_CONFIRMATION_REJECT_BUTTON,
    /*BTN*/DCC_CONFIRMATION_CANCEL_BUTTON,
}
