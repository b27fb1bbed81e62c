/*
 * Builds a card-eligibility lookup request from a transaction, lookup data and a set of lookup
 * types, and hands it out only when validation approves. Setters on the builder collect the three
 * values, and copyAllValues puts them and the base fields into a fresh request. build() serializes
 * it, sends the JSON to HostModuleApiJniBridge.validateRequestCardEligibilityLookup and maps the
 * reply to ECLCommerceError.Codes. The result code and, on ECLNone, the request travel back in an
 * OperationResultHolder.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.EnumSet;

/**
 * Extends <code>HostModuleRequest</code> with additional fields required for request to lookup card eligibility
 */
public class RequestCardEligibilityLookup extends HostModuleRequest {

    /**
     * The wrapping serializer writes the transaction as an object with fullyQualifiedClassName and
     * simpleClassName beside objectToSerialize, so the JSON tells which concrete
     * ECLTransactionInterface class was set.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    private ECLTransactionInterface transaction;

    private ECLCardEligibilityLookupData cardEligibilityLookupData;

    /**
     * Stored by reference, so an EnumSet the caller changes after setLookupTypes changes this
     * request too.
     */
    private EnumSet<ECLCardEligibilityLookupType> lookupTypes;


    protected RequestCardEligibilityLookup() {
    } // prevent generated/synthesized no-arg constructor

    public ECLTransactionInterface getTransaction() {
        return transaction;
    }

    public ECLCardEligibilityLookupData getCardEligibilityLookupData() {
        return cardEligibilityLookupData;
    }

    public EnumSet<ECLCardEligibilityLookupType> getLookupTypes() {
        return lookupTypes;
    }


    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends
        HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected ECLTransactionInterface transaction;

        protected ECLCardEligibilityLookupData cardEligibilityLookupData;

        protected EnumSet<ECLCardEligibilityLookupType> lookupTypes;

        // ----------------- METHODS -----------------------

        AbstractBuilder() {
            // Each request built from this builder is tagged CARD_ELIGIBILITY_LOOKUP.
            requestType = EnumRequestType.CARD_ELIGIBILITY_LOOKUP;
        }

        public BuilderObject setTransaction(final ECLTransactionInterface transaction) {
            this.transaction = transaction;
            return self();
        }

        public BuilderObject setCardEligibilityLookupData(final ECLCardEligibilityLookupData cardEligibilityLookupData) {
            this.cardEligibilityLookupData = cardEligibilityLookupData;
            return self();
        }

        public BuilderObject setLookupTypes(final EnumSet<ECLCardEligibilityLookupType> lookupTypes) {
            this.lookupTypes = lookupTypes;
            return self();
        }

        protected void copyAllValues(RequestCardEligibilityLookup builtObject) {
            // Base fields are copied first, then the three lookup values by plain reference
            // assignment; a value the caller never set stays null, and the mapper's NON_NULL
            // setting leaves it out of the JSON.
            super.copyAllValues(builtObject);
            builtObject.transaction = this.transaction;
            builtObject.cardEligibilityLookupData = this.cardEligibilityLookupData;
            builtObject.lookupTypes = this.lookupTypes;
        }
    }

    public static class Builder
        extends AbstractBuilder<RequestCardEligibilityLookup.Builder, RequestCardEligibilityLookup> {

        // ----------------- METHODS -----------------------

        @Override
        protected RequestCardEligibilityLookup.Builder self() {
            return this;
        }

        /**
         * Attempts to construct request object (<code>RequestCardEligibilityLookup</code>) after validating against upper layer (Framework)
         *
         * @return OperationResultHolder holding result code and constructed object (if successful)
         */
        public OperationResultHolder<RequestCardEligibilityLookup> build() {
            final RequestCardEligibilityLookup requestCardEligibilityLookup = new RequestCardEligibilityLookup();
            copyAllValues(requestCardEligibilityLookup);
            final String jsonStr = JsonUtility.toJsonWrapped(requestCardEligibilityLookup);
            // Validation sees the wrapped JSON, not the object; a reply outside
            // ECLCommerceError.Codes maps to ECLJniJsonEnumInvalid and yields a null request.
            final String operationResultCodeStr = HostModuleApiJniBridge.validateRequestCardEligibilityLookup(jsonStr);
            final ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);
            // factory building
            return new OperationResultHolder<>(
                operationResultCode, operationResultCode == ECLCommerceError.Codes.ECLNone ? requestCardEligibilityLookup : null);
        }
    }
}
