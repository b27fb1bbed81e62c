/*
 * Turns a JSON string that holds a result code and a wrapped builtObject into an
 * OperationResultHolder of ResponseTerminalProvisioning. The code text becomes an
 * ECLCommerceError.Codes constant, the builtObject is unwrapped by JsonUtility and mapped by
 * Jackson, and malformed JSON, an unknown code or a mapping error gives ECLJniJsonUnableToParse
 * with a null object.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseTerminalProvisioningDeserialization {

    public static OperationResultHolder<ResponseTerminalProvisioning> deserialize(String jsonHolder) {
        try {

            ObjectMapper mapper = JsonUtility.getObjectMapper();

            JsonNode rootHolder = mapper.readTree(jsonHolder);

            String resultCodeStr = rootHolder.path("resultCode").asText();
            // valueOf throws IllegalArgumentException for an unknown or missing name; it is caught
            // below and gives ECLJniJsonUnableToParse.
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

            // path returns a missing node instead of null when the field is absent, so this step
            // needs no null check.
            JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");

            JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);

            ResponseTerminalProvisioning builtObject = mapper.treeToValue(rootBuiltObject, ResponseTerminalProvisioning.class);

            // The parsed code is passed through as is, so a non-success code from the JSON still
            // comes back with a built object.
            return new OperationResultHolder<ResponseTerminalProvisioning>(resultCode, builtObject);
        } catch (IOException | IllegalArgumentException e) {
            return new OperationResultHolder<ResponseTerminalProvisioning>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }
}
