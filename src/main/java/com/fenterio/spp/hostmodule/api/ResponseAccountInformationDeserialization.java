/*
 * Reads a JSON holder with a "resultCode" name and a wrapped "builtObject" back into a
 * ResponseAccountInformation, unwrapping the object through JsonUtility.getObjectToSerialize. A
 * read or name-parse failure gives ECLJniJsonUnableToParse and no object. Otherwise the parsed
 * code and object are returned together, even when the code is not ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseAccountInformationDeserialization {
	public static OperationResultHolder<ResponseAccountInformation> deserialize(String jsonHolder) {
		// This starting value is never returned: the success path replaces it from valueOf, and
		// the failure path returns the parse code directly.
		ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.ECLJniJsonUnableToParse;
		ResponseAccountInformation builtObject = null;

		try {
			ObjectMapper mapper = JsonUtility.getObjectMapper();

			JsonNode rootHolder = mapper.readTree(jsonHolder);
			String resultCodeStr = rootHolder.path("resultCode").asText();
			// valueOf throws IllegalArgumentException for an unknown or missing name; it is caught
			// below and gives ECLJniJsonUnableToParse.
			resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

			JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");
			JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);

			builtObject = mapper.treeToValue(rootBuiltObject, ResponseAccountInformation.class);
		}
		catch (IOException | IllegalArgumentException e) {
			return new OperationResultHolder<ResponseAccountInformation>(ECLCommerceError.Codes.ECLJniJsonUnableToParse,
			                builtObject);
		}

		return new OperationResultHolder<ResponseAccountInformation>(resultCode, builtObject);
	}
}
