/*
 * Reads a JSON holder back into a ResponseBatchList: the "resultCode" name becomes an
 * ECLCommerceError code, and the "builtObject" node is unwrapped with
 * JsonUtility.getObjectToSerialize and mapped with the mapper from JsonUtility.getObjectMapper.
 * Read errors and unknown code names give ECLJniJsonUnableToParse with a null object.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseBatchListDeserialization {
	public static OperationResultHolder<ResponseBatchList> deserialize(String jsonHolder) {
		ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.ECLJniJsonUnableToParse;
		ResponseBatchList builtObject = null;

		try {
			ObjectMapper mapper = JsonUtility.getObjectMapper();

			JsonNode rootHolder = mapper.readTree(jsonHolder);
			String resultCodeStr = rootHolder.path("resultCode").asText();
			// valueOf throws IllegalArgumentException for an unknown or missing name; it is caught
			// below and gives ECLJniJsonUnableToParse.
			resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

			JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");
			JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);

			builtObject = mapper.treeToValue(rootBuiltObject, ResponseBatchList.class);
		}
		catch (IOException | IllegalArgumentException e) {
			return new OperationResultHolder<ResponseBatchList>(ECLCommerceError.Codes.ECLJniJsonUnableToParse,
			                builtObject);
		}

		// The parsed code is returned as is with the object, so a code other than ECLNone can
		// still come with a non-null response.
		return new OperationResultHolder<ResponseBatchList>(resultCode, builtObject);
	}
}
