/*
 * Builds a terminal provisioning request from three strings: an integrator id, a provisioning code
 * and an authentication key. The builder setters collect them in any order, and copyAllValues
 * moves them onto a new request. build() serializes that request and passes the JSON to
 * validateRequestTerminalProvisioning. It returns the parsed code with the request only when that
 * code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class RequestTerminalProvisioning extends HostModuleRequest {
	private String integratorId;
	private String provisioningCode;
	private String authenticationKey;

	protected RequestTerminalProvisioning() {
	}

	public String getIntegratorId() {
		return integratorId;
	}

	public String getProvisioningCode() {
		return provisioningCode;
	}

	public String getAuthenticationKey() {
		return authenticationKey;
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
	                extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {
		
		protected String integratorId;
		protected String provisioningCode;
		protected String authenticationKey;

		/**
		 * Fixes the type to TERMINAL_PROVISIONING at construction; being package-private, this
		 * builder can be subclassed only inside this package.
		 */
		AbstractBuilder() {
			this.requestType = EnumRequestType.TERMINAL_PROVISIONING;
		}

		public BuilderObject setIntegratorId(String integratorId) {
			this.integratorId = integratorId;
			return self();
		}

		public BuilderObject setProvisioningCode(String provisioningCode) {
			this.provisioningCode = provisioningCode;
			return self();
		}

		public BuilderObject setAuthenticationKey(String authenticationKey) {
			this.authenticationKey = authenticationKey;
			return self();
		}

		/**
		 * No value is checked here: a setter never called leaves its field null, and the request
		 * is still serialized and sent through the bridge call in build().
		 */
		protected void copyAllValues(RequestTerminalProvisioning builtObject) {
			super.copyAllValues(builtObject);
			
			builtObject.integratorId = this.integratorId;
			builtObject.provisioningCode = this.provisioningCode;
			builtObject.authenticationKey = this.authenticationKey;
		}
	}

	public static class Builder extends AbstractBuilder<Builder, RequestTerminalProvisioning> {

		@Override
		protected Builder self() {
			return this;
		}

		public OperationResultHolder<RequestTerminalProvisioning> build() 
		{
			RequestTerminalProvisioning requestTerminalProvisioning = new RequestTerminalProvisioning();
			copyAllValues(requestTerminalProvisioning);

			//Serialize built object into string
			String jsonStr = JsonUtility.toJsonWrapped(requestTerminalProvisioning);
			//Use as a parameter to bridge method
			String operationResultCodeStr = HostModuleApiJniBridge.validateRequestTerminalProvisioning(jsonStr);
			// For example, a code other than ECLNone gives a holder with that code and a null
			// request, so callers check the code before using the object.
			ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);
			
			//Return tuple with built object and operation result code
			return new OperationResultHolder<RequestTerminalProvisioning>(operationResultCode, 
				operationResultCode == ECLCommerceError.Codes.ECLNone ? requestTerminalProvisioning : null);
		}
	}
}
