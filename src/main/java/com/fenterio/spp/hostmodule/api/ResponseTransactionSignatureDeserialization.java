package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseTransactionSignatureDeserialization {
    public static OperationResultHolder<ResponseTransactionSignature> deserialize(String jsonHolder) {
        try {

            ObjectMapper mapper = JsonUtility.getObjectMapper();

            JsonNode rootHolder = mapper.readTree(jsonHolder);

            String resultCodeStr = rootHolder.path("resultCode").asText();
            // A name that is not a Codes constant, including an absent field, throws
            // IllegalArgumentException. It is not an IOException, so it is caught separately below.
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

            JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");

            JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);

            // The object is read regardless of the result code, unlike Builder.build.
            ResponseTransactionSignature builtObject = mapper.treeToValue(rootBuiltObject, ResponseTransactionSignature.class);

            return new OperationResultHolder<ResponseTransactionSignature>(resultCode, builtObject);
        } catch (IOException | IllegalArgumentException e) {
            // Malformed JSON, an unknown result code, or a builtObject Jackson cannot map, ends here.
            return new OperationResultHolder<ResponseTransactionSignature>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }
}
