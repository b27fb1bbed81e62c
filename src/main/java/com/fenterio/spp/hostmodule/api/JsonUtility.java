package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Holds a configured <code>com.fasterxml.jackson.databind.ObjectMapper</code>.
 * There is functionality present to wrap serialization.
 * Once read back in, serialized class information can be pulled out.
 * The <code>getObjectMapper()</code> method provides a reference to the configured ObjectMapper.
 */
public class JsonUtility {

    /**
     * One mapper is shared by every caller, and the static block below configures it once. Any
     * change to its settings affects all JSON this module writes or reads.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    static {
        // Null fields are left out of the JSON rather than written as null. A null builtObject or
        // transaction therefore produces no key at all.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // JSON with fields that match no property still deserializes instead of throwing. Extra
        // keys such as the wrapper's class-name fields are simply ignored.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Dates are written as text with second precision and no zone or milliseconds, so the
        // reader must use the same pattern.
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

        // Each call registers mix-ins for one type. They sit in the static block so they are in
        // place before getObjectMapper can first return the mapper.
        DeserializerForECLTransactionOutcome.addMixIns(objectMapper);

        DeserializerForECCError.addMixIns(objectMapper);

        DeserializerForECLMoney.addMixIns(objectMapper);

        DeserializerForECLEmvCardData.addMixIns(objectMapper);

        DeserializerForECLMagStripeCardData.addMixIns(objectMapper);

        DeserializerForECLMagStripeOnlyData.addMixIns(objectMapper);

        DeserializerForECLExtraChargeLookupOutcome.addMixIns(objectMapper);

        DeserializerForECLCardEligibilityLookupData.addMixIns(objectMapper);
    }

    /**
     * @param resultCode the code from parsing
     * @return the enumeration value for specified error code, ECLCommerceError.Codes.ECLJniJsonEnumInvalid for invalid values
     */
    public static ECLCommerceError.Codes getEclCommerceErrorCode(final String resultCode) {
        try {
            // Matches the exact, case-sensitive constant name. A null resultCode makes valueOf
            // throw NullPointerException, which this catch does not handle.
            return ECLCommerceError.Codes.valueOf(resultCode);
        }
        catch (IllegalArgumentException e) {
            return ECLCommerceError.Codes.ECLJniJsonEnumInvalid;
        }
    }

    /**
     * This class provides a wrapper onto some other object instance that is to be serialized.
     * <p/>
     * Being a wrapper, the class name information of the originating object and the object's content are collected
     *
     * @param <T> the type of the original object
     */
    private static class JsonSerializationWrapperClass<T> {
        /**
         * Public fields let Jackson write them without getters. Their names must match the keys
         * read back at lines 93, 101 and 108.
         */
        public T objectToSerialize;
        public String fullyQualifiedClassName;
        public String simpleClassName;

        /**
         * A no-arg constructor lets Jackson create the wrapper when reading it back.
         */
        protected JsonSerializationWrapperClass() {
        }

        public JsonSerializationWrapperClass(T objectToSerialize) {
            // Records the runtime class, not the declared type. objectToSerialize must not be
            // null, because getClass would throw.
            fullyQualifiedClassName = objectToSerialize.getClass().getName();
            simpleClassName = objectToSerialize.getClass().getSimpleName();
            this.objectToSerialize = objectToSerialize;
        }
    }

    public static class JsonSerializationWrapperSerializer<ObjectToWrap> extends JsonSerializer<ObjectToWrap> {
        @Override
        public void serialize(ObjectToWrap obj, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
            // Writes the wrapper in place of the value, so the field becomes an object holding
            // objectToSerialize plus both class names.
            gen.writeObject(new JsonSerializationWrapperClass<ObjectToWrap>(obj));
        }
    }

    /**
     * Falls back to defaultValue for JSON that was never wrapped. The node itself must not be
     * null.
     */
    public static String getFullyQualifiedClassName(final JsonNode potentiallyWrappedObject,
                                                    final String defaultValue) {
        final String FULLY_QUALIFIED_CLASSNAME = "fullyQualifiedClassName";
        return
            potentiallyWrappedObject.has(FULLY_QUALIFIED_CLASSNAME) ? potentiallyWrappedObject.get(FULLY_QUALIFIED_CLASSNAME).asText() :
                defaultValue;
    }

    public static String getSimpleClassName(final JsonNode potentiallyWrappedObject,
                                            final String defaultValue) {
        final String SIMPLE_CLASSNAME = "simpleClassName";
        return
            potentiallyWrappedObject.has(SIMPLE_CLASSNAME) ? potentiallyWrappedObject.get(SIMPLE_CLASSNAME).asText() :
                defaultValue;
    }

    /**
     * Unwrapped input is returned unchanged, so callers can pass either shape.
     */
    public static JsonNode getObjectToSerialize(final JsonNode potentiallyWrappedObject) {
        final String OBJECT_TO_SERIALIZE = "objectToSerialize";
        return
            potentiallyWrappedObject.has(OBJECT_TO_SERIALIZE) ? potentiallyWrappedObject.get(OBJECT_TO_SERIALIZE) :
                potentiallyWrappedObject;
    }

    /**
     * Returns the shared instance, not a copy.
     */
    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * @param anyObject any object instance
     * @return JSON string describing object; never null
     */
    public static String toJson(final Object anyObject) {
        final ObjectMapper mapper = getObjectMapper();
        String jsonString;
        try {
            // A null argument yields the text "null" rather than an exception.
            jsonString = mapper.writeValueAsString(anyObject);
        } catch (IOException e) {
            // On failure a fixed result-code JSON is returned instead, so the caller never sees an
            // exception or null.
            jsonString = "{\"OperationResultCode\" : \"ECLJniJsonUnableToSerialize\"}";
        }
        return jsonString;
    }

    /**
     * @param anyObject any object instance
     * @return JSON string describing object wrapped in context of serialization library; null if anyObject is null
     */
    public static String toJsonWrapped(final Object anyObject) {
        // Null is returned directly, because the wrapper constructor reads the object's class.
        if (null != anyObject) {
            // For example, this yields objectToSerialize plus fullyQualifiedClassName
            // "com.fenterio.spp.hostmodule.api.RequestBatchList" and simpleClassName
            // "RequestBatchList".
            final String jsonString = toJson(new JsonSerializationWrapperClass<>(anyObject));
            return jsonString;
        }
        return null;
    }
}
