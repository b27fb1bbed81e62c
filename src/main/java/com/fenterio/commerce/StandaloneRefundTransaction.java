package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Describes a standalone refund transaction.
 */
public class StandaloneRefundTransaction extends RefundTransaction implements ECLStandaloneRefundTransactionInterface {

    /**
     * Optional note to the refund action
     */
    private String note;

    @JsonCreator
    public StandaloneRefundTransaction(@JsonProperty("amount") ECLMoney amount) {
        // The transaction type is fixed as a standalone refund, and only the amount is read when
        // deserializing through Jackson.
        super(ECLTransactionType.STANDALONE_REFUND, amount);
    }

    @Override
    public boolean isTaxRequired() {
        // A standalone refund never asks for tax, gratuity, discount or a partial-approval flag.
        return false;
    }

    @Override
    public boolean isGratuityRequired() {
        return false;
    }

    @Override
    public boolean isDiscountRequired() {
        return false;
    }

    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return false;
    }

    /**
     * Optionally attach a note to the standalone transaction.
     *
     * @param note the note text
     */
    public void setNote(String note) {
        // The note is optional and stays null unless it is set.
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
