/*
 * Builds a transaction signature request that names the transaction by one identifier string.
 * build() copies the identifier onto a new request tagged TRANSACTION_SIGNATURE, serializes it and
 * passes the JSON to validateRequestTransactionSignature. It returns the parsed code, with the
 * request only when that code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class RequestTransactionSignature extends HostModuleRequest {
	private String transactionIdentifier;

	protected RequestTransactionSignature() {
	}

	public String getTransactionIdentifier() {
		return transactionIdentifier;
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
	                extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {
		protected String transactionIdentifier;

		/**
		 * Package-private, so only classes in this package can extend this builder; the type tag
		 * is set once here and the setter never changes it.
		 */
		AbstractBuilder() {
			this.requestType = EnumRequestType.TRANSACTION_SIGNATURE;
		}

		public BuilderObject setTransactionIdentifier(String transactionIdentifier) {
			this.transactionIdentifier = transactionIdentifier;
			return self();
		}

		protected void copyAllValues(RequestTransactionSignature builtObject) {
			super.copyAllValues(builtObject);

			builtObject.transactionIdentifier = transactionIdentifier;
		}
	}

	public static class Builder extends AbstractBuilder<Builder, RequestTransactionSignature> {

		@Override
		protected Builder self() {
			return this;
		}

		/**
		 * The builder keeps its identifier after build(), so calling it again gives a new request
		 * with the same identifier and a new bridge check.
		 */
		public OperationResultHolder<RequestTransactionSignature> build() {
			RequestTransactionSignature requestTransactionSignature = new RequestTransactionSignature();
			copyAllValues(requestTransactionSignature);

			//Serialize built object into string
			String jsonStr = JsonUtility.toJsonWrapped(requestTransactionSignature);
			//Use as a parameter to bridge method
			String operationResultCodeStr = HostModuleApiJniBridge.validateRequestTransactionSignature(jsonStr);
			ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);

			//Return tuple with built object and operation result code
			return new OperationResultHolder<RequestTransactionSignature>(operationResultCode,
			                operationResultCode == ECLCommerceError.Codes.ECLNone ? requestTransactionSignature : null);
		}
	}
}
