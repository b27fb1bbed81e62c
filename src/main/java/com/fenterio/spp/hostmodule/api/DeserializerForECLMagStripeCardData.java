/*
 * Rebuilds an ECLMagStripeCardData from a wrapper JSON object that holds a class name and a
 * payload. addMixIns binds this deserializer to the type on the caller's mapper and registers the
 * ECLCardEligibilityLookupData wrapper deserializer on a private mapper, which deserialize uses to
 * convert the payload, so nested lookup data there must also be in wrapper form.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLMagStripeCardData;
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

public class DeserializerForECLMagStripeCardData extends JsonDeserializer<ECLMagStripeCardData>
{
    /**
     * Mix-in registered through addMixIns so that ECLMagStripeCardData values are deserialized by this class.
     */
    @JsonDeserialize(using=DeserializerForECLMagStripeCardData.class)
    abstract class ECLMagStripeCardDataMixin {
    }

    public static void addMixIns(ObjectMapper mapper) {
        mapper.addMixIn(ECLMagStripeCardData.class, ECLMagStripeCardDataMixin.class);
        // The private mapper gets this registration only here, so calling deserialize before
        // addMixIns reads nested lookup data with Jackson's default deserialization.
        DeserializerForECLCardEligibilityLookupData.addMixIns(internalMapper);
    }

    /**
     * Missing the ECLMagStripeCardData mix-in, so converting the payload does not call back into
     * this class.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

    @Override
    public ECLMagStripeCardData deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {

        ObjectCodec codec = jsonParser.getCodec();
        JsonNode wrapperNode = codec.readTree(jsonParser);
        JsonNode objectToSerializeNode = JsonUtility.getObjectToSerialize(wrapperNode);
        String simpleClassName = JsonUtility.getSimpleClassName(wrapperNode, "ECLMagStripeCardData");

        if (simpleClassName.equals("ECLMagStripeCardData")) {
            return internalMapper.treeToValue(objectToSerializeNode, ECLMagStripeCardData.class);
        }
        throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
}
