/*
 * Rebuilds a ResponseCardEligibilityLookup from a JSON holder that carries a resultCode name and a
 * wrapped builtObject, using the shared mapper from JsonUtility. Parse and mapping failures come
 * back as ECLJniJsonUnableToParse with no object rather than as an exception.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseCardEligibilityLookupDeserialization {
    public static OperationResultHolder<ResponseCardEligibilityLookup> deserialize(String jsonHolder) {
        
        try {

            ObjectMapper mapper = JsonUtility.getObjectMapper();
            JsonNode rootHolder = mapper.readTree(jsonHolder);

            String resultCodeStr = rootHolder.path("resultCode").asText();
            // valueOf throws IllegalArgumentException for an unknown or missing name; it is caught
            // below and gives ECLJniJsonUnableToParse.
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

            JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");
            JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);
            // Mapping errors here are JsonProcessingException, which is an IOException, so they
            // reach the same catch as parse errors.
            ResponseCardEligibilityLookup builtObject = mapper.treeToValue(rootBuiltObject, ResponseCardEligibilityLookup.class);
            
            // The object is returned with the resultCode as read, even when that code is not
            // ECLNone.
            return new OperationResultHolder<>(resultCode, builtObject);
        } catch (IOException | IllegalArgumentException e) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        } 

    }
}
