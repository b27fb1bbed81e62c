package com.fenterio.spp.hostmodule.api;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonGenericDeserialization {
    private static final Logger logger = LoggerFactory.getLogger(JsonGenericDeserialization.class);

    /**
     * Caches simple names mapped to classes. Only successful lookups are stored, so an unknown
     * name runs Class.forName again on every call.
     */
    private static Map<String, Class<?>> deserializationSimpleNameToClassMap = new HashMap<>();


    private static Class<?> findOutcomeClass(String className)
    {
        Class<?> resultClass = deserializationSimpleNameToClassMap.get(className);

        if (resultClass == null) { // Cache miss
            try {
                // Only top-level classes in com.fenterio.commerce are found. A nested class would
                // need its "$" form.
                resultClass = Class.forName("com.fenterio.commerce." + className);

                if (resultClass != null) { // Add to map if found
                    deserializationSimpleNameToClassMap.put(className, resultClass);
                }
            }
            catch (Exception ignored) {
            }
        }

        return resultClass;
    }

    public static <T> T deserialize(Class<T> baseClass, String serializedCommerceApiJavaObject)
    {
        try {
            ObjectMapper mapper = JsonUtility.getObjectMapper();
            JsonNode tree = mapper.readTree(serializedCommerceApiJavaObject);

            // A null fallback means a tree without a class name returns null here instead of
            // guessing a type.
            String name = JsonUtility.getSimpleClassName(tree,null);
            if (name == null) {
                return null;
            }

            // Form a valid class name. We assume all outcome classes
            // to be in same package "com.fenterio.commerce.(...)*"
            Class<?> outcomeClass = findOutcomeClass(name);
            if (outcomeClass == null) {
                return null;
            }

            // First try having the object as wrapped
            T outcome = null;
            // The wrapped form is tried first; a mapping failure retries with the whole tree as a
            // bare object. Other exceptions from either attempt go to the outer catch.
            try {
                outcome = (T) mapper.treeToValue(JsonUtility.getObjectToSerialize(tree), outcomeClass);
            }
            catch (JsonMappingException exMapping) {
                // Next, assume a non wrapped object
                outcome = (T) mapper.treeToValue(tree, outcomeClass);
            }

            return outcome;

        } catch (Exception ex) {
            // Every failure ends in null, so callers cannot tell a missing name, an unknown class
            // and bad JSON apart.
            logger.error("Error deserializing object: ", ex);
        }
        return null;
    }
}
