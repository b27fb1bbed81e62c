/*
 * Builds a request to update an EMV transaction with signature data, keyed by a transaction
 * identifier, and hands it out only once validation approves. Builder setters collect both values,
 * and copyAllValues writes them after the base fields into a fresh request. build() serializes it
 * with class-name wrapping, passes the JSON to
 * HostModuleApiJniBridge.validateRequestEmvUpdateTransaction, and maps the reply to an
 * ECLCommerceError.Codes value returned in an OperationResultHolder.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSignatureData;

/**
 * Extends <code>HostModuleRequest</code> with additional fields required for request to update an EMV transaction
 */
public class RequestEmvUpdateTransaction extends HostModuleRequest {

    private String transactionIdentifier;

    /**
     * Held by reference, so the request shares the ECLSignatureData object the caller passed to
     * the builder.
     */
    private ECLSignatureData signatureData;

    protected RequestEmvUpdateTransaction() {
    } // prevent generated/synthesized no-arg constructor

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public ECLSignatureData getSignatureData() {
        return signatureData;
    }


    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends
        HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected String transactionIdentifier;

        protected ECLSignatureData signatureData;

        // ----------------- METHODS -----------------------

        AbstractBuilder() {
            // Each request from this builder is tagged EMV_UPDATE_TRANSACTION.
            requestType = EnumRequestType.EMV_UPDATE_TRANSACTION;
        }

        public BuilderObject setTransactionIdentifier(final String transactionIdentifier) {
            this.transactionIdentifier = transactionIdentifier;
            return self();
        }

        public BuilderObject setSignatureData(final ECLSignatureData signatureData) {
            this.signatureData = signatureData;
            return self();
        }

        protected void copyAllValues(RequestEmvUpdateTransaction builtObject) {
            // Base fields go first; a value never set stays null, and NON_NULL inclusion drops it
            // from the JSON sent for validation.
            super.copyAllValues(builtObject);
            builtObject.transactionIdentifier = this.transactionIdentifier;
            builtObject.signatureData = this.signatureData;
        }
    }

    public static class Builder
        extends AbstractBuilder<RequestEmvUpdateTransaction.Builder, RequestEmvUpdateTransaction> {

        // ----------------- METHODS -----------------------

        @Override
        protected RequestEmvUpdateTransaction.Builder self() {
            return this;
        }

        /**
         * Attempts to construct request object (<code>RequestEmvUpdateTransaction</code>) after validating against upper layer (Framework)
         *
         * @return OperationResultHolder holding result code and constructed object (if successful)
         */
        public OperationResultHolder<RequestEmvUpdateTransaction> build() {
            // Each build() call makes a new request, so one builder can produce several requests
            // that share the same field objects.
            final RequestEmvUpdateTransaction requestEmvUpdateTransaction = new RequestEmvUpdateTransaction();
            copyAllValues(requestEmvUpdateTransaction);
            final String jsonStr = JsonUtility.toJsonWrapped(requestEmvUpdateTransaction);
            final String operationResultCodeStr = HostModuleApiJniBridge.validateRequestEmvUpdateTransaction(jsonStr);
            // Only ECLNone keeps the request; a reply that is not an enum constant becomes
            // ECLJniJsonEnumInvalid with a null request.
            final ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);
            // factory building
            return new OperationResultHolder<>(
                operationResultCode, operationResultCode == ECLCommerceError.Codes.ECLNone ? requestEmvUpdateTransaction : null);
        }
    }
}
