/*
 * Holds what is needed to complete an earlier pre-authorization: the pre-auth's identifier, the
 * amount, an optional gratuity and at most one tax per tax type. Jackson builds it from the amount
 * and transaction type. Taxes and gratuity are serialized from their annotated fields because
 * their getters are ignored. The tax, gratuity, discount and partial-approval requirement checks
 * all return false.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PreAuthCompletionTransaction extends Transaction implements ECLPreAuthTransactionInterface {

    private String transactionIdentifier;
    private ECLMoney amount;

    /**
     * Declared as HashMap but backed by LinkedHashMap, so taxes keep the order in which their
     * types were first set. Setting a type again replaces its value in place.
     */
    @JsonProperty("taxes")
    private final HashMap<ECLTaxType, ECLTax> taxes = new LinkedHashMap<>();

    @JsonProperty("gratuityAmount")
    private ECLMoney gratuityAmount;

    @JsonCreator
    public PreAuthCompletionTransaction(
            @JsonProperty("amount") ECLMoney amount,
            @JsonProperty("type") ECLTransactionType typeParam) {
        super(typeParam);

        this.amount = amount;
    }

    /**
     * Amount of money to process for this PreAuthCompletionTransaction.
     *
     * @param amount money to process
     */
    public void setAmount(ECLMoney amount) {

        this.amount = amount;
    }

    @JsonIgnore
    public ECLMoney getGratuityAmount() {

        return gratuityAmount;
    }

    public void setGratuityAmount(ECLMoney gratuity) {

        this.gratuityAmount = gratuity;
    }

    @JsonIgnore
    public Collection<ECLTax> getTaxes() {

        // A read-only view of the values in insertion order; it reflects later setTax calls.
        return Collections.unmodifiableMap(taxes).values();
    }

    public void setTax(ECLMoney tax, ECLTaxType taxType) {
        // A null tax type is ignored without any error.
        if (taxType == null)
            return;

        switch (taxType) {
            // Only the two IVU types need a non-null amount and support from the commerce factory.
            // Other types are stored as given, even with a null amount.
            case IVU_MUNICIPALITY:
            case IVU_STATE:
                if (tax == null) {
                    throw new IllegalArgumentException(taxType + " tax must be not null");
                }
                if (!ECLCommerceExtension.Instance.getCommerceFactory().isTaxTypeSupported(taxType)) {
                    throw new IllegalArgumentException(taxType + " is not supported");
                }
                break;
        }

        this.taxes.put(taxType, new ECLTax(taxType, tax));

    }

    /**
     * Amount of money to process for the PreAuthCompletion
     *
     * @return amount to process
     */
    public ECLMoney getAmount() {
        return amount;
    }

    /**
     * transactionIdentifier of the PreAuth transaction to complete.
     * @return string that is the transaction identifier
     */
    public String getTransactionIdentifier() {

        return transactionIdentifier;
    }

    /**
     * Set the transactionIdentifier of the PreAuth transaction that is being completed
     * @param value the transaction identifier
     */
    public void setTransactionIdentifier(String value) {

        transactionIdentifier = value;
    }

    @Override
    public boolean isTaxRequired() {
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

    @Override
    public ECLCurrencyCode getCurrencyCode() {
        // The currency follows the amount and is null while no amount is set.
        return (amount != null) ? amount.getCurrencyCode() : null;
    }
}
