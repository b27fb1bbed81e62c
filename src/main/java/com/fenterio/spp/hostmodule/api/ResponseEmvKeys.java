/*
 * Holds the EMV public key list and builds it through a two-level builder whose setters return
 * self(), so chained calls keep the concrete builder type. Builder.build makes a fresh instance,
 * copies the base and list fields into it, serializes it with JsonUtility.toJsonWrapped and passes
 * the JSON to HostModuleApiJniBridge.validateResponseEmvKeys. The reply string becomes the result
 * code, and the instance is returned only when that code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLPublicKeyData;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * Response carrying the public keys used in the EMV chip card transaction flow.
 */
public class ResponseEmvKeys extends HostModuleResponse {

    /**
     * EMV related public key data.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    private List<ECLPublicKeyData> eclPublicKeyDataList;

    /**
     * Not public: outside the package and subclasses, instances come from Builder.build or from
     * the mapper in ResponseEmvKeysDeserialization.
     */
    protected ResponseEmvKeys() {
    }

    /**
     * Gets the eclPublicKeyDataList property
     *
     * @return   EMV related public key data.
     */
    public List<ECLPublicKeyData> getEclPublicKeyDataList() {
        return eclPublicKeyDataList;
    }

    protected abstract static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected List<ECLPublicKeyData> eclPublicKeyDataList;

        AbstractBuilder() {
        }


        /**
         * Sets the eclPublicKeyDataList property
         *
         * @param eclPublicKeyDataList   EMV related public key data.
         * @return   builder class instance
         */
        public BuilderObject setEclPublicKeyDataList(List<ECLPublicKeyData> eclPublicKeyDataList) {
            this.eclPublicKeyDataList = eclPublicKeyDataList;

            return self();
        }


        protected void copyAllValues(ResponseEmvKeys builtObject) {
            super.copyAllValues(builtObject);

            // The list reference is shared, not copied, so later edits to the caller's list also
            // show in the built object.
            builtObject.eclPublicKeyDataList = this.eclPublicKeyDataList;

        }

    }


    public static class Builder extends AbstractBuilder<Builder, ResponseEmvKeys> {
        @Override
        protected Builder self() {
            return this;
        }

        public OperationResultHolder<ResponseEmvKeys> build() {

            ResponseEmvKeys responseEmvKeys = new ResponseEmvKeys();
            copyAllValues(responseEmvKeys);

            String jsonStr = JsonUtility.toJsonWrapped(responseEmvKeys);
            String operationResultCodeStr = HostModuleApiJniBridge.validateResponseEmvKeys(jsonStr);
            ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);


            // On any other code the holder carries null, so callers must check the code before
            // reading the object.
            return new OperationResultHolder<>(operationResultCode,
                                               operationResultCode == ECLCommerceError.Codes.ECLNone ? responseEmvKeys : null);

        }
    }

}
