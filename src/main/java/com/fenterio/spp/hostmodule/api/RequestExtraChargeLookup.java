/*
 * Builds an extra-charge lookup request from a transaction and card-eligibility lookup data, and
 * releases it only after validation. The builder collects both values, and copyAllValues places
 * them after the base fields into a new request. build() serializes that request with class-name
 * wrapping, hands the JSON to HostModuleApiJniBridge.validateRequestExtraChargeLookup, and maps
 * the reply to ECLCommerceError.Codes. The request reaches the caller inside the
 * OperationResultHolder only when the code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Extends <code>HostModuleRequest</code> with additional fields required for request to lookup extra charges
 */
public class RequestExtraChargeLookup extends HostModuleRequest {

    /**
     * The wrapping serializer writes fullyQualifiedClassName and simpleClassName next to
     * objectToSerialize, so the JSON identifies the concrete ECLTransactionInterface class.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    private ECLTransactionInterface transaction;

    private ECLCardEligibilityLookupData cardEligibilityLookupData;


    protected RequestExtraChargeLookup() {
    } // prevent generated/synthesized no-arg constructor

    public ECLTransactionInterface getTransaction() {
        return transaction;
    }

    public ECLCardEligibilityLookupData getCardEligibilityLookupData() {
        return cardEligibilityLookupData;
    }

    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends
        HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected ECLTransactionInterface transaction;

        protected ECLCardEligibilityLookupData cardEligibilityLookupData;

        // ----------------- METHODS -----------------------

        AbstractBuilder() {
            // Tags each request from this builder as EXTRA_CHARGE_LOOKUP.
            requestType = EnumRequestType.EXTRA_CHARGE_LOOKUP;
        }

        public BuilderObject setTransaction(final ECLTransactionInterface transaction) {
            this.transaction = transaction;
            return self();
        }

        public BuilderObject setCardEligibilityLookupData(final ECLCardEligibilityLookupData cardEligibilityLookupData) {
            this.cardEligibilityLookupData = cardEligibilityLookupData;
            return self();
        }

        protected void copyAllValues(RequestExtraChargeLookup builtObject) {
            // Both values are reference assignments after the base copy; an unset value stays null
            // and is left out of the JSON by NON_NULL inclusion.
            super.copyAllValues(builtObject);
            builtObject.transaction = this.transaction;
            builtObject.cardEligibilityLookupData = this.cardEligibilityLookupData;
        }
    }

    public static class Builder
        extends AbstractBuilder<RequestExtraChargeLookup.Builder, RequestExtraChargeLookup> {

        // ----------------- METHODS -----------------------

        @Override
        protected RequestExtraChargeLookup.Builder self() {
            // Returning this gives inherited setters a Builder return type, so a chain of setters
            // can end in build().
            return this;
        }

        /**
         * Attempts to construct request object (<code>RequestExtraChargeLookup</code>) after validating against upper layer (Framework)
         *
         * @return OperationResultHolder holding result code and constructed object (if successful)
         */
        public OperationResultHolder<RequestExtraChargeLookup> build() {
            final RequestExtraChargeLookup requestExtraChargeLookup = new RequestExtraChargeLookup();
            copyAllValues(requestExtraChargeLookup);
            // toJsonWrapped does not return null here because the request is never null, and
            // toJson falls back to an error JSON text if serialization throws.
            final String jsonStr = JsonUtility.toJsonWrapped(requestExtraChargeLookup);
            final String operationResultCodeStr = HostModuleApiJniBridge.validateRequestExtraChargeLookup(jsonStr);
            // A reply outside ECLCommerceError.Codes maps to ECLJniJsonEnumInvalid, so the holder
            // then carries a null request.
            final ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);
            // factory building
            return new OperationResultHolder<>(
                operationResultCode, operationResultCode == ECLCommerceError.Codes.ECLNone ? requestExtraChargeLookup : null);
        }
    }
}
