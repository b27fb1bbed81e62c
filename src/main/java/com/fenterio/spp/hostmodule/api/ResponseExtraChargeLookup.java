package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLExtraChargeLookupOutcome;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Response carrying the result of an extra charge lookup.
 */
public class ResponseExtraChargeLookup extends HostModuleResponse {

    /**
     * Details on the outcome of an extra charge lookup request.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    @JsonDeserialize(using = DeserializerForECLExtraChargeLookupOutcome.class)
    private ECLExtraChargeLookupOutcome eclExtraChargeLookupOutcome;

    /**
     * Not public, so instances come only from Builder.build() or from deserialization through this
     * constructor.
     */
    protected ResponseExtraChargeLookup() {
    }

    /**
     * Gets the eclExtraChargeLookupOutcome property
     *
     * @return   Details on the outcome of an extra charge lookup request.
     */
    public ECLExtraChargeLookupOutcome getEclExtraChargeLookupOutcome() {
        return eclExtraChargeLookupOutcome;
    }

    /**
     * BuilderObject is the concrete builder, so self() lets inherited setters return it for
     * chaining.
     */
    protected abstract static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

        /**
         * Held unwrapped here; the wrapper serializer on the response field applies only when
         * build() writes the response to JSON.
         */
        protected ECLExtraChargeLookupOutcome eclExtraChargeLookupOutcome;

        AbstractBuilder() {
        }


        /**
         * Sets the eclExtraChargeLookupOutcome property
         *
         * @param eclExtraChargeLookupOutcome   Details on the outcome of an extra charge lookup request.
         * @return   builder class instance
         */
        public BuilderObject setEclExtraChargeLookupOutcome(ECLExtraChargeLookupOutcome eclExtraChargeLookupOutcome) {
            this.eclExtraChargeLookupOutcome = eclExtraChargeLookupOutcome;

            return self();
        }


        protected void copyAllValues(ResponseExtraChargeLookup builtObject) {
            // Base response fields are copied first; subclass overrides must call super too.
            super.copyAllValues(builtObject);

            builtObject.eclExtraChargeLookupOutcome = this.eclExtraChargeLookupOutcome;

        }

    }


    public static class Builder extends AbstractBuilder<Builder, ResponseExtraChargeLookup> {
        @Override
        protected Builder self() {
            return this;
        }

        public OperationResultHolder<ResponseExtraChargeLookup> build() {

            ResponseExtraChargeLookup responseExtraChargeLookup = new ResponseExtraChargeLookup();
            copyAllValues(responseExtraChargeLookup);

            String jsonStr = JsonUtility.toJsonWrapped(responseExtraChargeLookup);
            // The native layer validates the wrapped JSON and returns the result code as a string.
            String operationResultCodeStr = HostModuleApiJniBridge.validateResponseExtraChargeLookup(jsonStr);
            ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);


            // Only ECLNone keeps the built response; any other code pairs with null, so callers
            // must test the code first.
            return new OperationResultHolder<>(operationResultCode,
                                               operationResultCode == ECLCommerceError.Codes.ECLNone ? responseExtraChargeLookup : null);

        }
    }

}
