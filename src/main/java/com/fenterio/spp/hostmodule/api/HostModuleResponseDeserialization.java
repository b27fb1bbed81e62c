/*
 * Reads a result holder string into an OperationResultHolder. It maps builtObject as a
 * ResponseTransaction and pairs it with the reported resultCode, whatever that code is.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class HostModuleResponseDeserialization {
    public static OperationResultHolder<HostModuleResponse> deserialize(String jsonHolder) {
        try {
            // A fresh ObjectMapper is created on every call, so no mix-ins added by addMixIns
            // apply to this read.
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootHolder = mapper.readTree(jsonHolder);

            String resultCodeStr = rootHolder.path("resultCode").asText();
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

            JsonNode rootBuiltObject = rootHolder.path("builtObject");

            ResponseTransaction builtObject = mapper.treeToValue(rootBuiltObject, ResponseTransaction.class);

            return new OperationResultHolder<HostModuleResponse>(resultCode, builtObject);
        }
        catch (IOException | IllegalArgumentException e) {
            // Malformed JSON, mapping errors and unknown resultCode names all end here as
            // ECLJniJsonUnableToParse with a null object.
            return new OperationResultHolder<HostModuleResponse>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }
}
