package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseManualSettlementDeserialization {
    public static OperationResultHolder<ResponseManualSettlement> deserialize(String jsonHolder) {
        
        try {

            ObjectMapper mapper = JsonUtility.getObjectMapper();
            JsonNode rootHolder = mapper.readTree(jsonHolder);

            String resultCodeStr = rootHolder.path("resultCode").asText();
            // An unknown code name throws IllegalArgumentException past the IOException handler.
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

            JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");
            JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);
            ResponseManualSettlement builtObject = mapper.treeToValue(rootBuiltObject, ResponseManualSettlement.class);
            
            // Unlike Builder.build(), the object is returned whatever the result code is.
            return new OperationResultHolder<>(resultCode, builtObject);
        } catch (IOException e) {
            // Parse and mapping failures end here, with no object.
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        } 

    }
}
