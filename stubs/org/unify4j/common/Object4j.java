/*
 * Stand-in for the org.unify4j library, which no registry here serves. Written from its callers in
 * this project, with only the members that they use.
 */
package org.unify4j.common;

import java.util.Arrays;
import java.util.Objects;

/**
 * Object helpers.
 */
public class Object4j {

    /**
     * True when the array itself and every value in it are not null.
     */
    public static boolean allNotNull(final Object... values) {
        return values != null && Arrays.stream(values).allMatch(Objects::nonNull);
    }
}
