/*
 * Parses a JSON string holding a result code and a wrapped builtObject into an
 * OperationResultHolder of ResponseTransaction. The code text is turned into an
 * ECLCommerceError.Codes constant, the builtObject is unwrapped through JsonUtility and mapped by
 * Jackson, and a parse or mapping failure yields ECLJniJsonUnableToParse with a null object.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseTransactionDeserialization {

    public static OperationResultHolder<ResponseTransaction> deserialize(String jsonHolder) {
        try {

            ObjectMapper mapper = JsonUtility.getObjectMapper();

            JsonNode rootHolder = mapper.readTree(jsonHolder);

            String resultCodeStr = rootHolder.path("resultCode").asText();
            // valueOf throws IllegalArgumentException for an unknown or missing name; it is caught
            // below and gives ECLJniJsonUnableToParse.
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

            JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");

            JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);

            ResponseTransaction builtObject = mapper.treeToValue(rootBuiltObject, ResponseTransaction.class);

            return new OperationResultHolder<ResponseTransaction>(resultCode, builtObject);
        } catch (IOException | IllegalArgumentException e) {
            return new OperationResultHolder<ResponseTransaction>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }
}
