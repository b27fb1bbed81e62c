/*
 * Builds a response holding a list of ECLBatchInformation and a nextPageToken string. Setters
 * store the values, and build() copies them onto a new response and serializes it with
 * JsonUtility.toJsonWrapped. The JSON goes to validateResponseBatchList, and the result string
 * becomes an ECLCommerceError code. The response is returned only when that code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLBatchInformation;
import com.fenterio.commerce.ECLCommerceError;

import java.util.List;

public class ResponseBatchList extends HostModuleResponse {
	private List<ECLBatchInformation> batchInfos;
	private String nextPageToken;

	protected ResponseBatchList() {
	}


	public List<ECLBatchInformation> getBatchInfos() {
		return batchInfos;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
	                extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {
		protected List<ECLBatchInformation> batchInfos;
		protected String nextPageToken;

		/**
		 * Empty, unlike the request builders' constructors, which set a request type.
		 */
		AbstractBuilder() {
		}


		public BuilderObject setBatchInfos(List<ECLBatchInformation> batchInfos) {
			this.batchInfos = batchInfos;
			return self();
		}

		public BuilderObject setNextPageToken(String nextPageToken) {
			this.nextPageToken = nextPageToken;
			return self();
		}

		protected void copyAllValues(ResponseBatchList builtObject) {
			super.copyAllValues(builtObject);

			// The list itself is shared, not copied: adding to or clearing the caller's list after
			// build() changes the built response, and a null list stays null.
			builtObject.batchInfos = batchInfos;
			builtObject.nextPageToken = nextPageToken;
		}
	}

	public static class Builder extends AbstractBuilder<Builder, ResponseBatchList> {

		@Override
		protected Builder self() {
			return this;
		}

		public OperationResultHolder<ResponseBatchList> build() {
			ResponseBatchList responseBatchList = new ResponseBatchList();
			copyAllValues(responseBatchList);

			//Serialize built object into string
			String jsonStr = JsonUtility.toJsonWrapped(responseBatchList);
			//Use as a parameter to bridge method
			String operationResultCodeStr = HostModuleApiJniBridge.validateResponseBatchList(jsonStr);
			ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);

			//Return tuple with built object and operation result code
			return new OperationResultHolder<ResponseBatchList>(operationResultCode,
			                operationResultCode == ECLCommerceError.Codes.ECLNone ? responseBatchList : null);
		}
	}
}
