/*
 * Rebuilds an ECLEmvCardData from a wrapper JSON object carrying a class name and a payload. The
 * payload is converted with a private mapper, and addMixIns registers the wrapper-aware
 * deserializer for ECLCardEligibilityLookupData on that mapper, so a nested lookup-data value
 * inside the payload is expected in the same wrapper form.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLEmvCardData;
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

public class DeserializerForECLEmvCardData extends JsonDeserializer<ECLEmvCardData>
{
    /**
     * Mix-in registered through addMixIns so that ECLEmvCardData values are deserialized by this class.
     */
    @JsonDeserialize(using=DeserializerForECLEmvCardData.class)
    abstract class ECLEmvCardDataMixin {
    }

    public static void addMixIns(ObjectMapper mapper) {
        mapper.addMixIn(ECLEmvCardData.class, ECLEmvCardDataMixin.class);
        // This is the only place the private mapper gets that registration, so addMixIns must run
        // before deserialize is first used, or nested lookup data is read with Jackson's default
        // deserialization.
        DeserializerForECLCardEligibilityLookupData.addMixIns(internalMapper);
    }

    /**
     * Lacks the ECLEmvCardData mix-in, so the payload conversion does not recurse into this
     * deserializer.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

    @Override
    public ECLEmvCardData deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {

        ObjectCodec codec = jsonParser.getCodec();
        JsonNode wrapperNode = codec.readTree(jsonParser);
        JsonNode objectToSerializeNode = JsonUtility.getObjectToSerialize(wrapperNode);
        String simpleClassName = JsonUtility.getSimpleClassName(wrapperNode, "ECLEmvCardData");

        if (simpleClassName.equals("ECLEmvCardData")) {
            return internalMapper.treeToValue(objectToSerializeNode, ECLEmvCardData.class);
        }
        throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
}
