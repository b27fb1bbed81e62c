/*
 * Refund tied to an earlier transaction, fixed to the linked refund type. Jackson creates it from
 * an "amount" property. The earlier transaction's identifier, masked card number and AID are
 * filled in afterwards through setters and stay null until then.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LinkedRefundTransaction extends RefundTransaction implements ECLLinkedRefundTransactionInterface {

    /**
     * Identifier of the earlier transaction; only the setter below assigns it.
     */
    private String originalTransactionIdentifier;
    private String originalTransactionMaskPan;
    private String originalTransactionAid;

    @JsonCreator
    public LinkedRefundTransaction(@JsonProperty("amount") ECLMoney amount) {
        super(ECLTransactionType.LINKED_REFUND, amount);
    }

    public String getOriginalTransactionAid() {
        return originalTransactionAid;
    }

    public String getOriginalTransactionMaskPan() {
        return originalTransactionMaskPan;
    }

    public void setOriginalTransactionMaskPan(String value) {
        originalTransactionMaskPan = value;
    }

    public String getOriginalTransactionIdentifier() {
        return originalTransactionIdentifier;
    }

    public void setOriginalTransactionAid(String originalTransactionAid) {
        this.originalTransactionAid = originalTransactionAid;

    }

    public void setOriginalTransactionIdentifier(String value) {
        originalTransactionIdentifier = value;
    }

    @Override
    public boolean isTaxRequired() {
        // A linked refund reports no tax, gratuity or discount requirement and needs no partial
        // approval flag.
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
}
