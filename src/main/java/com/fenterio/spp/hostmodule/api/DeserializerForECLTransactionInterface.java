/*
 * Chooses one of six concrete transaction classes for an ECLTransactionInterface from the class
 * name in a wrapper JSON object, then converts the wrapper's payload with the parser's codec. This
 * class registers no mix-ins. Reusing the codec means the concrete class is read with whatever
 * configuration the calling mapper has, including any deserializers attached to nested types.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.CurrencyTransaction;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.LinkedRefundTransaction;
import com.fenterio.commerce.PreAuthCompletionTransaction;
import com.fenterio.commerce.StandaloneRefundTransaction;
import com.fenterio.commerce.TipAdjustTransaction;
import com.fenterio.commerce.VoidTransaction;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class DeserializerForECLTransactionInterface extends JsonDeserializer<ECLTransactionInterface> {

    @Override
    public ECLTransactionInterface deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {

        ObjectCodec codec = jsonParser.getCodec();
        JsonNode wrapperNode = codec.readTree(jsonParser);
        JsonNode objectToSerializeNode = JsonUtility.getObjectToSerialize(wrapperNode);
        // The second argument is an empty string; an empty name matches no case below.
        String simpleClassName = JsonUtility.getSimpleClassName(wrapperNode, "");

        // Names must match exactly, including case: "voidTransaction" hits no case and reaches the
        // throw.
        switch (simpleClassName) {
        case "CurrencyTransaction":
            return codec.treeToValue(objectToSerializeNode, CurrencyTransaction.class);
        case "StandaloneRefundTransaction":
            return codec.treeToValue(objectToSerializeNode, StandaloneRefundTransaction.class);
        case "LinkedRefundTransaction":
            return codec.treeToValue(objectToSerializeNode, LinkedRefundTransaction.class);
        case "VoidTransaction":
            return codec.treeToValue(objectToSerializeNode, VoidTransaction.class);
        case "PreAuthCompletionTransaction":
            return codec.treeToValue(objectToSerializeNode, PreAuthCompletionTransaction.class);
        case "TipAdjustTransaction":
            return codec.treeToValue(objectToSerializeNode, TipAdjustTransaction.class);
        } // end switch

        // The message carries the rejected name, and the exception carries the parser location.
        throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
}
