/*
 * Rebuilds an ECLExtraChargeLookupOutcome from a wrapper JSON object holding a class name and a
 * payload. addMixIns hooks this deserializer onto the caller's mapper and, on a private mapper,
 * registers the wrapper-aware deserializers for ECCError and ECLMoney, so nested errors and
 * amounts in the payload are read in wrapper form as well. Those private registrations exist only
 * after addMixIns has been called, which must precede the first deserialize.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLExtraChargeLookupOutcome;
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

public class DeserializerForECLExtraChargeLookupOutcome extends JsonDeserializer<ECLExtraChargeLookupOutcome>
{
    /**
     * Mix-in registered through addMixIns so that ECLExtraChargeLookupOutcome values are deserialized by this class.
     */
    @JsonDeserialize(using=DeserializerForECLExtraChargeLookupOutcome.class)
    abstract class ECLExtraChargeLookupOutcomeMixin {
    }

    public static void addMixIns(ObjectMapper mapper) {
        mapper.addMixIn(ECLExtraChargeLookupOutcome.class, ECLExtraChargeLookupOutcomeMixin.class);
        DeserializerForECCError.addMixIns(internalMapper);
        DeserializerForECLMoney.addMixIns(internalMapper);
    }

    /**
     * Has no ECLExtraChargeLookupOutcome mix-in, so the payload conversion skips this
     * deserializer.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

    @Override
    public ECLExtraChargeLookupOutcome deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {

        ObjectCodec codec = jsonParser.getCodec();
        JsonNode wrapperNode = codec.readTree(jsonParser);
        JsonNode objectToSerializeNode = JsonUtility.getObjectToSerialize(wrapperNode);
        String simpleClassName = JsonUtility.getSimpleClassName(wrapperNode, "ECLExtraChargeLookupOutcome");

        // Three names are accepted and all produce the same ECLExtraChargeLookupOutcome class; the
        // flat-amount and percentage names do not select a different Java type here, and any other
        // name ends in the exception below.
        switch (simpleClassName) {
        case "ECLExtraChargeLookupOutcome":
        case "ECLExtraChargeLookupOutcomeFlatAmount":
        case "ECLExtraChargeLookupOutcomePercentage":
            return internalMapper.treeToValue(objectToSerializeNode, ECLExtraChargeLookupOutcome.class);
        }
        throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
}
