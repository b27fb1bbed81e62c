/*
 * Rebuilds an ECLMoney, or its ECLMoneySupportingNegativeMoney subtype, from a wrapper JSON object
 * holding a class name and a payload. addMixIns points both types at this deserializer on the
 * caller's mapper; deserialize reads the wrapper as a tree, picks the target class from the name,
 * and converts the payload with a private mapper.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLMoneySupportingNegativeMoney;
import com.fenterio.commerce.datatype.ECLMoney;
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

public class DeserializerForECLMoney extends JsonDeserializer<ECLMoney> {

    /**
     * Mix-ins registered through addMixIns so that ECLMoney values are deserialized by this class.
     */
    @JsonDeserialize(using=DeserializerForECLMoney.class)
    abstract class ECLMoneyMixin { }

    /**
     * Unlike the concrete error mix-ins, the subtype is bound to this same deserializer, so asking
     * the caller's mapper for ECLMoneySupportingNegativeMoney also expects the wrapper form.
     */
    @JsonDeserialize(using=DeserializerForECLMoney.class)
    abstract class ECLMoneySupportingNegativeMoneyMixin extends ECLMoneyMixin { }

    public static void addMixIns(ObjectMapper mapper) {
        mapper.addMixIn(ECLMoney.class, ECLMoneyMixin.class);
        mapper.addMixIn(ECLMoneySupportingNegativeMoney.class, ECLMoneySupportingNegativeMoneyMixin.class);
    }

    /**
     * Has neither mix-in, so the payload is converted by Jackson's default deserialization for
     * whichever class the switch selects.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

    @Override
    public ECLMoney deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {

        ObjectCodec codec = jsonParser.getCodec();
        JsonNode wrapperNode = codec.readTree(jsonParser);
        JsonNode objectToSerializeNode = JsonUtility.getObjectToSerialize(wrapperNode);
        String simpleClassName = JsonUtility.getSimpleClassName(wrapperNode, "ECLMoney");

        switch (simpleClassName) {
        case "ECLMoney":
            return internalMapper.treeToValue(objectToSerializeNode, ECLMoney.class);
        // Returned as ECLMoney, which compiles only because this class is a subtype of it.
        case "ECLMoneySupportingNegativeMoney":
            return internalMapper.treeToValue(objectToSerializeNode, ECLMoneySupportingNegativeMoney.class);
        }
        throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
}
