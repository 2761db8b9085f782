/*
 * Stand-in for the org.unify4j library, which no registry here serves. Written from its callers in
 * this project, with only the members that they use.
 */
package org.unify4j.common;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Collection helpers.
 */
public class Collection4j {

    /**
     * True when the collection is not null and holds at least one item.
     */
    public static boolean isNotEmpty(final Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * Joins the items' texts with the separator; a null collection gives an empty text.
     */
    public static String toString(final Collection<?> collection, final String separator) {
        if (collection == null) {
            return "";
        }
        return collection.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
