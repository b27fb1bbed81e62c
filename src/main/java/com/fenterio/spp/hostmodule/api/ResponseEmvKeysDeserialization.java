/*
 * Rebuilds a ResponseEmvKeys from a JSON holder carrying a resultCode name and a wrapped
 * builtObject, using JsonUtility's shared mapper. Parse, enum and mapping failures all turn into
 * ECLJniJsonUnableToParse with no object.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseEmvKeysDeserialization {
    public static OperationResultHolder<ResponseEmvKeys> deserialize(String jsonHolder) {
        
        try {

            ObjectMapper mapper = JsonUtility.getObjectMapper();
            JsonNode rootHolder = mapper.readTree(jsonHolder);

            String resultCodeStr = rootHolder.path("resultCode").asText();
            // valueOf throws IllegalArgumentException for an unknown or missing name; it is caught
            // below and gives ECLJniJsonUnableToParse.
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

            JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");
            JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);
            // The key list field has no custom deserializer, so the mapper's default list handling
            // fills it. A JsonProcessingException thrown here is an IOException and is caught
            // below.
            ResponseEmvKeys builtObject = mapper.treeToValue(rootBuiltObject, ResponseEmvKeys.class);
            
            // The resultCode is passed on as read, alongside the object, even when it is not
            // ECLNone.
            return new OperationResultHolder<>(resultCode, builtObject);
        } catch (IOException | IllegalArgumentException e) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        } 

    }
}
