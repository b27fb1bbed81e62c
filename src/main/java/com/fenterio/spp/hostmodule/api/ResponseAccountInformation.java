/*
 * Builds a response that carries an ECLTerminalConfiguration and an ECLAccountInformation. The
 * builder setters store both objects, and build() copies them onto a new response and serializes
 * it with JsonUtility.toJsonWrapped. The JSON goes to validateResponseAccountInformation, and the
 * returned string becomes an ECLCommerceError code. The response comes back only when that code is
 * ECLNone, and ResponseAccountInformationDeserialization reads such JSON back into this class.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLAccountInformation;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTerminalConfiguration;

public class ResponseAccountInformation extends HostModuleResponse {
	private ECLTerminalConfiguration eclTerminalConfiguration;
	private ECLAccountInformation eclAccountInformation;

	protected ResponseAccountInformation() {
	}

	public ECLTerminalConfiguration getEclTerminalConfiguration() {
		return eclTerminalConfiguration;
	}

	public ECLAccountInformation getEclAccountInformation() {
		return eclAccountInformation;
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
	                extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {
		protected ECLTerminalConfiguration eclTerminalConfiguration;
		protected ECLAccountInformation eclAccountInformation;

		/**
		 * Empty, unlike the request builders' constructors, which set a request type.
		 */
		AbstractBuilder() {
		}

		public BuilderObject setEclTerminalConfiguration(ECLTerminalConfiguration eclTerminalConfiguration) {
			this.eclTerminalConfiguration = eclTerminalConfiguration;
			return self();
		}

		public BuilderObject setEclAccountInformation(ECLAccountInformation eclAccountInformation) {
			this.eclAccountInformation = eclAccountInformation;
			return self();
		}

		protected void copyAllValues(ResponseAccountInformation builtObject) {
			super.copyAllValues(builtObject);

			// Both are reference copies, so the built response shares these objects with the
			// caller.
			builtObject.eclTerminalConfiguration = eclTerminalConfiguration;
			builtObject.eclAccountInformation = eclAccountInformation;
		}
	}

	public static class Builder extends AbstractBuilder<Builder, ResponseAccountInformation> {

		@Override
		protected Builder self() {
			return this;
		}

		public OperationResultHolder<ResponseAccountInformation> build() {
			ResponseAccountInformation responseAccountInformation = new ResponseAccountInformation();
			copyAllValues(responseAccountInformation);

			//Serialize built object into string
			String jsonStr = JsonUtility.toJsonWrapped(responseAccountInformation);
			//Use as a parameter to bridge method
			String operationResultCodeStr = HostModuleApiJniBridge.validateResponseAccountInformation(jsonStr);
			ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);

			//Return tuple with built object and operation result code
			return new OperationResultHolder<ResponseAccountInformation>(operationResultCode,
			                operationResultCode == ECLCommerceError.Codes.ECLNone ? responseAccountInformation : null);
		}
	}
}
