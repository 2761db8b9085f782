/*
 * Stand-in for the org.unify4j library, which no registry here serves. Written from its callers in
 * this project, with only the members that they use.
 */
package org.unify4j.common;

/**
 * String helpers.
 */
public class String4j {

    /**
     * True when the text is not null and not empty.
     */
    public static boolean isNotEmpty(final CharSequence text) {
        return text != null && text.length() > 0;
    }
}
