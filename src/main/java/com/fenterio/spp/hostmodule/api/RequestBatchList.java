/*
 * Builds a batch-list request, which adds search criteria to the common request fields, and
 * releases it only after validation. The builder stores the criteria, and copyAllValues moves them
 * and the base fields into a new request. build() serializes that request with class-name
 * wrapping, hands the JSON to HostModuleApiJniBridge.validateRequestBatchList and turns the reply
 * into an ECLCommerceError.Codes value.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSearchCriteriaInterface;

/**
 * Extends <code>HostModuleRequest</code> with additional fields required for request to fetch batch list
 */
public class RequestBatchList extends HostModuleRequest {

    private ECLSearchCriteriaInterface searchCriteria;

    protected RequestBatchList() {
    } // prevent generated/synthesized no-arg constructor

    public ECLSearchCriteriaInterface getSearchCriteria() {
        return searchCriteria;
    }


    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends
        HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

        /**
         * Held here until build(); copyAllValues passes this same reference to the request, so the
         * criteria object is not copied.
         */
        protected ECLSearchCriteriaInterface searchCriteria;

        // ----------------- METHODS -----------------------

        AbstractBuilder() {
            requestType = EnumRequestType.BATCH_LIST;
        }

        public BuilderObject setSearchCriteria(ECLSearchCriteriaInterface searchCriteria) {
            this.searchCriteria = searchCriteria;
            // self() returns the concrete Builder, so chained calls keep access to
            // Builder.build().
            return self();
        }

        protected void copyAllValues(RequestBatchList builtObject) {
            super.copyAllValues(builtObject);
            builtObject.searchCriteria = this.searchCriteria;
        }
    }

    public static class Builder
        extends AbstractBuilder<RequestBatchList.Builder, RequestBatchList> {

        // ----------------- METHODS -----------------------

        @Override
        protected RequestBatchList.Builder self() {
            return this;
        }

        /**
         * Attempts to construct request object (<code>RequestBatchList</code>) after validating against upper layer (Framework)
         *
         * @return OperationResultHolder holding result code and constructed object (if successful)
         */
        public OperationResultHolder<RequestBatchList> build() {
            final RequestBatchList requestBatchList = new RequestBatchList();
            // Must come before serialization, or the JSON sent for validation would lack the
            // builder's values.
            copyAllValues(requestBatchList);
            final String jsonStr = JsonUtility.toJsonWrapped(requestBatchList);
            final String operationResultCodeStr = HostModuleApiJniBridge.validateRequestBatchList(jsonStr);
            // Example: a reply of ECLNone gives a holder with the request; any other reply,
            // including text that is not an enum constant and so maps to ECLJniJsonEnumInvalid,
            // gives a null request.
            final ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);
            // factory building
            return new OperationResultHolder<>(
                operationResultCode, operationResultCode == ECLCommerceError.Codes.ECLNone ? requestBatchList : null);
        }
    }
}
