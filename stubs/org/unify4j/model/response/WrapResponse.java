/*
 * Stand-in for the org.unify4j library, which no registry here serves. Written from its callers in
 * this project, with only the members that they use.
 */
package org.unify4j.model.response;

import java.util.Map;

/**
 * The error body that Spring writes as JSON; HttpWrapBuilder fills it.
 */
public class WrapResponse<T> {

    private int statusCode;
    private String message;
    private String requestId;
    private String path;
    private Object errors;
    private Object debug;
    private Map<String, Object> customFields;
    private T body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(final String requestId) {
        this.requestId = requestId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public Object getErrors() {
        return errors;
    }

    public void setErrors(final Object errors) {
        this.errors = errors;
    }

    public Object getDebug() {
        return debug;
    }

    public void setDebug(final Object debug) {
        this.debug = debug;
    }

    public Map<String, Object> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(final Map<String, Object> customFields) {
        this.customFields = customFields;
    }

    public T getBody() {
        return body;
    }

    public void setBody(final T body) {
        this.body = body;
    }
}
