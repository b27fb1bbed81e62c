/*
 * Base host module response holding the id of the request it answers, and following the same
 * builder flow as HostModuleRequest. build copies the values into a new instance, serializes it
 * wrapped and validates it through the native validateHostModuleResponse. The object is kept only
 * when the code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class HostModuleResponse {

    private String originalRequestId;

    protected HostModuleResponse() {
    }

    public String getOriginalRequestId() {
        return originalRequestId;
    }

    /**
     * Subclass builders extend this and need to call copyAllValues from their own build, so that
     * originalRequestId reaches the built object.
     */
    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends AbstractBuilderBase<BuilderObject, ObjectToBuild> {

        protected String originalRequestId;

        AbstractBuilder() {
        }

        public BuilderObject setOriginalRequestId(String originalRequestId) {
            this.originalRequestId = originalRequestId;
            return self();
        }

        protected void copyAllValues(HostModuleResponse builtObject) {
            builtObject.originalRequestId = this.originalRequestId;
        }

    }

    public static class Builder extends AbstractBuilder<Builder, HostModuleResponse> {
        @Override
        protected Builder self() {
            return this;
        }

        public OperationResultHolder<HostModuleResponse> build() {
            HostModuleResponse hostModuleResponse = new HostModuleResponse();
            copyAllValues(hostModuleResponse);

            String jsonStr = JsonUtility.toJsonWrapped(hostModuleResponse);
            String operationResultCodeStr = HostModuleApiJniBridge.validateHostModuleResponse(jsonStr);
            ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);

            return new OperationResultHolder<>(operationResultCode, operationResultCode == ECLCommerceError.Codes.ECLNone ? hostModuleResponse : null);
        }
    }
}
