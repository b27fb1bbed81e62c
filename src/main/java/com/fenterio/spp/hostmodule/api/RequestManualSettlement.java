/*
 * Builds a manual settlement request around one ECLManualSettlementTransaction. The builder's
 * setter stores the transaction, and build() copies it onto a new request. build() then serializes
 * the request with JsonUtility.toJsonWrapped and passes the JSON to
 * validateRequestManualSettlement. The returned string becomes an ECLCommerceError code, and the
 * request comes back only when that code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLManualSettlementTransaction;

public class RequestManualSettlement extends HostModuleRequest {
	private ECLManualSettlementTransaction manualSettlementRequest;

	protected RequestManualSettlement() {
	}

	public ECLManualSettlementTransaction getManualSettlementRequest() {
		return manualSettlementRequest;
	}

	/**
	 * Generic over the concrete builder type so setters, which return self(), keep the subclass
	 * type when chained; the package-private constructor means only this package can extend it.
	 */
	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
	                extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {
		protected ECLManualSettlementTransaction manualSettlementRequest;

		AbstractBuilder() {
			this.requestType = EnumRequestType.MANUAL_SETTLEMENT;
		}

		public BuilderObject setManualSettlementRequest(ECLManualSettlementTransaction manualSettlementRequest) {
			this.manualSettlementRequest = manualSettlementRequest;
			return self();
		}

		protected void copyAllValues(RequestManualSettlement builtObject) {
			super.copyAllValues(builtObject);

			// Copies the reference, not the transaction, so later changes to the passed object
			// also show in the built request.
			builtObject.manualSettlementRequest = manualSettlementRequest;
		}
	}

	public static class Builder extends AbstractBuilder<Builder, RequestManualSettlement> {

		@Override
		protected Builder self() {
			return this;
		}

		public OperationResultHolder<RequestManualSettlement> build() {
			RequestManualSettlement requestManualSettlement = new RequestManualSettlement();
			copyAllValues(requestManualSettlement);

			//Serialize built object into string
			String jsonStr = JsonUtility.toJsonWrapped(requestManualSettlement);
			//Use as a parameter to bridge method
			String operationResultCodeStr = HostModuleApiJniBridge.validateRequestManualSettlement(jsonStr);
			// For example, any parsed code other than ECLNone gives a holder with that code and a
			// null request.
			ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);

			//Return tuple with built object and operation result code
			return new OperationResultHolder<RequestManualSettlement>(operationResultCode,
			                operationResultCode == ECLCommerceError.Codes.ECLNone ? requestManualSettlement : null);
		}
	}
}
