/*
 * Rebuilds an ECLCardEligibilityLookupData from a wrapper JSON object that holds a class name and
 * a payload. addMixIns attaches this deserializer to the type on the caller's ObjectMapper.
 * deserialize then reads the wrapper as a tree, checks the name through JsonUtility, and converts
 * only the payload with a private mapper of its own.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;

public class DeserializerForECLCardEligibilityLookupData extends JsonDeserializer<ECLCardEligibilityLookupData>
{
    /**
     * Mix-in registered through addMixIns so that ECLCardEligibilityLookupData values are deserialized by this class.
     */
    @JsonDeserialize(using=DeserializerForECLCardEligibilityLookupData.class)
    abstract class ECLCardEligibilityLookupDataMixin {
    }

    public static void addMixIns(ObjectMapper mapper) {
        mapper.addMixIn(ECLCardEligibilityLookupData.class, ECLCardEligibilityLookupDataMixin.class);
    }

    /**
     * A separate mapper that never gets this class's mix-in, so converting the payload uses
     * Jackson's default deserialization instead of re-entering this deserializer; settings on the
     * caller's mapper do not apply to it.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

    @Override
    public ECLCardEligibilityLookupData deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {

        ObjectCodec codec = jsonParser.getCodec();
        JsonNode wrapperNode = codec.readTree(jsonParser);
        JsonNode objectToSerializeNode = JsonUtility.getObjectToSerialize(wrapperNode);
        String simpleClassName = JsonUtility.getSimpleClassName(wrapperNode, "ECLCardEligibilityLookupData");

        if (simpleClassName.equals("ECLCardEligibilityLookupData")) {
            return internalMapper.treeToValue(objectToSerializeNode, ECLCardEligibilityLookupData.class);
        }
        // Any name other than ECLCardEligibilityLookupData is rejected with a JsonMappingException
        // that carries the rejected name and the parser location.
        throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
}
