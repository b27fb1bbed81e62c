/*
 * Picks CardTender or CashTender for an ECLTenderInterface from the class name in a wrapper JSON
 * object and converts the wrapper's payload with the parser's own codec. This class defines no
 * mix-ins, so nothing here registers it on a mapper.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.CardTender;
import com.fenterio.commerce.CashTender;
import com.fenterio.commerce.ECLTenderInterface;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class DeserializerForECLTenderInterface extends JsonDeserializer<ECLTenderInterface> {

    @Override
    public ECLTenderInterface deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {

        ObjectCodec codec = jsonParser.getCodec();
        JsonNode wrapperNode = codec.readTree(jsonParser);
        JsonNode objectToSerializeNode = JsonUtility.getObjectToSerialize(wrapperNode);
        // An empty string is the second argument; an empty name matches neither case and ends in
        // the exception below.
        String simpleClassName = JsonUtility.getSimpleClassName(wrapperNode, "");

        switch (simpleClassName) {
        case "CardTender":
            // Uses the caller's codec, so its settings and mix-ins apply to the concrete tender.
            return codec.treeToValue(objectToSerializeNode, CardTender.class);
        case "CashTender":
            return codec.treeToValue(objectToSerializeNode, CashTender.class);
        } // end switch

        throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
}
