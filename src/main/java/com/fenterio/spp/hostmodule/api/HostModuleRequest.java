/*
 * Base host module request carrying a request type and an identifier. Its constructor is
 * protected, so code outside the package obtains instances through builders. Builder.build copies
 * the builder's values into a new instance, serializes it with JsonUtility.toJsonWrapped and
 * passes that JSON to the native validateHostModuleRequest. The object is returned only when the
 * resulting code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class HostModuleRequest {

    private EnumRequestType requestType;
    private String requestId;

    protected HostModuleRequest() {
    }

    public EnumRequestType getRequestType() {
        return requestType;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Self-typed builder: BuilderObject is the concrete builder, which each setter returns through
     * self(), so chained calls keep the subclass's own setters in reach.
     */
    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends AbstractBuilderBase<BuilderObject, ObjectToBuild> {

        /**
         * No setter for requestType exists here, so it stays UNKNOWN unless a subclass builder
         * assigns this protected field.
         */
        protected EnumRequestType requestType = EnumRequestType.UNKNOWN;
        protected String requestId;

        AbstractBuilder() {
        }

        public BuilderObject setRequestId(String requestId) {
            this.requestId = requestId;
            return self();
        }

        protected void copyAllValues(HostModuleRequest builtObject) {
            builtObject.requestType = this.requestType;
            builtObject.requestId = this.requestId;
        }

    }

    public static class Builder extends AbstractBuilder<Builder, HostModuleRequest> {
        @Override
        protected Builder self() {
            return this;
        }

        public OperationResultHolder<HostModuleRequest> build() {
            HostModuleRequest hostModuleRequest = new HostModuleRequest();
            copyAllValues(hostModuleRequest);

            String jsonStr = JsonUtility.toJsonWrapped(hostModuleRequest);
            String operationResultCodeStr = HostModuleApiJniBridge.validateHostModuleRequest(jsonStr);
            ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);

            return new OperationResultHolder<>(operationResultCode, operationResultCode == ECLCommerceError.Codes.ECLNone ? hostModuleRequest : null);
        }
    }
}
