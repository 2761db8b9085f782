/*
 * Stand-in for the org.unify4j library, which no registry here serves. Written from its callers in
 * this project, with only the members that they use.
 */
package org.unify4j.model.builder;

import org.unify4j.model.response.BaseOutlineResponse;

/**
 * Builds one BaseOutlineResponse.
 */
public class VerificationOutlineBuilder {

    private final BaseOutlineResponse outline = new BaseOutlineResponse();

    public VerificationOutlineBuilder setObject(final String object) {
        outline.setObject(object);
        return this;
    }

    public VerificationOutlineBuilder setField(final String field) {
        outline.setField(field);
        return this;
    }

    public VerificationOutlineBuilder setRejectedValue(final Object rejectedValue) {
        outline.setRejectedValue(rejectedValue);
        return this;
    }

    public VerificationOutlineBuilder setMessage(final String message) {
        outline.setMessage(message);
        return this;
    }

    public BaseOutlineResponse build() {
        return outline;
    }
}
