/*
 * Turns a JSON holder with a resultCode name and a wrapped builtObject into an
 * OperationResultHolder of ResponseSubAccounts, using JsonUtility's shared mapper. Malformed JSON,
 * an unknown code name or a mapping error give ECLJniJsonUnableToParse and a null object.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseSubAccountsDeserialization {
    public static OperationResultHolder<ResponseSubAccounts> deserialize(String jsonHolder) {
        
        try {

            ObjectMapper mapper = JsonUtility.getObjectMapper();
            JsonNode rootHolder = mapper.readTree(jsonHolder);

            String resultCodeStr = rootHolder.path("resultCode").asText();
            // valueOf throws IllegalArgumentException for an unknown or missing name; it is caught
            // below and gives ECLJniJsonUnableToParse.
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

            JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");
            JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);
            // Mapping errors throw JsonProcessingException, an IOException, and so reach the catch
            // below.
            ResponseSubAccounts builtObject = mapper.treeToValue(rootBuiltObject, ResponseSubAccounts.class);
            
            // The object is returned with the code as read, even when that code is not ECLNone.
            return new OperationResultHolder<>(resultCode, builtObject);
        } catch (IOException | IllegalArgumentException e) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        } 

    }
}
