/*
 * Builds a sub-account request with no fields of its own beyond those of HostModuleRequest, tagged
 * SUB_ACCOUNTS. build() serializes the new request and sends the JSON to
 * validateRequestSubAccounts. It returns the parsed code together with the request, or with null
 * when the code is not ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class RequestSubAccounts extends HostModuleRequest {
	protected RequestSubAccounts() {
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> 
		extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

		AbstractBuilder() {
			this.requestType = EnumRequestType.SUB_ACCOUNTS;
		}
		
		/**
		 * Adds nothing to the base copy; it exists so build() runs the base builder's copy onto a
		 * RequestSubAccounts.
		 */
		protected void copyAllValues(RequestSubAccounts builtObject) {
			super.copyAllValues(builtObject);
		}
	}

	public static class Builder extends AbstractBuilder<Builder, RequestSubAccounts> {

		@Override
		protected Builder self() {
			return this;
		}

		public OperationResultHolder<RequestSubAccounts> build() 
		{
			RequestSubAccounts requestSubAccounts = new RequestSubAccounts();
			copyAllValues(requestSubAccounts);

			//Serialize built object into string
			String jsonStr = JsonUtility.toJsonWrapped(requestSubAccounts);
			//Use as a parameter to bridge method
			String operationResultCodeStr = HostModuleApiJniBridge.validateRequestSubAccounts(jsonStr);
			ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);
			
			//Return tuple with built object and operation result code
			return new OperationResultHolder<RequestSubAccounts>(operationResultCode, 
				operationResultCode == ECLCommerceError.Codes.ECLNone ? requestSubAccounts : null);
		}
	}
}
