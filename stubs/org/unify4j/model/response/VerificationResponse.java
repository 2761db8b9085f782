/*
 * Stand-in for the org.unify4j library, which no registry here serves. Written from its callers in
 * this project, with only the members that they use.
 */
package org.unify4j.model.response;

/**
 * An outline read back from its JSON, able to tell its failure in one line.
 */
public class VerificationResponse extends BaseOutlineResponse {

    /**
     * The field (the object where there is no field) and the message, e.g. "name: must not be blank".
     */
    public String getForms() {
        return String.format("%s: %s", getField() != null ? getField() : getObject(), getMessage());
    }
}
