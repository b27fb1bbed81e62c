package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSubAccountInfo;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * Response carrying the sub-accounts of an account.
 */
public class ResponseSubAccounts extends HostModuleResponse {

    /**
     * A list of sub-accounts associated with the main account.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    private List<ECLSubAccountInfo> eclSubAccountInfoList;

    /**
     * Not public, so callers use Builder; deserialization creates instances through this
     * constructor.
     */
    protected ResponseSubAccounts() {
    }

    /**
     * Gets the eclSubAccountInfoList property
     *
     * @return   A list of sub-accounts associated with the main account.
     */
    public List<ECLSubAccountInfo> getEclSubAccountInfoList() {
        return eclSubAccountInfoList;
    }

    protected abstract static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected List<ECLSubAccountInfo> eclSubAccountInfoList;

        AbstractBuilder() {
        }


        /**
         * Sets the eclSubAccountInfoList property
         *
         * @param eclSubAccountInfoList   A list of sub-accounts associated with the main account.
         * @return   builder class instance
         */
        public BuilderObject setEclSubAccountInfoList(List<ECLSubAccountInfo> eclSubAccountInfoList) {
            // The list is kept by reference: build() and the getter share this same list, so later
            // changes by the caller show in built responses.
            this.eclSubAccountInfoList = eclSubAccountInfoList;

            return self();
        }


        protected void copyAllValues(ResponseSubAccounts builtObject) {
            // Base response fields are copied first; overrides in subclasses must call super as
            // well.
            super.copyAllValues(builtObject);

            builtObject.eclSubAccountInfoList = this.eclSubAccountInfoList;

        }

    }


    public static class Builder extends AbstractBuilder<Builder, ResponseSubAccounts> {
        @Override
        protected Builder self() {
            return this;
        }

        public OperationResultHolder<ResponseSubAccounts> build() {

            ResponseSubAccounts responseSubAccounts = new ResponseSubAccounts();
            copyAllValues(responseSubAccounts);

            String jsonStr = JsonUtility.toJsonWrapped(responseSubAccounts);
            // Validation runs natively on the serialized JSON and returns the result code as a
            // string.
            String operationResultCodeStr = HostModuleApiJniBridge.validateResponseSubAccounts(jsonStr);
            ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);


            // Only ECLNone returns the response; other codes return null, so callers test the code
            // first.
            return new OperationResultHolder<>(operationResultCode,
                                               operationResultCode == ECLCommerceError.Codes.ECLNone ? responseSubAccounts : null);

        }
    }

}
