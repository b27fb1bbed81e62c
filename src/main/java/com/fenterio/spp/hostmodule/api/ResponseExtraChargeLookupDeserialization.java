/*
 * Reads a JSON holder with a resultCode name and a wrapped builtObject back into an
 * OperationResultHolder of ResponseExtraChargeLookup through JsonUtility's shared mapper. Any
 * parse or mapping failure yields ECLJniJsonUnableToParse and a null object.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseExtraChargeLookupDeserialization {
    public static OperationResultHolder<ResponseExtraChargeLookup> deserialize(String jsonHolder) {
        
        try {

            ObjectMapper mapper = JsonUtility.getObjectMapper();
            JsonNode rootHolder = mapper.readTree(jsonHolder);

            String resultCodeStr = rootHolder.path("resultCode").asText();
            // valueOf throws IllegalArgumentException for an unknown or missing name; it is caught
            // below and gives ECLJniJsonUnableToParse.
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

            JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");
            JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);
            // The outcome field is read by DeserializerForECLExtraChargeLookupOutcome. A
            // JsonProcessingException thrown here is an IOException, so it is caught below.
            ResponseExtraChargeLookup builtObject = mapper.treeToValue(rootBuiltObject, ResponseExtraChargeLookup.class);
            
            // The object is returned together with the code as read, whether or not that code is
            // ECLNone.
            return new OperationResultHolder<>(resultCode, builtObject);
        } catch (IOException | IllegalArgumentException e) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        } 

    }
}
