/*
 * Turns JSON back into RequestTransaction objects, each wrapped in an OperationResultHolder with a
 * code. deserialize expects the request under an "objectToSerialize" key.
 * deserializeOperationResult instead expects a "resultCode" name and a wrapped "builtObject",
 * which it unwraps with JsonUtility.getObjectToSerialize. Both use the mapper from
 * JsonUtility.getObjectMapper.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class RequestTransactionDeserialization {

	public static OperationResultHolder<RequestTransaction> deserialize(String jsonHolder) {
		RequestTransaction builtObject = null;

		try {
			ObjectMapper mapper = JsonUtility.getObjectMapper();

			JsonNode rootHolder = mapper.readTree(jsonHolder);

			JsonNode jsonObject = rootHolder.path("objectToSerialize");

			builtObject = mapper.treeToValue(jsonObject, RequestTransaction.class);
		}
		catch (IOException e) {
			// builtObject is assigned only by the last statement of the try, so on any IOException
			// it is still null and the holder carries no object.
			return new OperationResultHolder<RequestTransaction>(ECLCommerceError.Codes.ECLJniJsonUnableToParse,
			                builtObject);
		}

		return new OperationResultHolder<RequestTransaction>(ECLCommerceError.Codes.ECLNone, builtObject);
	}

	public static OperationResultHolder<RequestTransaction> deserializeOperationResult(String jsonHolder) {
		ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.ECLJniJsonUnableToParse;
		RequestTransaction builtObject = null;

		try {
			ObjectMapper mapper = JsonUtility.getObjectMapper();

			JsonNode rootHolder = mapper.readTree(jsonHolder);
			String resultCodeStr = rootHolder.path("resultCode").asText();
			// valueOf throws IllegalArgumentException for an unknown or missing name; that
			// exception is caught below and the parse-error code is returned.
			resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

			JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");
			JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);

			builtObject = mapper.treeToValue(rootBuiltObject, RequestTransaction.class);
		}
		catch (IOException | IllegalArgumentException e) {
			return new OperationResultHolder<RequestTransaction>(ECLCommerceError.Codes.ECLJniJsonUnableToParse,
			                builtObject);
		}

		// Unlike the builders' build(), the object is returned whatever the parsed result code is,
		// so a non-ECLNone code can arrive with a non-null request.
		return new OperationResultHolder<RequestTransaction>(resultCode, builtObject);
	}
}
