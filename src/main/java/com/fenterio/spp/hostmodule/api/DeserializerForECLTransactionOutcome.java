/*
 * Jackson deserializer that reads one wrapped JSON value and returns the matching concrete
 * ECLTransactionOutcome subtype. It reads the whole value as a tree and uses JsonUtility to pull
 * out the inner payload and a simple class name. A switch then hands the payload back to the
 * parser's codec for one of six known classes. The builder annotations carried by the mix-ins
 * below apply to a mapper only after addMixIns has registered them on it, so addMixIns must run on
 * the mapper doing the read before any outcome is deserialized.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardTransactionOutcome;
import com.fenterio.commerce.ECLEmvCardTransactionOutcome;
import com.fenterio.commerce.ECLManualSettlementOutcome;
import com.fenterio.commerce.ECLOctFundingTransactionOutcome;
import com.fenterio.commerce.ECLSettleTransactionOutcome;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.io.IOException;

public class DeserializerForECLTransactionOutcome extends JsonDeserializer<ECLTransactionOutcome> {
    /**
     * Jackson only reads the annotations of a mix-in and copies them onto the target class. This
     * one makes ECLTransactionOutcome be created through its Builder rather than a constructor,
     * and the five below do the same for each subtype.
     */
    @JsonDeserialize(builder = ECLTransactionOutcome.Builder.class)
    abstract class ECLTransactionOutcomeMixin {}

    @JsonDeserialize(builder = ECLCardTransactionOutcome.Builder.class)
    abstract class ECLCardTransactionOutcomeMixin {}

    @JsonDeserialize(builder = ECLEmvCardTransactionOutcome.Builder.class)
    abstract class ECLEmvCardTransactionOutcomeMixin {}

    @JsonDeserialize(builder = ECLSettleTransactionOutcome.Builder.class)
    abstract class ECLSettleTransactionOutcomeMixin {}

    @JsonDeserialize(builder = ECLOctFundingTransactionOutcome.Builder.class)
    abstract class ECLOctFundingTransactionOutcomeMixin {}

    @JsonDeserialize(builder = ECLManualSettlementOutcome.Builder.class)
    abstract class ECLManualSettlementOutcomeMixin {}


    /**
     * addMixIns applies this to each Builder. Setting withPrefix to empty means a JSON property
     * foo is applied by a builder method foo(...) instead of the default withFoo(...). Jackson
     * then calls the default build() method to get the object. This rule has to sit on the builder
     * classes themselves, because the outcome-class mix-ins above only name which builder to use.
     */
    @JsonPOJOBuilder(withPrefix="")
    abstract class BuilderMixin {}

    /**
     * Add the custom mix-in for the true "ECLTransactionOutcome" class, including nested classes
     * @param objectMapper   The instance of com.fasterxml.jackson.databind.ObjectMapper on which the mix-in will be added
     */
    public static void addMixIns(ObjectMapper objectMapper) {
        // Add mix-ins for all object types.

        // Mapping from each outcome class to its builder-annotated mix-in
        objectMapper.addMixIn(ECLTransactionOutcome.class, ECLTransactionOutcomeMixin.class);
        objectMapper.addMixIn(ECLCardTransactionOutcome.class, ECLCardTransactionOutcomeMixin.class);
        objectMapper.addMixIn(ECLEmvCardTransactionOutcome.class, ECLEmvCardTransactionOutcomeMixin.class);
        objectMapper.addMixIn(ECLSettleTransactionOutcome.class, ECLSettleTransactionOutcomeMixin.class);
        objectMapper.addMixIn(ECLOctFundingTransactionOutcome.class, ECLOctFundingTransactionOutcomeMixin.class);
        objectMapper.addMixIn(ECLManualSettlementOutcome.class, ECLManualSettlementOutcomeMixin.class);

        // Mapping from each builder class to BuilderMixin
        objectMapper.addMixIn(ECLTransactionOutcome.Builder.class, BuilderMixin.class);
        objectMapper.addMixIn(ECLCardTransactionOutcome.Builder.class, BuilderMixin.class);
        objectMapper.addMixIn(ECLEmvCardTransactionOutcome.Builder.class, BuilderMixin.class);
        objectMapper.addMixIn(ECLSettleTransactionOutcome.Builder.class, BuilderMixin.class);
        objectMapper.addMixIn(ECLOctFundingTransactionOutcome.Builder.class, BuilderMixin.class);
        objectMapper.addMixIn(ECLManualSettlementOutcome.Builder.class, BuilderMixin.class);
    }

    @Override
    public ECLTransactionOutcome deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException, JacksonException {
        // The codec is the ObjectCodec attached to the parser, normally the mapper running this
        // read. The nested treeToValue calls below therefore use its configuration, including any
        // mix-ins added through addMixIns.
        ObjectCodec codec = parser.getCodec();
        // readTree consumes the complete current JSON value, so the parser is left past it, as
        // Jackson expects when deserialize returns.
        JsonNode wrapperNode = codec.readTree(parser);
        JsonNode objectToSerializeNode = JsonUtility.getObjectToSerialize(wrapperNode);
        String simpleClassName = JsonUtility.getSimpleClassName(wrapperNode, ECLTransactionOutcome.class.getSimpleName());

        ECLTransactionOutcome deserialized;
        // Each case names one concrete class. For example, a wrapper whose class name is
        // ECLSettleTransactionOutcome sends its inner payload to treeToValue with
        // ECLSettleTransactionOutcome.class, and that class's mix-in routes the build through
        // ECLSettleTransactionOutcome.Builder. Supporting another subtype takes a case here plus
        // an outcome mix-in and a builder mix-in registered in addMixIns.
        switch (simpleClassName) {
            case "ECLTransactionOutcome":
                deserialized = codec.treeToValue(objectToSerializeNode, ECLTransactionOutcome.class);
                break;
            case "ECLCardTransactionOutcome":
                deserialized = codec.treeToValue(objectToSerializeNode, ECLCardTransactionOutcome.class);
                break;
            case "ECLEmvCardTransactionOutcome":
                deserialized = codec.treeToValue(objectToSerializeNode, ECLEmvCardTransactionOutcome.class);
                break;
            case "ECLSettleTransactionOutcome":
                deserialized = codec.treeToValue(objectToSerializeNode, ECLSettleTransactionOutcome.class);
                break;
            case "ECLOctFundingTransactionOutcome":
                deserialized = codec.treeToValue(objectToSerializeNode, ECLOctFundingTransactionOutcome.class);
                break;
            case "ECLManualSettlementOutcome":
                deserialized = codec.treeToValue(objectToSerializeNode, ECLManualSettlementOutcome.class);
                break;
            // Any other name, such as an outcome class not listed above, fails the whole read with
            // a JsonMappingException tied to the parser position rather than producing null.
            default:
                throw new JsonMappingException(parser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
        }

        return deserialized;
    }
}
