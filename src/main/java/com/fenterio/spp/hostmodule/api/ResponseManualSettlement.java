/*
 * Holds the outcome of a manual settlement. The outcome is written through JsonUtility's wrapper
 * serializer and read back by DeserializerForECLTransactionOutcome. Builders set the outcome
 * through chained setters that return self(). Builder.build creates a new instance, copies the
 * base and outcome fields into it, serializes it wrapped and passes that JSON to
 * HostModuleApiJniBridge.validateResponseManualSettlement. The reply string is then turned into an
 * ECLCommerceError code.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLManualSettlementOutcome;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Response carrying the result of a manual settlement.
 */
public class ResponseManualSettlement extends HostModuleResponse {

    /**
     * The outcome of the manual settlement.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    @JsonDeserialize(using = DeserializerForECLTransactionOutcome.class)
    private ECLManualSettlementOutcome manualSettlementOutcome;

    protected ResponseManualSettlement() {
    }

    /**
     * Gets the manualSettlementOutcome property
     *
     * @return   The outcome of the manual settlement.
     */
    public ECLManualSettlementOutcome getManualSettlementOutcome() {
        return manualSettlementOutcome;
    }

    protected abstract static class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected ECLManualSettlementOutcome manualSettlementOutcome;

        AbstractBuilder() {
        }


        /**
         * Sets the manualSettlementOutcome property
         *
         * @param manualSettlementOutcome   The outcome of the manual settlement.
         * @return   builder class instance
         */
        public BuilderObject setManualSettlementOutcome(ECLManualSettlementOutcome manualSettlementOutcome) {
            this.manualSettlementOutcome = manualSettlementOutcome;

            return self();
        }


        protected void copyAllValues(ResponseManualSettlement builtObject) {
            // Base fields are copied first; leaving out this call would leave the
            // HostModuleResponse fields of every built response unset.
            super.copyAllValues(builtObject);

            builtObject.manualSettlementOutcome = this.manualSettlementOutcome;

        }

    }


    public static class Builder extends AbstractBuilder<Builder, ResponseManualSettlement> {
        @Override
        protected Builder self() {
            return this;
        }

        /**
         * Each call makes a new instance, so one builder can produce several responses, all
         * sharing the same outcome reference.
         */
        public OperationResultHolder<ResponseManualSettlement> build() {

            ResponseManualSettlement responseManualSettlement = new ResponseManualSettlement();
            copyAllValues(responseManualSettlement);

            String jsonStr = JsonUtility.toJsonWrapped(responseManualSettlement);
            String operationResultCodeStr = HostModuleApiJniBridge.validateResponseManualSettlement(jsonStr);
            ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);


            // Only an ECLNone code yields the object; any other code returns null beside the code,
            // so a response that failed validation is never handed out.
            return new OperationResultHolder<>(operationResultCode,
                                               operationResultCode == ECLCommerceError.Codes.ECLNone ? responseManualSettlement : null);

        }
    }

}
