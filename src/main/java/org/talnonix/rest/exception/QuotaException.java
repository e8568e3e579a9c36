/*
 * Names the resource whose quota is used up, next to the message. ExceptionDetails is its JSON
 * form.
 */
package org.talnonix.rest.exception;

/**
 * A quota of the named resource is used up.
 */
public class QuotaException extends BaseException {

    private static final long serialVersionUID = 19170802346865L;

    private final String resource;

    public QuotaException(String message, String resource) {
        super(message);
        this.resource = resource;
    }

    public String getResource() {
        return resource;
    }

    /**
     * The same single resource field, as read from the error body.
     */
    public static class ExceptionDetails extends BaseException.ExceptionDetailsBase {

        private String resource;

        public String getResource() {
            return resource;
        }
    }
}
