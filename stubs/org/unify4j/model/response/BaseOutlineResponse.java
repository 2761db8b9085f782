/*
 * Stand-in for the org.unify4j library, which no registry here serves. Written from its callers in
 * this project, with only the members that they use.
 */
package org.unify4j.model.response;

/**
 * One validation failure: the object, its field, the rejected value and the message.
 */
public class BaseOutlineResponse {

    private String object;
    private String field;
    private Object rejectedValue;
    private String message;

    public String getObject() {
        return object;
    }

    public void setObject(final String object) {
        this.object = object;
    }

    public String getField() {
        return field;
    }

    public void setField(final String field) {
        this.field = field;
    }

    public Object getRejectedValue() {
        return rejectedValue;
    }

    public void setRejectedValue(final Object rejectedValue) {
        this.rejectedValue = rejectedValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }
}
