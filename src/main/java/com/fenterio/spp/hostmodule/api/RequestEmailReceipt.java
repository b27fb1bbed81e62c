/*
 * Builds a request to e-mail one receipt, carrying a shopper e-mail address and a transaction
 * identifier on top of the common request fields. The builder gathers both strings, and build()
 * copies them into a new request, serializes it with class-name wrapping and asks
 * HostModuleApiJniBridge.validateRequestEmailReceipt to check it. The request is returned inside
 * an OperationResultHolder only when the reply maps to ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Extends <code>HostModuleRequest</code> with additional fields required for request for an individual receipt (to an e-mail location)
 */
public class RequestEmailReceipt extends HostModuleRequest {

    private String shopperEmailAddress;

    private String transactionIdentifier;

    protected RequestEmailReceipt() {
    } // prevent generated/synthesized no-arg constructor

    public String getShopperEmailAddress() {
        return shopperEmailAddress;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends
        HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

        /**
         * The setter stores any string, including null, without checking its form.
         */
        protected String shopperEmailAddress;

        protected String transactionIdentifier;

        // ----------------- METHODS -----------------------

        AbstractBuilder() {
            // Tags each request from this builder as EMAIL_RECEIPT.
            requestType = EnumRequestType.EMAIL_RECEIPT;
        }

        public BuilderObject setShopperEmailAddress(final String shopperEmailAddress) {
            this.shopperEmailAddress = shopperEmailAddress;
            return self();
        }

        public BuilderObject setTransactionIdentifier(final String transactionIdentifier) {
            this.transactionIdentifier = transactionIdentifier;
            return self();
        }

        protected void copyAllValues(RequestEmailReceipt builtObject) {
            // Base fields first, then both strings; a null string is omitted from the JSON because
            // the mapper uses NON_NULL inclusion.
            super.copyAllValues(builtObject);
            builtObject.shopperEmailAddress = this.shopperEmailAddress;
            builtObject.transactionIdentifier = this.transactionIdentifier;
        }
    }

    public static class Builder
        extends RequestEmailReceipt.AbstractBuilder<RequestEmailReceipt.Builder, RequestEmailReceipt> {

        // ----------------- METHODS -----------------------

        @Override
        protected RequestEmailReceipt.Builder self() {
            return this;
        }

        /**
         * Attempts to construct request object (<code>RequestEmailReceipt</code>) after validating against upper layer (Framework)
         *
         * @return OperationResultHolder holding result code and constructed object (if successful)
         */
        public OperationResultHolder<RequestEmailReceipt> build() {
            final RequestEmailReceipt requestEmailReceipt = new RequestEmailReceipt();
            // Copying before toJsonWrapped matters, because the JSON handed to validation is taken
            // from the request, not the builder.
            copyAllValues(requestEmailReceipt);
            final String jsonStr = JsonUtility.toJsonWrapped(requestEmailReceipt);
            final String operationResultCodeStr = HostModuleApiJniBridge.validateRequestEmailReceipt(jsonStr);
            // Example: reply text ECLNone yields the request; unknown text becomes
            // ECLJniJsonEnumInvalid and the holder's builtObject is null.
            final ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);
            // factory building
            return new OperationResultHolder<>(
                operationResultCode, operationResultCode == ECLCommerceError.Codes.ECLNone ? requestEmailReceipt : null);
        }
    }
}
