/*
 * Builds an account-information request through a fluent builder and has it checked before handing
 * it out. Builder.build() fills a fresh request from the builder, serializes it with
 * JsonUtility.toJsonWrapped, and passes that JSON to
 * HostModuleApiJniBridge.validateRequestAccountInformation. It then maps the returned text to an
 * ECLCommerceError.Codes value, and the request comes back in the OperationResultHolder only when
 * that code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Extends <code>HostModuleRequest</code> for request to fetch account information
 */
public class RequestAccountInformation extends HostModuleRequest {

    protected RequestAccountInformation() {
    } // prevent generated/synthesized no-arg constructor

    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends
        HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

        // ----------------- METHODS -----------------------

        AbstractBuilder() {
            // Set in the constructor so each request built from this builder carries the
            // ACCOUNT_INFORMATION type.
            requestType = EnumRequestType.ACCOUNT_INFORMATION;
        }

        protected void copyAllValues(RequestAccountInformation builtObject) {
            super.copyAllValues(builtObject);
        }
    }

    public static class Builder extends AbstractBuilder<RequestAccountInformation.Builder, RequestAccountInformation> {

        // ----------------- METHODS -----------------------

        @Override
        protected RequestAccountInformation.Builder self() {
            return this;
        }

        public OperationResultHolder<RequestAccountInformation> build() {
            final RequestAccountInformation requestAccountInformation = new RequestAccountInformation();
            copyAllValues(requestAccountInformation);
            final String jsonStr = JsonUtility.toJsonWrapped(requestAccountInformation);
            // A returned text that is not an ECLCommerceError.Codes constant becomes
            // ECLJniJsonEnumInvalid on the next line, so the holder then has a null request.
            final String operationResultCodeStr = HostModuleApiJniBridge.validateRequestAccountInformation(jsonStr);
            final ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);
            // factory building
            return new OperationResultHolder<>(
                operationResultCode, operationResultCode == ECLCommerceError.Codes.ECLNone ? requestAccountInformation : null);
        }
    }
}
