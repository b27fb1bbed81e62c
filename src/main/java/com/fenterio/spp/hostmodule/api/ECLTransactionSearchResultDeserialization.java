/*
 * Converts JSON holder strings into an OperationResultHolder that carries an
 * ECLTransactionSearchResult together with a result code. The two public entry points unwrap
 * different holder shapes and then share one private mapping step. Parse and mapping failures come
 * back as ECLJniJsonUnableToParse with a null object instead of being thrown.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionSearchResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ECLTransactionSearchResultDeserialization {
    /**
     * Shared tail of both public methods. Jackson's processing and mapping exceptions are
     * IOExceptions, so a node that cannot be mapped yields ECLJniJsonUnableToParse and null, while
     * a successful mapping is paired with ECLNone.
     */
    private static OperationResultHolder<ECLTransactionSearchResult> deserialize(ObjectMapper mapper, JsonNode jsonObject) {
        try {
            ECLTransactionSearchResult builtObject = mapper.treeToValue(jsonObject, ECLTransactionSearchResult.class);
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLNone, builtObject);
        } catch (IOException e) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }

    /** jsonHolder format:
     * {
     *     "objectToSerialize": {
     *         ...
     *     }
     * }
     */
    public static OperationResultHolder<ECLTransactionSearchResult> deserialize(String jsonHolder) {
        try {
            ObjectMapper mapper = JsonUtility.getObjectMapper();
            JsonNode rootHolder = mapper.readTree(jsonHolder);
            // path returns a missing node rather than null when objectToSerialize is absent, so
            // this line itself cannot throw.
            JsonNode jsonObject = rootHolder.path("objectToSerialize");


            return deserialize(mapper, jsonObject);

        } catch (IOException e) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }

    /** jsonHolder format:
     * {
     *     "resultCode": "ECLNone",
     *     "builtObject": {
     *         "objectToSerialize": {
     *             ...
     *         }
     *     }
     * }
     */
    public static OperationResultHolder<ECLTransactionSearchResult> deserializeOperationResult(String jsonHolder) {
        try {
            ObjectMapper mapper = JsonUtility.getObjectMapper();
            JsonNode rootHolder = mapper.readTree(jsonHolder);

            // A missing or unknown resultCode makes valueOf throw IllegalArgumentException, which
            // the catch below turns into ECLJniJsonUnableToParse.
            String resultCodeStr = rootHolder.path("resultCode").asText();
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(resultCodeStr);

            // A reported failure code is passed through unchanged, and builtObject is not read at
            // all.
            if (resultCode != ECLCommerceError.Codes.ECLNone) {
                return new OperationResultHolder<>(resultCode, null);
            }

            JsonNode wrappedRootBuiltObject = rootHolder.path("builtObject");
            // Unlike in deserialize(String), builtObject holds a further wrapper, so the payload
            // is unwrapped through JsonUtility before mapping.
            JsonNode rootBuiltObject = JsonUtility.getObjectToSerialize(wrappedRootBuiltObject);

            return deserialize(mapper, rootBuiltObject);

        } catch (IOException | IllegalArgumentException e) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }
}
