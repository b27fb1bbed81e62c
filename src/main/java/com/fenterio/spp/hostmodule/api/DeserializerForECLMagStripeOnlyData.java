/*
 * Rebuilds an ECLMagStripeOnlyData from a wrapper JSON object that holds a class name and a
 * payload. addMixIns binds this deserializer to the type on the caller's mapper and registers the
 * ECLCardEligibilityLookupData wrapper deserializer on a private mapper, which deserialize uses to
 * convert the payload, so nested lookup data there must also be in wrapper form.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLMagStripeOnlyData;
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

public class DeserializerForECLMagStripeOnlyData extends JsonDeserializer<ECLMagStripeOnlyData>
{
    /**
     * Mix-in registered through addMixIns so that ECLMagStripeOnlyData values are deserialized by this class.
     */
    @JsonDeserialize(using=DeserializerForECLMagStripeOnlyData.class)
    abstract class ECLMagStripeOnlyDataMixin {
    }

    public static void addMixIns(ObjectMapper mapper) {
        mapper.addMixIn(ECLMagStripeOnlyData.class, ECLMagStripeOnlyDataMixin.class);
        // The private mapper gets this registration only here, so addMixIns has to run before the
        // first deserialize for nested lookup data to be unwrapped.
        DeserializerForECLCardEligibilityLookupData.addMixIns(internalMapper);
    }

    /**
     * Missing the ECLMagStripeOnlyData mix-in, so converting the payload does not call back into
     * this class.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

    @Override
    public ECLMagStripeOnlyData deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {

        ObjectCodec codec = jsonParser.getCodec();
        JsonNode wrapperNode = codec.readTree(jsonParser);
        JsonNode objectToSerializeNode = JsonUtility.getObjectToSerialize(wrapperNode);
        String simpleClassName = JsonUtility.getSimpleClassName(wrapperNode, "ECLMagStripeOnlyData");

        if (simpleClassName.equals("ECLMagStripeOnlyData")) {
            return internalMapper.treeToValue(objectToSerializeNode, ECLMagStripeOnlyData.class);
        }
        throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
}
