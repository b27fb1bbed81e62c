/*
 * Builds a request to reverse an EMV transaction, identified by a void-transaction object, and
 * releases it only after validation. The builder holds that object, and copyAllValues moves it
 * with the base fields into a fresh request. build() serializes the request, passes the JSON to
 * HostModuleApiJniBridge.validateRequestEmvReversal, and keeps the request in the returned
 * OperationResultHolder only when the reply maps to ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLVoidTransactionInterface;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Extends <code>HostModuleRequest</code> with additional fields required for request to reverse an EMV transaction
 */
public class RequestEmvReversal extends HostModuleRequest {

    /**
     * Written through the wrapping serializer, so the JSON records the concrete class behind
     * ECLVoidTransactionInterface along with its content under objectToSerialize.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    private ECLVoidTransactionInterface voidTransaction;

    protected RequestEmvReversal() {
    } // prevent generated/synthesized no-arg constructor

    public ECLVoidTransactionInterface getVoidTransaction() {
        return voidTransaction;
    }

    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends
        HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected ECLVoidTransactionInterface voidTransaction;

        // ----------------- METHODS -----------------------

        AbstractBuilder() {
            requestType = EnumRequestType.EMV_REVERSAL;
        }

        /**
         * Stores the reference as given; a null leaves the field out of the JSON under the
         * mapper's NON_NULL setting.
         */
        public BuilderObject setVoidTransaction(final ECLVoidTransactionInterface voidTransaction) {
            this.voidTransaction = voidTransaction;
            return self();
        }

        protected void copyAllValues(RequestEmvReversal builtObject) {
            super.copyAllValues(builtObject);
            builtObject.voidTransaction = this.voidTransaction;
        }
    }

    public static class Builder
        extends AbstractBuilder<RequestEmvReversal.Builder, RequestEmvReversal> {

        // ----------------- METHODS -----------------------

        @Override
        protected Builder self() {
            // Returning this lets inherited setters such as setVoidTransaction hand back a
            // Builder, so build() can end the chain.
            return this;
        }

        /**
         * Attempts to construct request object (<code>RequestEmvReversal</code>) after validating against upper layer (Framework)
         *
         * @return OperationResultHolder holding result code and constructed object (if successful)
         */
        public OperationResultHolder<RequestEmvReversal> build() {
            final RequestEmvReversal requestEmvReversal = new RequestEmvReversal();
            copyAllValues(requestEmvReversal);
            final String jsonStr = JsonUtility.toJsonWrapped(requestEmvReversal);
            final String operationResultCodeStr = HostModuleApiJniBridge.validateRequestEmvReversal(jsonStr);
            // Any reply that does not name an ECLCommerceError.Codes constant maps to
            // ECLJniJsonEnumInvalid, which makes the holder's request null.
            final ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);
            // factory building
            return new OperationResultHolder<>(
                operationResultCode, operationResultCode == ECLCommerceError.Codes.ECLNone ? requestEmvReversal : null);
        }
    }
}
