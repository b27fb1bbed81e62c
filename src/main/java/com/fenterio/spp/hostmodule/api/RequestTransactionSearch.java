/*
 * Builds a transaction search request around one ECLTransactionSearchCriteriaInterface. build()
 * copies the criteria onto a new request tagged TRANSACTION_SEARCH and serializes it with
 * JsonUtility.toJsonWrapped. It sends the JSON to validateRequestTransactionSearch and returns the
 * parsed code with the request, or with null for any code other than ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionSearchCriteriaInterface;

public class RequestTransactionSearch extends HostModuleRequest {
	private ECLTransactionSearchCriteriaInterface searchCriteria;

	protected RequestTransactionSearch() {
	}

	public ECLTransactionSearchCriteriaInterface getSearchCriteria() {
		return searchCriteria;
	}

	/**
	 * Self-typed generics let setSearchCriteria return the concrete builder through self(), so
	 * chained calls keep the subclass type.
	 */
	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
	                extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {
		protected ECLTransactionSearchCriteriaInterface searchCriteria;

		AbstractBuilder() {
			this.requestType = EnumRequestType.TRANSACTION_SEARCH;
		}

		public BuilderObject setSearchCriteria(ECLTransactionSearchCriteriaInterface searchCriteria) {
			this.searchCriteria = searchCriteria;
			return self();
		}

		protected void copyAllValues(RequestTransactionSearch builtObject) {
			super.copyAllValues(builtObject);

			// Only the criteria reference is copied; changing the criteria object after build()
			// also changes what the built request holds.
			builtObject.searchCriteria = searchCriteria;
		}
	}

	public static class Builder extends AbstractBuilder<Builder, RequestTransactionSearch> {

		@Override
		protected Builder self() {
			return this;
		}

		/**
		 * Each call makes a fresh request and a fresh bridge call while the builder keeps its
		 * criteria, so one builder can produce several separate requests.
		 */
		public OperationResultHolder<RequestTransactionSearch> build() {
			RequestTransactionSearch requestTransactionSearch = new RequestTransactionSearch();
			copyAllValues(requestTransactionSearch);

			//Serialize built object into string
			String jsonStr = JsonUtility.toJsonWrapped(requestTransactionSearch);
			//Use as a parameter to bridge method
			String operationResultCodeStr = HostModuleApiJniBridge.validateRequestTransactionSearch(jsonStr);
			ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);

			//Return tuple with built object and operation result code
			return new OperationResultHolder<RequestTransactionSearch>(operationResultCode,
			                operationResultCode == ECLCommerceError.Codes.ECLNone ? requestTransactionSearch : null);
		}
	}
}
