package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardEligibilityInfo;
import com.fenterio.commerce.ECLCommerceError;

/**
 * Response carrying the result of a card eligibility lookup.
 */
public class ResponseCardEligibilityLookup extends HostModuleResponse {

    /**
     * Details on the outcome of a card eligibility lookup request.
     */
    private ECLCardEligibilityInfo eclCardEligibilityInfo;

    /**
     * Not public, so callers get instances through Builder.build(); it is also the only
     * constructor deserialization can use to create the object.
     */
    protected ResponseCardEligibilityLookup() {
    }

    /**
     * Gets the eclCardEligibilityInfo property
     *
     * @return   Details on the outcome of a card eligibility lookup request.
     */
    public ECLCardEligibilityInfo getEclCardEligibilityInfo() {
        return eclCardEligibilityInfo;
    }

    /**
     * BuilderObject is the concrete builder type, so setters return it through self() and chained
     * calls keep the subclass's methods.
     */
    protected abstract static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected ECLCardEligibilityInfo eclCardEligibilityInfo;

        AbstractBuilder() {
        }


        /**
         * Sets the eclCardEligibilityInfo property
         *
         * @param eclCardEligibilityInfo   Details on the outcome of a card eligibility lookup request.
         * @return   builder class instance
         */
        public BuilderObject setEclCardEligibilityInfo(ECLCardEligibilityInfo eclCardEligibilityInfo) {
            this.eclCardEligibilityInfo = eclCardEligibilityInfo;

            return self();
        }


        protected void copyAllValues(ResponseCardEligibilityLookup builtObject) {
            // Base response fields are copied first; a subclass overriding this must call super
            // the same way.
            super.copyAllValues(builtObject);

            builtObject.eclCardEligibilityInfo = this.eclCardEligibilityInfo;

        }

    }


    public static class Builder extends AbstractBuilder<Builder, ResponseCardEligibilityLookup> {
        @Override
        protected Builder self() {
            return this;
        }

        public OperationResultHolder<ResponseCardEligibilityLookup> build() {

            ResponseCardEligibilityLookup responseCardEligibilityLookup = new ResponseCardEligibilityLookup();
            copyAllValues(responseCardEligibilityLookup);

            String jsonStr = JsonUtility.toJsonWrapped(responseCardEligibilityLookup);
            // The native layer checks the serialized response and answers with a result code
            // string.
            String operationResultCodeStr = HostModuleApiJniBridge.validateResponseCardEligibilityLookup(jsonStr);
            ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);


            // Any code but ECLNone drops the built object, so callers must check the code before
            // using the value.
            return new OperationResultHolder<>(operationResultCode,
                                               operationResultCode == ECLCommerceError.Codes.ECLNone ? responseCardEligibilityLookup : null);

        }
    }

}
