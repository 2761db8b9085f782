/*
 * Stand-in for the org.unify4j library, which no registry here serves. Written from its callers in
 * this project, with only the members that they use.
 */
package org.unify4j.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON conversion through Jackson.
 */
public class Json4j {

    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Writes the object as JSON, or gives null when Jackson cannot write it.
     */
    public static String toJson(final Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /**
     * Reads the JSON as the referenced type, or gives null for a null text or one Jackson cannot read.
     */
    public static <T> T json2Generics(final String json, final TypeReference<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
