package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Extends <code>HostModuleRequest</code> for request for EMV keys
 */
public class RequestEmvKeys extends HostModuleRequest {

    /**
     * Protected, so callers outside the package go through the Builder.
     */
    protected RequestEmvKeys() {
    } // prevent generated/synthesized no-arg constructor


    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends
        HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

        // ----------------- METHODS -----------------------

        AbstractBuilder() {
            // Fixed in the constructor, so every builder of this kind sends EMV_KEYS.
            requestType = EnumRequestType.EMV_KEYS;
        }

        protected void copyAllValues(RequestEmvKeys builtObject) {
            // This request adds no fields, so only the inherited values are copied.
            super.copyAllValues(builtObject);
        }
    }

    public static class Builder extends AbstractBuilder<RequestEmvKeys.Builder, RequestEmvKeys> {

        // ----------------- METHODS -----------------------

        @Override
        protected RequestEmvKeys.Builder self() {
            return this;
        }

        /**
         * Attempts to construct request object (<code>RequestEmvKeys</code>) after validating against upper layer (Framework)
         *
         * @return OperationResultHolder holding result code and constructed object (if successful)
         */
        public OperationResultHolder<RequestEmvKeys> build() {
            // A new request per call, so building twice gives two independent objects.
            final RequestEmvKeys requestEmvKeys = new RequestEmvKeys();
            copyAllValues(requestEmvKeys);
            final String jsonStr = JsonUtility.toJsonWrapped(requestEmvKeys);
            // Unknown result strings become ECLJniJsonEnumInvalid, and any code other than ECLNone
            // leaves the request null.
            final String operationResultCodeStr = HostModuleApiJniBridge.validateRequestEmvKeys(jsonStr);
            final ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);
            // factory building
            return new OperationResultHolder<>(operationResultCode, operationResultCode == ECLCommerceError.Codes.ECLNone ? requestEmvKeys : null);
        }
    }
}
