/*
 * Builds a transaction request that bundles an ECLTransactionInterface, an ECLTenderInterface,
 * card reader attributes and a reference number. The builder collects them, and build() copies
 * them onto a new request and serializes it with JsonUtility.toJsonWrapped. It passes the JSON to
 * validateRequestTransaction and returns the parsed code, plus the request only for ECLNone.
 * RequestTransactionDeserialization maps JSON back into this class, and the two interface-typed
 * fields carry their own Jackson serializer and deserializer for that round trip.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTenderInterface;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

public class RequestTransaction extends HostModuleRequest {
	/**
	 * Jackson cannot instantiate an interface type by itself, so reading this field relies on
	 * DeserializerForECLTransactionInterface, while writing goes through the wrapper serializer
	 * from JsonUtility.
	 */
	@JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
	@JsonDeserialize(using = DeserializerForECLTransactionInterface.class)
	private ECLTransactionInterface transaction;
	/**
	 * Same arrangement as transaction: reading the tender interface back needs
	 * DeserializerForECLTenderInterface.
	 */
	@JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
	@JsonDeserialize(using = DeserializerForECLTenderInterface.class)
	private ECLTenderInterface tender;
	private ECLCardReaderAttributes eclCardReaderAttributes;
	private String referenceNumber;

	protected RequestTransaction() {
	}

	public ECLTransactionInterface getTransaction() {
		return transaction;
	}

	public ECLTenderInterface getTender() {
		return tender;
	}

	public ECLCardReaderAttributes getEclCardReaderAttributes() {
		return eclCardReaderAttributes;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	/**
	 * Builder fields carry no Jackson annotations; only the built RequestTransaction is passed to
	 * toJsonWrapped, so the annotations on the outer class are the ones in play.
	 */
	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
	                extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {
		protected ECLTransactionInterface transaction;
		protected ECLTenderInterface tender;
		protected ECLCardReaderAttributes eclCardReaderAttributes;
		protected String referenceNumber;

		AbstractBuilder() {
			this.requestType = EnumRequestType.TRANSACTION;
		}

		public BuilderObject setTransaction(ECLTransactionInterface transaction) {
			this.transaction = transaction;
			return self();
		}

		public BuilderObject setTender(ECLTenderInterface tender) {
			this.tender = tender;
			return self();
		}

		public BuilderObject setEclCardReaderAttributes(ECLCardReaderAttributes eclCardReaderAttributes) {
			this.eclCardReaderAttributes = eclCardReaderAttributes;
			return self();
		}

		public BuilderObject setReferenceNumber(String referenceNumber) {
			this.referenceNumber = referenceNumber;
			return self();
		}

		protected void copyAllValues(RequestTransaction builtObject) {
			super.copyAllValues(builtObject);

			// References are copied, so the built request shares the transaction, tender and
			// attributes objects with whoever passed them to the setters.
			builtObject.transaction = transaction;
			builtObject.tender = tender;
			builtObject.eclCardReaderAttributes = eclCardReaderAttributes;
			builtObject.referenceNumber = referenceNumber;
		}
	}

	public static class Builder extends AbstractBuilder<Builder, RequestTransaction> {

		@Override
		protected Builder self() {
			return this;
		}

		public OperationResultHolder<RequestTransaction> build() {
			RequestTransaction requestTransaction = new RequestTransaction();
			copyAllValues(requestTransaction);

			//Serialize built object into string
			String jsonStr = JsonUtility.toJsonWrapped(requestTransaction);
			//Use as a parameter to bridge method
			String operationResultCodeStr = HostModuleApiJniBridge.validateRequestTransaction(jsonStr);
			ECLCommerceError.Codes operationResultCode = JsonUtility.getEclCommerceErrorCode(operationResultCodeStr);

			//Return tuple with built object and operation result code
			return new OperationResultHolder<RequestTransaction>(operationResultCode,
			                operationResultCode == ECLCommerceError.Codes.ECLNone ? requestTransaction : null);
		}
	}
}
