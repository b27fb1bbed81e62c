/*
 * Turns a wrapper JSON object, which holds a class name and a nested payload, back into one of
 * four concrete ECCError types. addMixIns must be called on the ObjectMapper first: it attaches
 * this deserializer to ECCError and pins the four concrete error classes to Jackson's default
 * deserializer. deserialize then reads the whole wrapper as a tree, gets the payload and the class
 * name through JsonUtility, and hands the payload back to the caller's own codec with the chosen
 * concrete class. Because that same codec is reused, the None mix-ins on the concrete classes are
 * what keep the second pass from landing here again.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLConvergeError;
import com.fenterio.commerce.ECLStoreAndForwardError;
import com.fenterio.commerce.ECLTransportError;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.List;

public class DeserializerForECCError extends JsonDeserializer<ECCError> {

    /**
     * Mix-in registered through addMixIns so that ECCError values are deserialized by this class.
     * The concrete error mix-ins below switch back to Jackson's default deserialization.
     */
    @JsonDeserialize(using = DeserializerForECCError.class)
    abstract class ECCErrorMixin {
        /**
         * On serialization, each element of the nested error list is written with
         * JsonUtility.JsonSerializationWrapperSerializer rather than the list's default element
         * serializer.
         */
        @JsonSerialize(contentUsing = JsonUtility.JsonSerializationWrapperSerializer.class)
        abstract List<ECCError> getNestedErrors();
    }

    @JsonDeserialize(using = JsonDeserializer.None.class)
    abstract class ECLCommerceErrorMixin extends ECCErrorMixin { }

    @JsonDeserialize(using = JsonDeserializer.None.class)
    abstract class ECLTransportErrorMixin extends ECCErrorMixin { }

    @JsonDeserialize(using = JsonDeserializer.None.class)
    abstract class ECLConvergeErrorMixin extends ECCErrorMixin { }

    @JsonDeserialize(using = JsonDeserializer.None.class)
    abstract class ECLStoreAndForwardErrorMixin extends ECCErrorMixin { }

    public static void addMixIns(ObjectMapper mapper) {
        mapper.addMixIn(ECCError.class, ECCErrorMixin.class);
        mapper.addMixIn(ECLCommerceError.class, ECLCommerceErrorMixin.class);
        mapper.addMixIn(ECLTransportError.class, ECLTransportErrorMixin.class);
        mapper.addMixIn(ECLConvergeError.class, ECLConvergeErrorMixin.class);
        mapper.addMixIn(ECLStoreAndForwardError.class, ECLStoreAndForwardErrorMixin.class);
    }

    @Override
    public ECCError deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {

        ObjectCodec codec = jsonParser.getCodec();
        JsonNode wrapperNode = codec.readTree(jsonParser);
        JsonNode objectToSerializeNode = JsonUtility.getObjectToSerialize(wrapperNode);
        // ECLCommerceError is given to getSimpleClassName as its second argument; the switch below
        // accepts only the four concrete error names, matched exactly.
        String simpleClassName = JsonUtility.getSimpleClassName(wrapperNode, "ECLCommerceError");

        switch (simpleClassName) {
        case "ECLCommerceError":
            return codec.treeToValue(objectToSerializeNode, ECLCommerceError.class);
        case "ECLTransportError":
            return codec.treeToValue(objectToSerializeNode, ECLTransportError.class);
        case "ECLConvergeError":
            return codec.treeToValue(objectToSerializeNode, ECLConvergeError.class);
        case "ECLStoreAndForwardError":
            return codec.treeToValue(objectToSerializeNode, ECLStoreAndForwardError.class);
        }
        // Any other name fails here; for example "Foo" gives the message Invalid value for
        // "simpleClassName" property: Foo, tied to the parser's location.
        throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
}
