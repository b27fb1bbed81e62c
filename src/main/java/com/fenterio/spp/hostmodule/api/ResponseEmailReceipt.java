package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Response carrying the result of an email receipt request.
 */
public class ResponseEmailReceipt extends HostModuleResponse {

    /**
     * The email the Receipt has been sent to.
     */
    private String shopperEmailAddress;

    /**
     * Not public, so instances come from Builder.build() or from deserialization through this
     * constructor.
     */
    protected ResponseEmailReceipt() {
    }

    /**
     * Gets the shopperEmailAddress property
     *
     * @return   The email the Receipt has been sent to.
     */
    public String getShopperEmailAddress() {
        return shopperEmailAddress;
    }

    protected abstract static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected String shopperEmailAddress;

        AbstractBuilder() {
        }


        /**
         * Sets the shopperEmailAddress property
         *
         * @param shopperEmailAddress   The email the Receipt has been sent to.
         * @return   builder class instance
         */
        public BuilderObject setShopperEmailAddress(String shopperEmailAddress) {
            // The address is stored as given; the native validation in build() is the only check
            // applied to it.
            this.shopperEmailAddress = shopperEmailAddress;

            return self();
        }


        protected void copyAllValues(ResponseEmailReceipt builtObject) {
            // Base response fields must be copied before this class's own field.
            super.copyAllValues(builtObject);

            builtObject.shopperEmailAddress = this.shopperEmailAddress;

        }

    }


    public static class Builder extends AbstractBuilder<Builder, ResponseEmailReceipt> {
        @Override
        protected Builder self() {
            return this;
        }

        public OperationResultHolder<ResponseEmailReceipt> build() {

            ResponseEmailReceipt responseEmailReceipt = new ResponseEmailReceipt();
            copyAllValues(responseEmailReceipt);

            String jsonStr = JsonUtility.toJsonWrapped(responseEmailReceipt);
            // The response is serialized and handed to the native layer, which returns the result
            // code as a string.
            String operationResultCodeStr = HostModuleApiJniBridge.validateResponseEmailReceipt(jsonStr);
            ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);


            // The response is returned only for ECLNone; every other code yields null alongside
            // the code.
            return new OperationResultHolder<>(operationResultCode,
                                               operationResultCode == ECLCommerceError.Codes.ECLNone ? responseEmailReceipt : null);

        }
    }

}
