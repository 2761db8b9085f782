/*
 * Stand-in for the org.unify4j library, which no registry here serves. Written from its callers in
 * this project, with only the members that they use.
 */
package org.unify4j.model.builder;

import java.util.LinkedHashMap;

import org.unify4j.model.response.WrapResponse;

/**
 * Fills a WrapResponse step by step.
 */
public class HttpWrapBuilder<T> {

    private final WrapResponse<T> response = new WrapResponse<>();

    public HttpWrapBuilder<T> statusCode(final int statusCode) {
        response.setStatusCode(statusCode);
        return this;
    }

    public HttpWrapBuilder<T> message(final String message) {
        response.setMessage(message);
        return this;
    }

    public HttpWrapBuilder<T> requestId(final String requestId) {
        response.setRequestId(requestId);
        return this;
    }

    public HttpWrapBuilder<T> path(final String path) {
        response.setPath(path);
        return this;
    }

    /**
     * Keeps the throwable's message, which a client can read where Jackson cannot write most
     * throwables themselves; null stays null.
     */
    public HttpWrapBuilder<T> errors(final Throwable error) {
        response.setErrors(error == null ? null : error.getMessage());
        return this;
    }

    public HttpWrapBuilder<T> debug(final Object debug) {
        response.setDebug(debug);
        return this;
    }

    /**
     * Adds one entry to the custom fields, which keep the order they were added in.
     */
    public HttpWrapBuilder<T> customFields(final String key, final Object value) {
        if (response.getCustomFields() == null) {
            response.setCustomFields(new LinkedHashMap<>());
        }
        response.getCustomFields().put(key, value);
        return this;
    }

    public HttpWrapBuilder<T> body(final T body) {
        response.setBody(body);
        return this;
    }

    public WrapResponse<T> build() {
        return response;
    }
}
